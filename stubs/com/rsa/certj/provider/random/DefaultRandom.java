/*
 * Replacement for the Cert-J toolkit class of this name: the random provider, seeded with the
 * given bytes on top of the JDK's own seed.
 */
package com.rsa.certj.provider.random;

import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;

import java.security.SecureRandom;

public class DefaultRandom extends Provider
{
    private final SecureRandom random = new SecureRandom();

    public DefaultRandom(String name, byte[] seed) throws InvalidParameterException
    {
        super(name);
        random.setSeed(seed);
    }

    public SecureRandom getRandom()
    {
        return random;
    }
}
