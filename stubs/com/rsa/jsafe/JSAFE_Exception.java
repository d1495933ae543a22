/*
 * Replacement for the Crypto-J toolkit class of this name: base of its checked exceptions.
 */
package com.rsa.jsafe;

public class JSAFE_Exception extends Exception
{
    public JSAFE_Exception(String msg)
    {
        super(msg);
    }
}
