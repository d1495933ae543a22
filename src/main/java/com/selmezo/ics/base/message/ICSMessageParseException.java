/*
 * Reports a parse failure and passes its error ID and message to ICSException.
 */
package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSException;

public class ICSMessageParseException extends ICSException {

	/**
	 * The only constructor.
	 */
	public ICSMessageParseException(int i, String m) {
		super(i, m);
	}

}
