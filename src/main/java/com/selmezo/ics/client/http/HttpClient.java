package com.selmezo.ics.client.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 *  Handles the connection to the HTTP server.
 *  Gets the PrintStream output stream to send an HTTP request header
 *  Gets the InputStream to read the HTTP response.
 */
class HttpClient
{
    /**
     * Zero is passed to Socket.setSoTimeout, where it means reads wait with no limit.
     */
    private int     timeout     = 0;
    protected Socket socket;
    private BufferedInputStream inputStream;
    private PrintStream outputStream;

    protected boolean connected = false;
    private boolean usingProxy = false;

    // target URL
    protected URL url;

    private static final int defaultHttpPort      = 80;
    private static final int defaultHttpProxyPort = 80;

    // place to put lots of debug msgs
    private PrintStream debugStream = null;
    /**
     * Explicit proxy settings take precedence over the system properties read in getProxyHost and
     * getProxyPort.
     */
    private String _proxyHost = null;
    private Integer _proxyPort = null;
    
    /**
     * connect to HTTP server to the specified URL
     */
    public HttpClient( URL url )
    {
        this.url = url;
    }
    
    /**
     * connect to HTTP server to the specified URL and proxy
     */
    public HttpClient( URL url, String proxyHost, Integer proxyPort )
    {
        this(url);
        _proxyHost = proxyHost;
        _proxyPort = proxyPort;
    }

    /**
     * Close connection to the HTTP server
     */
    void closeConnection() 
        throws IOException 
    {
        if( socket != null )
            socket.close();
        // After this, getInputStream and getOutputStream return null until openConnection runs
        // again.
        socket = null;
        inputStream = null;
        outputStream = null;
        connected = false;
    }

    /**
     * (Re)connects to the host. If there's a proxy specified, it will try to connect 
     * to that first. If that fails, it will try the direct connection
     */
    private void connect() 
        throws IOException
    {
        // see if are to use proxy
        String proxyHost = getProxyHost();
        String host = getConnectHost();
    
        // The proxy is used only when the target host is not listed in http.nonProxyHosts.
        if( proxyHost  != null && proxyAllowed(host) ) 
        {
            try 
            {
                int proxyPort = getProxyPort();
                // we have a proxy host and port
                // now try to establish http connection to that proxy
                debugMsg( "trying proxy " + proxyHost + ":" + proxyPort );
                // Any IOException from the proxy, including an unknown proxy host, falls through
                // to a direct connection. A failure of the direct connection is thrown to the
                // caller.
                socket = new Socket( proxyHost, proxyPort );
                usingProxy = true;
                return;
            }
            catch( IOException e )
            {
                // Incapable of connecting through proxy: create direct socket connection.
            }
        }
        debugMsg( "connecting to " + host + ":" + getConnectPort() );
        socket = new Socket( host, getConnectPort() );
        usingProxy = false;
    }

    /**
     * output given msg to debugging stream if one is available.
     */
    protected void debugMsg( String m )
    {
        if( debugStream != null )
        {
            debugStream.println( m );
        }
    }

    /**
     * Return host we will connect to
     */
    private String getConnectHost()
    {
        return url.getHost();
    }

    /**
     * Return port we will connect to
     */
    private int getConnectPort()
    {
        int port = url.getPort();
        // -1 means the URL carries no explicit port.
        if( port != -1 )
            return port;
        return defaultHttpPort;
    }

    /**
     * Returns the buffered input stream of the socket, or null if
     * not connected.
     */
    InputStream getInputStream()
        throws IOException 
    {
        return inputStream;
    }

    /**
     * Returns the output stream going to the host, or null if
     * not connected.
     */
    public OutputStream getOutputStream()
        throws IOException 
    {
        return outputStream;
    }

    /** 
     * return hostname of proxy serrver
     */
    public String getProxyHost()
    {
    		if (_proxyHost != null)
    			// if _proxyHost set then return it...
    			return _proxyHost;
    		
    			// proxy host if NOT set then check for java system properties http.proxyHost, proxyHost
    		    String proxyHost = System.getProperty("http.proxyHost");
    		    // The plain proxyHost property is read only when http.proxyHost is unset. An empty
    		    // http.proxyHost therefore ends as null without consulting proxyHost.
    		    if(proxyHost == null)
    		  	  proxyHost = System.getProperty("proxyHost");
    		    if(proxyHost!=null && proxyHost.length() == 0)
    		    {
    		  	  proxyHost = null;	
    		    }
    		    return proxyHost;
        }

