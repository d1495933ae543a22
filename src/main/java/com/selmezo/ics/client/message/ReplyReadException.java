package com.selmezo.ics.client.message;

/**
 * Exception thrown if a problem occurs reading the reply
 * from the reply stream.
 */
public class ReplyReadException extends ReplyMessageException {
    /**
     * Covers reply-stream read failures. It can be caught as ReplyMessageException or as
     * ICSException.
     */
    public ReplyReadException(String msg) {
        super(msg);
    }
}
