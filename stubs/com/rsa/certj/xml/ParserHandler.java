/*
 * Replacement for the Cert-J toolkit class of this name: reads the XML signatures of a document
 * (Xerces parser), and gives a node-set's canonical form (Apache Santuario, Canonical XML 1.0).
 */
package com.rsa.certj.xml;

import com.rsa.certj.xml.dsig.XMLSignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParserHandler
{
    /** Parses the document and reads each of its Signature elements, in document order. */
    public static XMLSignature[] read(InputStream in) throws XMLException
    {
        Document doc;
        try {
            DOMParser parser = new DOMParser();
            parser.parse(new InputSource(in));
            doc = parser.getDocument();
        } catch (SAXException | IOException e) {
            throw new XMLException("Cannot parse the document: " + e.getMessage());
        }
        NodeList found = doc.getElementsByTagNameNS(XMLSignature.XMLDSIG_NS, "Signature");
        XMLSignature[] signatures = new XMLSignature[found.getLength()];
        for (int i = 0; i < signatures.length; i++) {
            signatures[i] = new XMLSignature();
            signatures[i].setDocument(doc, false);
            signatures[i].parseSignature((Element) found.item(i));
        }
        return signatures;
    }

    /**
     * The canonical form of the node-set (Canonical XML 1.0, with comments when withComments),
     * which is the only form given; inclusiveNamespaces is not used by it.
     */
    public static byte[] nodeToByteArray(NodeList nodes, boolean canonical, boolean withComments, String inclusiveNamespaces) throws XMLException
    {
        Set<Node> set = new LinkedHashSet<>();
        for (int i = 0; i < nodes.getLength(); i++)
            set.add(nodes.item(i));
        try {
            Init.init();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Canonicalizer.getInstance(withComments ? Transformer.C14N_WITH_COMMENTS_LIST[0] : Transformer.C14N).canonicalizeXPathNodeSet(set, out);
            return out.toByteArray();
        } catch (InvalidCanonicalizerException | CanonicalizationException e) {
            throw new XMLException("Canonicalization failed: " + e.getMessage());
        }
    }
}
