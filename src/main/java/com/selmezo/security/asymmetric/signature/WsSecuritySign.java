/*
 * Signs a SOAP message with WS-Security. signDocument copies the caller's document into a new DOM
 * and makes sure a Header exists. It then adds a wsse:Security block holding the signer's
 * certificate as a BinarySecurityToken and an XML Signature skeleton, and has the library's
 * XMLSignature sign the result. The signature Reference points at the Body through the Id
 * "MsgBody", and the key info points at the token through "X509Token"; these Ids and their
 * references must stay in step. The static block registers WsSecurityToken so that the lookup by
 * name in signDocument can return it.
 */
package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.SecurityContextJava;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.rsa.certj.xml.KeyInfo;
import com.rsa.certj.xml.KeyInfoUtils;
import com.rsa.certj.xml.XMLException;
import com.rsa.certj.xml.dsig.XMLSignature;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_Recode;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


public class WsSecuritySign
{
	/**
	 * XML Signature namespace, used for every element createSignatureElement builds.
	 */
	private static final String XML_SIG_URI = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * WS-Security namespace, bound to the wsse prefix on the Envelope in signDocument.
	 */
	private static final String WS_SECURITY_NS_URI = "http://schemas.xmlsoap.org/ws/2002/04/secext";

	private static final String WS_SECURITY_NS_PREFIX = "wsse";

	/**
	 * SOAP envelope namespace; Envelope, Body and Header are looked up only in this namespace, so
	 * same-named elements in any other namespace are not found.
	 */
	private static final String WS_SOAP_NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";


	/**
	 * Runs once when the class loads, before any signDocument call; the cast of
	 * KeyInfo.getInstance("SecurityTokenReference") to WsSecurityToken depends on this
	 * registration.
	 */
	static
	{
		KeyInfoUtils.addKeyInfoClass(new WsSecurityToken());
	}


	/**
	 * Base64-encodes data with the library recoder; any recoder exception becomes a
	 * SecuritySystemException carrying its message.
	 */
	private static String convertBase64(final byte[] data) throws SecuritySystemException
	{
		JSAFE_Recode recode = null;
		byte[] outBuff = null;
		String retval = null;

		try
		{
			recode = JSAFE_Recode.getInstance("Base64-76", "Java");

			recode.encodeInit();

			// The output buffer can be larger than the encoded text. encodedLength counts the
			// bytes actually written and limits the String to them.
			outBuff = new byte[recode.getOutputBufferSize(data.length)];

			int encodedLength = recode.encodeUpdate(data, 0, data.length, outBuff, 0);

			// encodeFinal writes its trailing output right after the bytes from encodeUpdate, so
			// the two counts are added to get the full length.
			encodedLength += recode.encodeFinal(outBuff, encodedLength);

			retval = new String(outBuff, 0, encodedLength);

			// Wipes recoder state once the String holds the result.
			recode.clearSensitiveData();
		}
		catch (JSAFE_InvalidUseException iue)
		{
			throw new SecuritySystemException(iue.getMessage());
		}
		catch (JSAFE_UnimplementedException jue)
		{
			throw new SecuritySystemException(jue.getMessage());
		}
		catch (JSAFE_InvalidParameterException ipe)
		{
			throw new SecuritySystemException(ipe.getMessage());
		}
		return retval;
	}

	/**
	 * Builds the wsse:BinarySecurityToken carrying the identity's certificate in Base64. Its Id
	 * "X509Token" is the target of the "#X509Token" reference set in signDocument, and the part of
	 * its EncodingType after the colon is what WsSecurityToken.parseKeyInfo checks.
	 */
	private static Element createBinarySecurityToken(final Document parsedMessage, final Identity identityIN_)
			throws
				SecuritySystemException
	{
		String encodingType = null;
		String valueType = null;
		String valueTypeAttr = null;
		String encodingTypeAttr = null;

		encodingTypeAttr = "EncodingType";
		valueTypeAttr = "ValueType";

		encodingType = WsSecuritySign.WS_SECURITY_NS_PREFIX + ":" + "Base64Binary";
		valueType = WsSecuritySign.WS_SECURITY_NS_PREFIX + ":" + "X509v3";

		final String b64Cert = WsSecuritySign.convertBase64(identityIN_.getCertificate());

		final Element element = parsedMessage.createElementNS(	WsSecuritySign.WS_SECURITY_NS_URI,
																WsSecuritySign.WS_SECURITY_NS_PREFIX
																	+ ":"
																	+ "BinarySecurityToken");
		element.setAttribute(	valueTypeAttr,
								valueType);
		element.setAttribute(	encodingTypeAttr,
								encodingType);
		element.setAttribute(	"Id",
								"X509Token");
		element.appendChild(parsedMessage.createTextNode(b64Cert));

		return element;
	}

