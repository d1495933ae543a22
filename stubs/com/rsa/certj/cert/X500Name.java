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
