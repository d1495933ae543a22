/*
 * Replacement for the Cert-J toolkit class of this name: names a recipient of an EnvelopedData
 * by the issuer and serial number of its certificate; the content key is RSA-encrypted for it.
 */
package com.rsa.certj.pkcs7;

import com.rsa.certj.cert.X500Name;

import java.util.Arrays;

public class RecipientInfo
{
    X500Name issuer;
    byte[] serial;

    public void setIssuerAndSerialNumber(X500Name issuer, byte[] serial, int offset, int len) throws PKCS7Exception
    {
        this.issuer = issuer;
        this.serial = Arrays.copyOfRange(serial, offset, offset + len);
    }

    public void setEncryptionAlgorithm(String algorithm) throws PKCS7Exception
    {
        if (!"RSA".equals(algorithm))
            throw new PKCS7Exception("unsupported key transport algorithm " + algorithm);
    }

    public byte[] getSerialNumber()
    {
        return serial;
    }
}
