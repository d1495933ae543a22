package com.selmezo.security.identity;

/**
 * Class that contains information about an identity.
 */
public class IdentityInfo
{
    private String serialNumber = null;
    private String expirationDate = null;

    /**
     * All we need to know is an identity's serial number and
     * expiration date.
     * @param serialNumber String representing certificate serial number
     * @param expirationDate expiration date of the certificate in internal 
     * date format.
     */
    public IdentityInfo(String serialNumber, String expirationDate)
    {
        this.serialNumber = serialNumber;
        this.expirationDate = expirationDate;
    }

    /**
     * Gets the expiration date.
     * @return the expiration date of an Identity in internal date
     * format.
     */
    public String getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * Gets the certificate serial number of an Identity.
     * @return the serial number of an Identity's certificate.
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

}
