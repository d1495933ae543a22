/*
 * Replacement for the Cert-J toolkit class of this name: a PKCS#10 certificate request, read
 * from DER or built with the setters and signCertRequest, held as a Bouncy Castle request.
 */
package com.rsa.certj.cert;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class PKCS10CertRequest
{
    private JcaPKCS10CertificationRequest request;
    private X500Name subjectName;
    private JSAFE_PublicKey subjectPublicKey;

    /** A request to be built with the setters and signCertRequest. */
    public PKCS10CertRequest()
    {
    }

    /**
     * Reads the DER request that starts at offset; bytes after it are ignored.
     */
    public PKCS10CertRequest(byte[] data, int offset, int special) throws CertificateException
    {
        try (ASN1InputStream in = new ASN1InputStream(Arrays.copyOfRange(data, offset, data.length))) {
            request = new JcaPKCS10CertificationRequest(CertificationRequest.getInstance(in.readObject()));
        } catch (IOException | RuntimeException e) {
            throw new CertificateException("cannot read the certificate request: " + e.getMessage());
        }
        subjectName = new X500Name(request.getSubject());
    }

    public X500Name getSubjectName()
    {
        return subjectName;
    }

    public void setSubjectName(X500Name subjectName)
    {
        this.subjectName = subjectName;
    }

    public JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException
    {
        try {
            return new JSAFE_PublicKey(request.getPublicKey());
        } catch (GeneralSecurityException e) {
            throw new CertificateException("cannot read the request's public key: " + e.getMessage());
        }
    }

    public void setSubjectPublicKey(JSAFE_PublicKey subjectPublicKey)
    {
        this.subjectPublicKey = subjectPublicKey;
    }

    /**
     * Signs the request built with the setters with the subject's key, e.g. with
     * "SHA1/RSA/PKCS1Block01Pad".
     */
    public void signCertRequest(String algorithm, String device, JSAFE_PrivateKey key, SecureRandom random)
        throws CertificateException
    {
        request = new JcaPKCS10CertificationRequest(new JcaPKCS10CertificationRequestBuilder(subjectName.getBCName(),
                subjectPublicKey.getJavaKey()).build(X509Certificate.signer(algorithm, key, random)));
    }

    /** True when the request's signature verifies with its own subject public key. */
    public boolean verifyCertRequest(String device) throws CertificateException
    {
        try {
            return request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getPublicKey()));
        } catch (GeneralSecurityException | OperatorCreationException | PKCSException e) {
            throw new CertificateException("cannot verify the certificate request: " + e.getMessage());
        }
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
        if (request == null)
            throw new CertificateException("the request is not signed");
        try {
            return request.getEncoded();
        } catch (IOException e) {
            throw new CertificateException(e.getMessage());
        }
    }
}
