package com.selmezo.ics.base.exception;

/**
 * This class encapsulates the exception messages used throughout the ICS
 * application. The messages are stored as objects of this class. A message can
 * be obtained by passing the message object to the constructor of
 * <code>ICSI18NException</code>. Each message object is initialized with a
 * message number and a message string.
 */
public class ICSI18NMessages {

	int msgNumber = 0;
	private String msgText = "";

	/**
	 * The constructor is private, so these constants are the only instances.
	 */
	public static final ICSI18NMessages UENC = new ICSI18NMessages(1,
			"The server received an unsupported character encoding.");

	public static final ICSI18NMessages UFLD = new ICSI18NMessages(2, "The request contained Japanese characters in "
			+ "fields that do not support Japanese.");

	/**
	 * Constructor. Initializes the messages with an id and the message text. Is
	 * private ; this can be called only from within the ICSI18NMessages
	 * class. Is not part of the API.
	 */
	private ICSI18NMessages(int msgNo, String msg) {
		msgNumber = msgNo;
		msgText = msg;
	}

	/**
	 * Returns a message text associated to the object.
	 * 
	 * @return the message associated with this object.
	 */
	public String getMessage() {
		return msgText;
	}

	/**
	 * replace first occurance of %s in the msgText with subMsg
	 */
	public String getMessage(String subMsg) {
		// Only the first "%s" is replaced; the pos + 2 skips the two placeholder characters. For
		// example, "a %s b %s" with "x" gives "a x b %s".
		int pos = msgText.indexOf("%s");
		// if no %s in the orig message then drop subMsg
		if (pos == -1) {
			return msgText;
		}
		String pre = msgText.substring(0, pos);
		String post = msgText.substring(pos + 2);
		return pre + subMsg + post;
	}

	/**
	 * replace each occurance of %s in the msgText with the matching values from
	 * the array subMsgs.
	 */
	public String getMessage(String[] subMsgs) {
		String msg = msgText;
		// Placeholders are filled left to right, one array entry each. Extra entries are ignored
		// once no "%s" is left, and placeholders beyond the array length stay as they are. Each
		// search runs on the text already substituted.
		for (int i = 0; i < subMsgs.length; i++) {
			int pos = msg.indexOf("%s");
			if (pos == -1) {
				break;
			}

			String pre = msg.substring(0, pos);
			String post = msg.substring(pos + 2);
			msg = pre + subMsgs[i] + post;
		}

		return msg;

	}

}
