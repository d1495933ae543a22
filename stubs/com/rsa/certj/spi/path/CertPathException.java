/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj.spi.path;

public class CertPathException extends Exception
{
    public CertPathException(String msg)
    {
        super(msg);
    }
}
