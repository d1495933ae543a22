/*
 * Checked exception forwarding its message to SecurityBaseException.
 */
package com.selmezo.security.exception;

public class SSLWriteException extends SecurityBaseException
{
    public SSLWriteException(String msg)
    {
        super(msg);
    }
}
