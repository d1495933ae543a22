package com.selmezo.security.identity;

/**
 * Traditional Unix crypt(3) passwords: two salt characters and eleven of DES output.
 */
public class UnixCrypt
{
    /**
     * True when the plain password crypts, with the salt of the encrypted value, to that value.
     * A value of another form matches no password.
     */
    public static boolean matches(String encrypted, String plain)
    {
        return encrypted.matches("[./0-9A-Za-z]{13}")
            && org.apache.commons.codec.digest.UnixCrypt.crypt(plain, encrypted.substring(0, 2)).equals(encrypted);
    }
}
