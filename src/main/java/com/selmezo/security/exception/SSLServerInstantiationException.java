/*
 * Message-only checked exception that holds no state of its own.
 */
package com.selmezo.security.exception;

public class SSLServerInstantiationException extends SecurityBaseException
{
    public SSLServerInstantiationException(String msg)
    {
        super(msg);
    }
}
