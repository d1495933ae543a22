/*
 * Forwards its message unchanged, so SecurityBaseException handlers catch it.
 */
package com.selmezo.security.exception;

public class SCMPMerchantIdExpiredException extends SecurityBaseException
{
    public SCMPMerchantIdExpiredException(String msg)
    {
        super(msg);
    }
}
