package com.selmezo.ejb.config;

import java.io.Serializable;
import java.sql.Date;

/**
 * A merchant's certificate row in the configuration database: the certificate serial number
 * (the security id), the certificate and key, their expiration date and the active flag ("y").
 */
public class SecurityConfig implements Serializable
{
    private String securityID;
    private byte[] certificate;
    private byte[] privateKey;
    private Date expirationDate;
    private String activeFlag;

    public String getSecurityID()
    {
        return securityID;
    }

    public void setSecurityID(String securityID)
    {
        this.securityID = securityID;
    }

    public byte[] getCertificate()
    {
        return certificate;
    }

    public void setCertificate(byte[] certificate)
    {
        this.certificate = certificate;
    }

    public byte[] getPrivateKey()
    {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey)
    {
        this.privateKey = privateKey;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public String getActiveFlag()
    {
        return activeFlag;
    }

    public void setActiveFlag(String activeFlag)
    {
        this.activeFlag = activeFlag;
    }
}
