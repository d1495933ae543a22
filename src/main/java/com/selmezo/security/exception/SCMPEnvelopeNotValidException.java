/*
 * Message-only checked exception under SecurityBaseException.
 */
package com.selmezo.security.exception;

public class SCMPEnvelopeNotValidException extends SecurityBaseException
{
    public SCMPEnvelopeNotValidException(String msg)
    {
        super(msg);
    }
}
