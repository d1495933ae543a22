package com.selmezo.security.identity.fetcher;

import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.identity.Identity;

/**
 * Finds identities by the serial number of their certificate.
 */
public interface IdentityFetcher
{
    public Identity getIdentity(String serialNumber) throws IdentityNotFoundException;
}
