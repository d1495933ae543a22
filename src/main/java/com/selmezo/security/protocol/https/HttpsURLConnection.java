package com.selmezo.security.protocol.https;

import com.selmezo.security.exception.SSLConnectionException;
import com.selmezo.security.exception.SecurityBaseException;
import com.rsa.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * HttpsURLConnection - a URLConnection over an SSL socket.
 * <p>
 * Sample usage
 * <BLOCKQUOTE><PRE>
 * URL url = new URL("https://host.example/cgi-bin");
 * HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
 * conn.setRequestMethod("POST");
 * conn.setDoOutput(true);
 * conn.connect();
 * ...getOutputStream().write() ...getInputStream().read()
 * conn.disconnect();
 * </PRE></BLOCKQUOTE>
 */

public class HttpsURLConnection
		extends URLConnection
{

	private HttpsURLStreamHandler handler = null;
	private InputStream in = null;
	private OutputStream out = null;
	private String requestMethod = "GET";
	private int timeout = 90;					// in seconds.
	private int lingerTimeout = 70;
	private SSLSocket socket = null;
	private int responseCode = 0;
	private String responseMessage = "";

	private Hashtable headerFieldHash = new Hashtable();


	//---------------------------------------------------------------------


	/**
	 * Allocate a new HttpsURLConnection object.
	 */

	public HttpsURLConnection(URL url, HttpsURLStreamHandler handler)
	{
		super(url);

		this.handler = handler;
	}


	//---------------------------------------------------------------------


	/**
	 * Establish the connection to the resource specified in the url.
	 */

	public void connect() throws IOException
	{
		if (out == null || in == null)
		{
			// getPort() returns -1 when the URL gives no port, so the HTTPS default is used.
			int port = this.url.getPort();
			if (port < 0)
			{
				port = 443;
			}

			try
			{
				socket = new SSLSocket(url.getHost(), port, handler.sslParams);
			}
			catch (UnknownHostException ex)
			{
				if (SecurityBaseException.DEBUG >= 3) ex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
				SecurityBaseException.debugLog(1, "Unknown Host Exception");
				throw new IOException(" Error creating SSL socket. ");
			}
			catch (IOException ex)
			{
				if (SecurityBaseException.DEBUG >= 3) ex.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
				SecurityBaseException.debugLog(1, "Unknown Host Exception");
				throw new IOException(" Error creating SSL socket. ");
			}

			socket.setSoTimeout(timeout * 1000);
			socket.setSoLinger(true, lingerTimeout);

			this.connected = true;
		}
	}


	/**
	 * Disconnect the existing connection.
	 */

	public void disconnect()
	{
		if (out != null)
		{
			try
			{
				out.close();
			} catch (IOException e)
			{
			}

			out = null;
		}

		if (in != null)
		{
			try
			{
				in.close();
			} catch (IOException e)
			{
			}

			in = null;
		}

		if (socket != null)
		{
			try
			{
				socket.close();
			} catch (IOException e)
			{
			}

			socket = null;
		}

		this.connected = false;

		// Cleared so headers from an earlier response are not returned for the next one.
		headerFieldHash.clear();
	}


	/**
	 * Return the value of the content-encoding header field.
	 */

	public String getContentEncoding()
	{
		return getHeaderField("Content-Encoding");
	}


	/**
	 * Return the value of the content-length header field.
	 */

	public int getContentLength()
	{
		return getHeaderFieldInt("Content-Length");
	}


	/**
	 * Return the value of the content-type header field.
	 */

	public String getContentType()
	{
		return getHeaderField("Content-Type");
	}


	/**
	 * Return the HTTP response message.
	 */

	public String getErrorResponseMessage() throws IOException
	{
		// This reads a fresh status line from the stream, consuming it. It returns null only for
		// code 200.
		if (readResponseCode() != 200)
		{
			return this.responseMessage;
		}

		return null;
	}


	/**
	 * Return the value of the named field.
	 */

	public String getHeaderField(String name)
	{
		// Keys are stored lower-case by readResponseHeaders, so lookup ignores case.
		return (String) headerFieldHash.get(name.toLowerCase());
	}


	/**
	 * Return the value of the named field parsed as a number.
	 */

	public int getHeaderFieldInt(String name)
	{
		int n = 0;
		String s = getHeaderField(name.toLowerCase());

		if (s != null)
		{
			try
			{
				// A missing or non-numeric value yields 0, so a zero length cannot be told apart
				// from an absent header.
				n = Integer.parseInt(s);
			} catch (NumberFormatException e)
			{
				n = 0;
			}
		}

		return n;
	}


	//-----------------------------------------------------------------------

	/**
	 * Get an Input stream.
	 */

	public InputStream getInputStream() throws IOException
	{
		if (!this.connected)
		{
			this.connect();
		}

		in = socket.getInputStream();

		return in;
	}


	/**
	 * Get the lingerTimeout.
	 */

	public int getLingerTimeout(int timeout)
	{
		return this.lingerTimeout;
	}


	//-----------------------------------------------------------------------

	/**
	 * Get an Output stream.
	 */

	public OutputStream getOutputStream() throws IOException
	{
		if (!this.connected)
		{
			this.connect();
		}

		out = socket.getOutputStream();

		return out;
	}


	/**
	 * Get the request type.
	 */

	public String getRequestMethod()
	{
		return this.requestMethod;
	}


	/**
	 * Get the timeout.
	 */

	public int getTimeout(int timeout)
	{
		return this.timeout;
	}


	//---------------------------------------------------------------------

	/**
	 * Read one line from the SSL connection, without the line terminators.
	 */

	private String readLine() throws IOException
	{
		char c;
		int b;
		StringBuffer sb = new StringBuffer();

		if (in == null)
		{
			getInputStream();
		}

		// stop at end of line or when the stream ends
		while ((b = in.read()) != -1 && (c = (char) b) != '\n')
		{
			if (c != '\r')
			{
				sb.append(c);
			}
		}

		return sb.toString();
	}


	/**
	 * Read in the response code
	 */

	public int readResponseCode() throws IOException
	{
		String s = readLine();
		int space_pos = s.indexOf(" ");
		if (space_pos < 0 || s.length() < space_pos + 4)
		{
			throw new IOException("No status line in the response: \"" + s + "\"");
		}
		// The code is the three characters after the first space. For "HTTP/1.0 200 OK" the space
		// is at 8, the code is "200" (9 to 11) and the message starts at 13, giving "OK"; a line
		// that ends after the code gives "".
		String response_code = s.substring(space_pos + 1, space_pos + 4);

		try
		{
			this.responseCode = Integer.parseInt(response_code);
		} catch (NumberFormatException e)
		{
			this.responseCode = 0;
		}

		this.responseMessage = s.substring(Math.min(space_pos + 5, s.length())).trim();

		return this.responseCode;
	}


	/**
	 * Read in the response headers from the SSL connection.
	 */

	public void readResponseHeaders() throws IOException
	{
		String line = null;

		// A blank line ends the headers. Every line before it must contain a colon.
		while (!(line = readLine()).equals(""))
		{
			String Key = line.substring(0, line.indexOf(":"));
			String Value = line.substring(line.indexOf(":") + 1).trim();
			// A repeated header keeps only its last value.
			this.headerFieldHash.put(Key.toLowerCase(), Value);
		}
	}


	//-----------------------------------------------------------------------

	/**
	 * Send a request to the SSL connection.
	 * <p>
	 * Sends the following over the SSL connection: REQUEST_METHOD PATH HTTP/1.0\r\n
	 * followed by the blank line \r\n that ends the headers.
	 */

	public void sendRequest() throws IOException
	{
		String path = this.url.getFile();

		// A URL with no path still needs "/" in the request line.
		if (path == null || path.length() == 0)
		{
			path = "/";
		}

		String request = getRequestMethod() + " " + path + " HTTP/1.0\r\n";
		String end = request + "\r\n";

		// The bytes use the platform default charset.
		out.write(end.getBytes());
		out.flush();
	}


	/**
	 * Set the lingerTimeout.
	 */

	public void setLingerTimeout(int timeout)
	{
		this.lingerTimeout = timeout;
	}


	/**
	 * Set the request type.
	 */

	public void setRequestMethod(String requestMethod) throws SSLConnectionException
	{
		// Only GET and POST are accepted, compared case-sensitively.
		if (requestMethod.equals("GET")
				|| requestMethod.equals("POST"))
		{
			this.requestMethod = requestMethod;
		}
		else
		{
			throw new SSLConnectionException("Unsupported Method");
		}
	}


	/**
	 * Set the timeout.
	 */

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
}
