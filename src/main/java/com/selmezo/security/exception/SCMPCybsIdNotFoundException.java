/*
 * Checked exception of the security family that carries only a message.
 */
package com.selmezo.security.exception;

public class SCMPCybsIdNotFoundException extends SecurityBaseException
{
    public SCMPCybsIdNotFoundException(String msg)
    {
        super(msg);
    }
}
