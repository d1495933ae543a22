/*
 * Replacement for the Crypto-J toolkit class of this name: base64 encoding, "Base64-76" breaking
 * lines at 76 characters (JDK MIME base64).
 */
package com.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

public class JSAFE_Recode
{
    private ByteArrayOutputStream input;

    private JSAFE_Recode()
    {
    }

    public static JSAFE_Recode getInstance(String algorithm, String device) throws JSAFE_UnimplementedException
    {
        if (!"Base64-76".equals(algorithm))
            throw new JSAFE_UnimplementedException("unknown recode " + algorithm);
        return new JSAFE_Recode();
    }

    public void encodeInit()
    {
        input = new ByteArrayOutputStream();
    }

    /** Room enough for the encoding of length bytes with its line breaks. */
    public int getOutputBufferSize(int length)
    {
        return (length + 2) / 3 * 4 * 78 / 76 + 4;
    }

    /** Takes the input; the text is written by encodeFinal, so this writes nothing and returns 0. */
    public int encodeUpdate(byte[] data, int offset, int length, byte[] out, int outOffset) throws JSAFE_InvalidUseException, JSAFE_InvalidParameterException
    {
        if (input == null)
            throw new JSAFE_InvalidUseException("encodeInit not called");
        if (offset < 0 || length < 0 || offset + length > data.length)
            throw new JSAFE_InvalidParameterException("bad input range");
        input.write(data, offset, length);
        return 0;
    }

    /** Writes the encoded text at outOffset and returns its length. */
    public int encodeFinal(byte[] out, int outOffset) throws JSAFE_InvalidUseException
    {
        if (input == null)
            throw new JSAFE_InvalidUseException("encodeInit not called");
        byte[] text = Base64.getMimeEncoder().encode(input.toByteArray());
        input = null;
        if (out.length - outOffset < text.length)
            throw new JSAFE_InvalidUseException("output buffer too small");
        System.arraycopy(text, 0, out, outOffset, text.length);
        return text.length;
    }

    public void clearSensitiveData()
    {
        input = null;
    }
}
