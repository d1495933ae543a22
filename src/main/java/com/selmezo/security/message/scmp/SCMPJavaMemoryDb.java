package com.selmezo.security.message.scmp;

import com.rsa.certj.InvalidParameterException;
import com.selmezo.security.identity.fetcher.FetcherProvider;

/**
 * The Java context's Cert-J database: certificates and keys loaded into the context, and the
 * identities that the context's fetcher finds by serial number.
 */
class SCMPJavaMemoryDb extends FetcherProvider
{
    SCMPJavaMemoryDb(String name, SCMPJavaContext context) throws InvalidParameterException
    {
        super(name, context.identityFetcher);
    }
}
