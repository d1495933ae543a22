package com.selmezo.security.asymmetric.signature;

import com.rsa.certj.xml.XMLException;

/**
 * Thrown while reading a SecurityTokenReference KeyInfo, so an XMLException.
 */
public class InvalidSecurityTokenException extends XMLException
{
    public InvalidSecurityTokenException(String msg)
    {
        super(msg);
    }
}
