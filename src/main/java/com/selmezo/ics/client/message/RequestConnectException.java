package com.selmezo.ics.client.message;

/**
 * Thrown when can't connect to the ICS servers.
 */
public class RequestConnectException extends RequestMessageException {
    /**
     * Connection failures share the RequestMessageException base with send and compose errors.
     */
    public RequestConnectException(String msg) {
        super(msg);
    }
}
