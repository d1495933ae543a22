/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj.cert;

public class CertificateException extends Exception
{
    public CertificateException(String msg)
    {
        super(msg);
    }
}
