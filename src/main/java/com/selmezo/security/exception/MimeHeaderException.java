/*
 * Message-only SecurityBaseException subtype with no fields of its own.
 */
package com.selmezo.security.exception;

public class MimeHeaderException extends SecurityBaseException
{
    public MimeHeaderException(String msg)
    {
        super(msg);
    }
}
