package com.selmezo.ics.client;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.base.message.ICSMessageParseException;
import com.selmezo.ics.base.message.ICSReply;
import com.selmezo.ics.base.message.ICSRequest;
import com.selmezo.ics.client.message.CertKeyException;
import com.selmezo.ics.client.message.ICSClientReply;
import com.selmezo.ics.client.message.ICSClientRequest;
import com.selmezo.ics.client.message.ReplyDecryptionException;
import com.selmezo.ics.client.message.ReplyReadException;
import com.selmezo.ics.client.message.RequestComposeException;
import com.selmezo.ics.client.message.RequestConnectException;
import com.selmezo.ics.client.message.RequestEncryptionException;
import com.selmezo.ics.client.message.RequestInvalidDataException;
import com.selmezo.ics.client.message.RequestSendException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The ICSClient class provides an easy interface for developers
 * to send <TT>ICSRequest</TT> messages to (and recieve replies from)
 * the server.
 */
public class ICSClient implements Serializable {

    private Defaults defaults = new Defaults();
    private final SCMPContextCache ctxcache = new SCMPContextCache();
    URL url = null;

    /**
     * Constructor that takes no parameters. All settings keep
     * their default values.
     */
    public ICSClient() throws ICSConfigException {
       // The literal is a well-formed URL, so the checked exception cannot occur here.
       try {
          // The url field is set only here; the other constructors put the server URL into
          // defaults instead.
          this.url = new URL("http://deprecated.do.not.use/");
       } catch (MalformedURLException e) {
          // suppress
       }
       setUpLogger();
    }

    /**
     * Constructor that takes a filename, assumed to be a java
     * properties text file. This filename is used to initialize
     * all the parameters necessary for the <TT>ICSClient</TT>
     * to communicate with the server.
     */
    public ICSClient(String propsFilename) throws ICSConfigException {
       // this() has already configured logging from the built-in settings; it is configured again
       // once the properties are loaded.
       this();
       try {
          Properties props = new Properties();
          try (FileInputStream in = new FileInputStream(new File(propsFilename))) {
             props.load(in);
          }
          this.defaults = new Defaults(props);
          // A properties file that cannot be opened or read is reported as ICSConfigException,
          // with the logger left configured from the built-in settings.
          setUpLogger();
       } catch (IOException e) {
          throw new ICSConfigException("Unable to open properties file: " + propsFilename + "\n" + e);
       }
    }

    /**
     * Optional constructor that sets all the fields
     * necessary for the <TT>ICSClient</TT> to communicate with
     * the ICSServer.
     *
     * @param merchantID: merchant name of the site sending these requests.
     * @param privateKeyFile: filename of the site's private key.
     * @param myCertFile: filename of the merchant site's certificate.
     * @param serverID: ID of the server that will receive this request.
     * @param serverCertFile: file containing receiving server's public certificate.
     * @param serverURL: URL of server
     */
    public ICSClient(String merchantID,
    		     String privateKeyFile,
    		     String myCertFile,
    		     String serverID,
    		     String serverCertFile,
    		     URL serverURL) throws ICSConfigException {
       this();
       this.defaults.setMerchantID(merchantID);
       // Each file is read at once; an unreadable one aborts construction with a message naming
       // that file.
       this.defaults.loadMerchantCert(myCertFile);
       this.defaults.loadMerchantPrivateKey(privateKeyFile);
       this.defaults.loadServerCert(serverCertFile);
       this.defaults.setServerName(serverID);
       // serverURL must be non-null, since toString is called on it.
       this.defaults.setServerURL(serverURL.toString());
       setUpLogger();
    }

