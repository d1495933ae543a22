/*
 * Forwards the caller's message to SecurityBaseException unchanged.
 */
package com.selmezo.security.exception;

public class SSLContentInstantiationException extends SecurityBaseException
{
    public SSLContentInstantiationException(String msg)
    {
        super(msg);
    }
}
