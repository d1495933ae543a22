/*
 * Sends one client request to a server and returns the parsed reply. send fills in the merchant
 * and sender ids from the defaults and decides whether a preset request_id is kept. It then
 * resolves the server URL and hands off to sendMessage, which wraps the request text in an SCMP
 * message, posts it over HTTP through sendHttp, and decomposes and parses the reply. State is
 * shared at three levels: the static SCMPContext serves every instance, the injected
 * SCMPContextCache holds one context holder per sender and recipient pair, and the IdentityLoader
 * is built once per instance. Call setDefaults before the first send, because the loader and the
 * static context keep the Defaults seen at their creation.
 */
package com.selmezo.ics.client;

import com.selmezo.ics.base.message.ICSMessageParseException;
import com.selmezo.ics.client.http.Handler;
import com.selmezo.ics.client.http.HttpURLConnection;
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
import com.selmezo.security.exception.Base64EncodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
import com.selmezo.security.message.scmp.SCMPContext;
import com.selmezo.security.message.scmp.SCMPDecomposedMessage;
import com.selmezo.security.message.scmp.SCMPMessaging;
import com.selmezo.security.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

class ICSClientMessageManager {
  private static final int MAX_MSG_LEN = 32768;
  private Defaults defaults = new Defaults();
  /**
   * Handed to the connection unchanged right after it opens, then set again multiplied by 1000
   * once the output stream is obtained; for example 90 becomes 90000.
   */
  private int timeout = Defaults.DEFAULT_TIMEOUT;
  /**
   * Supplied by the caller and used as the monitor for every get and put in getContext.
   */
  private final SCMPContextCache ctxcache;
  /**
   * Used twice: to turn the request text into bytes, and as the charset name handed to
   * composeSCMPMessage.
   */
  private static final String REQUEST_CHAR_ENC = "UTF-8";

  /**
   * Static, so all instances share one context, created with the Defaults and IdentityLoader of
   * whichever instance first reaches getSCMPContext.
   */
  private static SCMPContext scmpContext;

  /**
   * Created lazily by getIdentityLoader; it also acts as the IdentityFetcher of the shared
   * context, so identities cached while building context holders can later be found by serial
   * number.
   */
  IdentityLoader identityLoader = null;

  public ICSClientMessageManager(SCMPContextCache ctxcache) {
    this.ctxcache = ctxcache;
  }

  /**
   * When the context type is exactly "Null", two empty identities are used and nothing is loaded
   * or validated. Otherwise the sender and server identities come from the loader, the server is
   * validated before the sender, and a missing name, certificate or key raises CertKeyException.
   * The holder's third argument is always null here.
   */
  private SCMPContextHolder createSCMPContext( String senderName, String recipientName, ICSClientRequest request )
    throws SecurityBaseException,
    CertKeyException
  {
    Identity meId;
    Identity serverId;

    // Get identity for the sender and for the destination
    if ( !"Null".equals( defaults.getScmpContextType() ) ) {
      IdentityLoader idloader = getIdentityLoader();
      meId = idloader.getSenderIdentity( senderName, request );

      serverId = idloader.getServerIdentity( recipientName, request );
      idloader.validateServerIdentity( serverId );
      idloader.validateSenderIdentity( meId );

    }
    else {
      meId = new Identity();
      serverId = new Identity();
    }

    return new SCMPContextHolder( meId, serverId, null );
  }

  /**
   * The reply is decomposed with the same SCMPMessaging instance that composed the request, and
   * the inner message bytes are returned as is. The String built for logging uses the platform
   * default charset and does not change the bytes returned.
   */
  protected byte[] decryptMessage(byte[] respBytes, SCMPMessaging scmpMessage)
    throws SecurityBaseException
  {
    // Decrypt the reply
    byte[] plainText;

    Logger.timeLog(1, "before decrypting message");
    Logger.debugLog(5, "decompose scmp msg");
    SCMPDecomposedMessage msg = scmpMessage.decomposeSCMPMessage(respBytes);
    Logger.debugLog(5, "after decompose scmp msg");

    plainText = msg.getMessage();

    Logger.timeLog(1, "after get scmp message");

    Logger.debugLog(5, "reply:[" + new String(plainText) + "]");
    Logger.debugLog(5, "reply.length=" + plainText.length);

    return plainText;
  }

