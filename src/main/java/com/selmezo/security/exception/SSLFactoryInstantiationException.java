/*
 * Checked exception that carries only a message to its base.
 */
package com.selmezo.security.exception;

public class SSLFactoryInstantiationException extends SecurityBaseException
{
    public SSLFactoryInstantiationException(String msg)
    {
        super(msg);
    }
}
