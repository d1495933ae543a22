/*
 * Builds the sender and server identities, starting from the configured defaults and overriding
 * them with certificate and key data supplied by the request. It also serves as an IdentityFetcher
 * that looks identities up by serial number. Certificate and key bytes come from, in order of
 * preference: a Base64 string in the request, a file named in the request, or a keysPath/name.ext
 * file. Every identity built with a non-null serial number is stored in a serial-keyed table that
 * getIdentity reads. The two validate methods reject identities that lack required parts.
 */
package com.selmezo.ics.client;

import com.selmezo.ics.client.message.CertKeyException;
import com.selmezo.ics.client.message.ICSClientRequest;
import com.selmezo.security.exception.Base64DecodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
import com.selmezo.security.util.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

class IdentityLoader implements IdentityFetcher {
  Defaults defaults;
  /**
   * Keyed by serial number. A later identity with the same serial replaces the earlier one, and
   * entries are never removed.
   */
  private Hashtable cache = new Hashtable();

  private static final String errmsg =
    "This data must be provided in the request message or in the default properties.";

  public IdentityLoader(Defaults defaults) {
    this.defaults = defaults;
  }

  private Identity getDefaultSenderIdentity() {
    Identity senderID = new Identity();
    senderID.setName( defaults.getMerchantID() );
    senderID.setCertificate( defaults.getMerchantCert() );
    // The private key is set with a null second argument, here and wherever keys are set in this
    // class.
    senderID.setPrivateKey( defaults.getMerchantPrivateKey(), null );
    return senderID;
  }

  private Identity getDefaultServerIdentity() {
    Identity serverID = new Identity();
    serverID.setName( defaults.getServerName() );
    serverID.setCertificate( defaults.getServerCert() );
    return serverID;
  }

  /**
   * Returns null for a serial that no earlier getSenderIdentity or getServerIdentity call has
   * cached.
   */
  public Identity getIdentity( String serial ) {
    Logger.debugLog( 5, "get identity " + serial );
    return (Identity)cache.get( serial );
  }

  /**
   * The defaults are copied in first, and the sender_id, when not null, replaces the name. Request
   * data then overrides the certificate and the key independently; a part with no override keeps
   * its default. With keysPath "/k" and sender "m1", the files are "/k/m1.crt" and "/k/m1.pvt".
   */
  public Identity getSenderIdentity( String sender_id, ICSClientRequest request )
    throws CertKeyException {
    Identity identity = new Identity();

    //-- set the defaults, if there are some, to init the identity
    Identity defaultSenderIdentity = getDefaultSenderIdentity();

    if( defaultSenderIdentity != null ) {
      identity.setName( defaultSenderIdentity.getName() );
      identity.setCertificate( defaultSenderIdentity.getCertificate());
      identity.setPrivateKey( defaultSenderIdentity.getPrivateKey(), null );
    }

    //-- override the sender name with the provided sender id
    if( sender_id != null )
      identity.setName( sender_id );

    //-- see if the request provided a merchant certificate
    String encodedStr = request.getMerchantCert();
    String filename = request.getMerchantCertFile();

    String keysPath = request.getField( "keys_path" );
    // keys_path in the request takes precedence over the default keys path, for both the
    // certificate and the key.
    if( keysPath == null ) { keysPath = defaults.getKeysPath(); }

    byte[] senderCertData =
      readCertKeyBytes(
        encodedStr,
        filename,
        keysPath,
        sender_id,
        "crt",
        "merchant certificate");

    if (senderCertData != null)
      identity.setCertificate( senderCertData );
    else
      Logger.debugLog( 5, "Using default properties for merchant certificate" );

    //-- see if the request provided merchant private key
    encodedStr = request.getMerchantPrivateKey();
    filename = request.getMerchantPrivateKeyFile();

    byte[] senderPrivateKeyData =
      readCertKeyBytes(
        encodedStr,
        filename,
        keysPath,
        sender_id,
        "pvt",
        "merchant private key");

    if (senderPrivateKeyData != null)
      identity.setPrivateKey( senderPrivateKeyData, null );
    else
      Logger.debugLog( 5, "Using default properties for merchant private key" );

    // Caching happens only when the identity has a serial number, so getIdentity can return it
    // later.
    if (identity != null && identity.getSerialNumber() != null)
      cache.put( identity.getSerialNumber(), identity );

    return identity;
  }

