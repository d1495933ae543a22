/*
 * Replacement for the Cert-J toolkit class of this name: the base64 transform (decodes octets)
 * and the base64 coding of digest and key values (JDK base64).
 */
package com.rsa.certj.xml;

import java.util.Arrays;
import java.util.Base64;

import org.w3c.dom.NodeList;

public class Base64Transformer extends Transformer
{
    public Base64Transformer()
    {
        super(BASE64_LIST[0]);
    }

    public static byte[] encodeBase64(byte[] data, int offset, int length)
    {
        return Base64.getEncoder().encode(Arrays.copyOfRange(data, offset, offset + length));
    }

    /** Decodes base64 text; line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decodeBase64Data(byte[] data, int offset, int length) throws XMLException
    {
        try {
            return Base64.getMimeDecoder().decode(Arrays.copyOfRange(data, offset, offset + length));
        } catch (IllegalArgumentException e) {
            throw new XMLException("Invalid base64 data: " + e.getMessage());
        }
    }

    public byte[] performTransformation(byte[] data, int offset, int length) throws XMLException
    {
        return decodeBase64Data(data, offset, length);
    }

    public NodeList performTransformation(NodeList nodes) throws XMLException
    {
        throw new XMLException("The base64 transform gives octets, not a node-set");
    }
}
