package com.rsa.certj.xml;

import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_MessageDigest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Reference implements Cloneable, Serializable {

	public static final String SIGNATURE_PROPERTY_TYPE = "SignatureProperties";

	public static final String MANIFEST_TYPE = "Manifest";

	public static final String OBJECT_TYPE = "Object";

	public static final String REFERENCE_TYPE = "Reference";

	private String uri, digestMethod = null;

	private byte[] digestValue = null;

	private Vector transforms = null;

	private String referenceType = null;

	private Node referenceNode = null;

	private String id = null;

	private Manifest manifest = null;

	public Reference() {

	}

	/**
	 * Constructor of Reference. This constructor contains minimal parameters.
	 * One using this constructor must follow with setting Transform and
	 * DigestMethod.
	 */
	public Reference(String uri) {
		this.uri = uri;
	}

	public Reference(String uri, String digestMethod, Transformer[] transforms) {
		this.uri = uri;
		this.digestMethod = digestMethod;
		if (transforms != null && transforms.length > 0) {
			this.transforms = new Vector(transforms.length);
			for (int i = 0; i < transforms.length; i++) {
				this.transforms.addElement(transforms[i]);
			}
		}
	}

	public Reference(String uri, String digestMethod, Transformer[] transforms,
			String referenceType) {
		this.uri = uri;
		this.digestMethod = digestMethod;
		if (transforms != null && transforms.length > 0) {
			this.transforms = new Vector(transforms.length);
			for (int i = 0; i < transforms.length; i++) {
				this.transforms.addElement(transforms[i]);
			}
		}

		this.referenceType = referenceType;
	}

	public Reference(String uri, String digestMethod, Transformer[] transforms,
			String referenceType, Manifest manifest) {
		this.uri = uri;
		this.digestMethod = digestMethod;
		if (transforms != null && transforms.length > 0) {
			this.transforms = new Vector(transforms.length);
			for (int i = 0; i < transforms.length; i++) {
				this.transforms.addElement(transforms[i]);
			}
		}

		this.referenceType = referenceType;
		this.manifest = manifest;
	}

	protected Reference(String uri, String digestMethod, byte[] digestValue,
			Transformer[] transforms, String referenceType) {
		this.uri = uri;
		this.digestMethod = digestMethod;
		if (digestValue != null) {
			this.digestValue = new byte[digestValue.length];
			System.arraycopy(digestValue, 0, this.digestValue, 0,
					digestValue.length);
		}
		if (transforms != null && transforms.length > 0) {
			this.transforms = new Vector(transforms.length);
			for (int i = 0; i < transforms.length; i++) {
				this.transforms.addElement(transforms[i]);
			}
		}
		this.referenceType = referenceType;
	}

	/**
	 * Sets the reference type, which must be one of the followings: 
	 *           "SignatureProperties", "Manifest", "Object", "Reference" 
	 * This value takes the namespace prefix default. One only needs to set the namespace
	 * when using non-default namespace
	 */
	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	/**
	 * Gets the reference type, which must be one of the followings:  
	 *             "SignatureProperties", "Manifest", "Object", "Reference", or null if not set.
	 */
	public String getReferenceType() {
		return referenceType;
	}

	/**
	 * Sets the URI attribute for the Reference element.
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}

	/**
	 * Gets the URI attribute for the Reference element.
	 */
	public String getURI() {
		return this.uri;
	}

	/**
	 * Adds a transform to the Reference.
	 */
	public void addTransform(Transformer transform) {
		if (transform != null) {
			if (transforms == null) {
				transforms = new Vector();
			}
			transforms.addElement(transform);
		}
	}

	/**
	 * Sets transforms to the Reference. A null or empty array removes all
	 * previously set transforms.
	 */
	public void setTransform(Transformer[] transform) {
		if (transform != null && transform.length > 0) {
			if (transforms == null) {
				transforms = new Vector(transform.length);
			} else {
				transforms.ensureCapacity(transform.length);
				transforms.removeAllElements();
			}
			for (int i = 0; i < transform.length; i++) {
				transforms.addElement(transform[i]);
			}
		} else {
			if (transforms != null) {
				transforms.removeAllElements();
			}

		}
	}

	/**
	 * Gets transform at position.
	 * 
	 * @param position
	 *            the position of the requiring transform in Transforms.
	 * @return the transform required, or null if the specified position is out
	 *         of bound, or no transform exists.
	 */
	public Transformer getTransform(int position) {
		if (transforms == null) {
			return null;
		}
		if (position < 0 || position >= transforms.size()) {
			return null;
		}
		return (Transformer) transforms.elementAt(position);

	}

	/**
	 * Gets the number of Transforms appearing in the Reference, or 0 if no
	 * transforms exists.
	 */
	public int getTransformCount() {
		if (transforms != null) {
			return transforms.size();
		}
		return 0;
	}

	/**
	 * Gets transforms from the Reference.
	 * 
	 * @return an array of Transformer of the Reference.
	 */
	public Transformer[] getTransforms() {
		Transformer[] t = null;
		if (transforms != null) {
			t = new Transformer[transforms.size()];
			this.transforms.copyInto(t);
		}
		return t;
	}

	/**
	 * Sets the DigestMethod algorithm.
	 */
	public void setDigestMethod(String digestMethod) {
		this.digestMethod = digestMethod;
	}

	/**
	 * Gets the DigestMethod algorithm, or returns null if digest method not set
	 * yet.
	 */
	public String getDigestMethod() {
		return this.digestMethod;
	}

	/**
	 * Sets the DigestValue for the Reference.
	 */
	protected void setDigestValue(byte[] digestValue) {
		if (digestValue != null) {
			this.digestValue = digestValue;
		}
	}

	/**
	 * Retrieve the DigestValue of the Reference, or null if digest value has
	 * not been set yet.
	 */
	public byte[] getDigestValue() {
		return this.digestValue;
	}

	/**
	 * Returns the reference element, or null if this Reference has not been
	 * retrieved to or created from an XML document.
	 */
	protected Node getReferenceNode() {
		return referenceNode;
	}

	protected void setReferenceNode(Node referenceNode) {
		this.referenceNode = referenceNode;
	}

	/* Retrieves the reference ID */
	public String getReferenceID() {
		return this.id;
	}

	// to set ID for reference
	public void setReferenceID(String id) {
		this.id = id;
	}

	/**
	 * Uses with Manifest
	 */
	public void setManifest(Manifest manifest) {
		if (this.referenceType != MANIFEST_TYPE) {
			this.referenceType = MANIFEST_TYPE;
		}
		this.manifest = manifest;
	}

	public Manifest getManifest() {
		return this.manifest;
	}

	/**
	 * Parses an element into a Reference object.
	 * @param referenceNode node containing the reference
	 * @throws XMLException
	 */
	protected void parseReference(Element referenceNode) throws XMLException {
		if (referenceNode == null) {
			throw new XMLException(
					"Error in parsing reference: reference is null");
		}
		this.referenceNode = referenceNode; // rescue the parsed reference as
											// referenceNode
		NodeList nodes = null;
		if (referenceNode.hasAttribute("URI")) {
			this.uri = referenceNode.getAttribute("URI");
		}

		if (referenceNode.hasAttribute("Type")) {
			this.referenceType = referenceNode.getAttribute("Type");
		}
		// to get reference ID
		if (referenceNode.hasAttribute("Id")) {
			this.id = referenceNode.getAttribute("Id");
		}
		// URI null or not, type verified.
		if (uri == null) {
			uri = "";
		}

		if (this.referenceType != null
				&& (this.referenceType.equals(MANIFEST_TYPE) || this.referenceType
						.endsWith(MANIFEST_TYPE))) {
			Element manifestNode = null;
			/*
			 * URI has specified a single one reference in manifest to be
			 * verified, or the whole manifest resource.
			 */
			if (uri.startsWith("#")) {
				manifestNode = Reference.resolveId(
						referenceNode.getOwnerDocument(), uri.substring(1));
			} else {
				manifestNode = Reference.resolveId(referenceNode
						.getOwnerDocument(), uri);
			}
			// if there's the accepted node of Manifest
			if (manifestNode != null) {
				this.manifest = new Manifest();
				this.manifest.parseManifest(manifestNode);
			}
		}

		// transforms and transform
		nodes = null;
		nodes = referenceNode.getElementsByTagName("Transforms");
		if (nodes.getLength() > 0) {
			// only the first child is accepted
			Element transformsNode = (Element) nodes.item(0);
			nodes = transformsNode.getElementsByTagName("Transform");
			int num = nodes.getLength();
			if (num > 0) {
				if (transforms == null) {
					transforms = new Vector(num);
				} else {
					transforms.ensureCapacity(num);
					transforms.removeAllElements();
				}
				for (int i = 0; i < num; i++) {
					if (!((Element) nodes.item(i)).hasAttribute("Algorithm")) {
						throw new XMLException(
								"Error in reading reference: No transform algorithm available");
					}
					String algorithm = ((Element) nodes.item(i))
							.getAttribute("Algorithm");
					transforms.insertElementAt(Transformer
							.getInstance(algorithm), i);

					// specify the XPATH expressions.
					for (int j = 0; j < Transformer.XPATH_LIST.length; j++) {
						if (algorithm.equals(Transformer.XPATH_LIST[j])) {
							NodeList xpathList = ((Element) nodes.item(i))
									.getElementsByTagName("XPath");
							if (xpathList.getLength() != 0) {
								((XPATHTransformer) transforms.elementAt(i))
										.setXPathExpression(xpathList.item(0));
							}
							break;
						}
					}

					// specify the envelope signature
					for (int j = 0; j < Transformer.ENVELOPED_SIGNATURE_LIST.length; j++) {
						if (algorithm
								.equals(Transformer.ENVELOPED_SIGNATURE_LIST[j])) {
							Node enveloped = nodes.item(i);
							if (enveloped != null) {
								((EnvelopedTransformer) transforms
										.elementAt(i))
										.setEnvelopedExpNode(enveloped);
							}
							break;
						}
					}

				}
			}
		}

		// digest method and digest value
		nodes = null;
		nodes = referenceNode.getElementsByTagName("DigestMethod");
		if (nodes.getLength() == 0) {
			throw new XMLException(
					"Error in reading reference: Digest method not available.");
		}
		this.digestMethod = ((Element) nodes.item(0)).getAttribute("Algorithm");
		nodes = null;
		nodes = referenceNode.getElementsByTagName("DigestValue");
		if (nodes.getLength() == 0) {
			throw new XMLException(
					"Error in reading reference: DigestValue not available");
		}
		nodes = nodes.item(0).getChildNodes();
		if (nodes.getLength() == 0) {
			throw new XMLException(
					"Error in reading reference: DigestValue not available");
		}

		String digestValue = nodes.item(0).getNodeValue();
		this.digestValue = Base64Transformer.decodeBase64Data(digestValue
				.getBytes(), 0, digestValue.getBytes().length);
	}

	protected Element generateReferenceElement(XMLSignature signProc,
			Document doc) throws XMLException {
		if (this.transforms != null) {
			for (int i = 0; i < transforms.size(); i++) {
				// signature type 2 is the enveloped signature
				if ((transforms.elementAt(i) instanceof EnvelopedTransformer)
						&& (signProc.getSignatureType() != 2)) {
					// warning: The Signature type is not EnvelopedSignature but
					// containing an EnvelopedTransform.
					throw new XMLException(
							"Wrong usage: Signature type is not EnvelopedSignature but"
									+ "containing an EnvelopedTransformer");
				}
			}
		}
		
		String namespace = signProc.getXMLNamespace();

		Element referenceNode = null;
		referenceNode = doc.createElement(REFERENCE_TYPE);

		// URI MUST be present
		if (this.uri != null) {
			referenceNode.setAttribute("URI", this.uri);
		} else {
			referenceNode.setAttribute("URI", "");
		}

		// setting id for reference
		if (this.id != null) {
			referenceNode.setAttribute("Id", this.id);
		}

		// Type is optional
		if (this.referenceType != null) {
			this.setTypeAttr(referenceNode, namespace);
		}

		referenceNode.appendChild(doc.createTextNode("\n      "));

		// Transforms is also optional when calculating digest value
		if (this.transforms != null && this.transforms.size() > 0) {
			this.generateTransformsElement(doc, referenceNode, namespace);
		}

		// generate digest method and value
		if (this.digestMethod == null) {
			throw new XMLException(
					"Error in generating Reference: DigestMethod not set");
		}
		/* generating DigestMethod */

		Element digestNode = null;

		digestNode = doc.createElement("DigestMethod");
		digestNode.setAttribute("Algorithm", this.digestMethod);
		referenceNode.appendChild(digestNode);
		referenceNode.appendChild(doc.createTextNode("\n      "));

		/* generating DigestValue */
		digestNode = null;
		digestNode = doc.createElement("DigestValue");
		referenceNode.appendChild(digestNode);
		if (this.digestValue != null) {
			byte[] encodedDigestValue = Base64Transformer.encodeBase64(
					this.digestValue, 0, this.digestValue.length);
			digestNode.appendChild(doc.createTextNode(new String(
					encodedDigestValue, 0, encodedDigestValue.length)));

		}
		referenceNode.appendChild(doc.createTextNode("\n    ")); // one level
																// left

		// To generate Manifest element into an Object of the signature
		if (this.manifest != null) {
			Element objectNode = doc.createElement(OBJECT_TYPE);
			objectNode
					.appendChild(manifest.generateManifestElement(signProc, doc));
			signProc.addXMLObject(objectNode);
		}
		this.referenceNode = referenceNode;

		return referenceNode;

	}

	private void generateTransformsElement(Document doc, Element referenceNode,
			String namespace) throws XMLException {
		Element transformsNode = doc.createElement("Transforms");
		referenceNode.appendChild(transformsNode);
		referenceNode.appendChild(doc.createTextNode("\n      "));
		Element transformNode = null;
		for (int i = 0; i < this.transforms.size(); i++) {
			transformNode = doc.createElement("Transform");
			transformNode.setAttribute("Algorithm",
					((Transformer) transforms.elementAt(i))
							.getTransformAlgorithm());

			// see if it is the enveloped signature transform
			for (int j = 0; j < Transformer.ENVELOPED_SIGNATURE_LIST.length; j++) {
				if (((Transformer) transforms.elementAt(i))
						.getTransformAlgorithm().equals(
								Transformer.ENVELOPED_SIGNATURE_LIST[j])) {
					((EnvelopedTransformer) transforms.elementAt(i))
							.setEnvelopedExpNode(transformNode);
					break;
				}
			}

			for (int j = 0; j < Transformer.XPATH_LIST.length; j++) {
				if (((Transformer) transforms.elementAt(i))
						.getTransformAlgorithm().equals(
								Transformer.XPATH_LIST[j])) {
					Element xpNode = doc.createElement("XPath");
					XPATHTransformer xpTransformer = ((XPATHTransformer) transforms
							.elementAt(i));
					Node xpByNode = xpTransformer.getXPathExpression();

					if (xpByNode == null
							&& xpTransformer.getXPathExpressionAsString() == null) {
						throw new XMLException(
								"Error in generating Transform element:XPath expression not set");
					}

					if (xpByNode != null
							&& xpByNode.getChildNodes().getLength() > 0) {
						// to copy xmlns attributes
						NamedNodeMap atr = xpByNode.getAttributes();
						for (int k = 0; k < atr.getLength(); k++) {
							if (atr.item(k).getNodeName().equals("xmlns")
									|| atr.item(k).getNodeName().startsWith(
											"xmlns:")) {
								xpNode.setAttribute(atr.item(k).getNodeName(),
										atr.item(k).getNodeValue());
							}
						}

						Node content = xpByNode.getFirstChild();
						if (content != null) {
							String contentS = xpByNode.getFirstChild()
									.getNodeValue();
							xpNode.appendChild(doc.createTextNode(contentS));
							xpTransformer.setXPathExpression(contentS);
						}
					} else {
						String xpByString = xpTransformer.getXPathExpressionAsString();
						xpNode.setAttribute("xmlns", namespace);
						if (xpByString != null) {
							xpNode.appendChild(doc.createTextNode(xpByString));
						}
					}

					xpTransformer.setXPathExpression(xpNode);
					transformNode.appendChild(xpNode);
					break;
				}
			}

			transformsNode.appendChild(transformNode);
			if (i != this.transforms.size() - 1) {
				transformsNode.appendChild(doc.createTextNode("\n        "));
			} else {
				transformsNode.appendChild(doc.createTextNode("\n      "));
			}
		}
	}

	/*
	 * Sets the Type attribute while generating the Reference element; the
	 * reference type must be set.
	 */
	private void setTypeAttr(Element referenceNode, String referenceNS)
			throws XMLException {

		if (referenceType.equals(MANIFEST_TYPE)
				|| referenceType.equals(SIGNATURE_PROPERTY_TYPE)
				|| referenceType.equals(OBJECT_TYPE)
				|| referenceType.equals(REFERENCE_TYPE)) {
			referenceNode.setAttribute("Type", referenceNS.concat(referenceType));
		} else if (referenceType.indexOf("#") != -1) {// other URI-type
			String type = referenceType.substring(referenceType.indexOf("#") + 1);
			if (type.equals(MANIFEST_TYPE)
					|| type.equals(SIGNATURE_PROPERTY_TYPE)
					|| type.equals(OBJECT_TYPE) || type.equals(REFERENCE_TYPE)) {
				referenceNode.setAttribute("Type", referenceType);
			} else {
				throw new XMLException(
						"Error in generating reference element:Unknown reference type");
			}
		} else {
			throw new XMLException(
					"Error in generating reference element:Unknown reference type");
		}
	}

	public boolean verifyManifest(XMLSignature xmlSignature,
			StringBuffer[] errors) throws XMLException {
		return manifest.verify(xmlSignature, errors);
	}

	/**
	 * @param errors
	 *            contains errors during validation, or null if no errors
	 *            reports
	 */
	public boolean verify(XMLSignature xmlSignature, StringBuffer errors)
			throws XMLException {
		if (xmlSignature == null) {
			throw new XMLException(
					"Error in verifying reference: signature is null");
		}

		try {
			Document doc = xmlSignature.getDocument();
			if (transforms != null) {
				for (int i = 0; i < transforms.size(); i++) {
					// signature type 2 is the enveloped signature
					if ((transforms.elementAt(i) instanceof EnvelopedTransformer)
							&& (xmlSignature.getSignatureType() != 2)) {
						// warning: The Signature type is not EnvelopedSignature
						// but containing an EnvelopedTransform.
						throw new XMLException(
								"Wrong usage: Signature type is not EnvelopedSignature but"
										+ "containing an EnvelopedTransformer");
					}
				}
			}

			byte[] newdigest = makeDigestValue(doc, true);
			if (newdigest.length != digestValue.length) {
				if (errors != null) {
					errors.append("Length of digest value not matched");
				}
				return false;
			}
			for (int i = 0; i < digestValue.length; i++) {
				if (digestValue[i] != newdigest[i]) {
					if (errors != null) {
						errors.append("Digest value not matched");
					}
					return false;
				}
			}
			if (errors != null) {
				errors.append("Refernece validation succeeds");
			}
			return true;
		} catch (XMLException xe) {
			if (errors != null) {
				errors.append(xe.getMessage());
			}
			return false;
		}
	}

	protected byte[] makeDigestValue(Node parentDoc/* the document undigested */,
			boolean isDigestVerifying) throws XMLException {

		Node node = null;
		boolean containsComments = false;
		byte[] oct = new byte[0];
		URL url = null;
		InputSource uriInsrc = null;
		InputStream uriInstrm = null;
		DOMParser domParser = null;
		NodeList nodeset = null;

		if (this.uri == null) {
			throw new XMLException(
					"Error in generating digest value: URI not set");
		}

		if (this.referenceType != null) {
			checkReferenceType(parentDoc);
		}

		try {// to retrieve data
			int hashPos = 0;
			/* URI indicates */
			if ((hashPos = uri.indexOf('#')) != -1) {
				if (hashPos == 0) {// local resource
					if (this.referenceType != null) {
						node = getDataObjectByType(parentDoc, this.referenceType, uri);
					} else {
						node = Reference.resolveId(parentDoc, uri.substring(1));
					}
					nodeset = XPATHTransformer.toNodeset(node, null, false);
				} else {
					url = new URL(uri.substring(0, hashPos));
					// to verify the signature which is detached
					uriInstrm = url.openStream();
					uriInsrc = new InputSource(uriInstrm);
					domParser = new DOMParser();
					domParser.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					domParser.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
					domParser.setFeature(
							"http://apache.org/xml/features/nonvalidating/load-external-dtd",
							false);
					domParser.parse(uriInsrc);

					// to specify true to indicate that one only
					// takes the document contained in the URI
					// excepting specified fragment data.
					node = Reference.resolveId(domParser.getDocument(), uri
							.substring(hashPos + 1));
					nodeset = XPATHTransformer.toNodeset(node, null, true);
				}
			} else if (uri.length() == 0) {// string "" to represents the
				// same document in which
				// reference is contained
				nodeset = XPATHTransformer.toNodeset(parentDoc, null, false);
			} else {// other url
				oct = readURI(uri);
			}
		} catch (SAXException se) {
			throw new XMLException("Error in retrieving data by URI: " + uri
					+ ":\n " + se.getMessage());
		} catch (IOException ioe) {
			throw new XMLException("Error in retrieving data by URI: " + uri
					+ ":\n " + ioe.getMessage());
		}

		if (oct.length == 0 && nodeset == null) {
			throw new XMLException("Can't retrieve data by URI: " + uri);
		}

		// transform data
		byte[] output = null;
		if (nodeset == null) {// bytes
			if (this.transforms != null && this.transforms.size() > 0) {
				for (int i = 0; i < transforms.size(); i++) {
					output = ((Transformer) transforms.elementAt(i))
							.performTransformation(oct, 0, oct.length);
					oct = new byte[output.length];
					System.arraycopy(output, 0, oct, 0, output.length);
				}
			}
			output = digest(oct);
		} else {// nodeset
			output = null;
			if (this.transforms != null && this.transforms.size() > 0) {
				for (int i = 0; i < transforms.size(); i++) {

					// judges if to add comments during canonicalization
					for (int j = 0; j < Transformer.C14N_WITH_COMMENTS_LIST.length; j++) {
						if (((Transformer) transforms.elementAt(i))
								.getTransformAlgorithm().equals(
										Transformer.C14N_WITH_COMMENTS_LIST[j])) {
							containsComments = true;
							break;
						}
					}
					nodeset = ((Transformer) transforms.elementAt(i))
							.performTransformation(nodeset);
				}
			}

			output = digest(ParserHandler.nodeToByteArray(nodeset, true,
					containsComments, null));
		}

		if (!isDigestVerifying) {
			this.digestValue = output;
			this.setDigestValueContent();
		}
		return output;
	}

	private void checkReferenceType(Node parentDoc) throws XMLException {

		String type = null;

		// gets the reference type
		if (this.referenceType.indexOf("#") != -1) {
			type = this.referenceType.substring(referenceType.indexOf("#") + 1);
		} else {
			type = this.referenceType;
		}

		if (type.equals(SIGNATURE_PROPERTY_TYPE)) {

		} else if (type.equals(MANIFEST_TYPE)) {
			if (manifest != null) {
				manifest.processReferences(parentDoc);
			}
		} else if (type.equals(OBJECT_TYPE)) {

		} else if (type.equals(REFERENCE_TYPE)) {

		} else {
			throw new XMLException("Error: Unknown reference type: "
					+ this.referenceType);
		}
	}

	private void setDigestValueContent() throws XMLException {
		byte[] content = Base64Transformer.encodeBase64(this.digestValue, 0,
				this.digestValue.length);
		NodeList nodes = ((Element) referenceNode)
				.getElementsByTagName("DigestValue");
		Node digestValueNode = null;
		if (nodes.getLength() == 0) {
			digestValueNode = referenceNode.getOwnerDocument().createElement(
					"DigestValue");
			referenceNode.appendChild(digestValueNode);
		} else {
			digestValueNode = nodes.item(0);
		}
		// remove any other existing value
		while (digestValueNode.hasChildNodes()) {
			digestValueNode.removeChild(digestValueNode.getFirstChild());
		}
		digestValueNode.appendChild(referenceNode.getOwnerDocument()
				.createTextNode(new String(content, 0, content.length)));

	}

	private Node getDataObjectByType(Node doc, String typeURI, String refURI)
			throws XMLException {
		if (doc == null) {
			throw new XMLException(
					"Can't generate digest value on data object: data is null");
		}

		String type = null;
		// gets the reference type
		if (typeURI.indexOf("#") != -1) {
			type = typeURI.substring(typeURI.indexOf("#") + 1);
		} else {
			type = this.referenceType;
		}

		Element element = null;
		NodeList nodeList = null;

		if (doc.getNodeType() == Node.DOCUMENT_NODE) {
			nodeList = ((Document) doc).getElementsByTagName(type);
		} else if (doc.getNodeType() == Node.ELEMENT_NODE) {
			nodeList = ((Element) doc).getElementsByTagName(type);
		} else {
			return null;
		}

		// check node list to find the node with uri
		element = null;
		for (int i = 0; i < nodeList.getLength(); i++) {
			if ((element = Reference.resolveId(nodeList.item(i), uri
					.substring(1))) != null) {
				return element;
			}
		}
		return null;
	}

	protected static byte[] readURI(String uri) throws XMLException {
		InputStream in = null;
		try {
			URL url = new URL(uri);
			in = url.openStream();
		} catch (MalformedURLException mue) { // relative URL
			String url = new String(System.getProperty("user.dir"))
					.concat(System.getProperty("file.separator")).concat(uri);
			try {
				in = new FileInputStream(url);
			} catch (IOException ioe2) {
				throw new XMLException("Error in reading " + uri + ":\n"
						+ ioe2.getMessage());
			}
		} catch (IOException ioe) {
			throw new XMLException("Error in reading " + uri + ":\n"
					+ ioe.getMessage());
		}

		try {
			byte[] out = new byte[0];
			int read = 0, current = 0;
			byte[] buffer = null;
			byte[] temp = null;
			while ((read = in.available()) >= 0) {
				buffer = new byte[read + 1];
				current = in.read(buffer);
				if (current < 0) {
					break;
				}
				temp = new byte[out.length];
				System.arraycopy(out, 0, temp, 0, out.length);
				out = new byte[temp.length + current];
				System.arraycopy(temp, 0, out, 0, temp.length);
				System.arraycopy(buffer, 0, out, temp.length, current);
			}
			return out;
		} catch (IOException ioe) {
			throw new XMLException("Error in reading URI " + uri + ":\n"
					+ ioe.getMessage());
		}
	}

	private byte[] digest(byte[] in) throws XMLException {
		JSAFE_MessageDigest md = null;

		byte[] out = null;
		int size = 0;

		if (this.digestMethod == null) {
			throw new XMLException(
					"Error in generating digest value: DigestMethod not set");
		}

		for (int i = 0; i < XMLSignature.SUPPORTED_DIGEST_ALGORITHMS.length; i++) {
			if (this.digestMethod
					.equals(XMLSignature.SUPPORTED_DIGEST_ALGORITHMS[i])) {
				try {
					md = JSAFE_MessageDigest.getInstance("SHA1", "Java/Native");
					md.digestInit();
					size = md.getDigestSize();
					out = new byte[size];

					md.digestUpdate(in, 0, in.length);
					md.digestFinal(out, 0);

					return out;

				} catch (JSAFE_Exception jse) {
					throw new XMLException(
							"Error in generating digest value:\n"
									+ jse.getMessage());
				}
			}
		}

		throw new XMLException("Not supported digest method: " + digestMethod);
	}

	/**
	 * 
	 * Resolves the ID to an element. This method only takes elements in the
	 * owner document which ignores others loaded from extra references. An ID
	 * held by more than one element is an error.
	 * 
	 * @param doc
	 * @param ID
	 * @return Element node
	 */
	protected static Element resolveId(Node doc, String ID) throws XMLException {
		NodeIterator nodes = null;

		String expression = new String("//*[@ID or @Id or @id]");

		// Use xalan XPath API to perform XPath 1.0 expression
		try {
			XPathContext xpc = new XPathContext();
			DOM2HelperExt dom2Ext = new DOM2HelperExt();
			xpc.setDOMHelper(dom2Ext);
			PrefixResolverDefault res = new PrefixResolverDefault(doc);
			nodes = new XPath(expression, null, res, XPath.SELECT).execute(xpc,
					doc, res).nodeset();
		} catch (TransformerException te) {
			throw new XMLException("Internal Error:\n" + te.getMessage()); // should
																			// not
																			// happen
		}

		// get retrieved nodes, and see which element the ID matches.
		Element found = null;
		if (nodes != null) {
			Element candidate = null;
			String value = null;
			NamedNodeMap attrs = null;
			while (true) {
				candidate = (Element) nodes.nextNode();
				if (candidate == null) {
					break;
				}
				attrs = null;
				attrs = candidate.getAttributes();
				value = null;
				if (attrs.getNamedItem("ID") != null) { // ID
					value = candidate.getAttribute("ID");
				} else if (attrs.getNamedItem("Id") != null) { // Id
					value = candidate.getAttribute("Id");
				} else if (attrs.getNamedItem("id") != null) { // id
					value = candidate.getAttribute("id");
				} else {
					throw new XMLException(
							"Internal Error: No ID/Id/id attribute.");
				}

				if (value.equals(ID)) {
					if (found != null) {
						throw new XMLException("More than one element with ID " + ID);
					}
					found = candidate;
				}
			}
		}

		return found;
	}

}
