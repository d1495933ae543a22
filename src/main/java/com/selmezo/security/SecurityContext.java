package com.selmezo.security;

/**
 * Base of the security contexts.
 */
public abstract class SecurityContext
{
}
