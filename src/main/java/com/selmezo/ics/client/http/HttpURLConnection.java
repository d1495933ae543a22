package com.selmezo.ics.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

/**
 * Implements the abstract HttpURLConnection to establish an HTTP connection.
 */

public class HttpURLConnection extends java.net.HttpURLConnection
{
    private MessageHeader requestHeader   = null;
    private MessageHeader responseHeader  = null;

    private HttpClient httpClient = null;
    private InputStream inputStream = null;
    private String proxyHost = null;
    private Integer proxyPort = null;


    // if output is needed, we buffer stuff here
    private ByteArrayOutputStream postingBuffer = null;
    protected int timeout;

    private PrintStream debugStream = null;

    protected HttpURLConnection( URL url )
    {
        super( url );
        
        requestHeader = new MessageHeader();
        // The method here is still the default GET and no client exists yet, so this line uses the
        // bare path. sendRequest rewrites entry 0 before sending.
        requestHeader.add( method + " " + getURLFilename() + " HTTP/1.0" , null );
        responseHeader = new MessageHeader();
    }

    /**
     * Connect to server, to the specified URL and port
     */
    public void connect() 
        throws IOException  
    {
        // A second call does nothing, even if the timeout or proxy has changed since.
        if( connected )
            return;

        // A proxy port without a proxy host is ignored, and HttpClient then falls back to the
        // system properties.
        if( proxyHost != null )
        {
        	httpClient = new HttpClient( url, proxyHost, proxyPort );	
        }
        else
        {
        	httpClient = new HttpClient( url );
        }

        httpClient.setDebugStream( debugStream );
        httpClient.openConnection();
        connected = true;
        // connected is set before setTimeout so that the stored timeout reaches the open socket.
        setTimeout( timeout );
    }

    /**
     * Puts debug in debugging stream, if one exists.
     */
    protected void debugMsg( String m )
    {
        if( debugStream != null )
        {
            debugStream.println( m );
        }
    }

    /**
     * Closes the connection to the server
     */
    public void disconnect()
    {
        // Close errors are swallowed. The state is reset so that the next getInputStream
        // reconnects and resends. The response header and code are kept.
        try 
        {
            if( httpClient != null )
                httpClient.closeConnection();
        } 
        catch (IOException ignored) {}

        connected = false;
        httpClient = null;
        inputStream = null;
        postingBuffer = null;
    }

    /**
     * Returns field corresponding to index
     * @param i index of the requested header field
     * @return the header field for that index, or null if there are fewer keys than i.
     */
    public String getHeaderField(int i)
    {
        // Index 0 is the status line, stored with a null key.
        return responseHeader.getValue( i );
    }

    /**
     * Returns field corresponding to key
     * @param key name of header field want
     * @return The value of the header field, or null if key has no key-value pair.
     */
    public String getHeaderField(String key)
    {
        return responseHeader.getValue( key );
    }

    /**
     * Returns key for the n'th field.
     * @param n index of header field
     * @return the key for the response header field for given index or null if 
     *         there are fewer keys.
     */
    public String getHeaderFieldKey( int n )
    {
        return responseHeader.getKey( n );
    }

    /**
     * Returns the input stream corresponding to this connection
     * @return InputStream, the input stream corresponding to this connection.
     * @exception IOException when input is not enabled or an error occurred
     *                        while connecting or reading the response header.
     */
    public InputStream getInputStream()
        throws IOException 
    {
        if( !doInput )
        {
            throw new ProtocolException( "Input for this URLConnection not enabled. Call setDoInput(true) first." );
        }
    
        // check if we are already connected.
        if( inputStream != null )
            return inputStream;
            
        try
        {
            // The order is: connect, send the request, then consume the header. The stream handed
            // out is positioned at the start of the body.
            connect();
            sendRequest();
            responseHeader = httpClient.parseHttp();
            inputStream = httpClient.getInputStream();
        }
        catch( RuntimeException e )
        {
            // Any failure closes the socket so that a later call starts from scratch.
            disconnect();
            throw e;
        }
        catch( IOException e )
        {
            disconnect();
            throw e;
        }

        return inputStream;
    }

    /**
     * Returns the OutputStream corresponding to this connection
     * @return OutputStream, an OutputStream to write to posting data
     * @exception IOException when output is not enabled
     */
    public OutputStream getOutputStream() 
        throws IOException 
    {
        if( !doOutput )
        {
            throw new ProtocolException( "Output for this URLConnecion not enabled. Call doOutput(true) first." );
        }
        else
        {
            // POST for data, (or any other data sending method) if the method isn't already set.
            if( "GET".equals( getRequestMethod() ) )
                setRequestMethod( "POST" );
            
            // The whole body is buffered in memory so that Content-length is known before sending.
            // Bytes written after the request has gone out are never sent.
            if( postingBuffer == null )
                postingBuffer = new ByteArrayOutputStream();
            return postingBuffer;
        }
    }

