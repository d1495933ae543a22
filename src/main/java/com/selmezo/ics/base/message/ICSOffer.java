/*
 * Holds an offer as a message whose records are split by "^" and whose names are split from values
 * by ":". This format lets a whole offer sit in one field value of a newline-separated request.
 */
package com.selmezo.ics.base.message;

import java.util.Enumeration;
import java.util.Hashtable;

public class ICSOffer extends ICSMessage implements Cloneable {

	public static final String OFFER_RECORD_SEPARATOR = "^";

	public static final String OFFER_VALUE_SEPARATOR = ":";

	public ICSOffer() {
		super();
	}

	public ICSOffer(Hashtable ht) {
		super(ht);
	}

	@Override
	public Object clone() {
		// The copy gets its own table, so field changes on the copy leave the original unchanged.
		return new ICSOffer((Hashtable) hash.clone());
	}

	public static ICSOffer parseICSOffer(String s) throws ICSMessageParseException {
		Hashtable ht = ICSMessage.parseICSMessage(s, OFFER_RECORD_SEPARATOR, OFFER_VALUE_SEPARATOR);
		return new ICSOffer(ht);
	}

	public static ICSOffer parseICSOffer(byte[] b) throws ICSMessageParseException {
		// The bytes are decoded with the platform default charset.
		return parseICSOffer(new String(b));
	}

	@Override
	public String toString() {
		// Produces the parse format, so {qty→2, sku→A1} prints as "qty:2^sku:A1", in the
		// Hashtable's enumeration order.
		String s = "";
		String name;
		Enumeration e = hash.keys();
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			s += name + OFFER_VALUE_SEPARATOR + (String) hash.get(name);
			if (e.hasMoreElements()) {
				s += OFFER_RECORD_SEPARATOR;
			}
		}
		return s;
	}
}
