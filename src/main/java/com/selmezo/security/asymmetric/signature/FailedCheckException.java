/*
 * Checked SecurityBaseException subtype, so a catch of the base class also catches it.
 */
package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.exception.SecurityBaseException;

public class FailedCheckException extends SecurityBaseException
{
    public FailedCheckException(String msg)
    {
        super(msg);
    }
}
