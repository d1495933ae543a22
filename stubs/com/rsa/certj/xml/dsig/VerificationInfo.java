/*
 * Replacement for the Cert-J toolkit class of this name: the outcome of a signature check.
 * Status 0: valid; 1: signature value bad; 2: references bad; 3: both; 4: nothing to check the
 * signature with (no key, or its certificate not on a trusted path).
 */
package com.rsa.certj.xml.dsig;

public class VerificationInfo
{
    private final int status;

    private final String[] descriptions;

    public VerificationInfo(int status, String[] descriptions)
    {
        this.status = status;
        this.descriptions = descriptions;
    }

    public int getStatus()
    {
        return status;
    }

    public String[] getDescriptions()
    {
        return descriptions;
    }
}
