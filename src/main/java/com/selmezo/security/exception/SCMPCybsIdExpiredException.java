/*
 * Forwards the given message to SecurityBaseException and holds no state.
 */
package com.selmezo.security.exception;

public class SCMPCybsIdExpiredException extends SecurityBaseException
{
    public SCMPCybsIdExpiredException(String msg)
    {
        super(msg);
    }
}
