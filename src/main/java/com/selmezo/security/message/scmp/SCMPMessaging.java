package com.selmezo.security.message.scmp;

import com.selmezo.security.exception.Base64EncodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.exception.MimeContentException;
import com.selmezo.security.exception.MimeHeaderException;
import com.selmezo.security.exception.SCMPCybsIdExpiredException;
import com.selmezo.security.exception.SCMPCybsIdNotFoundException;
import com.selmezo.security.exception.SCMPEnvelopeNotValidException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPMerchantIdNotFoundException;
import com.selmezo.security.exception.SCMPSignatureNotValidException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.mime.MimeParser;
import com.selmezo.security.util.Base64;

/**
<i>SCMPMessaging</i> is the highest level access class for performing SCMP messaging tasks.
It has methods for composing and parsing messages to and from a cyberSource message processing
server.

<p>
Clients are encouraged to understand the nature of the PKCS #7 data structure to which SCMP maps.
<p>
This class is only partially thread-safe. It is thread safe if its clients handle the presence
and removal of identities. If an identity in a model is removed while
an operation with that identity is being executed, then you will experience undesirable results.
Therefore, it is up to clients to handle the adding and removing of identities
such that contention does not occur.
@see Identity
@see SCMPContext
*/
public class SCMPMessaging
{

private static String TIMETOLIVE = "120"; /* seconds */
private static String RETURNPATH = "ics2.ic3.com";

/**
 * the context that provides the PKCS #7 operations and the MIME parser
 */
private SCMPContext ctx = null;

/**
 * create a new instance of <code>SCMPMessaging</code> class with a <code>SCMPContext</code>.
 *
 * @param       context the SCMPContext associated with this messaging session
 */
public SCMPMessaging(SCMPContext context)
{
    this.ctx = context;
}

/**
 * takes a given message and signs and encodes it into an SCMP message which can be sent over
 * the web. The message is signed with the signatureIdentity, and is encrypted with the envelopeIdentity.
 * This effectively insures security and sender authenticity.
 *
 * @return      an SCMP message encoded into a byte array.
 * @param       message the message to be encoded into a byte array.
 * @param       senderName the name to be assigned as the senders identity.
 * @param       envelopeIdentity the identity with which to encrypt the message envelope.
 * @param       signatureIdentity the identity with which to sign the intermediate signed message.
                This identity holds the public and private keys of the message being sent.
 * @param       requestId the request token used to identify a new transaction with cyberSource.
 * @exception   SCMPMerchantIdNotFoundException if missing a pre-requisite certificate.
 * @exception   SCMPMerchantIdExpiredException if missing a pre-requisite certificate.
 * @exception   SecuritySystemException if underlying system error occurs on the cyberSource objects.
 * @exception	SCMPCybsIdNotFoundException if missing a pre-requisite certificate
 * @exception	SCMPCybsIdExpiredException if missing a pre-requisite certificate
 */
public byte[] composeSCMPMessage(
        byte[] message,
        String senderName,
        Identity envelopeIdentity,
        Identity signatureIdentity,
        String requestId)
            throws SCMPCybsIdNotFoundException, SecuritySystemException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException, SCMPCybsIdExpiredException
{
    return this.composeSCMPMessage(message, senderName, envelopeIdentity, signatureIdentity, requestId, null);
}

/**
 * takes a given message and signs and encodes it into an SCMP message which can be sent over
 * the web. The message is signed with the signatureIdentity, and is encrypted with the envelopeIdentity.
 * This effectively insures security and sender authenticity.
 *
 * @return      an SCMP message encoded into a byte array.
 * @param       message the message to be encoded into a byte array.
 * @param       senderName the name to be assigned as the senders identity.
 * @param       envelopeIdentity the identity with which to encrypt the message envelope.
 * @param       signatureIdentity the identity with which to sign the intermediate signed message.
                This identity holds the public and private keys of the message being sent.
 * @param       requestId the request token used to identify a new transaction with cyberSource.
 * @param	charset the character set of the message
 * @exception   SCMPMerchantIdNotFoundException if missing a pre-requisite certificate.
 * @exception   SCMPMerchantIdExpiredException if missing a pre-requisite certificate.
 * @exception   SecuritySystemException if underlying system error occurs on the cyberSource objects.
 * @exception	SCMPCybsIdNotFoundException if missing a pre-requisite certificate
 * @exception	SCMPCybsIdExpiredException if missing a pre-requisite certificate
 */
public byte[] composeSCMPMessage(
        byte[] message,
        String senderName,
        Identity envelopeIdentity,
        Identity signatureIdentity,
        String requestId, String charset)
            throws SCMPCybsIdNotFoundException, SecuritySystemException, SCMPMerchantIdNotFoundException, SCMPMerchantIdExpiredException, SCMPCybsIdExpiredException
{
    byte []   signature       = null;
    byte []   encodedMessage  = null;
    byte []   finalMessage    = null;

    MimeParser					mimeParser;
    
    // instantiate the parser 
    mimeParser = ctx.getMimeParser();

    // First sign the message
    SecurityBaseException.timeLog(2, "time before composePKCS7Signature");
    signature = ctx.composePKCS7Signature(message, signatureIdentity);
    SecurityBaseException.timeLog(2, "time after composePKCS7Signature");

    // package into a mime block
    try
    {
        mimeParser.setHeader("SCMP-Request-Type", "real");
        mimeParser.setHeader("SCMP-Request-Time-To-Live", this.TIMETOLIVE);
        mimeParser.setHeader("SCMP-Message-Type", "CyberSource Commerce Message/2.0");
        mimeParser.setHeader("SCMP-Request-Return-Path", this.RETURNPATH);
        mimeParser.setHeader("SCMP-Request-ID", requestId);
        mimeParser.setHeader("Content-Type", "application/pkcs7-mime");
        mimeParser.setHeader("Content-Transfer-Encoding", "base64");
        if (charset != null) 
        {
            mimeParser.setHeader("CHAR-SET", charset);
        }

        encodedMessage = mimeParser.encode(Base64.encode(signature));
    }

    catch (MimeContentException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error encoding inner mime."); 
    }
    catch (Base64EncodingException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error encoding inner mime."); 
    }
    catch (Base64InstantiationException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error encoding inner mime."); 
    }
    
    // Clear outgoing headers in mime parser
    mimeParser.clearHeaders();

    // Now compose the envelope.
    SecurityBaseException.timeLog(2, "time before composePKCS7Envelope");
    finalMessage = ctx.composePKCS7Envelope(encodedMessage, envelopeIdentity);
    SecurityBaseException.timeLog(2, "time after composePKCS7Envelope");

    // package into a mime block
    try
    {
        mimeParser.setHeader("SCMP-Protocol-Version", "v2.0");
        mimeParser.setHeader("SCMP-Sender-Name", senderName);
        mimeParser.setHeader("content-type", "application/pkcs7-mime");
        mimeParser.setHeader("content-transfer-encoding", "base64");

        finalMessage = mimeParser.encode(Base64.encode(finalMessage));
    }
    catch (MimeContentException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error encoding outer mime."); 
    }
    catch (Base64EncodingException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error encoding outer mime."); 
    }
    catch (Base64InstantiationException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error encoding outer mime."); 
    }

    return finalMessage;
}

/**
 * decomposes an SCMP message into its component parts.  This message is the reverse functionality
 * of this class's composeSCMPMessage() method.
 *
 * @param	CybsSCMPMessage the encrypted data in byte array format
 * @return 	the decomposed envelope and signature together with the request id and character set headers.
 * @exception	SCMPCybsIdNotFoundException if missing a pre-requisite certificate (for the envelope decomposition)
 * @exception	SCMPCybsIdExpiredException if missing a pre-requisite certificate (for the envelope decomposition)
 * @exception   SecuritySystemException if underlying system error occurs on the cyberSource objects.
 * @exception	SCMPMerchantIdNotFoundException if missing a pre-requisite certificate (for signature verification)
 * @exception	SCMPMerchantIdExpiredException if missing a pre-requisite certificate (for signature verification)
 * @exception	SCMPEnvelopeNotValidException if this message was not encrypted and properly formatted for the cyberSource protocol.
 * @exception	SCMPSignatureNotValidException if this message was not signed and properly formatted for the cyberSource protocol.
 */
public SCMPDecomposedMessage decomposeSCMPMessage(byte[] CybsSCMPMessage)
    throws SCMPCybsIdNotFoundException, SecuritySystemException, SCMPMerchantIdNotFoundException, SCMPEnvelopeNotValidException, SCMPSignatureNotValidException, SCMPCybsIdExpiredException, SCMPMerchantIdExpiredException
{
    byte[] message = null;
    SCMPDecomposedSignature signatureComponents;
    SCMPDecomposedEnvelope envelopeComponents;

    SCMPDecomposedMessage returnMessage = new SCMPDecomposedMessage();

    MimeParser					mimeParser;

    // instantiate the parser 
    mimeParser = ctx.getMimeParser();

    // First decode the mime into pkcs7 data

    try
    {
        message = mimeParser.decode(CybsSCMPMessage);
    }
    catch (MimeContentException ex)
    {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error decoding outer mime."); 
    }
    
    SecurityBaseException.timeLog(2, "time before decomposePKCS7Envelope");
    // Next decompose the pkcs7 data from the message
    envelopeComponents = ctx.decomposePKCS7Envelope(message);
    message = envelopeComponents.getMessage();
    returnMessage.setDecomposedEnvelope(envelopeComponents);
    SecurityBaseException.timeLog(2, "time after decomposePKCS7Envelope");
    
    // Grab the signature
    String reqId;
    String charset;
    try
    {
        message = mimeParser.decode(message);
        reqId = mimeParser.getHeader("SCMP-Request-ID");
        charset = mimeParser.getHeader("CHAR-SET");
    } catch (MimeContentException ex) {
        SecurityBaseException.stackTraceLog(ex);
        throw new SecuritySystemException("Error decoding inner mime."); }
      catch (MimeHeaderException etr) {
        SecurityBaseException.stackTraceLog(etr);
        throw new SecuritySystemException("Error decoding inner mime."); }

    // Then decompose the actual payload
    SecurityBaseException.timeLog(2, "time before decomposePKCS7Signature");
    signatureComponents = ctx.decomposePKCS7Signature(message);
    returnMessage.setDecomposedSignature(signatureComponents);
    SecurityBaseException.timeLog(2, "time after decomposePKCS7Signature");
    
    returnMessage.setRequestIdString(reqId);
    returnMessage.setCharset(charset);
    
    return returnMessage;
}
}
