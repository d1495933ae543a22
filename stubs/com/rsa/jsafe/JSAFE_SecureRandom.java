/*
 * Replacement for the Crypto-J toolkit class of this name: a random generator over the JDK's
 * SecureRandom; seeds given to setSeed are added to its own.
 */
package com.rsa.jsafe;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class JSAFE_SecureRandom extends SecureRandom
{
    private final String algorithm;

    private JSAFE_SecureRandom(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * The generators named "SHA1Random" and "MD5Random".
     */
    public static SecureRandom getInstance(String algorithm, String device) throws NoSuchAlgorithmException
    {
        if (!"SHA1Random".equals(algorithm) && !"MD5Random".equals(algorithm))
            throw new NoSuchAlgorithmException(algorithm);
        return new JSAFE_SecureRandom(algorithm);
    }

    /** Adds the seed to the generator's own, as setSeed does. */
    public void seed(byte[] seed)
    {
        setSeed(seed);
    }

    public String getAlgorithm()
    {
        return algorithm;
    }
}
