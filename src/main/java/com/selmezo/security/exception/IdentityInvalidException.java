/*
 * The message quotes the identity's toString, so a null identity throws NullPointerException
 * instead.
 */
package com.selmezo.security.exception;

import com.selmezo.security.identity.Identity;

public class IdentityInvalidException extends SecurityBaseException
{
    public IdentityInvalidException(Identity id)
    {
        super("Identity '"+id.toString()+"' is not valid");
    }
}
