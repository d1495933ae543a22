package com.selmezo.ejb.config.interfaces;

import com.selmezo.ejb.config.MerchantConfigException;
import com.selmezo.ejb.config.PasswordConfig;
import com.selmezo.ejb.config.SecurityConfig;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the merchant configuration bean.
 */
public interface ConfigManager extends EJBObject
{
    /** All certificate rows of a merchant. */
    public SecurityConfig[] getSecurityConfig(String merchantID) throws RemoteException, MerchantConfigException;

    /** The certificate row of a merchant with the given serial number, or null. */
    public SecurityConfig getSecurityConfig(String merchantID, String serialNumber) throws RemoteException, MerchantConfigException;

    /** Stores a new, active certificate row for a merchant. */
    public void createSecurityConfig(String merchantID, SecurityConfig config) throws RemoteException, MerchantConfigException;

    /** Marks a merchant's certificate row inactive. */
    public void deactivateCertificate(String merchantID, String serialNumber) throws RemoteException, MerchantConfigException;

    /** Stores a password row for a merchant or reseller. */
    public void createPasswordConfig(String merchantID, PasswordConfig config) throws RemoteException, MerchantConfigException;
}
