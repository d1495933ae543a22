/*
 * Replacement for the Cert-J toolkit class of this name.
 */
package com.rsa.certj;

public class ProviderManagementException extends Exception
{
    public ProviderManagementException(String msg)
    {
        super(msg);
    }
}
