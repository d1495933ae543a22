package com.selmezo.ics.client.message;

/**
 * Thrown if the ICS request can't be composed.
 */
public class RequestComposeException extends RequestMessageException {
    /**
     * A subtype of RequestMessageException, so catching that base also catches composition
     * failures.
     */
    public RequestComposeException(String msg) {
        super(msg);
    }
}
