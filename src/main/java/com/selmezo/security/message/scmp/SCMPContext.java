/*
 * Base context for building and opening PKCS7 envelopes and signatures: each compose and decompose
 * call is forwarded to the SCMPProvider in provider, passing this context along. getInstance picks
 * a concrete subclass by a case-insensitive name and throws SecuritySystemException for any other
 * name. The two constructors fill different fields: one stores only the identity fetcher, the
 * other only the provider, so subclasses using the provider constructor set identityFetcher
 * themselves. loadIdentity does nothing here and setDebug forwards to the provider.
 */
package com.selmezo.security.message.scmp;

import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SCMPCybsAuthExpiredException;
import com.selmezo.security.exception.SCMPCybsAuthNotFoundException;
import com.selmezo.security.exception.SCMPCybsIdExpiredException;
import com.selmezo.security.exception.SCMPCybsIdNotFoundException;
import com.selmezo.security.exception.SCMPEnvelopeNotValidException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPMerchantIdNotFoundException;
import com.selmezo.security.exception.SCMPSignatureNotValidException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
import com.selmezo.security.mime.MimeParser;

public class SCMPContext implements SCMPContextInterface {
    /**
     * Must be non-null before any compose, decompose or setDebug call, since each of them
     * dereferences it; the fetcher constructor leaves it null.
     */
    public SCMPProvider provider = null;
    /**
     * Stored for subclasses and providers; the methods of this class never read it.
     */
    public IdentityFetcher identityFetcher = null;

    /**
     * Names accepted by getInstance, compared ignoring case.
     */
    public final static String NULLCTX = "Null";
    public final static String JAVACTX = "Java";
    public final static String NATIVECTX = "Native";

    /**
     * Only the fetcher is stored; engineIdentity, license and timeoutSeconds are accepted but not
     * used here.
     */
    protected SCMPContext(IdentityFetcher identityFetcher, Identity engineIdentity,
            String license, int timeoutSeconds)
    throws SecuritySystemException, SCMPCybsIdNotFoundException,
            SCMPCybsIdExpiredException, SCMPMerchantIdNotFoundException,
            SCMPMerchantIdExpiredException, SCMPCybsAuthNotFoundException,
            SCMPCybsAuthExpiredException 
	{
        this.identityFetcher = identityFetcher;
    }

    /**
     * protected constructor, to be accessed from the concrete SCMP context objects
     * to set internal references to the concrete SCMP provider objects
     * @param provider
     */
    protected SCMPContext(SCMPProvider provider) {
        this.provider = provider;
    }

    /**
     * Composes a PKCS7 enveloped object from the input message text through the provider.
     * @param MimePKCS7MessageText
     * @param id
     * @return the enveloped message
     */
    public byte[] composePKCS7Envelope(byte[] MimePKCS7MessageText, Identity id)
            throws SecuritySystemException, SCMPMerchantIdNotFoundException,
            SCMPMerchantIdExpiredException, SCMPCybsIdNotFoundException {
        // The context passes itself so the provider can work with its fields.
        return provider.composePKCS7Envelope(this, MimePKCS7MessageText, id);
    }

    /**
     * Composes a PKCS7 signed object from the input message text through the provider.
     * @param msgText
     * @param id
     * @return the signed message
     */
    public byte[] composePKCS7Signature(byte[] msgText, Identity id)
            throws SecuritySystemException,
            SCMPCybsIdNotFoundException,
            SCMPCybsIdExpiredException,
            SCMPMerchantIdExpiredException,
            SCMPMerchantIdNotFoundException {
        return provider.composePKCS7Signature(this, msgText, id);
    }

    /**
     * Decomposes the provided PKCS7 enveloped message.
     * @param MimePKCS7MessageText the enveloped message text.
     * @return SCMPDecomposedEnvelope
     */
    public SCMPDecomposedEnvelope decomposePKCS7Envelope(
            byte[] MimePKCS7MessageText)
            throws SecuritySystemException, SCMPEnvelopeNotValidException, SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException {
        return provider.decomposePKCS7Envelope(this, MimePKCS7MessageText);
    }

    /**
     * Decomposes the PKCS7 signature
     * @param PKCS7Signed
     * @return SCMPDecomposedSignature
     */
    public SCMPDecomposedSignature decomposePKCS7Signature(
            byte[] PKCS7Signed)
            throws SecuritySystemException, SCMPSignatureNotValidException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException {
        return provider.decomposePKCS7Signature(this, PKCS7Signed);
    }

    /**
     * Example: "java", "Java" and "JAVA" all give SCMPJavaContext; a null providerName throws
     * NullPointerException before any name is compared.
     */
    public static SCMPContext getInstance(String providerName,
            IdentityFetcher identityFetcher,Identity engineIdentity, String license,
            int timeoutSeconds)
            throws SecuritySystemException, SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException, SCMPCybsAuthNotFoundException, SCMPCybsAuthExpiredException {

        if (providerName.equalsIgnoreCase(JAVACTX))
            return new SCMPJavaContext(identityFetcher, engineIdentity, license, timeoutSeconds);
        else if (providerName.equalsIgnoreCase(NULLCTX))
            return new SCMPNullContext(identityFetcher, engineIdentity, license, timeoutSeconds);
        else if (providerName.equalsIgnoreCase(NATIVECTX))
            return new SCMPNativeContext(identityFetcher, engineIdentity, license, timeoutSeconds);
        else throw new SecuritySystemException("requested context not supported, " +
                providerName);
    }

    /**
     * gets a mime parser
     */
    public MimeParser getMimeParser() {

        // Builds a new MimeParser on each call rather than keeping one.
        return new MimeParser();
    }

    /**
     * Does nothing here; SCMPJavaContext overrides it to insert the identity into its certificate
     * database.
     */
    public void loadIdentity(Identity newIdentity) throws IdentityExpiredException, IdentityInvalidException, IdentityNotFoundException, SecuritySystemException {
        //NOOP
    }

    public void setDebug(boolean debug) {
        // SCMPJavaContext overrides this to set its own flag instead of forwarding.
        provider.setDebug(debug);
    }
}
