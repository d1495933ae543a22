/*
 * Wraps only a message string, with no cause or other state kept.
 */
package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.exception.SecurityBaseException;

public class InvalidSecurityException extends SecurityBaseException
{
    public InvalidSecurityException(String msg)
    {
        super(msg);
    }
}
