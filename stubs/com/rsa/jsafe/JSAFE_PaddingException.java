/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_PaddingException extends JSAFE_Exception
{
    public JSAFE_PaddingException(String msg)
    {
        super(msg);
    }
}
