/*
 * Key-info handler for a WS-Security SecurityTokenReference, plugged into the library's XML
 * signature code as a KeyInfo subclass. generateKeyInfo writes a SecurityTokenReference whose
 * Reference carries the URI set through setReferenceURI. parseKeyInfo follows a Reference URI to
 * the element with that Id in the same document, checks that it is Base64Binary and parses its
 * text as an X.509 certificate. getCertificates, getKey, hasKey and hasCertificate all answer from
 * that parsed certificate.
 */
package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.util.Base64;
import com.rsa.certj.CertJ;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.xml.KeyInfo;
import com.rsa.certj.xml.XMLException;
import com.rsa.jsafe.JSAFE_PublicKey;

import java.io.Serializable;
import java.util.List;

import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathEvaluator;
import net.sf.saxon.trans.XPathException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class WsSecurityToken extends KeyInfo implements Cloneable, Serializable
{
	/**
	 * Reference URI. setReferenceURI sets it for output, and parseKeyInfo replaces it with the
	 * part after '#', so "#X509Token" becomes "X509Token".
	 */
	private String uriValue = null;

	/**
	 * When set, generateKeyInfo writes prefixed element names; when null, it declares the
	 * namespace with an xmlns attribute instead.
	 */
	private String nsPrefix = null;

	private String nsURI = null;


	private int SECURITY_TOKEN_REF_TYPE = 7;

	private static final String WSSE = "http://schemas.xmlsoap.org/ws/2002/04/secext";

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	static String STR_ELE_NAME = "SecurityTokenReference";

	static String STR_REF_NAME = "Reference";

	static String STR_REF_URI_ATTR_NAME = "URI";

	static String XMLNS_ATTR_NAME = "xmlns";

	/**
	 * The certificate parsed from the referenced token; null until parseKeyInfo succeeds.
	 */
	private Certificate myOneCert = null;

	/**
	 * Throws XMLException if uriValue is unset. With prefix "wsse" the result is
	 * wsse:SecurityTokenReference holding wsse:Reference with the URI attribute. Without a prefix
	 * it uses the same unprefixed names plus an xmlns attribute on the outer element.
	 */
	public Element generateKeyInfo(final Document doc)
			throws
				XMLException
	{
		if (null == this.uriValue)
		{
			throw new XMLException("Error in generating " + "<SecurityTokenReference> " + "element: URI value not set");
		}

		Element securityTokenElement = null;
		Element refElement = null;

		if (null != this.nsPrefix)
		{
			securityTokenElement = doc.createElementNS(	WsSecurityToken.WSSE,
														this.nsPrefix + ":" + WsSecurityToken.STR_ELE_NAME);

			refElement = doc.createElementNS(WsSecurityToken.WSSE,
											this.nsPrefix
												+ ":"
												+ WsSecurityToken.STR_REF_NAME);

			refElement.setAttribute(	WsSecurityToken.STR_REF_URI_ATTR_NAME,
										this.uriValue);
		}
		else
		{
			securityTokenElement = doc.createElementNS(	WsSecurityToken.WSSE,
														WsSecurityToken.STR_ELE_NAME);

			securityTokenElement.setAttribute(	WsSecurityToken.XMLNS_ATTR_NAME,
												WsSecurityToken.WSSE);

			refElement = doc.createElementNS(WsSecurityToken.WSSE,
											WsSecurityToken.STR_REF_NAME);

			refElement.setAttribute(	WsSecurityToken.STR_REF_URI_ATTR_NAME,
										this.uriValue);
		}

		securityTokenElement.appendChild(refElement);

		return securityTokenElement;
	}

	/**
	 * The prefix and namespace arguments are not used; the output depends only on the fields set
	 * through the setters.
	 */
	public Element generateKeyInfo(final Document document_,
									final String nsPrefix_,
									final String nsURI_)
			throws
				XMLException
	{
		return this.generateKeyInfo(document_);
	}



	
	
	/**
	 * Finds the first wsse:Reference below the given element, resolves its URI across the whole
	 * document and requires exactly one match. The matched element's EncodingType must end in
	 * Base64Binary, and its first child must be a text node holding the Base64 certificate.
	 */
	public void parseKeyInfo(final Element keyInfoElement_)
			throws
				InvalidSecurityTokenException,
				UnsupportedSecurityTokenException
	{

		if (null == keyInfoElement_)
		{
			throw new InvalidSecurityTokenException("SecurityTokenReference " + "is null");
		}
		String elemEncodingType = "EncodingType";

		String BASE64BINARY = "Base64Binary";

		Element elem = null;
		String xpExpr = null;

		try
		{

			StandaloneContext context = new StandaloneContext();
			context.declareNamespace("wsse",
										WSSE);
			
			// The wsse:Reference is looked up below keyInfoElement_ only; the token it names is
			// looked up in the whole document and must be the only element with that Id.
			XPathEvaluator eval = new XPathEvaluator(new DOMSource(keyInfoElement_));
			eval.setStaticContext(context);

			elem = ((Element) eval.evaluateSingle(".//wsse:Reference"));

			if (elem == null)
			{
				throw new InvalidSecurityTokenException("XML document does not implement WS, No Reference element");
			}

			uriValue = elem.getAttribute(STR_REF_URI_ATTR_NAME);
			// Keeps only what follows the first '#', so "#X509Token" and "X509Token" resolve
			// alike.
			int i = uriValue.indexOf('#');
			if (i != -1)
			{
				uriValue = uriValue.substring(i + 1);
			}

			// match the referenced token by any casing of the Id attribute
			final String uriLiteral = WsSecurityToken.xpathLiteral(uriValue);

			xpExpr = "//*[@Id="+uriLiteral+" or"+" @ID="+uriLiteral; 

			xpExpr += " or @iD="+uriLiteral+" or @id="+uriLiteral+"]";

			final List found = eval.evaluate(xpExpr);
			// Two elements carrying the same Id value are rejected rather than one being picked.
			if (found.size() > 1)
			{
				throw new InvalidSecurityTokenException("More than one element with Id equal to " + xpExpr);
			}
			elem = found.isEmpty() ? null : (Element) found.get(0);
		}
		catch (XPathException xpe)
		{
			throw new InvalidSecurityTokenException("No BinarySecurityToken with Id equal " + "to " + xpExpr + " found with xpath expression ");
		}

		if (elem == null)
		{
			throw new InvalidSecurityTokenException("No BinarySecurityToken with Id equal " + "to " + xpExpr);
		}

		String encoding = elem.getAttribute( elemEncodingType);
		
		if (encoding == null)
		{
			throw new UnsupportedSecurityTokenException("Unsupported encoding type for " + "BinarySecurityToken: " + encoding);
		}

		// Only the part after the first colon is compared. "wsse:Base64Binary" passes, and so does
		// "Base64Binary", because with no colon indexOf gives -1 and substring(0) keeps the whole
		// value.
		if (!BASE64BINARY.equals( encoding.substring( 1 + encoding.indexOf(":")) ) )
		{
			throw new UnsupportedSecurityTokenException("Unsupported encoding type for " + "BinarySecurityToken: " + encoding);
		}

		Node firstChild;

		firstChild = elem.getFirstChild();
		// Only the first child is decoded, so the Base64 text must come first, with no element or
		// comment before it.
		if (firstChild == null || firstChild.getNodeType() != Node.TEXT_NODE)
		{
			throw new InvalidSecurityTokenException("BinarySecurityToken value not found");
		}

		try
		{
			String b64Cert = firstChild.getNodeValue();
			
			byte[] decoded = Base64.base64Decode( b64Cert );
			
			myOneCert = new X509Certificate( decoded,0,0);
		}
		catch (SecurityBaseException sbe)
		{
			throw new InvalidSecurityTokenException("Could not Base64 decode " + "BinarySecurityToken data.");
		}
		catch (CertificateException ce)
		{
			throw new InvalidSecurityTokenException("Could not create certificate from " + "BinarySecurityToken data");
		}

	}

	/**
	 * Quotes a value as an XPath string literal, choosing a quote character the value lacks. For
	 * example, abc gives "abc" and a"b gives 'a"b'. A value with both quote kinds, such as a"b'c,
	 * gives concat("a", '"', "b'c"), with each double quote split out as its own single-quoted
	 * piece.
	 */
	private static String xpathLiteral(final String value_)
	{
		if (value_.indexOf('"') == -1)
		{
			return "\"" + value_ + "\"";
		}
		if (value_.indexOf('\'') == -1)
		{
			return "'" + value_ + "'";
		}
		final StringBuffer sb = new StringBuffer("concat(\"");
		for (int i = 0; i < value_.length(); i++)
		{
			final char c = value_.charAt(i);
			if (c == '"')
			{
				sb.append("\", '\"', \"");
			}
			else
			{
				sb.append(c);
			}
		}
		sb.append("\")");
		return sb.toString();
	}

	public void parseKeyInfo(	final Element keyInfoElement_,
								final String URI_)
			throws
				XMLException
	{
		this.parseKeyInfo(keyInfoElement_);

	}

	/**
	 * Always returns a one-element array whose element is null if no certificate was parsed; certJ
	 * is not used.
	 */
	public Certificate[] getCertificates(final CertJ certJ)
	{
		final Certificate[] certs = new Certificate[1];

		certs[0] = this.myOneCert;

		return certs;
	}

	/**
	 * Returns the certificate's public key on the "Java" device, or null when no certificate was
	 * parsed.
	 */
	public JSAFE_PublicKey getKey()
			throws
				XMLException
	{
		try
		{
			if (null != this.myOneCert)
			{
				return this.myOneCert.getSubjectPublicKey("Java");
			}
		}
		catch (CertificateException ce)
		{
			throw new XMLException("get public key has failed, no " + "certificate data");
		}

		return null;
	}

	/**
	 * This name matches the one WsSecuritySign passes to KeyInfo.getInstance.
	 */
	public String getKeyInfoName()
	{
		return WsSecurityToken.STR_ELE_NAME;
	}

	public int getKeyInfoType()
	{
		return this.SECURITY_TOKEN_REF_TYPE;
	}

	public String getReferenceURI()
	{
		return this.uriValue;
	}

	public boolean hasCertificate()
	{
		if (null != this.myOneCert)
		{
			return true;
		}

		return false;
	}

	/**
	 * Reports the same thing as hasCertificate: whether parseKeyInfo stored a certificate.
	 */
	public boolean hasKey()
	{
		if (null != this.myOneCert)
		{
			return true;
		}

		return false;
	}

	public void setNamespacePrefix(final String prefix_)
	{
		this.nsPrefix = prefix_;
	}

	public void setNamespaceURI(final String nsURI_)
	{
		this.nsURI = nsURI_;
	}

	public void setReferenceURI(final String uri_)
	{
		this.uriValue = uri_;
	}

	public void setCertificates(final Certificate[] one_)
			throws
				XMLException
	{
	}

	public void setKey(final JSAFE_PublicKey key_)
			throws
				XMLException
	{
	}
}
