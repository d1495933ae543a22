package com.selmezo.ics.client.message;

import com.selmezo.ics.base.exception.ICSException;

/**
 * Exception thrown when a problem occurs reading
 * and parsing the reply.
 */
public class ReplyMessageException extends ICSException {
    /**
     * Base class for reply decryption and read failures. It carries only a message string.
     */
    public ReplyMessageException(String msg) {
        super(msg);
    }
}
