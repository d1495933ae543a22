/*
 * Exception for an identity that cannot be found, its message built from an Identity or given
 * directly.
 */
package com.selmezo.security.exception;

import com.selmezo.security.identity.Identity;

public class IdentityNotFoundException extends IdentityException
{
    public IdentityNotFoundException(Identity id)
    {
        // A null id throws NullPointerException here instead.
        super("Identity '"+id.toString()+"' cannot be found");
    }

    public IdentityNotFoundException(String msg)
    {
        super(msg);
    }
}
