/*
 * Checked exception passing its message straight to SecurityBaseException.
 */
package com.selmezo.security.exception;

public class MimeContentException extends SecurityBaseException
{
    public MimeContentException(String msg)
    {
        super(msg);
    }
}
