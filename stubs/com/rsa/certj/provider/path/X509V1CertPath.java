/*
 * Replacement for the Cert-J toolkit class of this name: the certificate path provider. A
 * certificate is on a trusted path when it is one of the trusted certificates, or a trusted
 * certificate issued it (its signature checks with that certificate's key); each certificate
 * must be valid at the path context's time.
 */
package com.rsa.certj.provider.path;

import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.path.CertPathException;

import java.security.GeneralSecurityException;
import java.util.Date;

public class X509V1CertPath extends Provider
{
    public X509V1CertPath(String name) throws InvalidParameterException
    {
        super(name);
    }

    public boolean verifyCertPath(CertPathCtx pathCtx, X509Certificate cert) throws CertPathException
    {
        if (pathCtx.getTrustedCerts() == null)
            throw new CertPathException("no trusted certificates");
        Date at = pathCtx.getValidationTime() == null ? new Date() : pathCtx.getValidationTime();
        java.security.cert.X509Certificate c = cert.getJavaCertificate();
        for (Certificate trusted : pathCtx.getTrustedCerts()) {
            java.security.cert.X509Certificate root = ((X509Certificate) trusted).getJavaCertificate();
            try {
                c.checkValidity(at);
                root.checkValidity(at);
                if (!root.equals(c)) {
                    if (!root.getSubjectX500Principal().equals(c.getIssuerX500Principal()))
                        continue;
                    c.verify(root.getPublicKey());
                }
                return true;
            } catch (GeneralSecurityException e) {
                // not valid at that time, or not signed with this trusted certificate's key
            }
        }
        return false;
    }
}
