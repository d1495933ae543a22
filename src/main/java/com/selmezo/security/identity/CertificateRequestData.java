package com.selmezo.security.identity;

import com.selmezo.security.exception.SecuritySystemException;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.PKCS10CertRequest;

/**
 * A generated certificate request (DER PKCS#10) and the private key (DER PKCS#8) that goes
 * with it; the identity is named by the request's common name and holds the key.
 */
public class CertificateRequestData
{
    private byte[] certificateRequest = null;
    private Identity identity = null;

    public CertificateRequestData(byte[] certificateRequest, byte[] privateKey)
        throws SecuritySystemException
    {
        this.certificateRequest = certificateRequest;
        try
        {
            PKCS10CertRequest req = new PKCS10CertRequest(certificateRequest, 0, 0);
            String cn = req.getSubjectName().getAttribute(0).getStringAttribute();
            identity = new Identity(cn, null, privateKey, null);
        } catch (CertificateException cex)
        {
            throw new SecuritySystemException(cex.getMessage());
        } catch (NameException nex)
        {
            throw new SecuritySystemException(nex.getMessage());
        }
    }

    /** The DER PKCS#10 request. */
    public byte[] getCertificateRequest()
    {
        return certificateRequest;
    }

    /** The requester: name and private key, no certificate yet. */
    public Identity getIdentity()
    {
        return identity;
    }
}
