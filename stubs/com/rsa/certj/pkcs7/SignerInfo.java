/*
 * Replacement for the Cert-J toolkit class of this name: names a signer of a SignedData by the
 * issuer and serial number of its certificate, with its algorithms.
 */
package com.rsa.certj.pkcs7;

import com.rsa.certj.cert.X500Name;

import java.util.Arrays;

public class SignerInfo
{
    X500Name issuer;
    byte[] serial;
    String encryptionAlgorithm = "RSA";
    String digestAlgorithm = "SHA1";

    public void setIssuerAndSerialNumber(X500Name issuer, byte[] serial, int offset, int len) throws PKCS7Exception
    {
        this.issuer = issuer;
        this.serial = Arrays.copyOfRange(serial, offset, offset + len);
    }

    public void setEncryptionAlgorithm(String algorithm) throws PKCS7Exception
    {
        encryptionAlgorithm = algorithm;
    }

    public void setDigestAlgorithm(String algorithm) throws PKCS7Exception
    {
        digestAlgorithm = algorithm;
    }

    public byte[] getSerialNumber()
    {
        return serial;
    }
}
