/*
 * Replacement for the Cert-J toolkit class of this name: PKCS#7 data content.
 */
package com.rsa.certj.pkcs7;

import com.rsa.certj.spi.path.CertPathCtx;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class Data extends ContentInfo
{
    private byte[] data;

    Data(CertPathCtx pathCtx)
    {
        super(pathCtx);
    }

    Data(byte[] data)
    {
        super(null);
        this.data = data;
    }

    public int getContentType()
    {
        return 1;
    }

    public void setContent(byte[] content, int offset, int len) throws PKCS7Exception
    {
        data = Arrays.copyOfRange(content, offset, offset + len);
    }

    public byte[] getData()
    {
        return data;
    }

    protected byte[] encode() throws PKCS7Exception
    {
        try {
            return new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(data)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new PKCS7Exception(e.getMessage());
        }
    }

    protected void decode(byte[] der) throws PKCS7Exception
    {
        try {
            org.bouncycastle.asn1.cms.ContentInfo ci = org.bouncycastle.asn1.cms.ContentInfo.getInstance(der);
            if (!CMSObjectIdentifiers.data.equals(ci.getContentType()))
                throw new PKCS7Exception("not a data content");
            data = ASN1OctetString.getInstance(ci.getContent()).getOctets();
        } catch (RuntimeException e) {
            throw new PKCS7Exception("cannot read the data content: " + e.getMessage());
        }
    }
}
