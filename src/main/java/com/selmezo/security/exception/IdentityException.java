/*
 * Message-only checked exception, which a catch of SecurityBaseException also catches.
 */
package com.selmezo.security.exception;

public class IdentityException extends SecurityBaseException
{
    public IdentityException(String msg)
    {
        super(msg);
    }
}