  /**
   * With caching off, a fresh holder is built on every call. With caching on, the holder is looked
   * up by sender and recipient and built only on a miss. SecurityBaseException becomes
   * RequestEncryptionException, while CertKeyException passes through unchanged.
   */
  private SCMPContextHolder getContext( String senderName, String recipientName, ICSClientRequest request)
    throws RequestEncryptionException,
    CertKeyException
  {
    Logger.debugLog( 5, "defaults.useCache: " + defaults.getUseScmpContextCache());
    try {
      if ( !defaults.getUseScmpContextCache() ) {
        Logger.debugLog( 5, "Not looking up context");
        return createSCMPContext( senderName, recipientName, request );
      }
      else {
        SCMPContextHolder ctxholder;
        //-- synchronize *all* cache access here
        //-- so that only one context holder is created
        //-- per sender and destination.
        synchronized(ctxcache) {
          ctxholder = ctxcache.get( senderName, recipientName );
          Logger.debugLog( 5, "Looked up context for " + senderName + ", " + recipientName + ": " + ctxholder);
          if( ctxholder == null ) {
            // This runs while the cache lock is held, so identity loading for one pair blocks
            // lookups for all other pairs until it finishes.
            ctxholder = createSCMPContext( senderName, recipientName, request );
            Logger.debugLog( 5, "put context holder: " + ctxholder );
            ctxcache.put( senderName, recipientName, ctxholder );
          }
          else {
            Logger.debugLog( 5, "Using cached context");
          }
        }
        return ctxholder;
      }
    }
    catch (SecurityBaseException e)
    {
      throw new RequestEncryptionException("Cannot get SCMP context " +
        " for encryption. " + e.getMessage());
    }
  }

  /**
   * Not synchronized. The loader keeps the Defaults current at its first call; a later setDefaults
   * does not reach it.
   */
  private IdentityLoader getIdentityLoader() {
    if (identityLoader == null) {
      identityLoader = new IdentityLoader( defaults );
    }
    return identityLoader;
  }

  /**
   * Locking on the runtime class guards the static field across instances. After the first
   * successful creation, every call returns the same context whatever the current defaults are. A
   * failed creation leaves the field null, so the next call tries again.
   */
  private SCMPContext getSCMPContext() throws RequestEncryptionException {
    // Lazily create the shared SCMP context on first use

    synchronized(getClass()) {
      if (scmpContext == null) {
        try {
          IdentityFetcher fetcher = getIdentityLoader();

          Logger.debugLog(5, "Get instance of SCMPContext");
          Logger.timeLog(1, "Before get scmp context instance.");
          scmpContext = SCMPContext.getInstance( defaults.getScmpContextType(), fetcher, null, null, 0);
          Logger.debugLog(5, "After get instance of SCMPContext");
          Logger.timeLog(1, "After get scmp context instance.");
          return scmpContext ;
        }
        catch (SecurityBaseException e)
        {
          throw new RequestEncryptionException("Cannot get SCMP context " +
            " for encryption. " + e.getMessage());
        }
      }

      return scmpContext;
    }
  }

