/*
 * Makes RSA-2048 key pairs and X.509 certificates with Bouncy Castle for tests, wrapping each in
 * an Identity holding the DER certificate and encoded private key. A null issuer gives a
 * self-signed CA; otherwise the issuer's subject name and private key sign the new certificate.
 * certOnly drops the key.
 */
package com.selmezo.security;

import com.selmezo.security.identity.Identity;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test identities: RSA keys and certificates made at test time. Serial numbers are the bytes
 * of decimal text, as the project's certificates are issued.
 */
public final class TestCerts
{
    private static final long DAY = 24L * 3600 * 1000;

    public static KeyPair keyPair() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    /** A certificate for cn signed by issuer, or self-signed (a CA) when issuer is null. */
    public static Identity identity(String cn, String serial, Identity issuer) throws Exception
    {
        // notBefore is one day back, so the certificate is already valid when used; it stays valid
        // 365 days from then.
        return identity(cn, serial, issuer, keyPair(), new Date(System.currentTimeMillis() - DAY));
    }

    public static Identity identity(String cn, String serial, Identity issuer, KeyPair keys, Date notBefore) throws Exception
    {
        X500Name subject = new X500Name("CN=" + cn);
        // The issuer name is parsed from the issuer's own DER certificate, so it matches that
        // certificate's subject exactly.
        X500Name issuerName = issuer == null ? subject
                : X500Name.getInstance(((java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(issuer.getCertificate()))).getSubjectX500Principal().getEncoded());
        // The issuer's stored key bytes are turned into a Java PrivateKey through JSAFE_PrivateKey
        // for signing.
        PrivateKey signer = issuer == null ? keys.getPrivate()
                : com.rsa.jsafe.JSAFE_PrivateKey.getInstance(issuer.getPrivateKey(), 0, "Java").getJavaKey();
        // The serial is the text's bytes read as a big-endian number. For example, "1000" is 0x31
        // 0x30 0x30 0x30, which is 825241648.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, new BigInteger(serial.getBytes()),
                notBefore, new Date(notBefore.getTime() + 365 * DAY), subject, keys.getPublic());
        // Basic constraints are critical, and the CA flag is true only for self-signed
        // certificates.
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(issuer == null));
        byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded();
        return new Identity(cn, der, keys.getPrivate().getEncoded(), null);
    }

    /** The same identity without its private key. */
    public static Identity certOnly(Identity id)
    {
        return new Identity(id.getName(), id.getCertificate());
    }
}
