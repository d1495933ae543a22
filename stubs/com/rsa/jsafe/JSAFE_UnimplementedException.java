/*
 * Replacement for the Crypto-J toolkit class of this name.
 */
package com.rsa.jsafe;

public class JSAFE_UnimplementedException extends JSAFE_Exception
{
    public JSAFE_UnimplementedException(String msg)
    {
        super(msg);
    }
}
