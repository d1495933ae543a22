/*
 * Tests WS-Security signing and validation of a small SOAP payment envelope. Each test signs the
 * envelope as a merchant issued by a test CA and validates it through a context that trusts that
 * CA. The signed DOM is serialized to text when the stream path is exercised. Some tests then
 * alter the DOM: the body text, an extra Security header placed in front, or the canonicalization
 * method together with a recomputed signature. Each test checks the name validation returns or the
 * message of the failure it raises. The identities are built once before all tests and shared by
 * them.
 */
package com.selmezo.security.asymmetric.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.security.SecurityContextJava;
import com.selmezo.security.TestCerts;
import com.selmezo.security.identity.Identity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Signature;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.c14n.Canonicalizer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class WsSecurityTest
{
    static final String SOAP = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><m:pay xmlns:m=\"urn:shop\"><amount>1.00</amount></m:pay></soap:Body></soap:Envelope>";
    /**
     * Built once in identities(); context() passes the certificate of ca as the root.
     */
    static Identity ca, merchant;

    @BeforeAll
    static void identities() throws Exception
    {
        ca = TestCerts.identity("ca", "100", null);
        // The merchant's issuer is ca, so its certificate chains to the root that context()
        // supplies.
        merchant = TestCerts.identity("m1", "1001", ca);
    }

    /** A context trusting ca whose fetcher gives the identity. */
    static SecurityContextJava context(Identity known) throws Exception
    {
        // The fetcher ignores the serial it is asked for and returns known as a certificate
        // without its private key.
        return new SecurityContextJava(serial -> TestCerts.certOnly(known), TestCerts.certOnly(ca));
    }

    static Document sign(Identity signer) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookups the tests make on
        // the signed document.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(SOAP.getBytes()));
        return WsSecuritySign.signDocument(new SecurityContextJava(), doc, signer);
    }

    static String text(Document doc) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An identity Transformer writes the DOM out as it stands, which is how a signed document
        // reaches validate() as a stream.
        TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString("UTF-8");
    }

    static Identity validate(String doc, Identity known) throws Exception
    {
        // Encodes as UTF-8 to match text(), which decodes the serializer's output as UTF-8.
        return WsSecurityValidate.validateDocument(context(known), new ByteArrayInputStream(doc.getBytes("UTF-8")));
    }

    @Test
    void aSignedDocumentValidatesFromAStreamAndFromADom() throws Exception
    {
        Document signed = sign(merchant);
        assertEquals("m1", validate(text(signed), merchant).getName());
        // The same signature must hold after a round trip through text and also on the live DOM.
        assertEquals("m1", WsSecurityValidate.validateDocument(context(merchant), signed).getName());
    }

    @Test
    void aChangedBodyOrASignerTheRootDidNotIssueFails() throws Exception
    {
        // Changing 1.00 to 9.00 alters the signed body, so its digest no longer matches the
        // Reference in SignedInfo.
        String changed = text(sign(merchant)).replace("1.00", "9.00");
        assertTrue(assertThrows(FailedAuthenticationException.class, () -> validate(changed, merchant))
                .getMessage().startsWith("Validation of References failed"));
        // foreign has the merchant's name and serial, but its issuer is a second CA identity built
        // with the same name and serial rather than the one context() trusts. The references
        // therefore verify, and only the certificate path fails.
        Identity foreign = TestCerts.identity("m1", "1001", TestCerts.identity("ca", "100", null));
        assertTrue(assertThrows(FailedAuthenticationException.class, () -> validate(text(sign(foreign)), foreign))
                .getMessage().startsWith("Certificate path failed"));
    }

    static final String WSSE = "http://schemas.xmlsoap.org/ws/2002/04/secext";

    @Test
    void theKeyComesFromTheReferenceInTheSignaturesOwnKeyInfo() throws Exception
    {
        // a second Security header, for another actor, comes first with its own token and reference
        Document signed = sign(merchant);
        Element security = (Element) signed.getElementsByTagNameNS(WSSE, "Security").item(0);
        // The clone is a decoy header for actor urn:other; it keeps a token but loses its
        // Signature, so no signature can be taken from it.
        Element other = (Element) security.cloneNode(true);
        other.setAttributeNS("http://schemas.xmlsoap.org/soap/envelope/", "soap:actor", "urn:other");
        other.removeChild(other.getElementsByTagNameNS(XMLSIG, "Signature").item(0));
        Element token = (Element) other.getElementsByTagNameNS(WSSE, "BinarySecurityToken").item(0);
        token.setAttribute("Id", "OtherToken");
        // m2 is also issued by ca, so a validator that took the key from this token would still
        // pass the path check and report m2 instead of m1.
        token.setTextContent(Base64.getEncoder().encodeToString(TestCerts.identity("m2", "1002", ca).getCertificate()));
        Element str = signed.createElementNS(WSSE, "wsse:SecurityTokenReference");
        ((Element) str.appendChild(signed.createElementNS(WSSE, "wsse:Reference"))).setAttribute("URI", "#OtherToken");
        other.appendChild(str);
        // Inserted before the real header, the decoy's token is the first BinarySecurityToken in
        // document order.
        security.getParentNode().insertBefore(other, security);
        assertEquals("m1", validate(text(signed), merchant).getName());
    }

    static final String XMLSIG = "http://www.w3.org/2000/09/xmldsig#";

    @Test
    void theDeclaredCanonicalizationMethodIsTheOneVerified() throws Exception
    {
        // signed over Canonical XML with comments, with a comment in SignedInfo
        String c14nWithComments = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
        Document signed = sign(merchant);
        Element signedInfo = (Element) signed.getElementsByTagNameNS(XMLSIG, "SignedInfo").item(0);
        ((Element) signedInfo.getElementsByTagNameNS(XMLSIG, "CanonicalizationMethod").item(0)).setAttribute("Algorithm", c14nWithComments);
        // A comment in SignedInfo changes the canonical bytes only under a WithComments method, so
        // a validator canonicalizing with plain Canonical XML would check the signature over
        // different bytes and fail.
        signedInfo.appendChild(signed.createComment(" signed by m1 "));
        ByteArrayOutputStream c14n = new ByteArrayOutputStream();
        // Apache Santuario must be initialised before Canonicalizer.getInstance can resolve
        // algorithm URIs.
        org.apache.xml.security.Init.init();
        Canonicalizer.getInstance(c14nWithComments).canonicalizeSubtree(signedInfo, c14n);
        Signature rsa = Signature.getInstance("SHA1withRSA");
        // The merchant's private key bytes pass through JSAFE_PrivateKey to get a JCA key for
        // java.security.Signature.
        rsa.initSign(com.rsa.jsafe.JSAFE_PrivateKey.getInstance(merchant.getPrivateKey(), 0, "Java").getJavaKey());
        rsa.update(c14n.toByteArray());
        // The new value signs SignedInfo as canonicalized with comments, replacing the value that
        // sign() computed.
        signed.getElementsByTagNameNS(XMLSIG, "SignatureValue").item(0).setTextContent(Base64.getEncoder().encodeToString(rsa.sign()));
        assertEquals("m1", validate(text(signed), merchant).getName());
    }
}
