/*
 * Replacement for the Cert-J toolkit class of this name: the certificate path provider.
 */
package com.rsa.certj.provider.path;

import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;

public class X509V1CertPath extends Provider
{
    public X509V1CertPath(String name) throws InvalidParameterException
    {
        super(name);
    }
}
