/*
 * SecurityBaseException subtype whose constructor only forwards the message.
 */
package com.selmezo.security.exception;

public class SCMPCybsAuthExpiredException extends SecurityBaseException
{
    public SCMPCybsAuthExpiredException(String msg)
    {
        super(msg);
    }
}
