/*
 * Replacement for the Cert-J toolkit class of this name: the database service over the bound
 * database providers. Inserts go to the first provider; lookups ask each in turn.
 */
package com.rsa.certj;

import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.spi.db.DatabaseException;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.util.List;

public class DatabaseService
{
    private final List<MemoryDB> databases;

    DatabaseService(List<MemoryDB> databases)
    {
        this.databases = databases;
    }

    public void insertCertificate(X509Certificate cert) throws NoServiceException, DatabaseException
    {
        databases.get(0).insertCertificate(cert);
    }

    public void insertPrivateKeyByCertificate(X509Certificate cert, JSAFE_PrivateKey key) throws NoServiceException, DatabaseException
    {
        databases.get(0).insertPrivateKeyByCertificate(cert, key);
    }

    /** The certificate with the given issuer and serial number, or null. */
    public X509Certificate selectCertificateByIssuerAndSerialNumber(X500Name issuer, byte[] serial)
    {
        for (MemoryDB db : databases) {
            X509Certificate cert = db.selectCertificateByIssuerAndSerialNumber(issuer, serial);
            if (cert != null)
                return cert;
        }
        return null;
    }

    /** The private key stored for the certificate, or null. */
    public JSAFE_PrivateKey selectPrivateKeyByCertificate(X509Certificate cert)
    {
        for (MemoryDB db : databases) {
            JSAFE_PrivateKey key = db.selectPrivateKeyByCertificate(cert);
            if (key != null)
                return key;
        }
        return null;
    }
}