  private URL getServerURL(ICSClientRequest request) {
    URL url = null;
    String host = request.getServerHost();

    try {
      if (host != null) {
        String port = request.getServerPort();
        if (port != null) {
          try {
          url = new URL("http", host, Integer.parseInt(port), "/");
        } catch (NumberFormatException e) {
          url = new URL("http", host, "/");
        }
        } else {
          url = new URL("http", host, "/");
        }
      } else {
        // fall back on the default if not provided in the
        // request.
        url = new URL( defaults.getServerURL() );
      }
    } catch (MalformedURLException e) {}
    return url;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   Read all the data from InputStream
  */
  private byte[] read(InputStream in) throws IOException {
    InputStream instream = new BufferedInputStream(in);
    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
    boolean more = true;
    while (more) {
      int avail = instream.available();
      // A zero-length read would return 0 at once and the loop would never end, so at least one
      // byte is requested, which makes read block until data or EOF arrives.
      if (avail == 0) avail = 1;
      byte[] buff = new byte[avail];

      int n = instream.read(buff, 0, avail);
      if (n != -1)
      {
        baos.write(buff, 0, n);
      }
      else more = false;
    }

    return baos.toByteArray();
  }

  /**
   Read header-specified data length from InputStream
  */
  private byte[] read(InputStream in, int contentLength)
    throws IOException
  {
    // -1 comes from a missing Content-Length header, so the body is then read to EOF.
    if (contentLength < 0) return read(in);

    BufferedInputStream instream = new BufferedInputStream(in);
    byte[] buff = new byte[contentLength];

    int bytesRead = 0;

    // A single read may return fewer bytes than asked, so the loop continues until the buffer is
    // full; for example, EOF after 100 of 250 bytes throws EOFException.
    while (bytesRead < contentLength)
    {
      int i = instream.read(buff, bytesRead, contentLength - bytesRead);

      if (i == -1) throw new java.io.EOFException("Reply ended after " + bytesRead + " of " + contentLength + " bytes");

      bytesRead += i;
    }

    return buff;
  }

  /**
   * Mutates the request before sending it: it sets the merchant id, sender id and request_id, and
   * may remove the preset request_id.
   */
  public ICSClientReply send(ICSClientRequest request)
    throws RequestInvalidDataException,
    ICSMessageParseException,
    CertKeyException,
    RequestEncryptionException,
    RequestComposeException,
    RequestConnectException,
    RequestSendException,
    ReplyReadException,
    ReplyDecryptionException,
    InterruptedIOException
  {
    Logger.debugLog(1, "ICSClientMessageManager.send(ICSClientRequest)");

    if (request == null)
      throw new RequestInvalidDataException("Request is null");

    // The merchant id falls back to the defaults; if it is still null the request is rejected. The
    // sender id then defaults to the merchant id.
    if (request.getMerchantID() == null)
      request.setMerchantID(defaults.getMerchantID());

    if (request.getMerchantID() == null)
      throw new RequestInvalidDataException("merchant_id",
        "Required field is null: merchant_id");

    if (request.getSenderID() == null)
      request.setSenderID(request.getMerchantID());

    // A preset request_id survives only when presetRequestID is on together with the "Null"
    // context type, or when the request has retry_request equal to "yes".
    if ((defaults.getPresetRequestID() &&
      "Null".equals( defaults.getScmpContextType() )) ||
        "yes".equals( request.getField( "retry_request" ) ))
    {
      Logger.debugLog(1, "allowing preset request_id " + request.getRequestID());
    }
    else {
      //-- drop any preset request_id so that a fresh one is generated
      request.removeField( "request_id" );
    }

    try {
      // An UnknownHostException raised while the id is being set is rethrown as
      // RequestComposeException.
      request.setRequestID();
      Logger.debugLog(1, "request_id = " + request.getRequestID());
    }
    catch (UnknownHostException e)
    {
      throw new RequestComposeException("Unable to generate requestID." +
        "  Caught UnknownHostException: " + e.getMessage());
    }

    URL url = getServerURL(request);
    // Null here covers both a missing host with no default and a URL that failed to parse.
    if (url == null) {
      throw new RequestInvalidDataException("server_host",
        "Required field is missing and no default property provided: server_host");
    }

    ICSClientReply reply = sendMessage(request, url);
    Logger.debugLog(5, "setting requestID");
    // The reply is stamped with the id that was actually sent, not with anything read from the
    // reply.
    reply.setRequestID(request.getRequestID());
    Logger.debugLog(5, "set requestID to " + request.getRequestID());
    return reply;
  }

  /**
   * Opens the connection through the package's own Handler and applies the timeout and proxy
   * settings. It adds Basic proxy authorization when credentials are given, writes the body,
   * requires HTTP 200, and returns the raw body bytes.
   */
  private byte[] sendHttp(
    byte[] messageBody,
    URL url,
    String proxyHost,
    Integer proxyPort,
    String proxyUsername,
    String proxyPassword)
    throws RequestComposeException,
    RequestConnectException,
    RequestSendException,
    ReplyReadException,
    InterruptedIOException
  {
    byte[] respBytes = null;

    Logger.debugLog(5, "sending");
    Logger.debugLog(5, "[\n" + new String(messageBody) + "\n]");

    //-- open a connection to server's cgi
    HttpURLConnection  conn = null;

    // make sure the URL has a path
    if( url.getFile().length() == 0 ) {
      try {
        url = new URL( url.getProtocol(), url.getHost(), url.getPort(), "/" );
      }
      catch ( MalformedURLException e ) { }
    }

    Logger.timeLog(1, "before open connection to " + url.toString());
    Logger.debugLog(1, "open connection to " + url.toString());

    try {
      conn = (HttpURLConnection)(new Handler()).openConnection(url);
      conn.setTimeout(timeout);
      conn.setProxyHost(proxyHost);
      conn.setProxyPort(proxyPort);
    } catch (IOException e) {
      throw new RequestConnectException("Cannot connect to server: " +
        e.getMessage());
    }

    // Connection-level tracing is attached only at debug level 5 or above.
    if (Logger.getDebugLevel() >= 5)
      conn.setDebugStream( new PrintStream( Logger.getOutputStream() ) );

    Logger.timeLog(1, "after open connection");

    conn.setDoOutput(true);
    conn.setDoInput(true);

    // The header is added only when both the username and the password are non-blank after
    // trimming. Its value is "Basic " followed by the Base64 of "username:password".
    if (proxyUsername != null && !proxyUsername.trim().equals("") &&
      proxyPassword != null && !proxyPassword.trim().equals(""))
    {
      try
      {
        String encodedPassword = Base64.base64EncodeString(proxyUsername
          + ":" + proxyPassword);

        conn.setRequestProperty("Proxy-Authorization", "Basic " +
          encodedPassword);
      }
      catch (Base64InstantiationException e)
      {
        throw new RequestComposeException("Cannot encode the http auth string");
      }
      catch (Base64EncodingException e)
      {
        throw new RequestComposeException("Cannot encode the http auth string");
      }
    }
    Logger.timeLog(1, "before sending data");

    //-- write the message
    OutputStream os = null;
    BufferedInputStream instream = null;

    // InterruptedIOException is rethrown unchanged so that callers can tell a timeout apart from a
    // RequestSendException. The output stream is closed in every case.
    try {
      os = conn.getOutputStream();
      conn.setTimeout(timeout*1000);
      os.write(messageBody);
      instream = new BufferedInputStream(conn.getInputStream());
    } catch (InterruptedIOException e) {
      Logger.debugLog(3, "Detected timeout in MM");
      throw e;
    } catch (UnknownHostException e) {
      throw new RequestSendException("Unknown host: " + e.getMessage());
    } catch (IOException e) {
      throw new RequestSendException("IOException while sending request to server: "
        + e.getMessage());
    } finally {
      if (os != null) try {os.close();} catch (IOException e) {}
    }

    try {
      //-- read the http reply
      Logger.timeLog(1, "after getInputStream");

      String httpResponseMsg = "HTTP response: " + conn.getResponseCode() +
        " " + conn.getResponseMessage();

      Logger.debugLog(5, httpResponseMsg);

      // Any status other than 200 throws with the code and message; the finally block still closes
      // the input stream.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new ReplyReadException(httpResponseMsg);
      }

      Logger.timeLog(1, "after getting http response");

      /*
       * read the response
       */

      int contentLen = conn.getHeaderFieldInt("Content-Length", -1);
      Logger.debugLog(4, "Content-Length=" + contentLen);

      // Content-Length defaults to -1, which switches read to reading until EOF.
      respBytes = read(instream,contentLen);

      Logger.debugLog(4, "Read " + respBytes.length + " bytes");

      if (Logger.getDebugLevel() >= 5)
        Logger.debugLog(5, "Raw response:\n" + new String(respBytes));

      Logger.timeLog(1, "after reading data");
    } catch (IOException e) {
      throw new ReplyReadException("Error while reading reply message: " +
        e.getMessage());
    } finally {
      if (instream != null) {
        try {
          Logger.debugLog(5, "closing inputStream");
          instream.close();
          Logger.debugLog(5, "inputStream closed");
        } catch (IOException ignored) {
          Logger.debugLog(5, "inputStream could not be closed: " + ignored.getMessage());
        }
      }
    }
    return respBytes;
  }

