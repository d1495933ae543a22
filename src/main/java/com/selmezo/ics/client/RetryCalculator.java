package com.selmezo.ics.client;

import com.selmezo.ics.client.message.ICSClientRequest;
import com.selmezo.ics.client.message.RequestInvalidDataException;

/**
 * Methods to determine the request timeout for HTTP connection based on the 
 * request and defaults
 * The rules for getting the timeout are 
 *          
 * retryEnabled = true or false depending upon request.getRetryEnabled()
 * 
 * If retryEnabled is true
 *      if request.getRetryStart() is not null
 *          timeout = request.getRetryStart()
 *      else ( request.getRetryStart() is null )
 *          timeout = defaults.getRetryStart()
 * else ( retryEnabled is false)
 *      if request.getTimeout() is not null
 *          timeout = request.getTimeout()
 *      else ( request.getTimeout is null )
 *          timeout = defaults.getTimeout()
 * 
 * If retry is enabled is and bad values are supplied, an exception will
 * be thrown.
 * 
 */
class RetryCalculator 
{
    /**
     * With retry enabled, the timeout must leave at least 3 for the first attempt and 3 for the
     * retry, so the timeout must be at least 6.
     */
    private static final int INIT_REQUEST_TIME_MIN = 3;
    private static final int RETRY_REQUEST_TIME_MIN = 3;

    private boolean     defaultRetryEnabled = false;

    private static final String RETRY_START = "retry_start";
    private static final String RETRY_REQUEST   = "retry_request";
    private Defaults    defaults;
    
    public RetryCalculator( Defaults aDefaults )
    {
        defaults = aDefaults;
    }

    /**
     * The request is not consulted. When retry is enabled, retryStart replaces the timeout
     * entirely.
     */
    public int getRequestTimeout( ICSClientRequest request, int timeout, boolean retryEnabled, int retryStart )
    {
        int reqTimeout;
        
        if( retryEnabled ) 
            reqTimeout = retryStart;
        else
            reqTimeout = timeout;
        return reqTimeout;
    }
    
    public boolean getRetryEnabled( ICSClientRequest request )
    {
        String s = request.getRetryEnabled();
        boolean retryEnabled;
        if( s != null )
        {
            // Any text other than "yes", ignoring case, disables retry. This includes "true" and
            // the empty string.
            retryEnabled = "yes".equalsIgnoreCase(s);
        }
        else
        {
            retryEnabled = defaults.getRetryEnabled();
        }
        return retryEnabled;
    }

    public int getRetryStart( ICSClientRequest request, boolean retryEnabled )
    {
        // if retry is enabled, return request retryStart if specified
        // otherwise return default retryStart if specified
        // if retry is not enabled, just return default retry start

        int retryStart;
        if( retryEnabled )  
        {
            String rs = request.getRetryStart();
            // An empty value falls back to the default. Non-numeric text throws
            // NumberFormatException.
            if( rs != null && rs.length() != 0 )
            {
                retryStart = Integer.parseInt(rs);
            }
            else
            {
                retryStart = defaults.getRetryStart();
            }
        }
        else
        {
            // When retry is disabled, the request's own retry start is ignored.
            retryStart = defaults.getRetryStart();
        }
        return retryStart;
    }
    public int getTimeout( ICSClientRequest request )
    {
        int timeout;
        String s = request.getTimeout();
        // Unlike retry start, an empty string is not treated as absent here, so parseInt throws
        // NumberFormatException.
        if( s != null )
        {
            timeout = Integer.parseInt(s);
        }
        else
        {
            timeout = defaults.getTimeout();
        }

        return timeout;
    }

    public static void validateRetryParams( 
        ICSClientRequest request, 
        boolean retryEnabled, 
        int timeout, 
        int retryStart )
        throws RequestInvalidDataException
    {
        // can't specify retry_request from the app
        if( request.getField(RETRY_REQUEST) != null )
        {
            throw new RequestInvalidDataException( RETRY_REQUEST, RETRY_REQUEST + " field is invalid.");
        }

        if( retryEnabled )
        {
            // Example: timeout 10 with retryStart 5 passes. Timeout 10 with retryStart 8 fails
            // because 10 - 8 = 2 < 3. Timeout 5 fails here whatever retryStart is.
            if( timeout < INIT_REQUEST_TIME_MIN + RETRY_REQUEST_TIME_MIN )
            {
                throw new RequestInvalidDataException( "timeout", "Timeout cannot be less than " + (INIT_REQUEST_TIME_MIN + RETRY_REQUEST_TIME_MIN) + " when retry is enabled.");
            }

            // Checked before the minimum so that a negative value gets its own message.
            if( retryStart < 0 )
            {
                throw new RequestInvalidDataException( RETRY_START, RETRY_START + " cannot be negative." );
            }
            if( retryStart < INIT_REQUEST_TIME_MIN )
            {
                throw new RequestInvalidDataException( RETRY_START, RETRY_START + " cannot be less than " + INIT_REQUEST_TIME_MIN + " when retry is enabled" );
            }
            if( timeout - retryStart < RETRY_REQUEST_TIME_MIN )
            {
                throw new RequestInvalidDataException( "timeout", "timeout minus " + RETRY_START + " cannot be less than " + RETRY_REQUEST_TIME_MIN + " when retry is enabled" );
            }
        }
    }
}
