package com.selmezo.ejb.config.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the merchant configuration bean, bound at ejb/config/1.4/ConfigManager.
 */
public interface ConfigManagerHome extends EJBHome
{
    public ConfigManager create() throws CreateException, RemoteException;
}
