/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_InvalidKeyException extends JSAFE_Exception
{
    public JSAFE_InvalidKeyException(String msg)
    {
        super(msg);
    }
}
