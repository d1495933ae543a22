/*
 * Implements SCMPProvider with no cryptography. Compose returns the very array it is given, and
 * decompose wraps its input with a null identity.
 */
package com.selmezo.security.message.scmp;

import com.selmezo.security.identity.Identity;

/**
 * The Null context's provider: no signing or enveloping; each step passes the message through.
 */
class SCMPNullProvider implements SCMPProvider
{
    public byte[] composePKCS7Envelope(SCMPContext context, byte[] message, Identity envelopeIdentity)
    {
        return message;
    }

    public byte[] composePKCS7Signature(SCMPContext context, byte[] message, Identity signatureIdentity)
    {
        return message;
    }

    public SCMPDecomposedEnvelope decomposePKCS7Envelope(SCMPContext context, byte[] envelope)
    {
        // The identity is null because nothing was checked, so callers of getIdentity must allow
        // for null.
        return new SCMPDecomposedEnvelope(envelope, null);
    }

    public SCMPDecomposedSignature decomposePKCS7Signature(SCMPContext context, byte[] signed)
    {
        return new SCMPDecomposedSignature(signed, null);
    }

    public void setDebug(boolean debug)
    {
    }
}
