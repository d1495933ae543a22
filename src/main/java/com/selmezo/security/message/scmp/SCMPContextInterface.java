/*
 * Declares what a messaging context offers: composing PKCS7 envelopes and signatures from message
 * bytes and an Identity, decomposing received envelopes and signatures into result objects,
 * handing out a MimeParser, switching debug output and loading an identity. The checked exceptions
 * on each method separate missing or expired merchant and Cybs identities from invalid envelopes
 * or signatures and from system failures, so callers can handle each case apart.
 */
package com.selmezo.security.message.scmp;

import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SCMPCybsIdExpiredException;
import com.selmezo.security.exception.SCMPCybsIdNotFoundException;
import com.selmezo.security.exception.SCMPEnvelopeNotValidException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPMerchantIdNotFoundException;
import com.selmezo.security.exception.SCMPSignatureNotValidException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.mime.MimeParser;

/**
 * interface providing methods supply underlying smime messaging support
 *
 */

public interface SCMPContextInterface {

    /**
     * Returns the enveloped bytes; identity problems surface as the merchant or Cybs identity
     * exceptions rather than as a system failure.
     */
    public abstract byte[] composePKCS7Envelope(byte[] MimePKCS7MessageText, Identity id)
            throws SecuritySystemException, SCMPMerchantIdNotFoundException,
            SCMPMerchantIdExpiredException, SCMPCybsIdNotFoundException;

    /**
     * Returns the signed bytes; expired identities are reported separately from missing ones.
     */
    public abstract byte[] composePKCS7Signature(byte[] msgText, Identity id)
            throws SecuritySystemException,
            SCMPCybsIdNotFoundException,
            SCMPCybsIdExpiredException,
            SCMPMerchantIdExpiredException,
            SCMPMerchantIdNotFoundException;

    /**
     * An envelope that cannot be opened is reported as SCMPEnvelopeNotValidException, distinct
     * from Cybs identity lookup failures.
     */
    public abstract SCMPDecomposedEnvelope decomposePKCS7Envelope(
            byte[] MimePKCS7MessageText)
            throws SecuritySystemException, SCMPEnvelopeNotValidException,
            SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException;

    /**
     * A signature that does not verify is reported as SCMPSignatureNotValidException, distinct
     * from merchant identity lookup failures.
     */
    public abstract SCMPDecomposedSignature decomposePKCS7Signature(
            byte[] PKCS7Signed)
            throws SecuritySystemException, SCMPSignatureNotValidException,
            SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException;

    /**
     * gets a mime parser
     */
    public MimeParser getMimeParser();

    /**
     * set the debug flag
     *
     * @param debug
     */
    public void setDebug(boolean debug);

    /**
     * Implementations may reject an identity as expired, invalid or missing before it is loaded.
     */
    public void loadIdentity(Identity id) throws IdentityExpiredException, IdentityInvalidException, IdentityNotFoundException, SecuritySystemException;
}
