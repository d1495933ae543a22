/*
 * Replacement for the Cert-J toolkit class of this name: a distinguished name, held as a
 * Bouncy Castle name; two names are equal when their DER encodings are.
 */
package com.rsa.certj.cert;

public class X500Name
{
    private org.bouncycastle.asn1.x500.X500Name name;

    public X500Name(org.bouncycastle.asn1.x500.X500Name name)
    {
        this.name = name;
    }

    /** An empty name, to which RDNs are added. */
    public X500Name()
    {
        this(new org.bouncycastle.asn1.x500.X500Name(new org.bouncycastle.asn1.x500.RDN[0]));
    }

    public void addRDN(RDN rdn)
    {
        org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs();
        rdns = java.util.Arrays.copyOf(rdns, rdns.length + 1);
        rdns[rdns.length - 1] = rdn.getBCRDN();
        name = new org.bouncycastle.asn1.x500.X500Name(rdns);
    }

    /** The first attribute of the given type (see AttributeValueAssertion), or null. */
    public AttributeValueAssertion getAttribute(int type)
    {
        for (org.bouncycastle.asn1.x500.RDN rdn : name.getRDNs())
            for (org.bouncycastle.asn1.x500.AttributeTypeAndValue ava : rdn.getTypesAndValues())
                if (ava.getType().equals(AttributeValueAssertion.oidOf(type)))
                    return new AttributeValueAssertion(ava);
        return null;
    }

    /** The Bouncy Castle name, for the other replacement classes. */
    public org.bouncycastle.asn1.x500.X500Name getBCName()
    {
        return name;
    }

    public boolean equals(Object other)
    {
        return other instanceof X500Name && name.equals(((X500Name) other).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name.toString();
    }
}
