/*
 * Message-only checked exception that handlers of SecurityBaseException catch too.
 */
package com.selmezo.security.exception;

public class SCMPCybsAuthNotFoundException extends SecurityBaseException
{
    public SCMPCybsAuthNotFoundException(String msg)
    {
        super(msg);
    }
}
