/*
 * Message-only checked exception extending SecurityBaseException, which also holds the debug
 * settings.
 */
package com.selmezo.security.exception;

public class Base64DecodingException extends SecurityBaseException
{
    public Base64DecodingException(String msg)
    {
        super(msg);
    }
}
