package com.selmezo.ics.client.message;

import com.selmezo.ics.base.exception.ICSException;

/**
 * Exceptions that arise as a result of something going wrong
 * assembling and transmitting an ICS request.
 */
public class RequestMessageException extends ICSException {
    /**
     * Common base for compose, connect, encrypt, send and invalid-data request errors.
     */
    public RequestMessageException(String msg) {
        super(msg);
    }
}
