/*
 * Replacement for the Cert-J toolkit class of this name: holds the providers and binds their
 * services. Service type 1 is the database service.
 */
package com.rsa.certj;

import com.rsa.certj.provider.db.MemoryDB;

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
}
