/*
 * Defines the compose and decompose work that a context delegates. Each method takes the context
 * as its first argument, so one provider instance can serve several contexts. Compose turns a
 * message and an identity into bytes; decompose turns such bytes back into a holder of content
 * plus identity. Each method's throws clause bounds the checked exceptions an implementation may
 * raise.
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
 * The PKCS #7 work of an SCMP context: the strategy that each concrete context hands its
 * compose and decompose calls to.
 * @see com.selmezo.security.message.scmp.SCMPContext
 */
public interface SCMPProvider
{
    /**
     * Enveloping declares merchant-id not-found and expired, plus Cybs-id not-found, but no
     * Cybs-id expired case.
     */
    public byte[] composePKCS7Envelope(SCMPContext context, byte[] message, Identity envelopeIdentity)
            throws SecuritySystemException, SCMPMerchantIdNotFoundException,
            SCMPMerchantIdExpiredException, SCMPCybsIdNotFoundException;

    public byte[] composePKCS7Signature(SCMPContext context, byte[] message, Identity signatureIdentity)
            throws SecuritySystemException, SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException,
            SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException;

    /**
     * Decomposing an envelope adds SCMPEnvelopeNotValidException to the Cybs-id cases. Decomposing
     * a signature pairs SCMPSignatureNotValidException with the merchant-id cases instead.
     */
    public SCMPDecomposedEnvelope decomposePKCS7Envelope(SCMPContext context, byte[] envelope)
            throws SecuritySystemException, SCMPEnvelopeNotValidException,
            SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException;

    public SCMPDecomposedSignature decomposePKCS7Signature(SCMPContext context, byte[] signed)
            throws SecuritySystemException, SCMPSignatureNotValidException,
            SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException;

    /**
     * Every implementation must provide this, even one that ignores the flag.
     */
    public void setDebug(boolean debug);
}
