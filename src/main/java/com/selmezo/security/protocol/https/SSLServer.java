package com.selmezo.security.protocol.https;

import com.selmezo.security.exception.SSLConnectionException;
import com.selmezo.security.exception.SSLContentInstantiationException;
import com.selmezo.security.exception.SSLReadException;
import com.selmezo.security.exception.SSLServerInstantiationException;
import com.selmezo.security.exception.SSLWriteException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SecuritySystemException;
import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;
import com.rsa.certj.ProviderManagementException;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs12.PKCS12;
import com.rsa.certj.pkcs12.PKCS12Exception;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.certj.pkcs7.SignedData;
import com.rsa.certj.provider.db.FlatFileDB;
import com.rsa.certj.provider.path.X509V1CertPath;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.ssl.CipherSuite;
import com.rsa.ssl.SSLException;
import com.rsa.ssl.SSLParams;
import com.rsa.ssl.SSLServerSocket;
import com.rsa.ssl.SSLSocket;
import com.rsa.ssl.SSLUtils;
import com.rsa.ssl.ciphers.RSA_With_3DES_EDE_CBC_SHA;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class uses the SSL-J toolkit from RSA security to create a SSL Server.
 *
 */
public class SSLServer {

	private static long TIMEOUT = 120000;
	
	private static boolean debug = false;
	
	private int port = 443;
	
	private SSLServerSocket serverSocket = null;
	private SSLSocket socket = null;
	
	InputStream inputStream = null;
	OutputStream outputStream = null;
	
	private SSLParams params = null;
	
	private Hashtable headerFieldHash = new Hashtable();
	
	// TLS 1.2 (0x0303) and TLS 1.3 (0x0304)
	int[] versions = {771, 772};
	
	CipherSuite[] cipherSuites = {
			new RSA_With_3DES_EDE_CBC_SHA()
	};
	
	
	
	
	/**
	 * Constructor to use if the user wants to create a place holder object
	 * and load the certificates later.
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public SSLServer() throws SSLServerInstantiationException {
		try {
			this.params = new SSLParams();
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to create SSL Params object. " );
			throw new SSLServerInstantiationException(" Error instantiating SSL Params. ");
		} 	
	}
	
	
	
	/**
	 * Constructor to be used if the CA certificate, certificate and the 
	 * private key are stream.
	 * 
	 * @param caFile - InputStream containing the CA Certificate
	 * @param certFile - InputStream containing the Certificate
	 * @param keyFile - InputStream containing the private key
	 * @param password - password for the private key found in keyFile.
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public SSLServer(InputStream caFile, InputStream certFile, InputStream keyFile,
			String password) throws SSLServerInstantiationException {
		try {
			this.params = new SSLParams();
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to create SSL Params object. " );
			throw new SSLServerInstantiationException(" Error instantiating SSL Params. ");
		} 

		//now set the params
		setVersions(versions);
		setCipherSuites(cipherSuites);
		setMaximumCacheTime(TIMEOUT);
		setSeed();
		
		//now populate the values
		if( caFile != null) addCACertificate(caFile);
		if( certFile != null && keyFile != null) addCertificateAndPrivateKey(certFile, keyFile, password);
	}
	
	
	
	/**
	 * Constructor to be use if the CA certificate, certificate and the 
	 * private key are file names. ( Their is an assumption that all these 
	 * files are stored in the file system and not in the classpath. )
	 * 
	 * @param caFile - File name containing the CA Certificate
	 * @param certFile - File name containing the Certificate
	 * @param keyFile - File name containing the private key
	 * @param password - password for the private key found in keyFile.
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public SSLServer(String caFile, String certFile, String keyFile,
			String password) throws SSLServerInstantiationException {
		try {
			this.params = new SSLParams();
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to create SSL Params object. " );
			throw new SSLServerInstantiationException(" Error instantiating SSL Params. ");
		} 

		//now set the params
		setVersions(versions);
		setCipherSuites(cipherSuites);
		setMaximumCacheTime(TIMEOUT);
		setSeed();
		
		//now populate the values
		if( caFile != null) addCACertificate(caFile);
		if( certFile != null && keyFile != null) addCertificateAndPrivateKey(certFile, keyFile, password);
	}
	
	
	
	
	/**
	 * Constructor to be used if the CA certificate, certificate and the 
	 * private key are stored as  PKCS files.
	 * @param keyFile
	 * @param password
	 * @throws SSLServerInstantiationException
	 */
	public SSLServer(String keyFile, String password) 
		throws SSLServerInstantiationException, SecuritySystemException,
		SSLContentInstantiationException, SSLReadException {
		
		URL keyFileURL = null;
		
		try {
			this.params = new SSLParams();
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to create SSL Params object. " );
			throw new SSLServerInstantiationException(" Error instantiating SSL Params. ");
		} 
		
		setVersions(versions);
		setCipherSuites(cipherSuites);
		setMaximumCacheTime(TIMEOUT);
		setSeed();
		
		try {
			keyFileURL = new URL(new StringBuffer("file://").append(keyFile).toString());
		} catch (MalformedURLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(2," Unable to form url from the given file name. " );
			throw new SecuritySystemException(" Error creating url from filename. ");
		}
		
		//ok so now call the given loadKey method
		this.loadKeyData(keyFileURL, password);
		
		
	}
	
	
	/**
	 * Constructor to be used if the CA certificate, certificate and the 
	 * private key are stored in a byte array. 
	 * 
	 * @param keyFile - byte array
	 * @param password - password for the private key.
	 * @throws SSLServerInstantiationException
	 * @throws SSLReadException 
	 * @throws SSLContentInstantiationException 
	 * @throws SecuritySystemException 
	 */
	public SSLServer(byte[] keyFile, String password) 
		throws SSLServerInstantiationException, SecuritySystemException,
		SSLContentInstantiationException, SSLReadException {
		
		try {
			this.params = new SSLParams();
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to create SSL Params object. " );
			throw new SSLServerInstantiationException(" Error instantiating SSL Params. ");
		} 
		
		setVersions(versions);
		setCipherSuites(cipherSuites);
		setMaximumCacheTime(TIMEOUT);
		setSeed();
		
		this.loadKeyData(keyFile, password);
		
		
	}
	
	
	
