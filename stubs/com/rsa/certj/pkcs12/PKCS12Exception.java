/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj.pkcs12;

public class PKCS12Exception extends Exception
{
    public PKCS12Exception(String msg)
    {
        super(msg);
    }
}
