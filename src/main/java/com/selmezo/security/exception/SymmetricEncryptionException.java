/*
 * Message-only checked exception that a SecurityBaseException catch covers.
 */
package com.selmezo.security.exception;

public class SymmetricEncryptionException extends SecurityBaseException
{
    public SymmetricEncryptionException(String msg)
    {
        super(msg);
    }
}
