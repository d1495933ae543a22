/*
 * SecurityBaseException subtype holding only the given message text.
 */
package com.selmezo.security.exception;

public class Base64InstantiationException extends SecurityBaseException
{
    public Base64InstantiationException(String msg)
    {
        super(msg);
    }
}
