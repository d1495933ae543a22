package com.selmezo.security.identity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A named party: its DER X.509 certificate and, when it is our own, its private key.
 * The serial number, issuer and expiration date are read from the certificate.
 */
public class Identity
{
    public String name = null;

    private byte[] certificate = null;
    private byte[] privateKey = null;
    private byte[] publicKey = null;
    private String serialNumber = null;
    private byte[] issuerName = null;
    private Date startDate = null;
    private Date expirationDate = null;

    public Identity()
    {
    }

    public Identity(String name, byte[] certificate)
    {
        this.name = name;
        setCertificate(certificate);
    }

    public Identity(String name, byte[] certificate, byte[] privateKey, byte[] publicKey)
    {
        this(name, certificate);
        setPrivateKey(privateKey, publicKey);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public byte[] getCertificate()
    {
        return certificate;
    }

    /**
     * Sets the DER certificate and reads its serial number, issuer and validity; a null or
     * unreadable certificate leaves them unset.
     */
    public void setCertificate(byte[] certificate)
    {
        this.certificate = certificate;
        serialNumber = null;
        issuerName = null;
        startDate = null;
        expirationDate = null;
        if (certificate == null)
            return;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate));
            serialNumber = new String(cert.getSerialNumber().toByteArray());
            issuerName = cert.getIssuerX500Principal().getEncoded();
            startDate = cert.getNotBefore();
            expirationDate = cert.getNotAfter();
        } catch (CertificateException e) {
            // left unset: the certificate is rejected when it is loaded into a context
        }
    }

    public byte[] getPrivateKey()
    {
        return privateKey;
    }

    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public void setPrivateKey(byte[] privateKey, byte[] publicKey)
    {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /**
     * The certificate's serial number: its bytes read as a string.
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /** The DER encoding of the certificate's issuer name. */
    public byte[] getIssuerName()
    {
        return issuerName;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * True when the certificate is valid on the given date.
     */
    public boolean checkValidityDate(Date date)
    {
        return startDate != null && !date.before(startDate) && !date.after(expirationDate);
    }

    public String toString()
    {
        return "name=" + name + ", serial number=" + serialNumber + ", expiration date=" + expirationDate;
    }
}
