/*
 * Replacement for the Cert-J toolkit class of this name: the part of an XML signature that
 * Reference and Manifest use (its document, type, namespace, digest algorithms and Object
 * elements); com.rsa.certj.xml.dsig.XMLSignature signs and verifies.
 */
package com.rsa.certj.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XMLSignature
{
    public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    public static final String[] SUPPORTED_DIGEST_ALGORITHMS = {XMLDSIG_NS + "sha1"};

    private int signatureType;

    private Document document;

    protected final List<Element> xmlObjects = new ArrayList<>();

    /** The signature type; 2 is an enveloped signature. */
    public int getSignatureType()
    {
        return signatureType;
    }

    public void setSignatureType(int signatureType)
    {
        this.signatureType = signatureType;
    }

    public String getXMLNamespace()
    {
        return XMLDSIG_NS;
    }

    /** An Object element to write into the Signature element when signing. */
    public void addXMLObject(Element object)
    {
        xmlObjects.add(object);
    }

    public Document getDocument()
    {
        return document;
    }

    protected void setDocumentNode(Document document)
    {
        this.document = document;
    }

    protected static Element generateKeyInfo(KeyInfo keyInfo, Document doc) throws XMLException
    {
        return keyInfo.generateKeyInfo(doc);
    }

    protected static void parseKeyInfo(KeyInfo keyInfo, Element element) throws XMLException
    {
        keyInfo.parseKeyInfo(element);
    }

    protected static KeyInfo newKeyInfo(String name)
    {
        return KeyInfoUtils.newKeyInfo(name);
    }
}
