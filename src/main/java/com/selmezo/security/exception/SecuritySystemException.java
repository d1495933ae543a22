/*
 * Message-only checked exception thrown by DBAccess, DBStore and CertificateRequestData.
 */
package com.selmezo.security.exception;

public class SecuritySystemException extends SecurityBaseException
{
    public SecuritySystemException(String msg)
    {
        super(msg);
    }
}
