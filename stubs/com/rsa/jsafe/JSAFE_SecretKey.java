/*
 * Replacement for the Crypto-J toolkit class of this name: the bytes of a secret (RC5) key, set in
 * the clear or generated from a random generator.
 */
package com.rsa.jsafe;

import java.security.SecureRandom;
import java.util.Arrays;

public class JSAFE_SecretKey
{
    private final String algorithm;
    private SecureRandom random;
    private int bits;
    byte[] data;

    JSAFE_SecretKey(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public static JSAFE_SecretKey getInstance(String algorithm, String device) throws JSAFE_UnimplementedException
    {
        if (!"RC5".equals(algorithm))
            throw new JSAFE_UnimplementedException("no secret key of type " + algorithm);
        return new JSAFE_SecretKey(algorithm);
    }

    /** Sets the key to len bytes of data from offset; the only format is "Clear". */
    public void setSecretKeyData(String format, byte[] key, int offset, int len) throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException
    {
        if (!"Clear".equals(format))
            throw new JSAFE_UnimplementedException("no key format " + format);
        if (len < 1 || len > 255 || offset + len > key.length)
            throw new JSAFE_InvalidKeyException("an " + algorithm + " key takes 1 to 255 bytes");
        data = Arrays.copyOfRange(key, offset, offset + len);
    }

    /** Prepares generate(): sizes[0] is the key size in bits. */
    public void generateInit(int[] sizes, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidParameterException
    {
        if (sizes[0] < 8 || sizes[0] > 2040 || sizes[0] % 8 != 0)
            throw new JSAFE_InvalidParameterException("invalid key size " + sizes[0]);
        this.bits = sizes[0];
        this.random = random;
    }

    public void generate() throws JSAFE_InvalidParameterException
    {
        data = new byte[bits / 8];
        random.nextBytes(data);
    }

    public byte[] getSecretKeyData(String format) throws JSAFE_UnimplementedException
    {
        if (!"Clear".equals(format))
            throw new JSAFE_UnimplementedException("no key format " + format);
        return data.clone();
    }
}
