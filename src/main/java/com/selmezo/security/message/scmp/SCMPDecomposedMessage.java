/*
 * Holds the parts of a taken-apart SCMP message: the decomposed envelope, the decomposed
 * signature, and the request id and charset strings. Every field starts null and is filled through
 * its own setter after construction.
 */
package com.selmezo.security.message.scmp;

/**
 * A decomposed SCMP message: its envelope and signature parts and the request id and character
 * set headers of the signed part.
 */
public class SCMPDecomposedMessage
{
    private SCMPDecomposedEnvelope decomposedEnvelope;
    private SCMPDecomposedSignature decomposedSignature;
    private String requestIdString;
    private String charset;

    public SCMPDecomposedEnvelope getDecomposedEnvelope()
    {
        return decomposedEnvelope;
    }

    public void setDecomposedEnvelope(SCMPDecomposedEnvelope decomposedEnvelope)
    {
        this.decomposedEnvelope = decomposedEnvelope;
    }

    public SCMPDecomposedSignature getDecomposedSignature()
    {
        return decomposedSignature;
    }

    public void setDecomposedSignature(SCMPDecomposedSignature decomposedSignature)
    {
        this.decomposedSignature = decomposedSignature;
    }

    public String getRequestIdString()
    {
        return requestIdString;
    }

    public void setRequestIdString(String requestIdString)
    {
        this.requestIdString = requestIdString;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    /** The signed message text. */
    public byte[] getMessage()
    {
        // Reads from the signature part only, so it throws NullPointerException until
        // setDecomposedSignature has been given a non-null value. The envelope's content is never
        // consulted here.
        return decomposedSignature.getMessage();
    }
}
