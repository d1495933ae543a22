/*
 * Replacement for the Cert-J toolkit class of this name: one entry of a signature's KeyInfo
 * element (a key value, certificates, a token reference), written and read by its subclass.
 */
package com.rsa.certj.xml;

import com.rsa.certj.CertJ;
import com.rsa.certj.cert.Certificate;
import com.rsa.jsafe.JSAFE_PublicKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class KeyInfo implements Cloneable
{
    /** A new entry of the KeyInfo class registered with KeyInfoUtils under name. */
    public static KeyInfo getInstance(String name) throws XMLException
    {
        KeyInfo keyInfo = KeyInfoUtils.newKeyInfo(name);
        if (keyInfo == null)
            throw new XMLException("no KeyInfo class registered for " + name);
        return keyInfo;
    }

    public abstract int getKeyInfoType();

    /** The local name of the element the entry is written as. */
    public abstract String getKeyInfoName();

    protected abstract Element generateKeyInfo(Document doc) throws XMLException;

    protected abstract void parseKeyInfo(Element element) throws XMLException;

    public abstract Certificate[] getCertificates(CertJ certJ) throws XMLException;

    public abstract void setCertificates(Certificate[] certs) throws XMLException;

    public abstract JSAFE_PublicKey getKey() throws XMLException;

    public abstract void setKey(JSAFE_PublicKey key) throws XMLException;

    public abstract boolean hasCertificate();

    public abstract boolean hasKey();
}
