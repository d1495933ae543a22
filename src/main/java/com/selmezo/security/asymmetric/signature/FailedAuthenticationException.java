/*
 * Checked exception whose message goes unchanged to SecurityBaseException and on to Exception.
 */
package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.exception.SecurityBaseException;

public class FailedAuthenticationException extends SecurityBaseException
{
    public FailedAuthenticationException(String msg)
    {
        super(msg);
    }
}
