/*
 * Replacement for the Cert-J toolkit class of this name: a database provider keeping
 * certificates and private keys in memory, found by issuer and serial number.
 */
package com.rsa.certj.provider.db;

import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.db.DatabaseException;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps certificates in a list, skipping one already held by equals, and keys in a map keyed by
 * certificate; the issuer and serial lookup scans the list in order and gives null when nothing
 * matches.
 */
public class MemoryDB extends Provider
{
    private final List<X509Certificate> certificates = new ArrayList<>();
    private final Map<X509Certificate, JSAFE_PrivateKey> keys = new HashMap<>();

    public MemoryDB(String name) throws InvalidParameterException
    {
        super(name);
    }

    public synchronized void insertCertificate(X509Certificate cert) throws DatabaseException
    {
        if (!certificates.contains(cert))
            certificates.add(cert);
    }

    public synchronized void insertPrivateKeyByCertificate(X509Certificate cert, JSAFE_PrivateKey key) throws DatabaseException
    {
        keys.put(cert, key);
    }

    public synchronized X509Certificate selectCertificateByIssuerAndSerialNumber(X500Name issuer, byte[] serial)
    {
        for (X509Certificate cert : certificates)
            if (cert.getIssuerName().equals(issuer) && Arrays.equals(cert.getSerialNumber(), serial))
                return cert;
        return null;
    }

    public synchronized JSAFE_PrivateKey selectPrivateKeyByCertificate(X509Certificate cert)
    {
        return keys.get(cert);
    }
}