  /**
   * Composes, sends, checks and parses a reply. The recipient name always comes from the defaults'
   * server name, never from the request.
   */
  protected ICSClientReply sendMessage(ICSClientRequest request, URL url)
    throws ICSMessageParseException,
    CertKeyException,
    RequestEncryptionException,
    RequestComposeException,
    RequestConnectException,
    RequestSendException,
    ReplyReadException,
    ReplyDecryptionException,
    InterruptedIOException
  {
    Logger.debugLog(5, "encrypting");
    String senderName = request.getSenderID();
    String recipientName = defaults.getServerName();
    // getContext runs first, so certificate and key problems surface as CertKeyException before
    // the shared context is touched.
    SCMPContextHolder ctxholder = getContext( senderName, recipientName, request );
    SCMPContext ctx = getSCMPContext();
    SCMPMessaging scmpMessage = new SCMPMessaging(ctx);
    byte[] mimeMessage;

    Logger.timeLog(1, "Before Encryption and Signature");

    try {
      // The payload is the request text in UTF-8. The request's sender id, the holder's recipient
      // and sender ids and the request id travel with it.
      mimeMessage = scmpMessage.
        composeSCMPMessage( request.toString().getBytes( REQUEST_CHAR_ENC ),
                            request.getSenderID(),
                            ctxholder.getRecipientID(),
                            ctxholder.getSenderID(),
                            request.getRequestID(),
                            REQUEST_CHAR_ENC );
    }
    catch (SecurityBaseException e)
    {
      throw new RequestComposeException("Cannot build the SCMP message. " +
      e.getMessage());
    } catch ( UnsupportedEncodingException e ) {
      //default to using platform default byte encoding-if not supported
      Logger.debugLog(1, "UTF-8 not supported." +
        "Using default char encoding. ");
      Logger.debugLog(1, e.getMessage());
      try {
        mimeMessage = scmpMessage.
          composeSCMPMessage( request.toString().getBytes(),
                              request.getSenderID(),
                              ctxholder.getRecipientID(),
                              ctxholder.getSenderID(),
                              request.getRequestID() );
      }
      catch ( SecurityBaseException ee ) {
        throw new RequestComposeException(
          "Cannot build the SCMP message. " +
          ee.getMessage() );
      }
    }

    Logger.timeLog(1, "After Encryption and Signature");

    String proxyUsername = request.getHTTPProxyUsername();
    String proxyPassword = request.getHTTPProxyPassword();

    // The fields are removed from the request only after the message is composed; their values
    // stay in the locals that are passed to sendHttp.
    request.removeField("http_proxy_username");
    request.removeField("http_proxy_password");

    String proxyHost = request.getField("http_proxy_host");
    String proxyPortStr = request.getField("http_proxy_port");
    Integer proxyPort = null;

    // A null or non-numeric port string throws NumberFormatException, which leaves proxyPort null.
    try {
      proxyPort = new Integer(proxyPortStr);
    }
    catch (NumberFormatException e) { }

    byte[] respBytes =
      sendHttp(mimeMessage, url, proxyHost, proxyPort, proxyUsername, proxyPassword);

    Logger.debugLog(5, "after sendHttp");

    ICSClientReply reply;

    // Unless the context type is "Null", a reply whose text lacks "v2.0" is rejected as cleartext,
    // with its body in the message. Under "Null", the reply still passes through decryptMessage.
    if ( !"Null".equals( defaults.getScmpContextType()  ) && new String(respBytes).indexOf( "v2.0" ) == -1 )
    {
      Logger.debugLog(1, "Warning:  Cleartext response, no encryption");
      throw new ReplyDecryptionException("Cleartext response, no encryption: " + new String(respBytes));
    } else {
      try {
        // Decrypt the reply
        Logger.debugLog(5, "decrypting SCMP message");
        respBytes = decryptMessage(respBytes, scmpMessage);
        Logger.debugLog(5, "after decryptMessage");
        reply = ICSClientReply.parseICSClientReply(respBytes);
        Logger.timeLog(1, "after parseICSClientReply");
      } catch (SecurityBaseException e)
      {
        throw new ReplyDecryptionException("Could not decrypt reply. " +
        e.getMessage());
      }
    }

    return reply;
  }

  /**
   * Affects later reads of defaults in this instance, but not an IdentityLoader or static
   * SCMPContext that already exists.
   */
  public void setDefaults(Defaults defaults) {
    this.defaults = defaults;
  }

  /**
   * Read by the next sendHttp call.
   */
  public void setTimeout(int t) {
    this.timeout = t;
  }
}
