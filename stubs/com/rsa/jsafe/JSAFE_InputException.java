/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_InputException extends JSAFE_Exception
{
    public JSAFE_InputException(String msg)
    {
        super(msg);
    }
}
