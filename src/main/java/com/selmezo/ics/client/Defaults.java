/*
 * Holds the client's configuration, starting from built-in defaults and changed either through
 * setters or in one pass from a Properties object. loadProperties reads each key and falls back to
 * the current field value or to a fixed name. Integer keys go through parseIntProp. Certificate
 * and key bytes come from readCertKeyData, which uses inline Base64 data before a named file.
 * Parse, decode and file failures surface as ICSConfigException, and the load* methods read a
 * single file through loadAFile.
 */
package com.selmezo.ics.client;

import com.selmezo.security.exception.Base64DecodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.util.Base64;

import java.io.IOException;
import java.util.Properties;

class Defaults {
	/**
	 * Used as the starting timeout and, through getTimeout, as the fallback when the "timeout"
	 * property is absent.
	 */
	public static final int DEFAULT_TIMEOUT = 110;

	private String merchantName = null;
	private byte
	merchantCert[] = null;

	private byte
	merchantPrivateKey[] = null;


	private static final String DEFAULT_SERVER_NAME = "CyberSource_SJC_US";
	private String
	serverName = DEFAULT_SERVER_NAME;

	private byte
	serverCert[] = null;

	private static final String DEFAULT_URL = "http://ics2test.ic3.com:80/";
	private String serverURL = DEFAULT_URL;

	/**
	 * Stays 0 after loadProperties unless a "debugLevel" property is present.
	 */
	private int debugLevel = 0;
	private String debugFilename = null;
	private int timeCheckLevel = 0;
	private String timeCheckFilename = null;
	private String keysPath = null;
	private int timeout = DEFAULT_TIMEOUT;
	private int retryStart = 30;
	private boolean retryEnabled = false;

	private boolean debugSecurity = false;
	private String scmpContextType = "Java";
	/**
	 * Package-visible key name; loadProperties looks it up in the given Properties object, not in
	 * the system properties.
	 */
	static final String SYS_PROP_SECURITY_DEBUG_FILE = "ics.security.debug.file";
	private String securityDebugFile = null;
	private boolean useScmpContextCache = false;
	private boolean presetRequestID = false;

