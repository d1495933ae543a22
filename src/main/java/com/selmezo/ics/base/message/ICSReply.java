/*
 * Holds a reply in the newline and "=" format, and adds access to the ics_rcode and ics_rmsg
 * fields and a way to overlay one reply on another.
 */
package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSException;

import java.util.Enumeration;
import java.util.Hashtable;

public class ICSReply extends ICSMessage implements Cloneable {
	/**
	 * These separators are not final, and parseICSReply reads them on each call, so reassigning
	 * them changes how every later reply is parsed.
	 */
	public static String RECORD_SEPARATOR = "\n";

	public static String VALUE_SEPARATOR = "=";

	public ICSReply() {
	}

	public ICSReply(Hashtable h) {
		super(h);
	}

	@Override
	public Object clone() {
		return new ICSReply((Hashtable) hash.clone());
	}

	public String getErrorMessage() {
		return (String) hash.get("ics_rmsg");
	}

	/**
	 * A missing ics_rcode and a non-numeric one both end in the catch below, because parseInt
	 * throws NumberFormatException for null as well.
	 */
	public int getReplyCode() throws ICSException {
		try {
			return Integer.parseInt((String) hash.get("ics_rcode"));
		} catch (NumberFormatException e) {
			throw new ICSException("No return code");
		}
	}

	/**
	 * Updates reply with fields contained in r. NOTE: r takes precedence.
	 * 
	 * @param r
	 *            the values you want to overlay on top of this reply
	 */
	public void mergeReply(ICSReply r) {
		Hashtable tempHash = r.getHashtable();

		if (tempHash == null) {
			return;
		}
		Enumeration keys = tempHash.keys();
		String inKey = null;
		String val = null;

		while (keys.hasMoreElements()) {
			inKey = (String) keys.nextElement();
			val = (String) tempHash.get(inKey);
			// Keys are copied as they are, so a key in r that is not lowercase is stored next to
			// its lowercase counterpart here instead of replacing it.
			hash.put(inKey, val);
		}
	}

	public static ICSReply parseICSReply(String s) throws ICSMessageParseException {
		return new ICSReply(ICSMessage.parseICSMessage(s, RECORD_SEPARATOR, VALUE_SEPARATOR));
	}

	public static ICSReply parseICSReply(byte[] b) throws ICSMessageParseException {
		return parseICSReply(new String(b));
	}
}