	/**
	 * Method to add the given CA certificate to SSLParam object.
	 * 
	 * @param cert - X509 certificate to be added to the SSLParams.
	 * @throws SSLServerInstantiationException
	 */
	public void addCACertificate(X509Certificate cert)
		throws SSLServerInstantiationException {
		
		try {
			
			this.params.addCACertificate(cert);
			
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to add CA certificate to the params object. " );
			throw new SSLServerInstantiationException(" Error adding CA certificate. "); 
		}
	}
	
	
	
	public void addCACertificate(InputStream caFile)
		throws SSLServerInstantiationException {
	
		try {
			X509Certificate caCert = SSLUtils.loadCertificate(caFile);
			this.params.addCACertificate(caCert);
			
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to add CA certificate to the params object. " );
			throw new SSLServerInstantiationException(" Error adding CA certificate. "); 
		}
	}
	
	
	/**
	 * Method to add the given CA certificate to SSLParam object.
	 * @param caFile - name of the file containing the X509 certificate to be added to the SSLParams.
	 * @throws SSLServerInstantiationException
	 */
	public void addCACertificate(String caFile)
	throws SSLServerInstantiationException {

		try {
			X509Certificate caCert = SSLUtils.loadCertificate(caFile);
			this.params.addCACertificate(caCert);
			
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to add CA certificate to the params object. " );
			throw new SSLServerInstantiationException(" Error adding CA certificate. "); 
		}
	}
	
	
	/**
	 * Method to load the certificate and key details to SSLParams object.
	 * 
	 * @param certFile - Stream containing the certificate
	 * @param keyFile - Stream containing the key data.
	 * @param password - password for the key data. 
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public void addCertificateAndPrivateKey(InputStream certFile, InputStream keyFile, String password)
	throws SSLServerInstantiationException {
	
		X509Certificate[] keyCerts = new X509Certificate[1];
		
		try {
			keyCerts[0] = SSLUtils.loadCertificate(certFile);
		} catch (SSLException e1) {
			SecurityBaseException.stackTraceLog(e1);
			SecurityBaseException.debugLog(1," Unable to load certificate. " );
			throw new SSLServerInstantiationException(" Error loading certificate. ");
		}
	
		char[] keyPassword = null;
		if ( password != null)
			keyPassword = password.toCharArray();
	
		byte[] key = null;
		try {
			key = SSLUtils.loadKey(keyFile);
		} catch (SSLException e2) {
			SecurityBaseException.stackTraceLog(e2);
			SecurityBaseException.debugLog(1," Unable to load the private key. " );
			throw new SSLServerInstantiationException(" Error loading private key. ");
		}
		
		try {
			this.params.addCertificateChainAndKey(keyCerts, key, keyPassword);
		} catch (SSLException e3) {
			SecurityBaseException.stackTraceLog(e3);
			SecurityBaseException.debugLog(1," Unable to add certificate and private key to the  params object. " );
			throw new SSLServerInstantiationException(" Error adding certificate and private key. ");
		}
	}
	
	
	/**
	 * Method to load the certificate and key details to SSLParams object.
	 * 
	 * @param certFile - File name containing the certificate
	 * @param keyFile - File name containing the key data.
	 * @param password - password for the key data. 
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public void addCertificateAndPrivateKey(String certFile, String keyFile, String password)
		throws SSLServerInstantiationException {
		
		X509Certificate[] keyCerts = new X509Certificate[1];
	
		try {
			keyCerts[0] = SSLUtils.loadCertificate(certFile);
		} catch (SSLException e1) {
			SecurityBaseException.stackTraceLog(e1);
			SecurityBaseException.debugLog(1," Unable to load certificate. " );
			throw new SSLServerInstantiationException(" Error loading certificate. ");
		}
	
		char[] keyPassword = null;
		if ( password != null)
			keyPassword = password.toCharArray();
	
		byte[] key = null;
		try {
			key = SSLUtils.loadKey(keyFile);
		} catch (SSLException e2) {
			SecurityBaseException.stackTraceLog(e2);
			SecurityBaseException.debugLog(1," Unable to load the private key. " );
			throw new SSLServerInstantiationException(" Error loading private key. ");
		}
	
		try {
			this.params.addCertificateChainAndKey(keyCerts, key, keyPassword);
		} catch (SSLException e3) {
			SecurityBaseException.stackTraceLog(e3);
			SecurityBaseException.debugLog(1," Unable to add certificate and private key to the  params object. " );
			throw new SSLServerInstantiationException(" Error adding certificate and private key. ");
		}
	}
	
	
	
	
	/**
	 * Method to add a certificate and a private key to the SSLParams object. 
	 * 
	 * @param keyCerts - X509 certificates to be added to SSLParams object.
	 * @param key - private key interface
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public void addCertificateAndPrivateKey (X509Certificate[] keyCerts, JSAFE_PrivateKey key)
		throws SSLServerInstantiationException {
	
		try {
			this.params.addCertificateChainAndKey(keyCerts, key);
		} catch (SSLException e3) {
			SecurityBaseException.stackTraceLog(e3);
			SecurityBaseException.debugLog(1," Unable to add certificate and private key to the  params object. " );
			throw new SSLServerInstantiationException(" Error adding certificate and private key. ");
		}
	}
	
	
	
	/**
	 * Method to clear the header hash table.
	 *
	 */
	public void clearData() {
		this.headerFieldHash.clear();
	}
	
	
	
