/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj;

public class NoServiceException extends Exception
{
    public NoServiceException(String msg)
    {
        super(msg);
    }
}
