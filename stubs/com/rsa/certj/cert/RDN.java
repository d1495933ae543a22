/*
 * Replacement for the Cert-J toolkit class of this name: a relative distinguished name, the
 * attributes added to it.
 */
package com.rsa.certj.cert;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;

public class RDN
{
    private final List<AttributeTypeAndValue> avas = new ArrayList<>();

    public void addNameAVA(AttributeValueAssertion ava)
    {
        avas.add(ava.getBCValue());
    }

    /** The Bouncy Castle RDN, for X500Name. */
    org.bouncycastle.asn1.x500.RDN getBCRDN()
    {
        return new org.bouncycastle.asn1.x500.RDN(avas.toArray(new AttributeTypeAndValue[0]));
    }
}