  /**
   * Same as the sender path but without a private key; with keysPath "/k" and server "s", the file
   * read is "/k/s.crt".
   */
  public Identity getServerIdentity( String serverName, ICSClientRequest request )
    throws CertKeyException {

    Identity identity = new Identity();

    //-- set the defaults, if there are some, to init the identity
    Identity defaultServerIdentity = getDefaultServerIdentity();

    if( defaultServerIdentity != null ) {
      identity.setName( defaultServerIdentity.getName());
      identity.setCertificate(defaultServerIdentity.getCertificate());
    }

    //-- override the serverName with the provided server name
    if( serverName != null )
      identity.setName( serverName );

    //-- see if the request provided a server certificate
    String encodedStr = request.getServerCert();
    String filename = request.getServerCertFile();
    String keysPath = request.getField( "keys_path" );
    if (keysPath == null) { keysPath = defaults.getKeysPath(); }

    byte[] serverCertData =
      readCertKeyBytes(
        encodedStr,
        filename,
        keysPath,
        serverName,
        "crt",
        "server certificate");

    if( serverCertData != null)
      identity.setCertificate( serverCertData );
    else
      Logger.debugLog( 5, "Using default properties for server certificate" );

    //put in cache
    if( identity != null && identity.getSerialNumber() != null )
      cache.put( identity.getSerialNumber(), identity );

    return identity;
  }

  /**
   * Return a binary cert or key value from either
   * the request (base64)
   * or a file name in the request or a file name
   * as provided from the keysPath.
   */
  private byte[] readCertKeyBytes(
    String encodedStr,
    String filename,
    String keysPath,
    String name,
    String ext,
    String description)
    throws CertKeyException {

    byte[] bytes = null;

    try {
      if (encodedStr != null) {
        Logger.debugLog( 1, "Using encoded cert/key string for " + name );
        bytes = Base64.base64Decode(encodedStr);
      }
      else if( filename != null ) {
        Logger.debugLog( 1,  "Using filename " + filename +
          " for cert/key for " + name + " " + description );
        bytes = FileUtils.loadFileBytes( filename );
      }
      else if( keysPath != null && name != null ) {
        String fn = keysPath + "/" + name;
        if( ext != null ) fn += "." + ext;

        Logger.debugLog(
          1,
          "Getting cert/key file for " + name + " from keysPath: " + fn);

        bytes = FileUtils.loadFileBytes( fn );
      }
    }
    catch( Base64InstantiationException e ) {
      throw new CertKeyException( "Base64 decoder cannot be created. " +
        e.getMessage() );
    }
    catch( Base64DecodingException e ) {
      throw new CertKeyException( "Base64-encoded data for " + description +
        " cannot be decoded. " + e.getMessage() );
    }
    catch ( FileNotFoundException e ) {
      throw new CertKeyException( "File for " + description + " not found. " +
        e.getMessage() );
    }
    catch ( IOException e ) {
      throw new CertKeyException( "Cannot read data for " + description  +
        ". " + e.getMessage());
    }

    return bytes;
  }

  /**
   * The name, certificate and private key are checked in that order; the first null one throws.
   */
  public void validateSenderIdentity( Identity senderID ) throws CertKeyException {
    if ( senderID.getName() == null )
      throw new CertKeyException( "Sender name is null. " + errmsg );

    if ( senderID.getCertificate() == null )
      throw new CertKeyException( "Sender certificate is null. " + errmsg);

    if ( senderID.getPrivateKey() == null )
      throw new CertKeyException( "Sender private key is null. " + errmsg);
  }

  /**
   * Only the name and certificate are required; a server identity needs no private key.
   */
  public void validateServerIdentity( Identity serverID ) throws CertKeyException {
    if ( serverID.getName() == null )
      throw new CertKeyException("Server name is null. " + errmsg);

    if ( serverID.getCertificate() == null ) {
      throw new CertKeyException("Server certificate is null. " + errmsg);
    }
  }
}
