package com.selmezo.security.protocol.https;

import com.rsa.ssl.SSLParams;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * HttpsURLStreamHandler - opens HttpsURLConnections with the SSL parameters of the
 * HttpsURLStreamHandlerFactory that made it.
 */

public class HttpsURLStreamHandler
		extends URLStreamHandler
{

	SSLParams sslParams = null;


	//---------------------------------------------------------------------


	/**
	 * Allocate a new HttpsURLStreamHandler over the given SSL parameters.
	 */

	public HttpsURLStreamHandler(SSLParams sslParams)
	{
		this.sslParams = sslParams;
	}


	/**
	 * Open a connection to the resource specified in the url.
	 */

	protected URLConnection openConnection(URL url) throws IOException
	{
		return new HttpsURLConnection(url, this);
	}
}
