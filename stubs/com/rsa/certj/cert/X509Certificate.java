/*
 * Replacement for the Cert-J toolkit class of this name: an X.509 certificate read from DER
 * and held as a JDK certificate; two certificates are equal when their DER encodings are.
 * A new certificate is built with the setters and signCertificate (Bouncy Castle), after
 * which it is held the same way.
 */
package com.rsa.certj.cert;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class X509Certificate extends Certificate
{
    private java.security.cert.X509Certificate cert;

    // the fields of a certificate being built
    private int version;
    private BigInteger serialNumber;
    private Date notBefore;
    private Date notAfter;
    private X500Name issuerName;
    private X500Name subjectName;
    private JSAFE_PublicKey subjectPublicKey;

    /** A certificate to be built with the setters and signCertificate. */
    public X509Certificate()
    {
    }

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

    /** 0 for version 1, 2 for version 3; only version 3 certificates are signed. */
    public void setVersion(int version)
    {
        this.version = version;
    }

    /** The serial number's bytes, big-endian, read as an unsigned number. */
    public void setSerialNumber(byte[] serial, int offset, int len)
    {
        serialNumber = new BigInteger(1, Arrays.copyOfRange(serial, offset, offset + len));
    }

    public void setValidity(Date notBefore, Date notAfter)
    {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    public void setIssuerName(X500Name issuerName)
    {
        this.issuerName = issuerName;
    }

    public void setSubjectName(X500Name subjectName)
    {
        this.subjectName = subjectName;
    }

    public void setSubjectPublicKey(JSAFE_PublicKey subjectPublicKey)
    {
        this.subjectPublicKey = subjectPublicKey;
    }

    /**
     * Signs the certificate built with the setters with the issuer's key, e.g. with
     * "SHA256/RSA/PKCS1Block01Pad"; the certificate then holds the result.
     */
    public void signCertificate(String algorithm, String device, JSAFE_PrivateKey key, SecureRandom random)
        throws CertificateException
    {
        if (version != 2)
            throw new CertificateException("only version 3 certificates are signed");
        try {
            X509v3CertificateBuilder b = new X509v3CertificateBuilder(issuerName.getBCName(), serialNumber, notBefore,
                    notAfter, subjectName.getBCName(), SubjectPublicKeyInfo.getInstance(subjectPublicKey.getJavaKey().getEncoded()));
            cert = new JcaX509CertificateConverter().getCertificate(b.build(signer(algorithm, key, random)));
        } catch (java.security.cert.CertificateException | RuntimeException e) {
            throw new CertificateException("cannot sign the certificate: " + e.getMessage());
        }
    }

    /** A signer for an algorithm named digest/RSA/PKCS1Block01Pad. */
    static ContentSigner signer(String algorithm, JSAFE_PrivateKey key, SecureRandom random) throws CertificateException
    {
        String[] parts = algorithm.split("/");
        if (parts.length != 3 || !"RSA".equals(parts[1]) || !"PKCS1Block01Pad".equals(parts[2]))
            throw new CertificateException("unsupported signature algorithm " + algorithm);
        try {
            return new JcaContentSignerBuilder(parts[0] + "withRSA").setSecureRandom(random).build(key.getJavaKey());
        } catch (OperatorCreationException | IllegalArgumentException e) {
            throw new CertificateException("unsupported signature algorithm " + algorithm + ": " + e.getMessage());
        }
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
