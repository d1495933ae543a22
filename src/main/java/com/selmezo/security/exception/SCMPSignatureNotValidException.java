/*
 * Carries a message string, with no cause or extra fields.
 */
package com.selmezo.security.exception;

public class SCMPSignatureNotValidException extends SecurityBaseException
{
    public SCMPSignatureNotValidException(String msg)
    {
        super(msg);
    }
}
