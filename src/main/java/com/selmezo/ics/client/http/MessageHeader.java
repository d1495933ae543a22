package com.selmezo.ics.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Ordered storage of header key/value pairs
 */

public class MessageHeader 
{
    /**
     * Both arrays grow in steps of 4 slots: 4, 8, 12 and so on.
     */
    private static final int growSize = 4;
    private String[] keys = null;
    private String[] values = null;
    /**
     * Only the first numKeys slots are in use. A key may be null, as for the status line.
     */
    private int numKeys = 0;

    /**
     * Append a key,value pair at the end, even if the key already exists.
     */

    public void add( String key, String value )
    {
        // Duplicate keys are kept. grow runs first so that slot numKeys exists.
        grow();
        keys[numKeys] = key;
        values[numKeys] = value;
        numKeys++;
    }

    /**
     * Get the key at pos - returns null if no such
     */
    public String getKey( int i )
    {
        if( i < 0 || i >= numKeys )
           return null;

        return keys[i];
    }

    /**
     * Get the value of the n'th key
     */
    public String getValue( int i )
    {
        if( i < 0 || i >= numKeys )
           return null;
    
        return values[i];
    }

    /**
     * Get the value for this key.
     */

    public String getValue( String key )
    {
        if( key == null )
            return null;

        for( int i = 0; i < numKeys; i++ )
        {
            // The match ignores case and the first match wins. Entries with a null key never
            // match.
            if( key.equalsIgnoreCase( keys[i] ) )
            {
                return values[i];
            }
        }
        return null;
    }

    /**
     * grow the buffer by growSize if necessary
     */
    private void grow()
    {
        if( keys == null )
        {
            keys = new String[growSize];
            values = new String[growSize];
        }
        else if( numKeys >= keys.length )
        {
            // Example: 4 full slots become 8, with the old entries copied to the front.
            String[] k = new String[numKeys+growSize];
            String[] v = new String[numKeys+growSize];
            System.arraycopy( keys, 0, k, 0, keys.length );
            System.arraycopy( values, 0, v, 0, values.length );
            keys = k;
            values = v;
        }
    }

    /**
     * Insert a key/value pair at the given position, shifting later pairs right.
     */
    public void insert( int pos, String key, String value )
    {
        // The position is clamped to the range 0..numKeys, so -3 inserts at the front and 99
        // appends.
        if( pos < 0 )
            pos = 0;
        if( pos >= numKeys )
            pos = numKeys;
        
        grow();
        
        // shift to the right to make room
        for( int i = numKeys-1; i >= pos; i-- )
        {
            keys[i+1] = keys[i];
            values[i+1] = values[i];
        }

        keys[pos] = key;
        values[pos] = value;
        numKeys++;
    }

    /**
     * Parses the http header off data in the attached
     * input stream
     */
    public void parseHeader( InputStream inputStream )
        throws IOException 
    {
        String line;
        String value;
        String key;
        int p;
        int i;

        if( inputStream == null )
            return;

        // Parsing stops at the blank line ending the header, or at end of stream. The body is left
        // unread.
        while( (line = readLine( inputStream ) ) != null && 
            !line.equals( "" ) ) 
        {
            // parse lines
            key = null;
            value = null;

            // A line without ':' is stored whole with a null key. This is how the status line ends
            // up at entry 0.
            if( (p = line.indexOf( ':' )) != -1 ) 
            {
                key = line.substring( 0, p ).trim();
                // keep only the part of the key after its last space
                while( (i = key.indexOf( ' ' )) != -1 ) 
                    key = key.substring( i+1 );
               
                // A line ending in ':' gives an empty value.
                if( p < line.length() ) 
                    value = line.substring( p+1 ).trim();
                else
                    value = new String();
            } 
            else 
            {
                value = line.trim();
            }

            // append this pair to the end
            add( key, value );
        }
    }

    /**
     * print out lines of header to given stream
     */
    public void print( PrintStream printStream )
    {
        for( int i = 0; i < numKeys; i++ )
        {
            // A null value prints the key alone, which is the form used for the request line.
            String s = keys[i] + (values[i] != null ? ": " + values[i] : "") + "\r\n";

            printStream.print( s );
        }
    }

    /**
    * read in a \n or \r\n terminated line
    */
    protected String readLine( InputStream inputStream )
        throws IOException 
    {
        int a;
        StringBuffer sb = new StringBuffer();

        // Bytes are read one at a time so that nothing past '\n' is consumed. Each byte becomes
        // one char.
        while( (a = inputStream.read()) != -1 ) 
        {
            sb.append( (char)a );
            if( a == '\n' )
                break;
        }

        // null is returned only at end of stream with nothing read. An empty line "\r\n" gives "".
        if( sb.toString().length() == 0 ) 
            return null;
    
        String s = sb.toString();
        // The line is cut at the first '\r' anywhere in it, not only at one just before '\n'.
        int pos = s.indexOf( '\r' );
        if( pos != -1 )
        {
                s = s.substring( 0, pos );
        }
        else
        {
            pos = s.indexOf( '\n' );
            if( pos != -1 )
                s = s.substring( 0, pos );
        }

        return s;
    }

    /**
     * Overwrite key/value pair at the given index, 
     * or append at the end.
     */
    public void set( int i, String key, String value )
    {
        // A negative index is ignored. An index at or past the end appends, so set(0, ...) on an
        // empty header adds the first entry.
        if( i < 0 ) 
            return;

        // if beyond the end, add to the end
        if( i >= numKeys )
            add( key, value );
        else
        {
            keys[i] = key;
            values[i] = value;
        }
    }

    /*
     * Overwrite key/value pair at the given key
     * or append at the end.
     */
    public void set( String key, String value )
    {
        if( key == null )
            return;

        // replace the first matching key, otherwise add to the end
        for( int i = 0; i < numKeys; i++ )
        {
            if( key.equalsIgnoreCase( keys[i] ) )
            {
                // The key is replaced too, so the stored spelling follows the latest call.
                keys[i] = key;
                values[i] = value;
                return;
            }
        }
        add( key, value );
    }
}