    /**
     * return port number of proxy (Default is 80)
     */
    public int getProxyPort()
    {
    		if (_proxyPort != null)
    			// if _proxyPort set then return it...
    			return _proxyPort.intValue();
    		
    		int port;
        	// Precedence is the explicit port, then http.proxyPort, then proxyPort, then 80.
        	if (System.getProperty("http.proxyPort") != null){
        		port =  Integer.getInteger("http.proxyPort", defaultHttpProxyPort).intValue();
        	}else{
        		port =  Integer.getInteger("proxyPort", defaultHttpProxyPort).intValue();
        	}
        	return port;
        	
    }

    /**
     * get socket timeout
     */
    int getTimeout()
    {
        return timeout;
    }

    /**
     * open connection to the HTTP server
     */
    public void openConnection() 
        throws IOException, UnknownHostException
    {
    // Reopening always closes the previous socket first.
    if( socket != null )
        closeConnection();
    
    connect();
    // The timeout is applied before any read can block.
    socket.setSoTimeout( timeout );
    inputStream = new BufferedInputStream( socket.getInputStream() );
    outputStream = new PrintStream( 
        new BufferedOutputStream( 
        socket.getOutputStream() 
        ) );

        connected = true;
    }

    /**
     * Pull the message header off the input stream
     */
    MessageHeader parseHttp() 
        throws IOException
    {
        MessageHeader responseHeader = new MessageHeader();
        
        // read just enough characters so we can check to see if this doc is HTTP
        String lookfor = "HTTP/1.";
        int wanted = lookfor.length();
        // The pushback buffer holds exactly the peeked bytes, so all of them can be unread.
        // parseHeader then sees the status line from its first byte and stores it as entry 0.
        PushbackInputStream pbs = new PushbackInputStream( inputStream, wanted );
        byte[] bytes = new byte[wanted];
        int iread = 0;
        int r;
        // A single read may return fewer bytes than asked for, so reading loops until 7 bytes
        // arrive or the stream ends.
        while( iread < wanted )
        {
            r = pbs.read( bytes, iread, wanted - iread );
            if( r == -1 )
                break;
            iread += r;
        }
        pbs.unread( bytes, 0, iread );
        if( iread != wanted )
            throw new SocketException( "Unexpected end of input" );
        
        String firstLine = new String( bytes );
        // if the response is not HTTP, fail
        if( !lookfor.equals( firstLine ) )
        {
            throw new ProtocolException( "Invalid HTTP response" );
        } 
        responseHeader.parseHeader( pbs );
        return responseHeader;
    }


    /**
     * Determines if a specified host is allowed to go through
     * the proxy
     * Looks for a system property "http.nonProxyHosts" and
     * check url hostname against it.
     * Returns true if it's OK, false if not.
     */
    public boolean proxyAllowed( String host )
    {
        String nph = System.getProperty( "http.nonProxyHosts" );
        if( nph == null )
            return true;

        // constraints: separated by |
        // wildcards: none, entries are compared literally.
        StringTokenizer stk = new StringTokenizer( nph, "|", false );
        String s;
        while( stk.hasMoreTokens() )
        {
            s = stk.nextToken();
            if( s.equalsIgnoreCase( host ) )
                return false;
        }
        return true;
    }


    public void setDebugStream( PrintStream s )
    {
        debugStream = s;
    }

    /**
     * set socket timeout
     */
    void setTimeout( int timeout )
        throws SocketException
    {
        this.timeout = timeout;
        // When not yet connected, openConnection applies the stored value instead.
        if( connected )
            socket.setSoTimeout( timeout );
    }

    public boolean usingProxy()
    {
        return usingProxy;
    }

    /**
     * Write the request header.
     * 
     * @param requestHeader
     */
    public void writeRequest( MessageHeader requestHeader )
    {
        // Only the header lines are written here. The caller writes the blank line that ends the
        // header.
        requestHeader.print( outputStream );
        outputStream.flush();
    }
}
