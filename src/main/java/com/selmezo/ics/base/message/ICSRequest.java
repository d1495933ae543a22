package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSI18NException;
import com.selmezo.ics.base.exception.ICSI18NMessages;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Offers are kept apart from the plain fields, in a list indexed from 0 that matches the field
 * names offer0, offer1 and so on.
 */
public class ICSRequest extends ICSMessage implements Cloneable {
	public static String RECORD_SEPARATOR = "\n";

	public static String VALUE_SEPARATOR = "=";

	protected Vector offers;

	/**
	 * The list of service names specifically requested (ie. explicitly, not
	 * implied by dependency requirements).
	 */
	private ArrayList servicesRequested = null;

	/**
	 * When true, parseICSRequest(byte[], String) prints its input to standard output.
	 */
	private static boolean i18nDebug = false;

	public ICSRequest() {
		offers = new Vector();
	}

	public ICSRequest(Hashtable ht) {
		super(ht);
		offers = new Vector();
	}

	public ICSRequest(Hashtable ht, Vector of) {
		super(ht);
		offers = of;
	}

	public void addOffer(ICSOffer i) {
		offers.addElement(i);
	}

	@Override
	public Object clone() {
		// The clone gets a new field table and a new offer list, but shares the ICSOffer objects.
		// servicesRequested is not carried over, so it stays null until set.
		return new ICSRequest((Hashtable) hash.clone(), (Vector) offers.clone());
	}

	public Vector getAllOffers() {
		return offers;
	}

	public int getNumOffers() {
		return offers.size();
	}

	public ICSOffer getOffer(int i) {
		return ((ICSOffer) offers.elementAt(i));
	}

	public ArrayList getServicesRequestedList() {
		if (servicesRequested == null) {
			return null;
		}

		// Returns a copy so callers cannot alter this request's list; null means the list was
		// never parsed or set.
		return (ArrayList) servicesRequested.clone();
	}

	public static ICSRequest parseICSRequest(String s) throws ICSMessageParseException {
		String value;
		String offername;

		ICSRequest r = new ICSRequest(ICSMessage.parseICSMessage(s, ICSRequest.RECORD_SEPARATOR,
				ICSRequest.VALUE_SEPARATOR));

		// Reads offer0, offer1 and so on, stopping at the first missing index. For example, with
		// only offer0 and offer2, offer2 stays a plain field. Each offer taken is removed from the
		// fields so toString writes it only once.
		for (int i = 0; (value = r.getField((offername = "offer" + i))) != null; i++) {
			ICSOffer o = ICSOffer.parseICSOffer(value);
			r.removeField(offername);
			r.addOffer(o);
		}
		// Runs after field parsing because it reads ics_applications.
		r.parseServicesRequested();
		return r;
	}

	public static ICSRequest parseICSRequest(byte[] b) throws ICSMessageParseException {
		return parseICSRequest(new String(b));
	}

	public static ICSRequest parseICSRequest(byte[] b, String enc) throws ICSMessageParseException, ICSI18NException {
		try {
			if (i18nDebug) {
				System.out.println("DEBUG: inside parseICSRequest");
				System.out.println("Byte array b is : " + b);
				System.out.println("Encoding is : " + enc);
			}
			return parseICSRequest(new String(b, enc));
		} catch (UnsupportedEncodingException uee) {
			// An unknown encoding name becomes an unchecked ICSI18NException carrying the UENC
			// message.
			throw new ICSI18NException(ICSI18NMessages.UENC);
		}
	}

	/**
	 * Populates the servicesRequested list. This list is a comma delimeted
	 * field; each service is converted to lower-case before being added to the
	 * list.
	 */
	protected void parseServicesRequested() {
		// Always starts from a fresh list, so a missing ics_applications gives an empty list, not
		// null.
		this.servicesRequested = new ArrayList();

		String applications = this.getField("ics_applications");
		if (applications != null) {
			applications = applications.trim();

			// Comma-separated entries are trimmed and lower-cased; empty entries are dropped and
			// each name is kept once, in first-seen order.
			StringTokenizer st = new StringTokenizer(applications, ",", false);
			String app;
			while (st.hasMoreTokens()) {
				app = st.nextToken().trim().toLowerCase();

				if ((app.length() > 0) && !wasServiceExplicitlyRequested(app)) {
					// Only add a service's name once.
					this.servicesRequested.add(app);
				}
			}
		}
	}

	public void removeOffer(int i) {
		if (offers.size() > i) {
			offers.removeElementAt(i);
		}
	}

	public void setAllOffers(Vector v) {
		offers = v;
	}

	@Override
	public void setField(String name, String value) {
		try {
			// When parsing succeeds, a name starting with "offer" goes to the offer list instead
			// of the fields.
			if (name.startsWith("offer")) {
				addOffer(ICSOffer.parseICSOffer(value.getBytes()));
				return;
			}
		} catch (ICSMessageParseException e) {
			super.setField(name, value);
		}
		super.setField(name, value);
	}

	public void setOffer(ICSOffer o, int i) {
		if (offers.size() > i) {
			offers.setElementAt(o, i);
		}
	}

	/**
	 * Used to supply a services-requested list to the ICSRequest. This is
	 * necessary when it's necessary to "pretend" that the ICSRequest was parsed
	 * for services-requested, when it really wasn't.
	 * 
	 * @param l
	 *            a non-null ArrayList
	 */
	public void setServicesRequestedList(ArrayList l) {
		// A null argument is ignored and the current list is kept; a non-null one is copied.
		if (l != null) {
			this.servicesRequested = (ArrayList) l.clone();
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		for (int i = 0; i < offers.size(); i++) {
			// Offers are written after the plain fields as offerN lines, numbered by their current
			// position in the list.
			sb.append(RECORD_SEPARATOR + "offer" + i + VALUE_SEPARATOR + offers.elementAt(i));
		}
		return sb.toString();
	}

	/**
	 * Detemrines whether or not a particular service (e.g., risk, fds, etc) was
	 * explicitly requested. This implies that it was listed in the
	 * ics_applications field somewhere in the request.
	 * 
	 * @param serviceName
	 *            the name of the service to check for.
	 * 
	 * @return true if the service was listed in the ICSRequest
	 */

	public boolean wasServiceExplicitlyRequested(String serviceName) {
		// Before the list is parsed or set, no service counts as requested.
		if (this.servicesRequested == null) {
			return false;
		}

		if (serviceName == null) {
			return false;
		}

		// Trimmed and lower-cased to match how parseServicesRequested stores names.
		return this.servicesRequested.contains(serviceName.trim().toLowerCase());
	}
}