	/**
	 * Method to close the SSL Socket and release all the related resources.
	 * 
	 * @throws SSLConnectionException
	 */
	public void close() throws SSLConnectionException {
		
		try {
			this.socket.close();
		} catch (IOException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to close SSL Socket. " );
			throw new SSLConnectionException(" Error closing SSL Socket. ");
		}
	}
	
	
	
	/**
	 * Method to create the server socket with the ssl parameters specified.
	 *  
	 * @throws SSLConnectionException
	 */
	public void connect() throws SSLConnectionException {
		
		try {
			this.serverSocket = new SSLServerSocket(port,this.params);
		} catch (IOException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to create SSL Server Socket. Check the port number for binding issues ");
			throw new SSLConnectionException(" Error creating SSL Server Socket. ");
		}
		
	}
	
	
	
	/**
	 * Method to retrieve the header field specified the header has table.
	 * 
	 * @param key - name of the field whose value is to be retrieved.
	 * @return string containing the value corresponding to the key.
	 */
	public String getHeaderField(String key) {
		return (String) this.headerFieldHash.get(key.toLowerCase());
	}
	
	
	
	/**
	 * Method to retrieve the header field value as integer.
	 * 
	 * @param key - name of the field whose integer representation has to be 
	 * retrieved.
	 * @return integer representation of the value corresponding to the key. 
	 */
	public int getHeaderFieldInt(String key) {
	
		int returnValue = 0;
		
		String returnValueString = this.getHeaderField(key.toLowerCase());
		
		if (returnValueString != null) {
			try {
				returnValue = Integer.parseInt(returnValueString);
			} catch (NumberFormatException e) {
				returnValue = 0;
			}
		}
		
		return returnValue;
	}
	
	
	
