package com.selmezo.security.random;

import java.security.SecureRandom;

/**
 * Source of seed bytes for the random number generators.
 */
public class RandomSeed
{
    private static final int SEED_LENGTH = 20;

    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns new random seed bytes from the platform's secure random source.
     */
    public static byte[] getSeed()
    {
        byte[] seed = new byte[SEED_LENGTH];
        random.nextBytes(seed);
        return seed;
    }
}
