/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_IVException extends JSAFE_Exception
{
    public JSAFE_IVException(String msg)
    {
        super(msg);
    }
}
