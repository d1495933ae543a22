package com.selmezo.security.asymmetric.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.security.SecurityContextJava;
import com.selmezo.security.TestCerts;
import com.selmezo.security.identity.Identity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class WsSecurityTest
{
    static final String SOAP = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><m:pay xmlns:m=\"urn:shop\"><amount>1.00</amount></m:pay></soap:Body></soap:Envelope>";
    static Identity ca, merchant;

    @BeforeAll
    static void identities() throws Exception
    {
        ca = TestCerts.identity("ca", "100", null);
        merchant = TestCerts.identity("m1", "1001", ca);
    }

    /** A context trusting ca whose fetcher gives the identity. */
    static SecurityContextJava context(Identity known) throws Exception
    {
        return new SecurityContextJava(serial -> TestCerts.certOnly(known), TestCerts.certOnly(ca));
    }

    static Document sign(Identity signer) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(SOAP.getBytes()));
        return WsSecuritySign.signDocument(new SecurityContextJava(), doc, signer);
    }

    static String text(Document doc) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString("UTF-8");
    }

    static Identity validate(String doc, Identity known) throws Exception
    {
        return WsSecurityValidate.validateDocument(context(known), new ByteArrayInputStream(doc.getBytes("UTF-8")));
    }

    @Test
    void aSignedDocumentValidatesFromAStreamAndFromADom() throws Exception
    {
        Document signed = sign(merchant);
        assertEquals("m1", validate(text(signed), merchant).getName());
        assertEquals("m1", WsSecurityValidate.validateDocument(context(merchant), signed).getName());
    }

    @Test
    void aChangedBodyOrASignerTheRootDidNotIssueFails() throws Exception
    {
        String changed = text(sign(merchant)).replace("1.00", "9.00");
        assertTrue(assertThrows(FailedAuthenticationException.class, () -> validate(changed, merchant))
                .getMessage().startsWith("Validation of References failed"));
        Identity foreign = TestCerts.identity("m1", "1001", TestCerts.identity("ca", "100", null));
        assertTrue(assertThrows(FailedAuthenticationException.class, () -> validate(text(sign(foreign)), foreign))
                .getMessage().startsWith("Certificate path failed"));
    }
}
