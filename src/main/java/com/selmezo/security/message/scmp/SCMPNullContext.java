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
import com.selmezo.security.mime.NullMimeParser;

/**
<p>The <code>SCMPNullContext</code> class is a non-security message provider that is
used if the SCMP message to be sent or received is not compliant with the SCMP security
protocol. The only thing that this module really does is provide a MIME parser to the client.
All arguments to the constructor are ignored.
<p>
@see	com.selmezo.security.message.scmp.SCMPContext
@see	com.selmezo.security.message.scmp.SCMPMessaging
*/
public class SCMPNullContext extends SCMPContext implements SCMPContextInterface
{
    public SCMPNullContext (
        IdentityFetcher identityFetcher,
        Identity merchantIdentity,
        String license,
        int timeoutSeconds)
            throws  SecuritySystemException,
                    SCMPCybsIdNotFoundException,
                    SCMPCybsIdExpiredException,
                    SCMPMerchantIdNotFoundException,
                    SCMPMerchantIdExpiredException,
                    SCMPCybsAuthNotFoundException,
                    SCMPCybsAuthExpiredException
    {
        super(new SCMPNullProvider());
    }

    public MimeParser getMimeParser()
    {
        return new NullMimeParser();
    }

    /* ********************************************************************** *
     * in-interface methods                                                   *
     * ********************************************************************** */

    public native void loadIdentity(Identity identity) throws IdentityExpiredException, IdentityInvalidException, SecuritySystemException;

}
