/*
 * Tests password-based key generation and the symmetric encrypt and decrypt helpers with an
 * eight-character IV, both on raw bytes and in Base64.
 */
package com.selmezo.security.symmetric;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import com.selmezo.security.exception.SymmetricDecryptionException;
import org.junit.jupiter.api.Test;

class SymmetricTest
{
    /**
     * Eight bytes, matching the 8-byte blocks that the ciphertext lengths below reflect.
     */
    private static final String IV = "initvect";

    @Test
    void generatedKeyEncryptsAndDecryptsDirectlyAndInBase64() throws Exception
    {
        byte[] key = SymmetricKeyGeneration.generateKey(SymmetricKeyGeneration.DEFAULT_PASSWORD);
        assertEquals(16, key.length);
        // Two keys from one password differ, so generation adds randomness beyond the password.
        assertFalse(Arrays.equals(key, SymmetricKeyGeneration.generateKey(SymmetricKeyGeneration.DEFAULT_PASSWORD)));
        for (int n : new int[] {0, 1, 8, 9, 100}) {
            byte[] data = new byte[n];
            Arrays.fill(data, (byte) n);
            byte[] enc = SymmetricEncryption.symEncrypt(data, key, IV);
            // Padding always adds one to eight bytes up to the next multiple of 8: n = 0 gives 8,
            // n = 8 and n = 9 give 16, and n = 100 gives 104.
            assertEquals(n / 8 * 8 + 8, enc.length);
            assertArrayEquals(data, SymmetricDecryption.symDecrypt(enc, key, IV));
            assertArrayEquals(data, SymmetricDecryption.symDecryptBase64(SymmetricEncryption.symEncryptBase64(data, key, IV), key, IV));
        }
    }

    @Test
    void aPasswordShorterThanEightBytesGeneratesAKey() throws Exception
    {
        byte[] key = SymmetricKeyGeneration.generateKey("pw");
        assertEquals(16, key.length);
        assertArrayEquals("card".getBytes(), SymmetricDecryption.symDecrypt(SymmetricEncryption.symEncrypt("card".getBytes(), key, IV), key, IV));
    }

    @Test
    void wrongKeyOrCutCiphertextFails() throws Exception
    {
        byte[] enc = SymmetricEncryption.symEncrypt("card=4111111111111111".getBytes(), "key-one!".getBytes(), IV);
        // checked: with this key, data and IV the padding comes out invalid
        assertThrows(SymmetricDecryptionException.class, () -> SymmetricDecryption.symDecrypt(enc, "key-two!".getBytes(), IV));
        // The 21-byte text encrypts to 24 bytes; cutting one leaves 23, which is no multiple of 8.
        assertThrows(SymmetricDecryptionException.class,
                () -> SymmetricDecryption.symDecrypt(Arrays.copyOf(enc, enc.length - 1), "key-one!".getBytes(), IV));
    }
}
