/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_InvalidParameterException extends JSAFE_Exception
{
    public JSAFE_InvalidParameterException(String msg)
    {
        super(msg);
    }
}
