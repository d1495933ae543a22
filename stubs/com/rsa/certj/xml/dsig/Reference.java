/*
 * Replacement for the Cert-J toolkit class of this name: a Reference of a signature's SignedInfo,
 * read from its element; the digest and its check are com.rsa.certj.xml.Reference's.
 */
package com.rsa.certj.xml.dsig;

import com.rsa.certj.xml.XMLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Reference extends com.rsa.certj.xml.Reference
{
    /** Reads the Reference element; an empty DigestValue (a template's) reads as an empty value. */
    Reference(Element element) throws XMLException
    {
        NodeList values = element.getElementsByTagName("DigestValue");
        if (values.getLength() > 0 && !values.item(0).hasChildNodes())
            values.item(0).appendChild(element.getOwnerDocument().createTextNode(""));
        parseReference(element);
    }

    /** Digests the referenced data of doc and writes the value into the Reference element. */
    void digest(Document doc) throws XMLException
    {
        makeDigestValue(doc, false);
    }
}
