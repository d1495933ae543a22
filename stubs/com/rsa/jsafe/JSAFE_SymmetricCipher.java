/*
 * Replacement for the Crypto-J toolkit class of this name: RC5 with 32-bit words in CBC mode with
 * PKCS#5 padding, named "RC5-<version>-<word size>-<rounds>/CBC/PKCS5Padding" (version 0x10),
 * done by Bouncy Castle's RC5-32 engine.
 */
package com.rsa.jsafe;

import java.util.Arrays;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RC532Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RC5Parameters;

/**
 * This stub builds only RC5 with 32-bit words, version 0x10, in CBC mode with padding, using
 * Bouncy Castle. Any other transformation the toolkit offers, such as DES or AES, throws
 * JSAFE_UnimplementedException. The device argument is ignored, whereas Crypto-J uses it to choose
 * an implementation.
 */
public class JSAFE_SymmetricCipher
{
    private final PaddedBufferedBlockCipher cipher =
            new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new RC532Engine()), new PKCS7Padding());
    private final int rounds;
    private byte[] iv;

    private JSAFE_SymmetricCipher(int rounds)
    {
        this.rounds = rounds;
    }

    public static JSAFE_SymmetricCipher getInstance(String transformation, String device) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        String[] parts = transformation.split("/");
        String[] alg = parts[0].split("-");
        if (parts.length != 3 || alg.length != 4 || !"RC5".equals(alg[0]) || !"CBC".equals(parts[1]) || !"PKCS5Padding".equals(parts[2]))
            throw new JSAFE_UnimplementedException("no cipher " + transformation);
        try {
            if (Integer.decode(alg[1]) != 0x10 || Integer.decode(alg[2]) != 32)
                throw new JSAFE_UnimplementedException("no cipher " + transformation);
            return new JSAFE_SymmetricCipher(Integer.decode(alg[3]));
        } catch (NumberFormatException e) {
            throw new JSAFE_InvalidParameterException("invalid cipher parameters in " + transformation);
        }
    }

    public void setIV(byte[] data, int offset, int len) throws JSAFE_IVException
    {
        if (len != cipher.getBlockSize() || offset + len > data.length)
            throw new JSAFE_IVException("the IV takes " + cipher.getBlockSize() + " bytes");
        iv = Arrays.copyOfRange(data, offset, offset + len);
    }

    /** A key object of this cipher's algorithm, to generate or set. */
    public JSAFE_SecretKey getBlankKey()
    {
        return new JSAFE_SecretKey("RC5");
    }

    public void encryptInit(JSAFE_SecretKey key) throws JSAFE_IVException, JSAFE_InvalidUseException, JSAFE_InvalidKeyException
    {
        init(true, key);
    }

    public void decryptInit(JSAFE_SecretKey key) throws JSAFE_IVException, JSAFE_InvalidUseException, JSAFE_InvalidKeyException
    {
        init(false, key);
    }

    private void init(boolean encrypt, JSAFE_SecretKey key) throws JSAFE_IVException, JSAFE_InvalidKeyException
    {
        if (iv == null)
            throw new JSAFE_IVException("no IV set");
        cipher.init(encrypt, new ParametersWithIV(new RC5Parameters(key.data, rounds), iv));
    }

    /** Bytes that update and final together may write for len more input bytes. */
    public int getOutputBufferSize(int len)
    {
        return cipher.getOutputSize(len);
    }

    public int encryptUpdate(byte[] in, int offset, int len, byte[] out, int outOffset) throws JSAFE_IVException, JSAFE_InvalidUseException
    {
        return update(in, offset, len, out, outOffset);
    }

    public int decryptUpdate(byte[] in, int offset, int len, byte[] out, int outOffset) throws JSAFE_IVException, JSAFE_InvalidUseException
    {
        return update(in, offset, len, out, outOffset);
    }

    private int update(byte[] in, int offset, int len, byte[] out, int outOffset) throws JSAFE_InvalidUseException
    {
        try {
            return cipher.processBytes(in, offset, len, out, outOffset);
        } catch (DataLengthException | IllegalStateException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }

    public int encryptFinal(byte[] out, int outOffset) throws JSAFE_PaddingException, JSAFE_InputException, JSAFE_IVException, JSAFE_InvalidUseException
    {
        return doFinal(out, outOffset);
    }

    /** Strips the padding; a JSAFE_PaddingException if it is not valid (e.g. a wrong key). */
    public int decryptFinal(byte[] out, int outOffset) throws JSAFE_PaddingException, JSAFE_InputException, JSAFE_IVException, JSAFE_InvalidUseException
    {
        return doFinal(out, outOffset);
    }

    private int doFinal(byte[] out, int outOffset) throws JSAFE_PaddingException, JSAFE_InputException, JSAFE_InvalidUseException
    {
        try {
            return cipher.doFinal(out, outOffset);
        } catch (InvalidCipherTextException e) {
            throw new JSAFE_PaddingException(e.getMessage());
        } catch (DataLengthException e) {
            throw new JSAFE_InputException(e.getMessage());
        } catch (IllegalStateException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }
}
