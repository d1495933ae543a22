/*
 * Replacement for the SSL-J toolkit class of this name.
 */
package com.rsa.ssl;

public class SSLException extends Exception
{
    public SSLException(String msg)
    {
        super(msg);
    }
}
