/*
 * Checked exception carrying just a message up to SecurityBaseException.
 */
package com.selmezo.security.exception;

public class Base64EncodingException extends SecurityBaseException
{
    public Base64EncodingException(String msg)
    {
        super(msg);
    }
}
