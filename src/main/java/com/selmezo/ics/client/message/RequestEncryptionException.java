package com.selmezo.ics.client.message;

/**
 * Exception thrown if the assembled request can't be encrypted
 * for some reason.
 */
public class RequestEncryptionException extends RequestMessageException {
    /**
     * Encryption failures can be caught through RequestMessageException along with other request
     * errors.
     */
    public RequestEncryptionException(String msg) {
        super(msg);
    }
}