	/**
	 * Method to return the inputstream associated with the socket. 
	 * @return InputStream
	 */
	public InputStream getInputStream() {
		return this.inputStream;
	}
	
	
	/**
	 * Method to return the outputstream associated with the socket.
	 * @return OutputStream
	 */
	public OutputStream getOutputStream() {
		return this.outputStream;
	}
	
	
	
	
	
	/**
	 * Method to load the key data for the given URL. ( URL is assumed to be File URL. ).
	 * 
	 * @param keyURL - URL pointing to the location of the file.
	 * @param password - password for the key data.
	 * 
	 * @throws SecuritySystemException
	 * @throws SSLServerInstantiationException
	 * @throws SSLReadException
	 * @throws SSLContentInstantiationException
	 */
	public void loadKeyData(URL keyURL, String password)
				throws SecuritySystemException, SSLServerInstantiationException,
				SSLContentInstantiationException, SSLReadException {
		
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		int b = 0;
		byte[] keyData = null;
		
		InputStream in = null;
		
		try {
			in = keyURL.openStream();
		} catch (IOException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(2," Unable to open stream from the url. " );
			throw new SSLReadException(" Error getting input stream from the url.");
		}
		
		bis = new BufferedInputStream(in);
		bos = new ByteArrayOutputStream();
		
		try {
			while ( (b = bis.read()) != -1) {
				bos.write(b);
			}
		} catch (IOException e1) {
			SecurityBaseException.stackTraceLog(e1);
			SecurityBaseException.debugLog(2," Unable to read data from the key file. " );
			throw new SSLReadException(" Error reading data from the key file. ");
		} finally {
			try {
				bis.close();
			} catch (IOException e2) {
			}
		}
		
		keyData = bos.toByteArray();
		
		this.loadKeyData(keyData, password);
		
	}
	
	
	/**
	 * Method to load the key data for the given data array.
	 * 
	 * @param keyData - the byte array containing the keys, certificates etc.
	 * @param password - password of the keys, certificates.
	 * 
	 * @throws SecuritySystemException
	 * @throws SSLServerInstantiationException
	 * @throws SSLContentInstantiationException
	 * @throws SSLReadException
	 */
	public void loadKeyData(byte[] keyData, String password) 
		throws SecuritySystemException, SSLServerInstantiationException,
			SSLContentInstantiationException, SSLReadException {
		
		/************************** start: Database Variables **********/
		FlatFileDB               flatFileDB             = null;


	    /************************** end: Database Variables **************/
		
	    /************************** start: CERTJ Variables ****************/
		CertJ                                cjDb               = null;
		Provider[]                        providers          = new Provider[2];
		DatabaseService                      cjDbService        = null;
		char[]                            passwordChars;
		PKCS12                           p12                = null;
		InputStream                      bis                = null;
		SignedData                       sd                 = null;
		boolean                          readOk             = true;
		X509Certificate                  resultCert         = null;
		X509V1CertPath                   x509v1CertPath     = null;
		CertPathCtx                      certPathCtx        = null;
		Vector                           certs              = null;
		
	    /************************** End: CERTJ Variables .................................. */
		
		
		
		int i;
		
		
		bis = new ByteArrayInputStream(keyData);
		
		
		
		// Create the flatFile database
		char[] dbPassword = { ' ' };

		try {
			flatFileDB = new FlatFileDB("Flat DB Provider", ".", dbPassword);
		} catch (Exception e1) {
			SecurityBaseException.stackTraceLog(e1);
			SecurityBaseException.debugLog(2," Unable to get instance of Flat File DB. " );
			throw new SecuritySystemException(" Error instantiating Flat File DB. ");
		}
		
		SecurityBaseException.debugLog(3," Memory Provider instantiated. " );

	    //
	    // Create a CertPath Provider that can construct, parse and
	    // verify X.509 v1 certificate paths.
	    //
		try {
			x509v1CertPath = new X509V1CertPath("Certificate Path Provider");
		} catch (InvalidParameterException e2) {
			SecurityBaseException.stackTraceLog(e2);
			SecurityBaseException.debugLog(2," Unable to get instance path provider. Invalid Parameter. " );
			throw new SecuritySystemException(" Error instantiating path provider. ");
		}
			
	    
	    SecurityBaseException.debugLog(3," Path Provider instantiated.");

	    
	    // Create our CertJ object using these providers
		providers[0] = flatFileDB;
		providers[1] = x509v1CertPath;
		
		try {
			cjDb = new CertJ(providers);
		} catch (ProviderManagementException e3) {
			SecurityBaseException.stackTraceLog(e3);
			SecurityBaseException.debugLog(2," Unable to get instance of certj with providers. " );
			throw new SecuritySystemException(" Error instantiating certj. ");
		}
		

		SecurityBaseException.debugLog(3," Instantiated CertJ.");
		

	    //
	    // Bind the database service of CertJ.
	    //
		try {
			cjDbService = (DatabaseService) cjDb.bindServices(1);
		} catch (InvalidParameterException e5) {
			SecurityBaseException.stackTraceLog(e5);
			SecurityBaseException.debugLog(2," Unable to bind database services to certj. Invald Parameter." );
			throw new SecuritySystemException(" Error binding database service. ");
		} catch (ProviderManagementException e6) {
			SecurityBaseException.stackTraceLog(e6);
			SecurityBaseException.debugLog(2," Unable to bind database services to certj. Provider Management." );
			throw new SecuritySystemException(" Error binding database service. ");
		}

		SecurityBaseException.debugLog(3," Providers binded.");
		
		
	    //
	    // First try to parse the data as a PKCS #12 file.
	    //
		if( password == null)
			password = "";
		
		passwordChars = password.toCharArray();
		
		try {
			p12 = new PKCS12(cjDb, cjDbService, passwordChars, bis);
		} catch (PKCS12Exception e8) {
			SecurityBaseException.stackTraceLog(e8);
			SecurityBaseException.debugLog(5," Unable to create pkcs12 object. " );
		}
		
		if (p12 != null) {
			//This is a pfx(pkcs12) file.
			
			SecurityBaseException.debugLog(3, " It is a pfx(pkcs12) file. ");
			
			X509Certificate[] keyCerts = new X509Certificate[1];
			JSAFE_PrivateKey[] key = p12.getKeys();
			
			//Only the first cert and the first key are used.
			keyCerts[0] = (X509Certificate)p12.getCertificates()[0];
			this.addCertificateAndPrivateKey(keyCerts, key[0]);
			
		} else {
			//This is not a pfx file; try it as a p7 file.
			SecurityBaseException.debugLog(3, " It is not a pfx(pkcs12) file. ");
			
			certPathCtx = new CertPathCtx(0, null, null, new Date(), cjDbService);
			
			sd = null;
			try {
				sd = (SignedData)ContentInfo.getInstance(2, cjDb, certPathCtx);
			} catch (PKCS7Exception e9) {
				SecurityBaseException.stackTraceLog(e9);
				SecurityBaseException.debugLog(2," Unable to get instance of ContentInfo for signed data object. " );
				throw new SSLContentInstantiationException(" Error instantiating signed data in signature. ");
			}
			
			try { 
				 //
			     // Process the blob in chunks of 40000 bytes.
			     //
				if (keyData.length > 40000) {
			        sd.readInit(keyData, 0, 40000);
			        int remaining = keyData.length - 40000;
			        int chunk = 1;
			        while (remaining > 40000) {
			        	sd.readUpdate(keyData, chunk * 40000, 40000);
			        	remaining -= 40000;
			        	chunk++;
			        }
			        sd.readUpdate(keyData, chunk * 40000, remaining);
			    } else {
			    	sd.readInit(keyData, 0, keyData.length);
			    }
		    }    

		    catch (PKCS7Exception e) {
		       	readOk = false;
		       	e.printStackTrace();
		       	SecurityBaseException.stackTraceLog(e);
		        SecurityBaseException.debugLog(5," Unable to read  signature data. " );
		    }

		    try {
		        sd.readFinal();
		    }
		    catch (PKCS7Exception e) {
		        readOk = false;
		        SecurityBaseException.stackTraceLog(e);
		        SecurityBaseException.debugLog(5," Unable to read  signature data in readFinal. " );
		    }
		    
			if (readOk == true) {
				//This is a p7 file
				SecurityBaseException.debugLog(3, " It is a p7 file. ");

				// Add every certificate of the p7 file as a CA certificate.
				certs = null;
				try {
					certs = sd.getCertificates();
				}
				catch (PKCS7Exception e) {
					SecurityBaseException.stackTraceLog(e);
					SecurityBaseException.debugLog(2," Unable to read  get certificates in signed data. " );
					throw new SSLReadException(" Error getting certificates in pkcs7 file. ");
				}
				//
				// Clear the sensitive data in the SignedData
				//
				sd.clearSensitiveData();
			    
				for (i=0; i<certs.size(); i++ ) {
					this.addCACertificate((X509Certificate)certs.elementAt(i));
				}
				
			}
			else {
				
				// Try parsing the key data as a x509 certificate.
		    	SecurityBaseException.debugLog(3, " It is not a p7 file. ");
				
				try {
					resultCert = new X509Certificate(keyData, 0, 0);
				} catch (CertificateException e) {
					SecurityBaseException.stackTraceLog(e);
					SecurityBaseException.debugLog(2," Unable to create  a X509 Certificate. " );
					throw new SSLReadException(" Error creating X509 Certificate/Keys.  Unknown format of Certificate");
				}
				
				this.addCACertificate(resultCert);

			}
		}
		
	}
	
	
	
