package com.selmezo.ejb.security.interfaces;

import com.selmezo.ejb.config.MerchantConfigException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the authentication bean.
 */
public interface Authenticate extends EJBObject
{
    /**
     * True when the password is one stored for the login.
     * @param merchantID the merchant the login acts for, or null for the login itself
     */
    public boolean authenticate(String login, String password, String merchantID) throws RemoteException, MerchantConfigException;
}
