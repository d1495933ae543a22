/*
 * Replacement for the Cert-J toolkit class of this name: base of the certificate classes.
 */
package com.rsa.certj.cert;

import com.rsa.jsafe.JSAFE_PublicKey;

public abstract class Certificate
{
    public abstract JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException;
}
