package com.selmezo.security;

import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;

/**
 * A security context: it checks identities and keeps them for its operations.
 */
public interface SecurityContextInterface
{
	public void loadIdentity(Identity identity) throws IdentityNotFoundException, IdentityExpiredException, IdentityInvalidException, SecuritySystemException;
}
