/*
 * SecurityBaseException subtype with only a caller-given message.
 */
package com.selmezo.security.exception;

public class SymmetricDecryptionException extends SecurityBaseException
{
    public SymmetricDecryptionException(String msg)
    {
        super(msg);
    }
}