	/**
	 * Builds the Signature element: SignedInfo with Canonical XML 1.0, the RSA-SHA1 signature
	 * method and one Reference to "#MsgBody" with a SHA-1 digest method. DigestValue and
	 * SignatureValue are created empty here. "MsgBody" is the Id that signDocument puts on the
	 * Body.
	 */
	private static Element createSignatureElement(final Document doc) throws SecuritySystemException
	{
		final Element signatureElement = doc.createElementNS(WsSecuritySign.XML_SIG_URI,
																"Signature");

		signatureElement.setAttribute(	"xmlns",
										WsSecuritySign.XML_SIG_URI);

		final Element signedInfoElement = doc.createElementNS(	WsSecuritySign.XML_SIG_URI,
																"SignedInfo");

		signedInfoElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
										WsSecuritySign.XML_SIG_URI);

		final Element signatureValueElement = doc.createElementNS(	WsSecuritySign.XML_SIG_URI,
																	"SignatureValue");

		signatureElement.appendChild(signedInfoElement);
		signatureElement.appendChild(signatureValueElement);


		final Element canonicalizationElement = doc.createElementNS(WsSecuritySign.XML_SIG_URI, "CanonicalizationMethod");
		
		canonicalizationElement.setAttribute(	"Algorithm",
												"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");


		final Element signatureMethodElement = doc.createElementNS(	WsSecuritySign.XML_SIG_URI,
																	"SignatureMethod");

		signatureMethodElement.setAttribute("Algorithm",
											"http://www.w3.org/2000/09/xmldsig#rsa-sha1");


		final Element referenceElement = doc.createElementNS(	WsSecuritySign.XML_SIG_URI,
																"Reference");
		referenceElement.setAttribute(	"URI",
										"#MsgBody");
		final Element digestMethodElement = doc.createElementNS(WsSecuritySign.XML_SIG_URI,
																	"DigestMethod");
		digestMethodElement.setAttribute(	"Algorithm",
											"http://www.w3.org/2000/09/xmldsig#sha1");

		final Element digestValueElement = doc.createElementNS(WsSecuritySign.XML_SIG_URI,
																"DigestValue");

		referenceElement.appendChild(digestMethodElement);
		referenceElement.appendChild(digestValueElement);

		signedInfoElement.appendChild(canonicalizationElement);
		signedInfoElement.appendChild(signatureMethodElement);
		signedInfoElement.appendChild(referenceElement);

