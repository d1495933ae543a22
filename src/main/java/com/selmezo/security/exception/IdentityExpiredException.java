/*
 * Builds its message from the identity's toString, which gives its name, serial number and
 * expiration date.
 */
package com.selmezo.security.exception;

import com.selmezo.security.identity.Identity;

public class IdentityExpiredException extends SecurityBaseException
{
    public IdentityExpiredException(Identity id)
    {
        super("Identity '"+id.toString()+"' has expired");
    }
}