    /**
     * Optional constructor that sets all the fields
     * necessary for the <TT>ICSClient</TT> to communicate with
     * the ICSServer.
     *
     * @param merchantID: merchant name of the site sending these requests.
     * @param privateKeyBytes: array of bytes containing binary representation of the site's private key.
     * @param myCertBytes: merchant site's certificate in binary format.
     * @param serverID: ID of the server that will receive this request.
     * @param serverCertBytes: receiving server's public certificate in binary format.
     * @param serverURL: URL of server
     */
    public ICSClient(String merchantID,
    		     byte[] privateKeyBytes,
    		     byte[] myCertBytes,
    		     String serverID,
    		     byte[] serverCertBytes,
    		     URL serverURL) throws ICSConfigException {
       this();
       this.defaults.setMerchantID(merchantID);
       // The arrays are stored without copying, so later changes by the caller are seen by this
       // client.
       this.defaults.setMerchantCert(myCertBytes);
       this.defaults.setMerchantPrivateKey(privateKeyBytes);
       this.defaults.setServerCert(serverCertBytes);
       this.defaults.setServerName(serverID);
       this.defaults.setServerURL(serverURL.toString());
      setUpLogger();
    }

    /**
     * Constructor that takes a Properties object that contains
     * system parameters.
     */
    public ICSClient(Properties properties) throws ICSConfigException {
       this();
       // Replaces the built-in settings wholesale, so settings that are not in properties fall
       // back to the Defaults initializers.
       this.defaults = new Defaults(properties);
       setUpLogger();
    }

    /**
     * Gets the merchant's identifier
     */
    public String getMerchantID() {
       return this.defaults.getMerchantID();
    }

  /**
   * Loads the contents of the given file as a byte array.
   *
   * @param filename: raw filename of the file to be read
   */
    public static byte[] loadFileBytes(String filename) throws IOException {
      return FileUtils.loadFileBytes(filename);
    }

    /**
     * Sends the request read from the file named by the first argument,
     * or from standard input if no file or "-" is given. A second
     * argument names a properties file used to configure the client.
     */

    public static void main(String[] args) throws IOException, ICSException {
      String reqfn = null;
      String propsfn = null;
      // The first argument names the request file and the second names the properties file;
      // further arguments are ignored.
      for (int i = 0; i < args.length; i++) {
         if (reqfn == null) reqfn = args[i];
         else if (propsfn == null) propsfn = args[i];
      }
      InputStream is;
      if (reqfn == null || "-".equals(reqfn)) {
         is = System.in;
      } else {
         is = new BufferedInputStream(new FileInputStream(new File(reqfn)));
      }
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      int b = 0;
      // The whole request is buffered before the client is built, so a bad properties file is
      // reported only after input ends.
      while ((b = is.read()) != -1) {
         buf.write(b);
      }
      ICSClient client;
      if (propsfn != null) {
         client = new ICSClient(propsfn);
      } else {
         client = new ICSClient();
      }
      // The parsed request's offers and fields are copied into a request bound to this client.
      ICSClientRequest request = new ICSClientRequest(client);
      ICSRequest req = ICSRequest.parseICSRequest(buf.toByteArray());
      request.setAllOffers(req.getAllOffers());
      request.setHashtable(req.getHashtable());
      System.out.println("-- request --");
      System.out.println(request);
      System.out.println("-- response --");
      ICSReply reply = client.send(request);
      System.out.println(reply);
    }


