/*
 * Replacement for the Cert-J toolkit class of this name: the settings of a certificate path
 * check (options, trusted certificates, policies, validation time) and the database it uses.
 */
package com.rsa.certj.spi.path;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.Certificate;

import java.util.Date;

public class CertPathCtx
{
    private final int options;
    private final Certificate[] trustedCerts;
    private final Object[] policies;
    private final Date validationTime;
    private final DatabaseService database;

    public CertPathCtx(int options, Certificate[] trustedCerts, Object[] policies, Date validationTime, DatabaseService database)
    {
        this.options = options;
        this.trustedCerts = trustedCerts;
        this.policies = policies;
        this.validationTime = validationTime;
        this.database = database;
    }

    public DatabaseService getDatabase()
    {
        return database;
    }

    public Certificate[] getTrustedCerts()
    {
        return trustedCerts;
    }

    /** The time the path is checked at; null means now. */
    public Date getValidationTime()
    {
        return validationTime;
    }
}
