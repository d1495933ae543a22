package com.selmezo.ics.client;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maintains the SCMPContext for faster encryption/decryption of SCMP 
 * messages for particular sender and receiver identities.
 */
class SCMPContextCache
{
    /** sender Identity to map of recipient Identities */
    private final Hashtable idMap = new Hashtable();

    /**
     * Returns a cached SCMPContextHolder for the given stringified identities
     * or null if one is not found.
     *
     * @param senderID string representation of sender Identity
     * @param recipientID string representation of recipient Identity
     * @return SCMPContextHolder for the given sender and recipient or null.
     */
    public SCMPContextHolder get( String senderID, String recipientID )
    {
        // Lookup goes by sender first, then by recipient. An unknown sender yields null without
        // creating an entry.
        Map recips = (Map)idMap.get( senderID );
        if( recips == null )
        {
            return null;
        }

        return (SCMPContextHolder)recips.get( recipientID );
    }

    /**
     * Adds an SCMPContextHolder with the given Identities to the cache with 
     * the given key.
     *
     * @param senderID string representation of sender Identity
     * @param recipientID string representation of recipient Identity
     * @param ctx SCMPContextHolder provided for the given sender and recipient.
     */
    public void put( String senderID, String recipientID, SCMPContextHolder ctx )
    {
        Map recips = (Map)idMap.get( senderID );
        if( recips == null )
        {
            // The inner map is created on the first put for a sender. Hashtable throws
            // NullPointerException for a null key or value.
            recips = new Hashtable();
            idMap.put( senderID, recips );
        }

        // A later put for the same pair replaces the earlier holder.
        recips.put( recipientID, ctx );
    }
}
