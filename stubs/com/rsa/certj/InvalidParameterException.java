/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj;

public class InvalidParameterException extends Exception
{
    public InvalidParameterException(String msg)
    {
        super(msg);
    }
}
