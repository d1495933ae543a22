/*
 * Replacement for the Cert-J toolkit class of this name: holds the providers and binds their
 * services. Service type 1 is the database service.
 */
package com.rsa.certj;

import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.provider.path.X509V1CertPath;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.path.CertPathException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CertJ
{
    private final List<Provider> providers = new ArrayList<>();

    public CertJ(Provider[] providers) throws ProviderManagementException
    {
        this.providers.addAll(Arrays.asList(providers));
    }

    public void addProvider(Provider provider) throws ProviderManagementException
    {
        providers.add(provider);
    }

    /**
     * Binds a service of the given type over the providers that offer it.
     */
    public Object bindServices(int type) throws InvalidParameterException, ProviderManagementException
    {
        if (type != 1)
            throw new InvalidParameterException("unsupported service type " + type);
        List<MemoryDB> dbs = new ArrayList<>();
        for (Provider p : providers)
            if (p instanceof MemoryDB)
                dbs.add((MemoryDB) p);
        if (dbs.isEmpty())
            throw new ProviderManagementException("no database provider");
        return new DatabaseService(dbs);
    }

    /** The device the Crypto-J objects of this context are made on. */
    public String getDevice()
    {
        return "Java";
    }

    /**
     * Checks the certificate's path to a trusted certificate of pathCtx through the certificate
     * path provider.
     */
    public boolean verifyCertPath(CertPathCtx pathCtx, Certificate cert) throws NoServiceException, CertPathException, InvalidParameterException
    {
        if (pathCtx == null || !(cert instanceof X509Certificate))
            throw new InvalidParameterException("a path context and an X.509 certificate are needed");
        for (Provider p : providers)
            if (p instanceof X509V1CertPath)
                return ((X509V1CertPath) p).verifyCertPath(pathCtx, (X509Certificate) cert);
        throw new NoServiceException("no certificate path provider");
    }
}