	public String getDebugFilename() {
		return debugFilename;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public boolean getDebugSecurity() {
		return debugSecurity;
	}

	public String getKeysPath() {
		return keysPath;
	}

	public byte[] getMerchantCert() {
		return merchantCert;
	}

	public String getMerchantID() {
		return merchantName;
	}

	public byte[] getMerchantPrivateKey() {
		return merchantPrivateKey;
	}

	public boolean getPresetRequestID() {
		return presetRequestID;
	}

	public boolean getRetryEnabled() {
		return retryEnabled;
	}

	public int getRetryStart() {
		return retryStart;
	}

	public String getScmpContextType() {
		return scmpContextType;
	}

	public String getSecurityDebugFile() {
		return securityDebugFile;
	}

	public byte[] getServerCert() {
		return serverCert;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getTimeCheckFilename() {
		return timeCheckFilename;
	}

	public int getTimeCheckLevel() {
		return timeCheckLevel;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean getUseScmpContextCache() {
		return useScmpContextCache;
	}

	public Defaults() {
	}

	/**
	 * Any invalid integer or unreadable file throws here, so no half-configured instance is
	 * returned to the caller.
	 */
	public Defaults(Properties props) throws ICSConfigException {
		loadProperties(props);
		}

	/**
	 * Adds the description and filename to the IOException message, e.g. "Server Cert, server.der,
	 * cannot be loaded. " followed by the cause's message.
	 */
	private byte[] loadAFile(String filename, String description) throws ICSConfigException {
		try {
			return FileUtils.loadFileBytes(filename);
		}
		catch ( IOException e ) {
			throw new ICSConfigException(description + ", " + filename + ", cannot be loaded. "
				+ e.getMessage());
		}
	}

	public void loadMerchantCert(String filename) throws ICSConfigException {
		setMerchantCert(loadAFile(filename, "Merchant Cert"));
	}


	public void loadMerchantPrivateKey(String filename) throws ICSConfigException {
		setMerchantPrivateKey(loadAFile(filename, "Merchant Private Key"));
	}

	/**
	 * The integer settings are parsed first, so a malformed number fails before any certificate or
	 * key file is read.
	 */
	private void loadProperties(Properties props) throws ICSConfigException {
		setDebugLevel(parseIntProp(props, "debugLevel", getDebugLevel()));
		setTimeCheckLevel(parseIntProp(props, "timeCheck", getTimeCheckLevel()));
		setRetryStart(parseIntProp(props, "retryStart", getRetryStart()));
		setTimeout(parseIntProp(props, "timeout", getTimeout()));
		setServerURL(props.getProperty("serverURL", getServerURL()));
		// Any value other than a case-insensitive "true", including a missing key, sets false.
		String s = props.getProperty("retryEnabled");
		setRetryEnabled("true".equalsIgnoreCase(s));
		// These fall back to fixed file names rather than the current fields, so after loading the
		// debug and time-check file names are never null.
		setDebugFilename(props.getProperty("debugFile", "debug.log"));
		setTimeCheckFilename(props.getProperty("timeFile", "time.log"));
		// No fallback here: an absent key sets null, replacing whatever was stored before.
		setMerchantID(props.getProperty("merchantID"));
		setKeysPath(props.getProperty("ics.keysPath"));
		// Null when neither the inline-data key nor the filename key is present.
		setMerchantCert(readCertKeyData(props, "myCertData", "myCert"));
		setMerchantPrivateKey(readCertKeyData(props, "myPrivateKeyData", "myPrivateKey"));
		setServerName(props.getProperty("serverName", getServerName()));
		setServerCert(readCertKeyData(props, "serverCertData", "serverCert"));

		// Compared case-sensitively, so "TRUE" yields false, unlike retryEnabled's
		// case-insensitive check.
		setDebugSecurity("true".equals(props.getProperty(
			"ics.security.debug", "false")));
		// Falls back to the current field, which is null on a freshly built instance.
		setSecurityDebugFile(props.getProperty(SYS_PROP_SECURITY_DEBUG_FILE, securityDebugFile));
		setScmpContextType(props.getProperty("security.context.type", scmpContextType));
		setUseScmpContextCache("true".equals(props.getProperty("ics.cacheContext", "false")));
		setPresetRequestID("true".equals(props.getProperty("ics.allowPresetRequestID", "false")));
	}
	public void loadServerCert(String filename) throws ICSConfigException {
		setServerCert(loadAFile(filename, "Server Cert"));
	}
	/**
	 * Returns defaultValue when the key is absent. Example: "timeout"="45" gives 45, while "45s"
	 * or " 45" makes Integer.parseInt fail, and the error message names the property.
	 */
	private int parseIntProp(Properties props, String propName, int defaultValue)
		throws ICSConfigException {
		int i = defaultValue;
		String s = props.getProperty(propName);
		try {
		   if (s != null) i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		   throw new ICSConfigException("Property '" + propName + "' must be an integer. " + e.getMessage());
		}
		return i;
	}

	// If called with an EncData property name, simply base-64 decodes the data
	// specified by that property and returns it.
	// If called with a filename property name, loads the data from the file
	// specified by that property and returns it.
	// If called with neither, returns null.
	private byte[] readCertKeyData(Properties props, String encDataProp, String filenameProp)
		throws ICSConfigException {
		byte[] fileBytes = null;
		String encStr = props.getProperty(encDataProp);
		try {
		// When the data property is set, the filename property is never consulted, even if it is
		// present too.
		if (encStr != null) {
			fileBytes = Base64.base64Decode(encStr);
			}
		else {
			String s = props.getProperty(filenameProp);
			if (s != null) {
				fileBytes = FileUtils.loadFileBytes(s);
				}
			}
		}
		catch (Base64InstantiationException e) {
			throw new ICSConfigException("Data specified by property " + encDataProp
				+ " cannot be Base-64 decoded.");
		}
		catch (Base64DecodingException e) {
			throw new ICSConfigException("Data specified by property " + encDataProp
				+ " cannot be Base-64 decoded.");
		}
		catch ( IOException e ) {
			// Only the file branch can raise IOException, so this message names the filename
			// property.
			throw new ICSConfigException("File name specified by property " + filenameProp
				+ " cannot be loaded. " + e.getMessage());
		}
		return fileBytes;
	}

	public void setDebugFilename(String debugFilename) {
		this.debugFilename = debugFilename;
	}

	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	public void setDebugSecurity(boolean debugSecurity) {
		this.debugSecurity = debugSecurity;
	}

	public void setKeysPath(String keysPath) {
		this.keysPath = keysPath;
	}

	/**
	 * Stores the caller's array reference as given, with no validation; later changes to that
	 * array are visible through getMerchantCert.
	 */
	public void setMerchantCert(byte[] cert) {
		merchantCert = cert;
	}

	public void setMerchantID(String name) {
		merchantName = name;
	}

	public void setMerchantPrivateKey(byte[] key) {
		merchantPrivateKey = key;
	}

	public void setPresetRequestID(boolean b) {
		presetRequestID = b;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	public void setRetryStart(int retryStart) {
		this.retryStart = retryStart;
	}

	public void setScmpContextType(String scmpContextType) {
		this.scmpContextType = scmpContextType;
	}

	public void setSecurityDebugFile(String securityDebugFile) {
		this.securityDebugFile = securityDebugFile;
	}

	public void setServerCert(byte[] cert) {
		serverCert = cert;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public void setServerURL(String url) {
		serverURL = url;
	}

	public void setTimeCheckFilename(String timeCheckFilename) {
		this.timeCheckFilename = timeCheckFilename;
	}

	public void setTimeCheckLevel(int timeCheckLevel) {
		this.timeCheckLevel = timeCheckLevel;
	}

	/**
	 * No range check here, so loadProperties passes through any parsed integer, including zero or
	 * a negative value.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUseScmpContextCache(boolean useScmpContextCache) {
		this.useScmpContextCache = useScmpContextCache;
	}
}
