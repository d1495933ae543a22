/*
 * Message-only checked exception extending SecurityBaseException.
 */
package com.selmezo.security.exception;

public class SSLConnectionException extends SecurityBaseException
{
    public SSLConnectionException(String msg)
    {
        super(msg);
    }
}