    /**
     * Sends the request to an ICS Server and returns the
     * reply.
     */
    public ICSReply send (ICSClientRequest request)
	throws
	RequestInvalidDataException,
	ICSMessageParseException,
	CertKeyException,
	RequestComposeException,
	RequestEncryptionException,
	RequestConnectException,
   RequestSendException,
	ReplyReadException,
	ReplyDecryptionException
	{
       Logger.debugLog(5, "java.class.path=" + System.getProperty("java.class.path"));
       Logger.debugLog(5, "java.library.path=" + System.getProperty("java.library.path"));






	  ICSReply reply = null;

    Logger.debugLog(3, "send:\n" + request.toString());
    // Resets the time base before the first time-check entry of this send.
    Logger.resetInitTime();
    Logger.timeLog(1, "before initializing ICSClientMessageManager");
    // A new message manager is built for each send, but all of them share this client's context
    // cache.
    ICSClientMessageManager mm = new ICSClientMessageManager(ctxcache);
    mm.setDefaults(defaults);

    int timeout;
    boolean retryEnabled;
    int retryStart;
    int reqTimeout;
    // Retry settings come from the request with defaults as fallback; invalid values are returned
    // as an ESYSTEM reply with code -1 instead of being thrown.
    try {
      RetryCalculator retryCalc = new RetryCalculator(defaults);
      timeout = retryCalc.getTimeout(request);
      retryEnabled = retryCalc.getRetryEnabled(request);
      retryStart = retryCalc.getRetryStart(request, retryEnabled);
      reqTimeout = retryCalc.getRequestTimeout(request, timeout, retryEnabled, retryStart);
      RetryCalculator.validateRetryParams(request, retryEnabled, timeout, retryStart);
      // Marks the first attempt so the server knows a retry may follow; a retry is marked "yes"
      // instead.
      if (retryEnabled) request.setRetryRequest("enabled");
    } catch (RequestInvalidDataException e) {
      return new ICSClientReply(-1, "ESYSTEM",
         "Request field contains invalid data: " +
         e.getFieldName() + ". " + e.getMessage());
    }

    // At most one retry is sent: the first timeout clears retryEnabled, so a second timeout falls
    // through to the ETIMEOUT reply.
    for (;;) {
       Logger.debugLog(5, "setting timeout to " + reqTimeout + " seconds");
       mm.setTimeout(reqTimeout);
       try {
          reply = mm.send(request);
          Logger.debugLog(5, "returned from ICSClientMessageManager");
       } catch (RequestInvalidDataException e) {
          return new ICSClientReply(0, "DMISSINGFIELD", e.getMessage());

       } catch (InterruptedIOException e) {
          Logger.debugLog(5, "request timed out");
          if (retryEnabled) {
             retryEnabled = false;
             request.setRetryRequest("yes");
             // the whole exchange should only take the timeout value, so the retry gets what is left
             reqTimeout = timeout - retryStart;
             Logger.debugLog(5, "sending retry request");
             continue;
          }
          reply = new ICSClientReply(-1, "ETIMEOUT",
             "Client timed out while waiting for reply.");
       } catch (IOException e) {
          return new ICSClientReply(0, "ESYSTEM", e.getMessage());
       }
       Logger.debugLog(5, "returning reply from ICSClient.send");
       return reply;
    }
  }

    /**
     * Logger is configured through static calls, so the client constructed most recently sets
     * logging for every client in the process.
     */
    private void setUpLogger() throws ICSConfigException {
	Logger.setDebugLevel(defaults.getDebugLevel());
	try {
	    Logger.setDebugFilename(defaults.getDebugFilename());
	} catch (IOException e) {
			throw new ICSConfigException("Cannot write to debug log file "
                                + defaults.getDebugFilename());
	}
	Logger.setTimeCheckLevel(defaults.getTimeCheckLevel());
	try {
	    Logger.setTimeCheckFilename(defaults.getTimeCheckFilename());
	} catch (IOException e) {
			throw new ICSConfigException(
                "Cannot write to time check file "
				+ defaults.getTimeCheckFilename());
	}

    }
    ////////////////////////////////////////////////////////////
    // Debug Methods
    ////////////////////////////////////////////////////////////

    /**
     * Send a string to the debug file if the debug level is high
     * enough.
     */
    public static void debugLog(int minDebugLevel, String msg) {
	Logger.debugLog(minDebugLevel, msg);
    }

    /**
     * Send a string to the debug file at the current debug level.
     */
    public static void debugLog(String s) {
	Logger.debugLog(Logger.getDebugLevel(), s);
    }

    /**
     * Send a byte array to the debug file.
     */
    public static void debugLog(byte[] b) {
	// Decodes the bytes with the platform default charset.
	Logger.debugLog(Logger.getDebugLevel(), new String(b));
    }

    public static  void timeLog(int minTimeCheckLevel, String msg) {
	    Logger.timeLog(minTimeCheckLevel, msg);
    }


    public static void timeLog(String s) {
		Logger.timeLog(
			Logger.getTimeCheckLevel(), s);
    }

    public static void timeLog(byte[] b) {
		Logger.timeLog(
			Logger.getTimeCheckLevel(), new String(b));
    }

}
