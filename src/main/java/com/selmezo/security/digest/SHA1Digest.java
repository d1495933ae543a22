package com.selmezo.security.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests.
 */
public class SHA1Digest
{
    /**
     * Returns the SHA-1 digest of the string's bytes as lower-case hex.
     */
    public static String composeSHA1HexDigest(String data) throws NoSuchAlgorithmException
    {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
