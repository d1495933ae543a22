/*
 * Replacement for the Cert-J toolkit class of this name: a Transform of a Reference. This base
 * class is the Canonical XML transform: on a node-set it passes the set on (the digest is taken
 * over the set's canonical form), on octets it canonicalises them (Apache Santuario).
 */
package com.rsa.certj.xml;

import java.io.ByteArrayOutputStream;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.NodeList;

public class Transformer
{
    public static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    public static final String[] C14N_WITH_COMMENTS_LIST = {C14N + "#WithComments"};

    public static final String[] XPATH_LIST = {"http://www.w3.org/TR/1999/REC-xpath-19991116"};

    public static final String[] ENVELOPED_SIGNATURE_LIST = {"http://www.w3.org/2000/09/xmldsig#enveloped-signature"};

    public static final String[] BASE64_LIST = {"http://www.w3.org/2000/09/xmldsig#base64"};

    private final String algorithm;

    protected Transformer(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public static Transformer getInstance(String algorithm) throws XMLException
    {
        if (algorithm.equals(C14N) || algorithm.equals(C14N_WITH_COMMENTS_LIST[0]))
            return new Transformer(algorithm);
        if (algorithm.equals(XPATH_LIST[0]))
            return new XPATHTransformer();
        if (algorithm.equals(ENVELOPED_SIGNATURE_LIST[0]))
            return new EnvelopedTransformer();
        if (algorithm.equals(BASE64_LIST[0]))
            return new Base64Transformer();
        throw new XMLException("Unsupported transform algorithm: " + algorithm);
    }

    public String getTransformAlgorithm()
    {
        return algorithm;
    }

    public byte[] performTransformation(byte[] data, int offset, int length) throws XMLException
    {
        try {
            Init.init();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] in = new byte[length];
            System.arraycopy(data, offset, in, 0, length);
            Canonicalizer.getInstance(algorithm).canonicalize(in, out, true);
            return out.toByteArray();
        } catch (Exception e) {
            throw new XMLException("Canonicalization failed: " + e.getMessage());
        }
    }

    public NodeList performTransformation(NodeList nodes) throws XMLException
    {
        return nodes;
    }
}
