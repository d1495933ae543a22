/*
 * Replacement for the Cert-J toolkit class of this name: an XML signature (RSA-SHA1 over the
 * Canonical XML 1.0 form of SignedInfo, JDK signature). It is read from a document's Signature
 * element, or signs by filling the Signature element already in its document; references are
 * digested and checked by com.rsa.certj.xml.Reference.
 */
package com.rsa.certj.xml.dsig;

import com.rsa.certj.CertJ;
import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.NoServiceException;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.path.CertPathException;
import com.rsa.certj.xml.Base64Transformer;
import com.rsa.certj.xml.KeyInfo;
import com.rsa.certj.xml.ParserHandler;
import com.rsa.certj.xml.Transformer;
import com.rsa.certj.xml.XMLException;
import com.rsa.certj.xml.XPATHTransformer;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_SecureRandom;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a Signature element into its SignedInfo, the algorithm attributes, Reference objects, the
 * decoded SignatureValue and the KeyInfo entries whose local name has a registered class. sign
 * re-reads the first dsig Signature element of the set document and keeps the KeyInfo entries
 * added beforehand. It then appends a KeyInfo element and the Object elements, digests each
 * reference, and replaces the SignatureValue text with the base64 of a SHA1withRSA signature over
 * the canonical SignedInfo. verify needs parseSignature to have run first; it checks every
 * reference, takes the first KeyInfo entry that has a key, and checks that entry's certificates
 * against the path context. The status adds 1 for a bad signature value and 2 for bad references,
 * so both bad gives 3. Only rsa-sha1 and Canonical XML 1.0, with or without comments, are
 * accepted; any other method throws XMLException.
 */
public class XMLSignature extends com.rsa.certj.xml.XMLSignature
{
    private static final String RSA_SHA1 = XMLDSIG_NS + "rsa-sha1";

    private final List<KeyInfo> keyInfos = new ArrayList<>();

    private Element signatureElement;

    private Element signedInfo;

    private String canonicalizationMethod;

    private String signatureMethod;

    private Reference[] references = new Reference[0];

    private byte[] signatureValue;

    /** The document to sign or verify; the flag is not used (sign fills its Signature element). */
    public void setDocument(Document doc, boolean template)
    {
        setDocumentNode(doc);
    }

    public void addKeyInfo(KeyInfo keyInfo)
    {
        keyInfos.add(keyInfo);
    }

    public KeyInfo[] getKeyInfos()
    {
        return keyInfos.toArray(new KeyInfo[0]);
    }

    public Reference[] getReferences()
    {
        return references.clone();
    }

    /** The canonicalization method of SignedInfo: the one read, or the one set. */
    public String getCanonicalizationMethod()
    {
        return canonicalizationMethod;
    }

    /** The canonicalization of SignedInfo for verify: Canonical XML 1.0, with or without comments. */
    public void setCanonicalizationMethod(String method) throws XMLException
    {
        checkCanonicalizationMethod(method);
        canonicalizationMethod = method;
    }

    /**
     * Reads the Signature element: SignedInfo with its references, SignatureValue, and the
     * KeyInfo entries whose classes are registered with KeyInfoUtils.
     */
    public void parseSignature(Element signature) throws XMLException
    {
        signatureElement = signature;
        signedInfo = child(signature, "SignedInfo");
        if (signedInfo == null)
            throw new XMLException("No SignedInfo in the Signature element");
        canonicalizationMethod = algorithm(child(signedInfo, "CanonicalizationMethod"));
        signatureMethod = algorithm(child(signedInfo, "SignatureMethod"));
        List<Reference> refs = new ArrayList<>();
        for (Element e : children(signedInfo))
            if (isDsig(e, "Reference"))
                refs.add(new Reference(e));
        references = refs.toArray(new Reference[0]);
        Element value = child(signature, "SignatureValue");
        byte[] text = value == null ? new byte[0] : value.getTextContent().getBytes();
        signatureValue = Base64Transformer.decodeBase64Data(text, 0, text.length);
        Element keyInfo = child(signature, "KeyInfo");
        for (Element e : children(keyInfo)) {
            KeyInfo entry = newKeyInfo(e.getLocalName());
            if (entry != null) {
                parseKeyInfo(entry, e);
                keyInfos.add(entry);
            }
        }
    }

