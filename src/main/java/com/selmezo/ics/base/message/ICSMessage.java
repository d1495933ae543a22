/*
 * Holds a message as a table of string fields whose names are lowercased by every accessor, and
 * converts between that table and delimited name=value text. Subclasses pick the delimiters and
 * wrap the table that parseICSMessage builds. getHashtable and setHashtable hand over the live
 * table, not a copy.
 */
package com.selmezo.ics.base.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class ICSMessage implements Serializable {
	public static final String RECORD_SEPARATOR = "\n";

	public static final String VALUE_SEPARATOR = "=";

	/**
	 * Keys are lowercase, interned strings and values are strings.
	 */
	protected Hashtable hash = null;

	public ICSMessage() {
		hash = new Hashtable();
	}

	public ICSMessage(Hashtable m) {
		hash = m;
	}

	public boolean containsField(String name) {
		return hash.containsKey(name.toLowerCase());
	}

	public String getField(String name) {
		return (String) hash.get(name.toLowerCase());
	}

	/**
	 * Falls back to the field named alt only when the field named key is absent.
	 */
	public String getField(String key, String alt) {
		String ret = getField(key);
		if (ret != null) {
			return ret;
		}
		return getField(alt);
	}

	public Hashtable getHashtable() {
		return hash;
	}

	/**
	 * A missing field and a whitespace-only value both count as empty.
	 */
	public boolean isFieldEmpty(String name) {
		name = name.toLowerCase();
		String value = (String) hash.get(name);
		if ((value == null) || (value.trim().length() == 0)) {
			// This field's either not in the Hashtable, it's null, or a blank
			return true;
		} else {
			// This field was not empty
			return false;
		}
	}

	/**
	 * Both delimiter arguments are character sets, so consecutive record delimiters yield no empty
	 * records. For "Amount= 5 \nflag\n#x" the result maps amount to "5" and flag to "", and the
	 * comment record is dropped.
	 */
	public static Hashtable parseICSMessage(String s, String recordDelimeter, String fieldDelimiter)
			throws ICSMessageParseException {
		Hashtable ht = new Hashtable();
		StringTokenizer st = new StringTokenizer(s, recordDelimeter);
		String value;
		String name;
		String record;

		int i;
		while (st.hasMoreTokens()) {
			record = st.nextToken();
			record.trim();
			// Ignore records starting with #
			if (record.startsWith("#")) {
				continue;
			}
			// If not a name=value pair, then put entry in hash = null-string
			// unless it starts with the magic binary flag
			i = record.indexOf(fieldDelimiter);
			if (i == -1) {
				// A record with no field delimiter becomes a key with an empty value, unless it
				// starts with a NUL character, in which case it is skipped.
				if (!record.startsWith("\0")) {
					ht.put(record.toLowerCase().intern(), "");
				}
				continue;
			}
			name = record.substring(0, i).trim();
			// If it's a bml field, we don't want to trim the value
			if (name.toLowerCase().startsWith("bml", 0)) {
				value = record.substring(i + 1);
			} else {
				value = record.substring(i + 1).trim();
			}
			ht.put(name.toLowerCase().intern(), value);
		}
		return ht;
	}

	public void removeField(String name) {
		hash.remove(name.toLowerCase());
	}

	public void setField(String name, String value) {
		if (name == null) {
			return;
		}
		// A null value deletes the field, because Hashtable cannot store null.
		if (value == null) {
			removeField(name);
			return;
		}
		hash.put(name.toLowerCase().intern(), value);
	}

	public void setHashtable(Hashtable m) {
		hash = m;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(1500);
		String name;
		String value;

		// Output order follows the Hashtable's enumeration, not insertion order.
		Enumeration e = hash.keys();
		while (e.hasMoreElements()) {
			Object next_key = e.nextElement();

			if (next_key instanceof String) {
				name = (String) next_key;
				value = (String) hash.get(name);
				sb.append(name);
				if (value != null) {
					sb.append(VALUE_SEPARATOR);
					sb.append(value);
				}
				if (e.hasMoreElements()) {
					sb.append(RECORD_SEPARATOR);
				}
			}
		}

		return sb.toString();
	}
}
