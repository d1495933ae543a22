/*
 * SecurityBaseException subtype whose constructor just passes the message up.
 */
package com.selmezo.security.exception;

public class SSLReadException extends SecurityBaseException
{
    public SSLReadException(String msg)
    {
        super(msg);
    }
}
