package com.selmezo.ics.client.message;

import com.selmezo.ics.client.ICSConfigException;

/**
 * Indicates a problem with a certificate or key
 */
public class CertKeyException extends ICSConfigException {
    /**
     * Extends ICSConfigException, so handlers for configuration errors also catch certificate and
     * key failures.
     */
    public CertKeyException(String msg) {
        super(msg);
    }
}
