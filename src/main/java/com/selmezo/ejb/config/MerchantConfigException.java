package com.selmezo.ejb.config;

/**
 * Raised by the merchant configuration bean when a configuration row cannot be read or written.
 */
public class MerchantConfigException extends Exception
{
    public MerchantConfigException(String msg)
    {
        super(msg);
    }
}
