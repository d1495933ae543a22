/*
 * Replacement for the Crypto-J toolkit class of this name: a private key read from its DER
 * PKCS#8 PrivateKeyInfo, held as a JDK key.
 */
package com.rsa.jsafe;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class JSAFE_PrivateKey
{
    private PrivateKey key;

    public JSAFE_PrivateKey(PrivateKey key)
    {
        this.key = key;
    }

    /**
     * Reads a DER PrivateKeyInfo that starts at offset; bytes after it are ignored.
     */
    public static JSAFE_PrivateKey getInstance(byte[] data, int offset, String device) throws JSAFE_UnimplementedException
    {
        try (ASN1InputStream in = new ASN1InputStream(Arrays.copyOfRange(data, offset, data.length))) {
            return new JSAFE_PrivateKey(new JcaPEMKeyConverter().getPrivateKey(PrivateKeyInfo.getInstance(in.readObject())));
        } catch (IOException | RuntimeException e) {
            throw new JSAFE_UnimplementedException("cannot read the private key: " + e.getMessage());
        }
    }

    /**
     * The key in the format named: "RSAPrivateKeyBER" is the DER PKCS#8 PrivateKeyInfo that
     * getInstance reads.
     */
    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException
    {
        if (!"RSAPrivateKeyBER".equals(format) || !"RSA".equals(key.getAlgorithm()))
            throw new JSAFE_UnimplementedException("no key data in format " + format);
        return new byte[][] {key.getEncoded()};
    }

    /** The JDK key, for the other replacement classes. */
    public PrivateKey getJavaKey()
    {
        return key;
    }

    /** Drops the key; the object holds none afterwards. */
    public void clearSensitiveData()
    {
        key = null;
    }
}
