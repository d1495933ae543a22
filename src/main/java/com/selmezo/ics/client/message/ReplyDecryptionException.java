package com.selmezo.ics.client.message;

/**
 * Exception thrown if the ICS Reply can't be decrypted
 * for some reason.
 */
public class ReplyDecryptionException extends ReplyMessageException {
    /**
     * A ReplyMessageException subtype, so reply-level handlers also catch decryption failures.
     */
    public ReplyDecryptionException(String msg) {
        super(msg);
    }
}
