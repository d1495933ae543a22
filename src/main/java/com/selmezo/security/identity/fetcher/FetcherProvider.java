package com.selmezo.security.identity.fetcher;

import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.spi.db.DatabaseException;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.identity.Identity;

/**
 * Cert-J database provider over an IdentityFetcher: it holds the certificates and keys inserted
 * into it, and a certificate or key it does not hold is fetched by its serial number and kept.
 */
public class FetcherProvider extends MemoryDB
{
    private final IdentityFetcher identityFetcher;

    public FetcherProvider(String name, IdentityFetcher identityFetcher) throws InvalidParameterException
    {
        super(name);
        this.identityFetcher = identityFetcher;
    }

    public X509Certificate selectCertificateByIssuerAndSerialNumber(X500Name issuer, byte[] serial)
    {
        X509Certificate cert = super.selectCertificateByIssuerAndSerialNumber(issuer, serial);
        if (cert == null && fetch(serial))
            cert = super.selectCertificateByIssuerAndSerialNumber(issuer, serial);
        return cert;
    }

    public JSAFE_PrivateKey selectPrivateKeyByCertificate(X509Certificate cert)
    {
        JSAFE_PrivateKey key = super.selectPrivateKeyByCertificate(cert);
        if (key == null && fetch(cert.getSerialNumber()))
            key = super.selectPrivateKeyByCertificate(cert);
        return key;
    }

    /**
     * Fetches the identity with the serial number and keeps its certificate and key.
     * @return false when the fetcher has no usable identity for it
     */
    private boolean fetch(byte[] serial)
    {
        if (identityFetcher == null)
            return false;
        try {
            Identity identity = identityFetcher.getIdentity(new String(serial));
            if (identity == null || identity.getCertificate() == null)
                return false;
            X509Certificate cert = new X509Certificate(identity.getCertificate(), 0, 0);
            insertCertificate(cert);
            if (identity.getPrivateKey() != null)
                insertPrivateKeyByCertificate(cert, JSAFE_PrivateKey.getInstance(identity.getPrivateKey(), 0, "Java"));
            return true;
        } catch (IdentityNotFoundException | CertificateException | JSAFE_UnimplementedException | DatabaseException e) {
            SecurityBaseException.stackTraceLog(e);
            return false;
        }
    }
}
