/*
 * Builds and unpacks the PKCS #7 layers of an SCMP message using the RSA CertJ toolkit held by an
 * SCMPJavaContext. Composing wraps a byte payload in a Data block and then either signs it with
 * SHA1 and RSA or envelopes it with triple DES for an RSA recipient, returning the DER bytes.
 * Decomposing parses such bytes back and looks up the signer or recipient identity by certificate
 * serial number. Each method casts the given SCMPContext to SCMPJavaContext to reach its certJ and
 * certPathCtx, so any other context type fails with ClassCastException.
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
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.Data;
import com.rsa.certj.pkcs7.EnvelopedData;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.certj.pkcs7.RecipientInfo;
import com.rsa.certj.pkcs7.SignedData;
import com.rsa.certj.pkcs7.SignerInfo;
import java.util.Vector;

/**
This class implements the required methods of <code>SCMPProvider</code>.
<p>
It is responsible for composing and decomposing the PKCS #7 content necessary for SCMP.
Signature and envelope bytes are sent to and returned from the underlying RSA CertJ APIs.
It is the implementation of the strategy design pattern for the SCMP messaging transport.
@see         com.selmezo.security.message.scmp.SCMPContext
*/
class SCMPJavaProvider
    implements SCMPProvider
{
private boolean                         debug = false;          // Toggle system output.

/* ************************************************************************ *
 * provider methods                                                         *
 * ************************************************************************ */

public byte[] composePKCS7Envelope(SCMPContext context, byte[] SCMPMessage, Identity envIdentity)
    throws SecuritySystemException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException, SCMPCybsIdNotFoundException
{
    EnvelopedData       penvServer  = null;
    Data                pdatServer  = null;
    X509Certificate     recipientCert  = null;
    int                 envelopeLen;
    byte[]              pkcs7Bytes;
    X500Name            recipientIssuer;
    byte[]              recipientSerial;
    SCMPJavaContext     scmpContext;
    
    // the Java context holds the CertJ objects
    scmpContext = (SCMPJavaContext)context;

    //load merchant's certificate
    try
    {
        // The identity is loaded through the context before its certificate bytes are read.
        // Loading and parsing errors are then mapped to the SCMPMerchant... or SCMPCybs...
        // exceptions, depending on whether the identity name contains the tested substring.
        scmpContext.loadIdentity(envIdentity);
        // Parses the certificate bytes only to obtain the issuer name and serial number that
        // address the recipient below.
        recipientCert = new X509Certificate(envIdentity.getCertificate(), 0, 0);
    }
    catch (CertificateException ex)
    {
        // Certificate could not be read
        if (envIdentity.name.indexOf("CyberSource_SJC_US") == -1) {
	    throw new SCMPMerchantIdNotFoundException(ex.getMessage());
	} else {
	    throw new SCMPCybsIdNotFoundException(ex.getMessage());
	}
    }
    catch (IdentityNotFoundException ex)
    {
        // Certificate is not found
        if (envIdentity.name.indexOf("CyberSource") == -1) {
	    throw new SCMPMerchantIdNotFoundException(ex.getMessage());
	} else {
	    throw new SCMPCybsIdNotFoundException(ex.getMessage());
	}
    }
    catch (IdentityExpiredException ex)
    {
        // Certificate is expired
        throw new SCMPMerchantIdExpiredException(ex.getMessage());
    }
    catch (IdentityInvalidException ex)
    {
	// An invalid identity is treated as a system failure rather than a missing or expired id.
	throw new SecuritySystemException(ex.getMessage());
    }
    
    // the issuer and serial number identify the recipient
    recipientIssuer = recipientCert.getIssuerName();
    recipientSerial = recipientCert.getSerialNumber();

    // create content info block -- this must be class specific (i.e. pcsk7data for data)
    try
    {
        // The type code passed to getInstance must agree with the cast that follows, or a
        // ClassCastException escapes. This Data block holds the plain message that the envelope
        // will encrypt.
        pdatServer = (Data) ContentInfo.getInstance(1, scmpContext.certJ, scmpContext.certPathCtx);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error instantiating data in envelope.");
    }

    try
    {
        // The whole message array is used from offset 0, so a null message fails here with
        // NullPointerException before any envelope is built.
        pdatServer.setContent(SCMPMessage, 0, SCMPMessage.length);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting content data in envelope.");
    }

    // enveloped data class - encrypt
    try
    {
        penvServer = (EnvelopedData) ContentInfo.getInstance(3, scmpContext.certJ, scmpContext.certPathCtx);
        // Envelope operations run on the device named by the context's DEVICENAME constant.
        penvServer.setDevice(SCMPJavaContext.DEVICENAME);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error instantiating enveloped data in envelope.");
    }

    try
    {
        // The Data block is attached before recipients and algorithms are added, and the DER
        // length is taken only after all of them are set.
        penvServer.setContentInfo(pdatServer);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting content info data in envelope.");
    }

    // add the recipient and encryption algorithms

    // recipient info
    RecipientInfo ri = new RecipientInfo();

    try
    {
        // Issuer name and serial bytes together identify the recipient certificate.
        // decomposePKCS7Envelope later reads this serial back to find the identity. For a 16-byte
        // serial, this call passes offset 0 and length 16.
        ri.setIssuerAndSerialNumber(recipientIssuer, recipientSerial, 0, recipientSerial.length);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting Issuer and Serial number in envelope.");
    }

    try
    {
        // Following PKCS #7 enveloping, RSA applies to the content-encryption key for this
        // recipient, while the payload itself uses the symmetric algorithm set below.
        ri.setEncryptionAlgorithm("RSA");
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting encryption algorithm in envelope.");
    }

    try
    {
        penvServer.addRecipientInfo(ri);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error adding recipient info in envelope");
    }

    try
    {
        // 168 is the triple DES key size in bits: three 56-bit DES keys, 3 × 56 = 168.
        penvServer.setEncryptionAlgorithm("3DES_EDE/CBC/PKCS5Padding", 168);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting symmetric algorithm in envelope");
    }

    try
    {
        // The buffer is sized from the DER length so that writeMessage fills it exactly from
        // offset 0. This step must follow every setting above, because recipients and the
        // algorithm change the encoding.
        envelopeLen = penvServer.getContentInfoDERLen();
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error getting enveloped message length in envelope.");
    }

    pkcs7Bytes = new byte[envelopeLen];

    try
    {
        penvServer.writeMessage(pkcs7Bytes, 0);
        return pkcs7Bytes;
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error getting envelope data");
    }
}

public byte[] composePKCS7Signature(SCMPContext context, byte[] a_SCMPMessage, Identity sigId)
    throws SecuritySystemException, SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException
{
    SignedData          psubServer   = null;
    Data                pdatServer   = null;
    byte[]              signedData;
    SCMPJavaContext     scmpContext;
    
    // the Java context holds the CertJ objects
    scmpContext = (SCMPJavaContext)context;
    
    // Load merchant's certificate
    try
    {
        // The parsed certificate is discarded. Constructing it only checks that the bytes parse,
        // so an unreadable certificate maps to a not-found exception here instead of a system
        // error later.
        scmpContext.loadIdentity(sigId);
        new X509Certificate(sigId.getCertificate(), 0, 0);
    }
    catch (CertificateException ex)
    {
        // Certificate could not be read
        if (sigId.name.indexOf("CyberSource_SJC_US") == -1) {
	    throw new SCMPMerchantIdNotFoundException(ex.getMessage());
	} else {
	    throw new SCMPCybsIdNotFoundException(ex.getMessage());
	}
    }
    catch (IdentityNotFoundException ex)
    {
        // Certificate is not found
        if (sigId.name.indexOf("CyberSource") == -1) {
	    throw new SCMPMerchantIdNotFoundException(ex.getMessage());
	} else {
	    throw new SCMPCybsIdNotFoundException(ex.getMessage());
	}
    }
    catch (IdentityExpiredException ex)
    {
        // Certificate is expired
        // It is okay. Just let it go :)
    }
    catch (IdentityInvalidException ex)
    {
	throw new SecuritySystemException(ex.getMessage());
    }
    
    // Create content info block.
    try
    {
        // This Data block carries the message that is signed and embedded in the SignedData.
        pdatServer = (Data) ContentInfo.getInstance(1, scmpContext.certJ, scmpContext.certPathCtx);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error instantiating data in signature.");
    }

    try
    {
        pdatServer.setContent(a_SCMPMessage, 0, a_SCMPMessage.length);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting content data in signature.");
    }

    // Signed data class - sign
    try
    {
        psubServer = (SignedData) ContentInfo.getInstance(2, scmpContext.certJ, scmpContext.certPathCtx);
        // Signing runs on the same device name the envelope uses.
        psubServer.setDevice(SCMPJavaContext.DEVICENAME);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error instantiating signed data in signature.");
    }

    try
    {
        psubServer.setContentInfo(pdatServer);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting content info data in signature.");
    }

    // Add the signers and their algorithms.

    // signer info
    SignerInfo      si = new SignerInfo();
    X500Name        signerIssuer = null;
    byte[]          signerSerial = null;

    try
    {
        // The certificate is parsed again for its issuer and serial. A parse failure at this point
        // becomes a SecuritySystemException, not the not-found mapping used above.
        signerIssuer = new X509Certificate(sigId.getCertificate(), 0, 0).getIssuerName();
        signerSerial = new X509Certificate(sigId.getCertificate(), 0, 0).getSerialNumber();
    } catch (CertificateException ex) {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting Issuer name in signature.");
    }

    try
    {
        // Issuer and serial identify the signer. decomposePKCS7Signature reads this serial back as
        // its identity lookup key.
        si.setIssuerAndSerialNumber(signerIssuer, signerSerial, 0, signerSerial.length);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting Issuer and Serial number in signature.");
    }

    try
    {
        // Following PKCS #7 signing, the SHA1 digest of the content set below is signed with RSA.
        si.setEncryptionAlgorithm("RSA");
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting encryption algorithm in signature.");
    }

    try
    {
        si.setDigestAlgorithm("SHA1");
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error setting digest algorithm in signature.");
    }

    try
    {
        // Only one signer is added, so the output always has exactly one SignerInfo.
        psubServer.addSignerInfo(si);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error adding signer info in signature.");
    }

    try
    {
        // serialize access to the signed data across threads
        synchronized ( this )
        {
           signedData = new byte[psubServer.getContentInfoDERLen()];
        }
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException(ex.toString() + " Error getting signed message length in signature.");
    }

    try
    {
        // serialize access to the signed data across threads
        synchronized ( this )
        {
            psubServer.writeMessage(signedData, 0);
        }
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error getting signature data.");
    }

    return signedData;
}

public SCMPDecomposedEnvelope decomposePKCS7Envelope(SCMPContext context, byte[] SCMPMessage)
    throws SecuritySystemException, SCMPEnvelopeNotValidException, SCMPCybsIdNotFoundException, SCMPCybsIdExpiredException
{
    EnvelopedData       penvServer  = null;
    byte[]              SCMPMessageFromEnvelope = null;
    Data                pdat        = null;
    SCMPJavaContext     scmpContext;
    
    // the Java context holds the CertJ objects
    scmpContext = (SCMPJavaContext)context;

    try
    {
        // An empty EnvelopedData is created to receive the parsed input. A failure here is a
        // toolkit problem, not bad input.
        penvServer = (EnvelopedData) ContentInfo.getInstance(3, scmpContext.certJ, scmpContext.certPathCtx);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error getting instance of enveloped data.");
    }

    try
    {
        // readInit and readFinal must run in this order. Malformed input surfaces as
        // SCMPEnvelopeNotValidException, so callers can tell bad data apart from
        // SecuritySystemException.
        penvServer.readInit(SCMPMessage, 0, SCMPMessage.length);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SCMPEnvelopeNotValidException("Error reading enveloped data - " + ex.getMessage());
    }

    try
    {
        penvServer.readFinal();
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SCMPEnvelopeNotValidException("Error reading enveloped data.");
    }

    // Retrieve the content and recipients from the enveloped data.
    ContentInfo cont;

    // Only content that passes the Data type check below yields a payload. Any other content type
    // leaves SCMPMessageFromEnvelope null, and the envelope is returned with a null message.
    cont = penvServer.getContent();

    // Make sure we have a data object from the content.
    if (cont.getContentType() == 1)
    {
        pdat = (Data) cont;
        SCMPMessageFromEnvelope = pdat.getData();
    }
    
    // look up the identity of the first recipientInfo in the vector
    Vector          recipientInfos = penvServer.getRecipientInfos();
    // Only the first recipient is consulted and any later ones are ignored. An empty vector makes
    // firstElement throw NoSuchElementException.
    RecipientInfo   recipient = (RecipientInfo)recipientInfos.firstElement();
    Identity        returnIdentity = null;
    
    try
    {
        // The serial bytes become a String in the platform default charset, and that String is the
        // lookup key for identityFetcher. The issuer name plays no part. A missing identity is
        // reported as SCMPCybsIdNotFoundException.
        returnIdentity = context.identityFetcher.getIdentity(new String(recipient.getSerialNumber()));
    }
    catch (IdentityNotFoundException ex)
    {
        throw new SCMPCybsIdNotFoundException(ex.getMessage());
    }
    // The result pairs the decrypted payload, possibly null, with the identity found for the first
    // recipient.
    return new SCMPDecomposedEnvelope(SCMPMessageFromEnvelope, returnIdentity);
}

public SCMPDecomposedSignature decomposePKCS7Signature(SCMPContext context, byte[] a_SCMPMessageAfterEnvelope)
    throws SecuritySystemException, SCMPSignatureNotValidException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException
{
    byte[]              innerSCMPMessage = null;
    SignedData          psub        = null;
    Data                pdat        = null;
    SCMPJavaContext     scmpContext;

    // the Java context holds the CertJ objects
    scmpContext = (SCMPJavaContext)context;
    
    try
    {
        // The type code must match the SignedData cast. This instance receives the parsed
        // signature bytes.
        psub = (SignedData) ContentInfo.getInstance(2, scmpContext.certJ, scmpContext.certPathCtx);
    }
    catch (PKCS7Exception ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error getting instance of signed data.");
    }

    try 
    {
        // serialize access to the signed data across threads
        synchronized ( this )
        {
            psub.readInit(a_SCMPMessageAfterEnvelope, 0, a_SCMPMessageAfterEnvelope.length);
        }
    }
    catch (PKCS7Exception ex) 
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SCMPSignatureNotValidException("Error reading signature data - " + ex.getMessage());
    }

    try {
        // readFinal completes the parse begun by readInit. A failure in either step is reported as
        // SCMPSignatureNotValidException, not as a system error.
        psub.readFinal();
    }
    catch (PKCS7Exception ex) {
        SecurityBaseException.stackTraceLog(ex);
        throw new SCMPSignatureNotValidException("Error reading signature data.");
    }

    // Retrieve the content and signers from the signed data.
    ContentInfo cont;

    // As with the envelope, a content type other than Data leaves innerSCMPMessage null.
    cont = psub.getContent();

    // Make sure we have a data object from the content.
    if (cont.getContentType() == 1)
    {
        pdat = (Data) cont;
        innerSCMPMessage = pdat.getData();
    }

    // look up the identity of the first signerInfo in the vector
    Vector signerInfos = psub.getSignerInfos();
    // Only the first SignerInfo is used. An empty vector makes firstElement throw
    // NoSuchElementException.
    SignerInfo signerInfo = (SignerInfo)signerInfos.firstElement();
    Identity returnIdentity = null;
    
    try
    {
        // The signer's serial, converted to a String with the default charset, is the lookup key.
        // A miss here becomes SCMPMerchantIdNotFoundException, whereas the envelope path reports
        // SCMPCybsIdNotFoundException.
        returnIdentity = context.identityFetcher.getIdentity( new String(signerInfo.getSerialNumber()));
    }
    catch (IdentityNotFoundException ex)
    {
        throw new SCMPMerchantIdNotFoundException(ex.getMessage());
    }
    // The result pairs the inner payload, possibly null, with the identity found for the first
    // signer.
    return new SCMPDecomposedSignature(innerSCMPMessage, returnIdentity);
}

public void setDebug(boolean debug)
{
    this.debug = debug;
}

}
