package com.selmezo.ics.base.exception;

/**
 * A CyberSource-specific exception. Error ID and return code source may be set
 * for more specific error identification.
 */
public class ICSException extends Exception {

	/**
	 * Error ID: default is -1.
	 */
	protected int id = -1;

	/**
	 * Return code. Default is 9999999.
	 */
	protected int returnCode = 9999999;

	/**
	 * Sets the id; returnCode keeps its default of 9999999.
	 */
	public ICSException(int i, String m) {
		super(m);
		id = i;
	}

	public ICSException(int i, String m, int retCode) {
		this(i, m);
		returnCode = retCode;
	}

	/**
	 * Both the id (-1) and the returnCode (9999999) keep their defaults.
	 */
	public ICSException(String m) {
		super(m);
	}

	/**
	 * The id keeps its default of -1.
	 */
	public ICSException(String m, int retCode) {
		super(m);
		returnCode = retCode;
	}

	public int getID() {
		return id;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setID(int i) {
		id = i;
	}

	public void setReturnCode(int c) {
		returnCode = c;
	}
}
