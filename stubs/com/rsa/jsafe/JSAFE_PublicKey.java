/*
 * Replacement for the Crypto-J toolkit class of this name: a public key held as a JDK key; its
 * key data are the unsigned big-endian numbers of an RSA (modulus, exponent) or DSA (P, Q, G, Y)
 * key.
 */
package com.rsa.jsafe;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.util.BigIntegers;

public class JSAFE_PublicKey implements Cloneable
{
    private PublicKey key;

    private String algorithm;

    public JSAFE_PublicKey(PublicKey key)
    {
        this.key = key;
    }

    /** The JDK key, for the other replacement classes. */
    public PublicKey getJavaKey()
    {
        return key;
    }

    /** An empty "RSA" or "DSA" key, to be set with setKeyData. */
    public static JSAFE_PublicKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException
    {
        if (!"RSA".equals(algorithm) && !"DSA".equals(algorithm))
            throw new JSAFE_UnimplementedException("unknown key algorithm " + algorithm);
        JSAFE_PublicKey k = new JSAFE_PublicKey(null);
        k.algorithm = algorithm;
        return k;
    }

    public String getAlgorithm()
    {
        return key != null ? key.getAlgorithm() : algorithm;
    }

    /** "RSAPublicKey": modulus, exponent; "DSAPublicKey": P, Q, G, Y. */
    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException
    {
        BigInteger[] n;
        if ("RSAPublicKey".equals(format) && key instanceof RSAPublicKey)
            n = new BigInteger[] {((RSAPublicKey) key).getModulus(), ((RSAPublicKey) key).getPublicExponent()};
        else if ("DSAPublicKey".equals(format) && key instanceof DSAPublicKey) {
            DSAPublicKey d = (DSAPublicKey) key;
            n = new BigInteger[] {d.getParams().getP(), d.getParams().getQ(), d.getParams().getG(), d.getY()};
        } else
            throw new JSAFE_UnimplementedException("no " + format + " data in this key");
        byte[][] data = new byte[n.length][];
        for (int i = 0; i < n.length; i++)
            data[i] = BigIntegers.asUnsignedByteArray(n[i]);
        return data;
    }

    public void setKeyData(String format, byte[][] data) throws JSAFE_InvalidKeyException
    {
        BigInteger[] n = new BigInteger[data.length];
        for (int i = 0; i < n.length; i++)
            n[i] = new BigInteger(1, data[i]);
        try {
            if ("RSAPublicKey".equals(format) && n.length == 2)
                key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n[0], n[1]));
            else if ("DSAPublicKey".equals(format) && n.length == 4)
                key = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(n[3], n[0], n[1], n[2]));
            else
                throw new JSAFE_InvalidKeyException("bad " + format + " data");
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
    }

    public Object clone()
    {
        JSAFE_PublicKey k = new JSAFE_PublicKey(key);
        k.algorithm = algorithm;
        return k;
    }
}
