package com.selmezo.security.util;

import com.selmezo.security.exception.Base64DecodingException;
import com.selmezo.security.exception.Base64EncodingException;
import com.selmezo.security.exception.Base64InstantiationException;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet) of byte arrays and strings.
 */
public class Base64
{
    /**
     * Encodes in MIME form: lines of 76 characters separated by CRLF.
     */
    public static byte[] encode(byte[] data) throws Base64EncodingException, Base64InstantiationException
    {
        return java.util.Base64.getMimeEncoder().encode(data);
    }

    /**
     * Encodes on one line, with no line breaks.
     */
    public static byte[] base64EncodeNoNewline(byte[] data) throws Base64InstantiationException, Base64EncodingException
    {
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * Decodes base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] base64Decode(String data) throws Base64InstantiationException, Base64DecodingException
    {
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodingException("Invalid base64 data: " + e.getMessage());
        }
    }

    /**
     * Encodes the bytes of a string on one line.
     */
    public static String base64EncodeString(String data) throws Base64InstantiationException, Base64EncodingException
    {
        return new String(base64EncodeNoNewline(data.getBytes()));
    }
}