    /**
     * returns the status code from the HTTP response message
     * @return int, the HTTP Status-Code 
     * @exception IOException if an error occurred connecting to the server.
     */
    public int getResponseCode() 
        throws IOException 
    {
         // The value is cached once parsed. -1 means not yet known or unparsable.
         if( responseCode != -1 )
            return responseCode;

        getInputStream();

        // Example: "HTTP/1.1  404 Not Found" skips both spaces, giving code 404 and message "Not
        // Found". A parse failure leaves both unchanged.
        String resp = getHeaderField( 0 ).trim();
        int i;
        // skip past space between HTTP/1.0 and 200
        for( i = resp.indexOf(' '); resp.charAt(i) == ' '; i++ )
            ;
        try 
        {
            responseCode = Integer.parseInt( resp.substring( i, i+3 ) );
            responseMessage = resp.substring( i+4 ).trim();
        } 
        catch( Exception e ) 
        {
                // leave responseCode at -1
        }

        return responseCode;
    }

    /**
     * Returns the HTTP response message
     * @return String   the HTTP response Message.
     * @exception IOException if an error occurred connecting to the server.
     */
    public String getResponseMessage() 
        throws IOException 
    {
    
        // need responseCode to parse out responseMessage
        if( this.responseCode == -1 )
            getResponseCode();

        return this.responseMessage;
    }


    /**
     * Get timeout in milliseconds
     * @return int  the timeout in milliseconds
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * parse file off url, putting all the query parameters on the end
     */
    private String getURLFilename()
    {
        String filename;
        if( usingProxy() )
        {
            String h = url.getHost();
            int p = url.getPort();
            filename = "http://" + h + (p == -1 || p == 80 ? "" : ":" + p) + url.getFile();
        }
        else
        {
            filename = url.getFile().length() == 0 ? "/" : url.getFile();
        }
        return filename;
    }


    /**
     * send request header and any data 
     */
    private void sendRequest()
        throws IOException 
    {
        // This is recomputed here because usingProxy is only known after connect.
        String filename = getURLFilename();    
        String firstLine = getRequestMethod() + " " + filename + " HTTP/1.0";
        debugMsg( firstLine );
        // Entry 0 is overwritten in place so that the request line stays first.
        requestHeader.set( 0, firstLine, null );

        // set the header fields we need for this request.
        synchronized (requestHeader) 
        {
            requestHeader.set( "Connection", "close" );
            // The port is added only when the URL names one explicitly, so an explicit 80 still
            // gives "h:80".
            requestHeader.set( "Host", url.getHost() + (url.getPort() != -1 ? ":" + Integer.toString(url.getPort()) : "") );
            requestHeader.set( "User-Agent", "CyberSource Java Http Client" );
        }
        // if we're just buffering data, we need to alert the server.
        if( postingBuffer != null )
        {
            synchronized (requestHeader)
            {
                // An existing but empty buffer still sends "Content-length: 0".
                requestHeader.set( "Content-length", Integer.toString(postingBuffer.size()) );
                requestHeader.set( "Content-type", "application/x-www-form-urlencoded" );
            }
        }
        httpClient.writeRequest( requestHeader );
        OutputStream out = httpClient.getOutputStream();

        // This blank line ends the header block. The body must follow it directly.
        new java.io.PrintStream(out).println();

            // if there's data, send it along, too.
        if( postingBuffer != null )
        {
            postingBuffer.writeTo( out );
        }
        // HttpClient's stream is buffered, so nothing reaches the socket until this flush.
        out.flush();
    }//sendRequest

    /**
     * Puts debug in string in given stream
     */
    public void setDebugStream( PrintStream s )
    {
        debugStream = s;
        // A client created later receives the stream in connect.
        if( httpClient != null )
        	httpClient.setDebugStream(debugStream);
    }

    public void setProxyHost( String proxyHost )
    {
    	this.proxyHost = proxyHost;
    }
    
    /**
     * set the proxy port
     */
    public void setProxyPort(Integer proxyPort)
    {
		this.proxyPort = proxyPort;
	}

	/**
     * Modify the request header. Cannot do if connected.
     *
     * @exception IllegalAccessError   if the connection is already established.
     */

    public void setRequestProperty( String key, String value )
    {
         // Headers are frozen once connected, because the request may already have been sent.
         if( connected )
        {
            throw new IllegalAccessError( "Already connected" );
        }
        requestHeader.set( key, value );
    }

    /**
     * set the socket timeout for this connection
     */
    public void setTimeout( int timeout )
        throws SocketException 
    {
        // The value is stored before connecting and applied to the socket in connect.
        this.timeout = timeout;
        if( connected )
            httpClient.setTimeout( timeout );
    }

    public boolean usingProxy()
    {
        // Returns false before connect and after disconnect.
        if( httpClient == null )
            return false;
        return httpClient.usingProxy();
    }
}