	/**
	 * Method to establish a connection for reading and writing to occur.
	 * 
	 * @throws SSLConnectionException
	 */
	public void openStream() throws SSLConnectionException{

		if( this.serverSocket == null)
			connect();
		
		System.out.println("Waiting for a connection."); 
		
		try {
			this.socket = (SSLSocket) this.serverSocket.accept();
		} catch (IOException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to block socket using accept. " );
			throw new SSLConnectionException(" Error blocking socket. ");
		}
		System.out.println("Connection received.");
		
    	try {
			this.inputStream = this.socket.getInputStream();
		} catch (IOException e2) {
			SecurityBaseException.stackTraceLog(e2);
			SecurityBaseException.debugLog(1," Unable to get input stream from socket." );
			throw new SSLConnectionException(" Error getting input stream from socket. ");
		}
		
		try {
			this.outputStream = this.socket.getOutputStream();
		} catch (IOException e1) {
			
			SecurityBaseException.stackTraceLog(e1);
			SecurityBaseException.debugLog(1," Unable to get output stream from socket. " );
			throw new SSLConnectionException(" Error getting output stream from socket. ");
		}
	}
	
	
	
	/**
	 * Method to read data from the inputstream.
	 * 
	 * @return - string containing the data. 
	 * @throws SSLReadException
	 */
	public String readData() throws SSLReadException {
		
		String endPointResponse = "";
		
		
		try {

			this.readResponseHeaders();
			
			int contentLength = this.getHeaderFieldInt("Content-Length");
			byte[] response = null;
		    
		    int offset = 0;
		    
			if(contentLength <= 0) {
				response = new byte[1024];	//default buffer size when no length is given: one read.
				offset = this.inputStream.read(response);
			} else {
				// the whole body, read in chunks so the given length is not allocated at once.
				response = this.inputStream.readNBytes(contentLength);
				offset = response.length;
			}

		    if(offset > 0 ) {
		    	endPointResponse = new String(response, 0, offset);
		    } else {
		    	endPointResponse = new String("");
		    }
		    
		} catch (IOException e) {
			throw new SSLReadException(e.getMessage());
		}
		
		return endPointResponse;
	}
	
	
	/**
	 * Private method to read a single line from the inputstream.
	 * 
	 * @return the line without its line break characters
	 * @throws IOException
	 */
	private String readLine() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		
		if(inputStream == null) {
			this.getInputStream();
		}
		