    /**
     * Fills the first Signature element of the document: the KeyInfo entries and Object elements
     * added, the digest of each reference, and the signature value.
     */
    public void sign(CertJ certJ, JSAFE_PrivateKey key, JSAFE_SecureRandom random, String device) throws XMLException
    {
        Document doc = getDocument();
        Node found = doc == null ? null : doc.getElementsByTagNameNS(XMLDSIG_NS, "Signature").item(0);
        if (found == null)
            throw new XMLException("No Signature element to fill in the document");
        List<KeyInfo> given = new ArrayList<>(keyInfos);
        keyInfos.clear();
        parseSignature((Element) found);
        keyInfos.addAll(given);
        Element value = child(signatureElement, "SignatureValue");
        if (value == null || !RSA_SHA1.equals(signatureMethod))
            throw new XMLException("No SignatureValue element, or unsupported signature method: " + signatureMethod);
        if (!keyInfos.isEmpty()) {
            Element keyInfo = doc.createElementNS(XMLDSIG_NS, qualified("KeyInfo"));
            for (KeyInfo k : keyInfos)
                keyInfo.appendChild(generateKeyInfo(k, doc));
            signatureElement.appendChild(keyInfo);
        }
        for (Element object : xmlObjects)
            signatureElement.appendChild(object);
        for (Reference r : references)
            r.digest(doc);
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getJavaKey(), random);
            signer.update(canonicalSignedInfo());
            signatureValue = signer.sign();
        } catch (GeneralSecurityException e) {
            throw new XMLException("Signing failed: " + e.getMessage());
        }
        while (value.hasChildNodes())
            value.removeChild(value.getFirstChild());
        value.appendChild(doc.createTextNode(new String(Base64Transformer.encodeBase64(signatureValue, 0, signatureValue.length))));
    }

    /**
     * Checks the references and the signature value with the key of the first KeyInfo entry
     * that has one; a certificate of that entry must be on a trusted path of certPathCtx.
     */
    public VerificationInfo verify(CertJ certJ, CertPathCtx certPathCtx) throws XMLException
    {
        if (signedInfo == null)
            throw new XMLException("No signature read");
        if (!RSA_SHA1.equals(signatureMethod))
            throw new XMLException("Unsupported signature method: " + signatureMethod);
        List<String> descriptions = new ArrayList<>();
        boolean referencesValid = true;
        for (Reference r : references) {
            StringBuffer errors = new StringBuffer();
            if (!r.verify(this, errors)) {
                referencesValid = false;
                descriptions.add("Reference " + r.getURI() + ": " + errors + ". ");
            }
        }
        KeyInfo signer = null;
        for (KeyInfo k : keyInfos)
            if (signer == null && k.hasKey())
                signer = k;
        if (signer == null)
            return new VerificationInfo(4, new String[] {"No key to verify the signature with. "});
        Certificate[] certs = signer.getCertificates(certJ);
        for (int i = 0; certPathCtx != null && certs != null && i < certs.length; i++) {
            try {
                if (certs[i] != null && !certJ.verifyCertPath(certPathCtx, certs[i]))
                    return new VerificationInfo(4, new String[] {"Signer certificate not on a trusted path. "});
            } catch (CertPathException | NoServiceException | InvalidParameterException e) {
                return new VerificationInfo(4, new String[] {"Signer certificate path: " + e.getMessage()});
            }
        }
        boolean signatureValid = false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(signer.getKey().getJavaKey());
            verifier.update(canonicalSignedInfo());
            signatureValid = verifier.verify(signatureValue);
        } catch (GeneralSecurityException e) {
            descriptions.add(e.getMessage() + ". ");
        }
        if (!signatureValid)
            descriptions.add("Signature value not matched. ");
        return new VerificationInfo((signatureValid ? 0 : 1) + (referencesValid ? 0 : 2), descriptions.toArray(new String[0]));
    }

    private byte[] canonicalSignedInfo() throws XMLException
    {
        checkCanonicalizationMethod(canonicalizationMethod);
        boolean comments = !Transformer.C14N.equals(canonicalizationMethod);
        return ParserHandler.nodeToByteArray(XPATHTransformer.toNodeset(signedInfo, null, comments), true, comments, null);
    }

    private static void checkCanonicalizationMethod(String method) throws XMLException
    {
        if (!Transformer.C14N.equals(method) && !Transformer.C14N_WITH_COMMENTS_LIST[0].equals(method))
            throw new XMLException("Unsupported canonicalization method: " + method);
    }

    private String qualified(String name)
    {
        String prefix = signatureElement.getPrefix();
        return prefix == null ? name : prefix + ":" + name;
    }

    private static String algorithm(Element e)
    {
        return e == null ? null : e.getAttribute("Algorithm");
    }

    /** The element children of parent; none when parent is null. */
    private static List<Element> children(Element parent)
    {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }

    private static boolean isDsig(Element e, String name)
    {
        return XMLDSIG_NS.equals(e.getNamespaceURI()) && name.equals(e.getLocalName());
    }

    private static Element child(Element parent, String name)
    {
        for (Element e : children(parent))
            if (isDsig(e, name))
                return e;
        return null;
    }
}
