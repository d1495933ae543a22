package com.selmezo.ics.base.exception;

/**
 * Unchecked, so callers need not declare it.
 */
public class ICSI18NException extends RuntimeException {

	public static final String ETIMEOUT = "ETIMEOUT";

	/**
	 * This constructor takes one message object as the parameter for the
	 * exception message.
	 * 
	 * @param msg
	 *            an object representing an instance of the
	 *            <code>ICSI18NMessages</code>
	 */
	public ICSI18NException(ICSI18NMessages msg) {
		// Copies the message text once at construction; a null msg throws NullPointerException
		// here.
		super(msg.getMessage());
	}

	/**
	 * This constructor takes a plain string as the parameter for the exception
	 * message.
	 * 
	 * @param msg
	 *            a string representing an exception message.
	 */
	public ICSI18NException(String msg) {
		super(msg);
	}

}
