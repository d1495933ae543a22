/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj.cert;

public class NameException extends Exception
{
    public NameException(String msg)
    {
        super(msg);
    }
}
