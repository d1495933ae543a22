package com.selmezo.ics.client.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Direct extension of URLStreamHandler which opens our HttpURLConnection
 */
public class Handler extends URLStreamHandler
{
    // create our HttpURLConnection for the given URL
    public URLConnection openConnection( URL url ) throws IOException 
    {
        // Each call returns a new, unconnected connection from this package. Nothing is shared
        // between URLs.
        return new HttpURLConnection( url );
    }
}
