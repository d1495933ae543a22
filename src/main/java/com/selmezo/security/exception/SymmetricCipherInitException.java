/*
 * Checked exception whose message passes unchanged to SecurityBaseException.
 */
package com.selmezo.security.exception;

public class SymmetricCipherInitException extends SecurityBaseException
{
    public SymmetricCipherInitException(String msg)
    {
        super(msg);
    }
}
