package com.selmezo.ejb.security.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the authentication bean, bound at ejb/security/1.4/Authenticate.
 */
public interface AuthenticateHome extends EJBHome
{
    public Authenticate create() throws CreateException, RemoteException;
}
