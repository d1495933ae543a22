/*
 * Replacement for the SSL-J toolkit class of this name: reads certificates (DER or PEM X.509)
 * and private keys (the file's bytes, DER PKCS#8 for SSLParams) from streams and files.
 */
package com.rsa.ssl;

import com.rsa.certj.cert.X509Certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

public class SSLUtils
{
    public static X509Certificate loadCertificate(InputStream in) throws SSLException
    {
        try {
            return new X509Certificate((java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
        } catch (java.security.cert.CertificateException e) {
            throw new SSLException("cannot read the certificate: " + e.getMessage());
        }
    }

    public static X509Certificate loadCertificate(String file) throws SSLException
    {
        try (InputStream in = new FileInputStream(file)) {
            return loadCertificate(in);
        } catch (IOException e) {
            throw new SSLException("cannot read " + file + ": " + e.getMessage());
        }
    }

    public static byte[] loadKey(InputStream in) throws SSLException
    {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new SSLException("cannot read the key: " + e.getMessage());
        }
    }

    public static byte[] loadKey(String file) throws SSLException
    {
        try (InputStream in = new FileInputStream(file)) {
            return loadKey(in);
        } catch (IOException e) {
            throw new SSLException("cannot read " + file + ": " + e.getMessage());
        }
    }
}
