/*
 * Replacement for the Cert-J toolkit class of this name: the private keys and certificates of a
 * PKCS#12 (.pfx/.p12) file, read through the JDK's PKCS12 KeyStore with the given password.
 * Each key's certificate chain (own certificate first) comes before the trusted certificates.
 */
package com.rsa.certj.pkcs12;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PKCS12
{
    private final List<JSAFE_PrivateKey> keys = new ArrayList<>();
    private final List<Certificate> certificates = new ArrayList<>();

    /**
     * The certJ and db arguments are ignored in this stub: the keys and certificates read stay in
     * this object and are not stored in the database service.
     */
    public PKCS12(CertJ certJ, DatabaseService db, char[] password, InputStream in) throws PKCS12Exception
    {
        read(in, password);
    }

    public PKCS12(CertJ certJ, DatabaseService db, char[] password, String file) throws PKCS12Exception
    {
        try (InputStream in = new FileInputStream(file)) {
            read(in, password);
        } catch (IOException e) {
            throw new PKCS12Exception("cannot read " + file + ": " + e.getMessage());
        }
    }

    private void read(InputStream in, char[] password) throws PKCS12Exception
    {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            List<String> aliases = Collections.list(store.aliases());
            for (String alias : aliases)
                if (store.isKeyEntry(alias)) {
                    keys.add(new JSAFE_PrivateKey((PrivateKey) store.getKey(alias, password)));
                    for (java.security.cert.Certificate cert : store.getCertificateChain(alias))
                        certificates.add(new X509Certificate((java.security.cert.X509Certificate) cert));
                }
            for (String alias : aliases)
                if (store.isCertificateEntry(alias))
                    certificates.add(new X509Certificate((java.security.cert.X509Certificate) store.getCertificate(alias)));
        } catch (Exception e) {
            throw new PKCS12Exception("cannot read the PKCS#12 data: " + e.getMessage());
        }
    }

    public JSAFE_PrivateKey[] getKeys()
    {
        return keys.toArray(new JSAFE_PrivateKey[0]);
    }

    public Certificate[] getCertificates()
    {
        return certificates.toArray(new Certificate[0]);
    }
}
