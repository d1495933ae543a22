package com.selmezo.security.message.scmp;

import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.SCMPCybsAuthExpiredException;
import com.selmezo.security.exception.SCMPCybsAuthNotFoundException;
import com.selmezo.security.exception.SCMPCybsIdExpiredException;
import com.selmezo.security.exception.SCMPCybsIdNotFoundException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPMerchantIdNotFoundException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
import com.selmezo.security.mime.MimeParser;

/**
    The SCMPNativeContext class is the native implementation of the SCMPContext
    class. Its session handling and identity loading are done by the native
    "scmp" shared library.

    @see com.selmezo.security.message.scmp.SCMPContext
    @see com.selmezo.security.message.scmp.SCMPContextInterface
*/

public class SCMPNativeContext extends SCMPContext implements SCMPContextInterface
{
    /* ********************************************************************** *
     * internal member variables                                              *
     * ********************************************************************** */

    protected int session = 0;

    private boolean debug = false; // Toggle system output.

    private static final String SHAREDLIBNAME = "scmp";

    /* ********************************************************************** *
     * constructors, destructors, etc                                         *
     * ********************************************************************** */

    // constructor
    public SCMPNativeContext (
        IdentityFetcher identityFetcher,
        Identity merchantIdentity,
        String merchantData,
        int protocolType)
            throws  SecuritySystemException,
                    SCMPCybsIdNotFoundException,
                    SCMPCybsIdExpiredException,
                    SCMPMerchantIdNotFoundException,
                    SCMPMerchantIdExpiredException,
                    SCMPCybsAuthNotFoundException,
                    SCMPCybsAuthExpiredException
    {
        super(new SCMPNativeProvider());
        System.loadLibrary(SHAREDLIBNAME);
        
        this.identityFetcher = identityFetcher;

        // instantiate a session and initialize it with the Client's ID.
        this.session = initializeSession(merchantIdentity, merchantData, protocolType);
    }

    // destructor
    protected void finalize()
    {
        this.free();
    }

    // free this instance of SCMPContext
    public synchronized native void free();
    
    public MimeParser getMimeParser()
    {
        return new MimeParser();
    }

    /* ********************************************************************** *
     * in-interface methods                                                   *
     * ********************************************************************** */

    // this is the native method to initialize the session
    private native int initializeSession(Identity merchantIdentity, String merchantData, int protocolType);
    
    public native void loadIdentity(Identity identity)
        throws IdentityExpiredException,
               IdentityInvalidException,
               SecuritySystemException;

    // turn on and off debug mode to toggle system output
    public native void setDebug(boolean debugFlag);
}
