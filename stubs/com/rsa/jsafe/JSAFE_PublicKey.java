/*
 * Replacement for the Crypto-J toolkit class of this name: a public key held as a JDK key.
 */
package com.rsa.jsafe;

import java.security.PublicKey;

public class JSAFE_PublicKey
{
    private PublicKey key;

    public JSAFE_PublicKey(PublicKey key)
    {
        this.key = key;
    }

    /** The JDK key, for the other replacement classes. */
    public PublicKey getJavaKey()
    {
        return key;
    }
}
