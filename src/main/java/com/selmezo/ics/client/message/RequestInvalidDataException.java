package com.selmezo.ics.client.message;

/**
 * Describes the request data that is incorrect.
 * If the exception pertains to a single field then
 * the field name is contained in the exception. Otherwise
 * the field name is null, and the exception is general and
 * pertains to several fields.
 */
public class RequestInvalidDataException extends RequestMessageException {
    private String fieldname;

    public RequestInvalidDataException(String msg) {
        super(msg);
	// A null field name marks the error as general, spanning several fields rather than one.
	fieldname = null;
    }

    public RequestInvalidDataException(String fieldname, String msg) {
	super(msg);
	// The name is stored as given. Passing null here has the same general meaning.
	this.fieldname = fieldname;
    }

    /**
     * @return Returns the fieldname.
     */
    public String getFieldName() {
        // Null means no single field was named, so callers must check before using the value.
        return fieldname;
    }

}
