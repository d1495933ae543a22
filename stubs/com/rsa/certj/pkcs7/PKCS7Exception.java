/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj.pkcs7;

public class PKCS7Exception extends Exception
{
    public PKCS7Exception(String msg)
    {
        super(msg);
    }
}
