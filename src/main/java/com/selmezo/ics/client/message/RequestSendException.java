package com.selmezo.ics.client.message;

/**
 * Thrown if the ICS request can't be sent.
 */
public class RequestSendException extends RequestMessageException {
    /**
     * Covers send failures. As a RequestMessageException, generic request handlers catch it too.
     */
    public RequestSendException(String msg) {
        super(msg);
    }
}
