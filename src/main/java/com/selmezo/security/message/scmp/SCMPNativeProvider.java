/*
 * Implements every SCMPProvider operation as a native method, so each compose, decompose and debug
 * call runs in the native library, with no Java fallback. The context goes to the native side on
 * every call, and any call made before the library is loaded fails with UnsatisfiedLinkError.
 */
package com.selmezo.security.message.scmp;

import com.selmezo.security.exception.SCMPCybsIdExpiredException;
import com.selmezo.security.exception.SCMPCybsIdNotFoundException;
import com.selmezo.security.exception.SCMPEnvelopeNotValidException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPMerchantIdNotFoundException;
import com.selmezo.security.exception.SCMPSignatureNotValidException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;

/**
 * The Native context's provider: the PKCS #7 work is done by the native "scmp" shared library,
 * which SCMPNativeContext loads.
 */
class SCMPNativeProvider implements SCMPProvider
{
    /**
     * Its throws clause matches the interface method, so checked exceptions raised from native
     * code reach callers exactly as they would from any other provider.
     */
    public native byte[] composePKCS7Envelope(SCMPContext context, byte[] message, Identity envelopeIdentity)
            throws SecuritySystemException, SCMPMerchantIdNotFoundException,
            SCMPMerchantIdExpiredException, SCMPCybsIdNotFoundException;

    public native byte[] composePKCS7Signature(SCMPContext context, byte[] message, Identity signatureIdentity)
            throws SecuritySystemException, SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException,
            SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException;

    public native SCMPDecomposedEnvelope decomposePKCS7Envelope(SCMPContext context, byte[] envelope)
            throws SecuritySystemException, SCMPEnvelopeNotValidException,
            SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException;

    /**
     * A failed check has no Java path to fall back on; the native side must either return a holder
     * or throw one of the declared exceptions.
     */
    public native SCMPDecomposedSignature decomposePKCS7Signature(SCMPContext context, byte[] signed)
            throws SecuritySystemException, SCMPSignatureNotValidException,
            SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException;

    /**
     * Has no Java body, so the Java object itself keeps no debug state.
     */
    public native void setDebug(boolean debug);
}
