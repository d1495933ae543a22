package com.selmezo.ejb.config;

import java.io.Serializable;
import java.sql.Date;

/**
 * A password row in the configuration database: the password's SHA-1 hex digest (the security
 * id) and the date from which it holds.
 */
public class PasswordConfig implements Serializable
{
    private String securityID;
    private Date beginDate;

    public String getSecurityID()
    {
        return securityID;
    }

    public void setSecurityID(String securityID)
    {
        this.securityID = securityID;
    }

    public Date getBeginDate()
    {
        return beginDate;
    }

    public void setBeginDate(Date beginDate)
    {
        this.beginDate = beginDate;
    }
}
