package com.selmezo.security.asymmetric.signature;

import com.rsa.certj.xml.ParserHandler;
import com.rsa.certj.xml.XMLException;
import com.rsa.certj.xml.dsig.XMLSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads the XML signatures of a WS-Security document held as a DOM: ParserHandler reads only
 * streams, so the document is written out and read back by it.
 */
public class WsParserHandler
{
    public static XMLSignature[] read(Document doc) throws XMLException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (TransformerException te)
        {
            throw new XMLException("Cannot write the document: " + te.getMessage());
        }
        return ParserHandler.read(new ByteArrayInputStream(out.toByteArray()));
    }
}