		// stop at the end of the line or of the stream
		while( (c = inputStream.read()) != -1 && c != '\n' ) {
			if(c != '\r') {
				sb.append((char) c);
			}
		}
			return sb.toString();
		
	}
	
	
	
	/**
	 * Method to read all the header fields in the header response 
	 * from the inputStream and populate the header hash table.
	 * 
	 * @throws IOException
	 */
	public void readResponseHeaders() throws IOException {
		String line;
		int colon;
		while(!(line = readLine()).equals("")){
			colon = line.indexOf(":");
			if(colon >= 0){
				String key = line.substring(0, colon);
				String value = line.substring(colon+1).trim();
				
				headerFieldHash.put(key.toLowerCase(), value);
			}
		}
	}
	
	
	/**
	 * Method to set the cipher suites to be used for the ssl communication.
	 * 
	 * @param cipherSuites - cipher suites to be used for the ssl communication.
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public void setCipherSuites(CipherSuite[] cipherSuites)
		throws SSLServerInstantiationException {
		
		try {
			this.params.setCipherSuites(cipherSuites);
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to set cipher suites in params object." );
			throw new SSLServerInstantiationException(" Error setting cipher suites. ");
		}
		
	}
	
	
	/**
	 * Method to set debug mode on.
	 * 
	 * @param debugSwitch - boolean value to set debug output on.
	 */
	public void setDebug(boolean debugSwitch) {
		
		if(debugSwitch) {
			SecurityBaseException.setDebug(5, "debug.log");
			
			this.params.setDebug(7);
	        this.params.setDebugOutput(SecurityBaseException.securityDebugFile);
		}
	}
	
	
	
	/**
	 * Method to set the maximum cache time for which the ssl session shall be
	 * cached.
	 * 
	 * @param cacheTime - amount of time to cache the ssl session.
	 * 
	 * @throws SSLServerInstantiationException
	 */
	public void setMaximumCacheTime(long cacheTime) 
		throws SSLServerInstantiationException {
		
		try {
			this.params.setMaximumCacheTime(cacheTime);
		} catch (SSLException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to set maximum cache time in params object. " );
			throw new SSLServerInstantiationException(" Error setting maximum cache time");
		}
	}
	
	
	
	/**
	 * Method to set the port on which the socket has to be bound.
	 * 
	 * @param prt - integer denoting the port number.
	 */
	public void setPort(int prt) {
		
		port = prt;				
	}
	
	
	
	/**
	 * Method to seed the random number generator for encode/decode.
	 */
	public void setSeed() {
		
		/* Always seed the random number generator before
		 * using the secure protocol classes.
		 */
		
		byte[] seed = new byte[32];
		new SecureRandom().nextBytes(seed);
		
		this.params.seedRandom(seed);
		
	}
	
	
	
	/**
	 * Method to set the SSL versions that the server can support.
	 * 
	 * @param v - integer array containing the various ssl versions of the server.
	 */
	public void setVersions(int[] v) {
		
		try {
			this.params.setVersions(v);
		} catch (SSLException e) {
		}
		
	}
	
	
	
	/**
	 * Method to write data to the output stream.
	 * 
	 * @param responseMessage - string containing the response message to be written to 
	 * the output stream.
	 * 
	 * @throws SSLWriteException
	 */
	public void writeData(String responseMessage) 
		throws SSLWriteException {
		
		this.writeData(responseMessage.getBytes());
	}
	
	
	/**
	 * Method to write data to the outputstream.
	 * 
	 * @param responseMessage - byte array containing the response message to be 
	 * written to the output stream.
	 * 
	 * @throws SSLWriteException
	 */
	public void writeData(byte[] responseMessage)
		throws SSLWriteException {
		
		try {	
			this.outputStream.write(responseMessage);
		} catch (IOException e) {
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to write data to the output stream" );
			throw new SSLWriteException(" Error writing data to the output stream. ");
		}
	}
	
	/**
	 * Method to write certain headers for the client.
	 * 
	 * @param contentLength - integer specifying length of the content that is written to 
	 * the output stream 
	 * 
	 * @throws SSLWriteException
	 */
	public void writeDataHeaders(int contentLength) 
		throws SSLWriteException {
		
		try {	
			this.outputStream.write("HTTP/1.0 200 OK\r\n".getBytes());
			this.outputStream.write("Content-type:  text/html\r\n".getBytes());
			this.outputStream.write(new StringBuffer("Content-length:  ").append(contentLength).append("\r\n\r\n").toString().getBytes());
			
		} catch (IOException e) {
			
			SecurityBaseException.stackTraceLog(e);
			SecurityBaseException.debugLog(1," Unable to write data data headers to the  output stream" );
			throw new SSLWriteException(" Error writing data headers to the output stream. ");
		}
	}
	
	
	
	
}
