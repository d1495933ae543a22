/*
 * Message-only checked exception, caught by any handler for SecurityBaseException or Exception.
 */
package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.exception.SecurityBaseException;

public class UnsupportedAlgorithmException extends SecurityBaseException
{
    public UnsupportedAlgorithmException(String msg)
    {
        super(msg);
    }
}
