/*
 * Replacement for the Cert-J toolkit class of this name: an X.509 certificate read from DER
 * and held as a JDK certificate; two certificates are equal when their DER encodings are.
 */
package com.rsa.certj.cert;

import com.rsa.jsafe.JSAFE_PublicKey;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

public class X509Certificate extends Certificate
{
    private java.security.cert.X509Certificate cert;

    /**
     * Reads the DER certificate that starts at offset; bytes after it are ignored.
     */
    public X509Certificate(byte[] data, int offset, int special) throws CertificateException
    {
        if (data == null)
            throw new CertificateException("no certificate data");
        try {
            cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(data, offset, data.length - offset));
        } catch (java.security.cert.CertificateException e) {
            throw new CertificateException("cannot read the certificate: " + e.getMessage());
        }
    }

    public X509Certificate(java.security.cert.X509Certificate cert)
    {
        this.cert = cert;
    }

    /** The JDK certificate, for the other replacement classes. */
    public java.security.cert.X509Certificate getJavaCertificate()
    {
        return cert;
    }

    public X500Name getIssuerName()
    {
        return new X500Name(org.bouncycastle.asn1.x500.X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
    }

    public X500Name getSubjectName()
    {
        return new X500Name(org.bouncycastle.asn1.x500.X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
    }

    public JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException
    {
        return new JSAFE_PublicKey(cert.getPublicKey());
    }

    public int getDERLen(int special) throws CertificateException
    {
        return getEncoded().length;
    }

    /** Writes the DER encoding at offset and returns its length. */
    public int getDEREncoding(byte[] out, int offset, int special) throws CertificateException
    {
        byte[] der = getEncoded();
        System.arraycopy(der, 0, out, offset, der.length);
        return der.length;
    }

    private byte[] getEncoded() throws CertificateException
    {
        try {
            return cert.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new CertificateException(e.getMessage());
        }
    }

    /** The serial number's bytes, big-endian two's complement. */
    public byte[] getSerialNumber()
    {
        return cert.getSerialNumber().toByteArray();
    }

    public boolean equals(Object other)
    {
        return other instanceof X509Certificate && cert.equals(((X509Certificate) other).cert);
    }

    public int hashCode()
    {
        return cert.hashCode();
    }
}
