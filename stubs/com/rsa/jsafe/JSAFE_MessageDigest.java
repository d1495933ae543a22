/*
 * Replacement for the Crypto-J toolkit class of this name: a message digest (JDK "SHA1", "MD5",
 * ...).
 */
package com.rsa.jsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A JDK MessageDigest behind the toolkit's calls. The name "SHA1" maps to the JDK's "SHA-1", and
 * other names pass through unchanged. The device argument is ignored, whereas Crypto-J uses it to
 * choose an implementation.
 */
public class JSAFE_MessageDigest
{
    private final MessageDigest digest;

    private JSAFE_MessageDigest(MessageDigest digest)
    {
        this.digest = digest;
    }

    public static JSAFE_MessageDigest getInstance(String algorithm, String device) throws JSAFE_UnimplementedException
    {
        try {
            return new JSAFE_MessageDigest(MessageDigest.getInstance(algorithm.equals("SHA1") ? "SHA-1" : algorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new JSAFE_UnimplementedException("unknown digest " + algorithm);
        }
    }

    public void digestInit()
    {
        digest.reset();
    }

    public int getDigestSize()
    {
        return digest.getDigestLength();
    }

    public void digestUpdate(byte[] data, int offset, int length)
    {
        digest.update(data, offset, length);
    }

    /** Writes the digest at offset and returns its length. */
    public int digestFinal(byte[] out, int offset) throws JSAFE_InvalidUseException
    {
        byte[] value = digest.digest();
        if (out.length - offset < value.length)
            throw new JSAFE_InvalidUseException("output buffer too small");
        System.arraycopy(value, 0, out, offset, value.length);
        return value.length;
    }
}
