package com.selmezo.security.message.scmp;

import com.selmezo.security.identity.Identity;

/**
 * What decomposing a PKCS #7 signature gives: the content, and the identity it names.
 */
public class SCMPDecomposedSignature
{
    private final byte[] message;
    private final Identity identity;

    public SCMPDecomposedSignature(byte[] message, Identity identity)
    {
        this.message = message;
        this.identity = identity;
    }

    public byte[] getMessage()
    {
        return message;
    }

    public Identity getIdentity()
    {
        return identity;
    }
}