		return signatureElement;
	}


	/**
	 * The context must hold certJ and random, and identity_ must supply a certificate and a
	 * private key. document_ itself is not edited; all changes go into an imported copy, and the
	 * returned document comes from XMLSignature.
	 */
	public static Document signDocument(	final SecurityContextJava securityContextJava_,
	                                     	final Document document_,
	                                     	final Identity identity_ )
			throws
				SecuritySystemException
	{



		// A deep importNode copies the whole tree into the new document, so the edits below leave
		// the caller's document as it was.
		final Document inDoc = new DocumentImpl();

		inDoc.appendChild(inDoc.importNode(	document_.getDocumentElement(),
												true));


		final NodeList envelopes = inDoc.getElementsByTagNameNS(	WsSecuritySign.WS_SOAP_NS_URI,
																"Envelope");
		Element envelopeElement = null;

		// Only the first Envelope, Body and Header found are used.
		if (envelopes.getLength() == 0)
		{
			throw new SecuritySystemException("Envelope element not found in SOAP document");
		}
		envelopeElement = (Element)envelopes.item(0);
		// Declares the wsse prefix on the Envelope so the prefixed Security and
		// BinarySecurityToken elements have a namespace binding in the output.
		envelopeElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + WsSecuritySign.WS_SECURITY_NS_PREFIX,
										WsSecuritySign.WS_SECURITY_NS_URI);

		final NodeList bodies = inDoc.getElementsByTagNameNS(WsSecuritySign.WS_SOAP_NS_URI,
																"Body");
		Element bodyElement = null;
		if (bodies.getLength() == 0)
		{
			throw new SecuritySystemException("Body element not found in SOAP document");
		}
		bodyElement = (Element)bodies.item(0);

		// The Reference URI "#MsgBody" points here; any Id already on the Body is overwritten.
		bodyElement.setAttribute(	"Id",
									"MsgBody");

		Node headerNode = null;
		final NodeList headers = inDoc.getElementsByTagNameNS(WsSecuritySign.WS_SOAP_NS_URI,
																"Header");
		// With no Header, one is created with the Envelope's prefix and placed just before the
		// Body. For example, a "soap:Envelope" gets "soap:Header", and an unprefixed Envelope gets
		// plain "Header".
		if (headers.getLength() == 0)
		{
			String prefix = envelopeElement.getPrefix();
			if (prefix == null || prefix.length() <= 0)
				prefix = "";
			else
				prefix += ":";

			headerNode = inDoc.createElementNS(WsSecuritySign.WS_SOAP_NS_URI,
												prefix + "Header");
			headerNode = envelopeElement.insertBefore(	headerNode,
														bodyElement);
		}
		else
		{
			headerNode = headers.item(0);
		}


		final Element securityElement = inDoc.createElementNS(	WsSecuritySign.WS_SECURITY_NS_URI,
																WsSecuritySign.WS_SECURITY_NS_PREFIX
																	+ ":"
																	+ "Security");


		securityElement.appendChild(WsSecuritySign.createBinarySecurityToken(	inDoc,
																				identity_));

		// The token is added before the Signature inside Security.
		securityElement.appendChild(WsSecuritySign.createSignatureElement(inDoc));


		headerNode.appendChild(securityElement);


		final XMLSignature xmlSignature = new XMLSignature();
		xmlSignature.setSignatureType(8);

		xmlSignature.setDocument(inDoc,
								true);


		WsSecurityToken securityTokenReference = null;
		try
		{
			// This returns a WsSecurityToken only because the static block registered it under
			// this name.
			securityTokenReference = (WsSecurityToken)KeyInfo.getInstance("SecurityTokenReference");
		}
		catch (XMLException xmle)
		{
			throw new SecuritySystemException("Cannot get instance of " + "SecurityTokenReference. " + xmle.getMessage());
		}
		// Must match the "X509Token" Id given to the BinarySecurityToken in
		// createBinarySecurityToken.
		securityTokenReference.setReferenceURI("#X509Token");

		JSAFE_PrivateKey jPrivateKey = null;
		
		try
		{
			// The key bytes are decoded on the CertJ device; a JSAFE_UnimplementedException here
			// is reported as a signer without a private key.
			jPrivateKey = JSAFE_PrivateKey.getInstance(	identity_.getPrivateKey(),
														0,
														securityContextJava_.certJ.getDevice());
		}
		catch (JSAFE_UnimplementedException jue)
		{
			throw new SecuritySystemException("signer does not have a private key, " + "invalid signer: " + jue.getMessage());
		}

		xmlSignature.addKeyInfo(securityTokenReference);
		try
		{
			xmlSignature.sign(	securityContextJava_.certJ,
								jPrivateKey,
								securityContextJava_.random,
								"Java");
		}
		catch (XMLException xmle)
		{
			throw new SecuritySystemException("Failed to sign message: " + xmle.getMessage());
		}
		// Key material is cleared once signing has succeeded.
		jPrivateKey.clearSensitiveData();

		return xmlSignature.getDocument();
	}
}
