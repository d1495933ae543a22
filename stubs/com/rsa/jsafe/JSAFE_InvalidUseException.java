/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_InvalidUseException extends JSAFE_Exception
{
    public JSAFE_InvalidUseException(String msg)
    {
        super(msg);
    }
}
