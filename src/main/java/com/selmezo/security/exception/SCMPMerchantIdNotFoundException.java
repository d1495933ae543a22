/*
 * Checked SecurityBaseException subtype that holds only a message.
 */
package com.selmezo.security.exception;

public class SCMPMerchantIdNotFoundException extends SecurityBaseException
{
    public SCMPMerchantIdNotFoundException(String msg)
    {
        super(msg);
    }
}
