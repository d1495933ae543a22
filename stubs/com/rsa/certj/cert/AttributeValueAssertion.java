/*
 * Replacement for the Cert-J toolkit class of this name: one attribute of a distinguished name
 * (type and value), held as a Bouncy Castle AttributeTypeAndValue. The attribute types are 0
 * (common name) and 14 (serial number); the tag is the ASN.1 string tag shifted left 8 bits.
 */
package com.rsa.certj.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class AttributeValueAssertion
{
    public static final ASN1ObjectIdentifier COMMON_NAME_OID = BCStyle.CN;
    public static final ASN1ObjectIdentifier SERIAL_NUMBER_OID = BCStyle.SERIALNUMBER;

    private final AttributeTypeAndValue ava;

    /**
     * An attribute whose value is encoded as a PrintableString (tag 0x1300) or a UTF8String
     * (tag 0x0C00).
     */
    public AttributeValueAssertion(int type, ASN1ObjectIdentifier oid, int tag, String value) throws NameException
    {
        if (value == null)
            throw new NameException("no attribute value");
        if (tag >> 8 == BERTags.PRINTABLE_STRING && DERPrintableString.isPrintableString(value))
            ava = new AttributeTypeAndValue(oid, new DERPrintableString(value));
        else if (tag >> 8 == BERTags.UTF8_STRING)
            ava = new AttributeTypeAndValue(oid, new DERUTF8String(value));
        else
            throw new NameException("cannot encode '" + value + "' with tag " + tag);
    }

    AttributeValueAssertion(AttributeTypeAndValue ava)
    {
        this.ava = ava;
    }

    /** The object identifier of an attribute type, or null for a type not offered. */
    static ASN1ObjectIdentifier oidOf(int type)
    {
        return type == 0 ? COMMON_NAME_OID : type == 14 ? SERIAL_NUMBER_OID : null;
    }

    AttributeTypeAndValue getBCValue()
    {
        return ava;
    }

    public String getStringAttribute() throws NameException
    {
        if (!(ava.getValue() instanceof ASN1String))
            throw new NameException("the attribute value is not a string");
        return ((ASN1String) ava.getValue()).getString();
    }
}
