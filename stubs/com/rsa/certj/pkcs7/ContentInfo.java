/*
 * Replacement for the Cert-J toolkit class of this name: a PKCS#7 content of type 1 (data),
 * 2 (signed data) or 3 (enveloped data), written and read in DER through Bouncy Castle's CMS.
 */
package com.rsa.certj.pkcs7;

import com.rsa.certj.CertJ;
import com.rsa.certj.spi.path.CertPathCtx;

import java.io.ByteArrayOutputStream;

public abstract class ContentInfo
{
    protected final CertPathCtx pathCtx;
    private byte[] encoding;
    private ByteArrayOutputStream input;

    protected ContentInfo(CertPathCtx pathCtx)
    {
        this.pathCtx = pathCtx;
    }

    public static ContentInfo getInstance(int type, CertJ certJ, CertPathCtx pathCtx) throws PKCS7Exception
    {
        switch (type) {
        case 1: return new Data(pathCtx);
        case 2: return new SignedData(pathCtx);
        case 3: return new EnvelopedData(pathCtx);
        default: throw new PKCS7Exception("unsupported content type " + type);
        }
    }

    public abstract int getContentType();

    /** The DER ContentInfo of this content. */
    protected abstract byte[] encode() throws PKCS7Exception;

    /** Reads a DER ContentInfo of this type, checking it as the type requires. */
    protected abstract void decode(byte[] der) throws PKCS7Exception;

    public void setDevice(String device)
    {
    }

    public int getContentInfoDERLen() throws PKCS7Exception
    {
        encoding = encode();
        return encoding.length;
    }

    public int writeMessage(byte[] out, int offset) throws PKCS7Exception
    {
        if (encoding == null)
            getContentInfoDERLen();
        System.arraycopy(encoding, 0, out, offset, encoding.length);
        return encoding.length;
    }

    public void readInit(byte[] data, int offset, int len) throws PKCS7Exception
    {
        input = new ByteArrayOutputStream();
        readUpdate(data, offset, len);
    }

    public void readUpdate(byte[] data, int offset, int len) throws PKCS7Exception
    {
        input.write(data, offset, len);
    }

    public void readFinal() throws PKCS7Exception
    {
        decode(input.toByteArray());
    }
}
