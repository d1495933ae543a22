/*
 * Forwards its message to SecurityBaseException and keeps no other state.
 */
package com.selmezo.security.exception;

public class SymmetricKeyDataException extends SecurityBaseException
{
    public SymmetricKeyDataException(String msg)
    {
        super(msg);
    }
}
