package com.selmezo.ics.client;

import com.selmezo.security.identity.Identity;
import com.selmezo.security.message.scmp.SCMPContext;

/**
 * Holds onto an SCMPContext for a pair of SCMP identities.
 */
class SCMPContextHolder
{
	/**
	 * The constructor and setters store the references as given. Nothing here keeps the context
	 * consistent with the two identities; that is up to whoever changes them.
	 */
	private SCMPContext scmpContext;
	private Identity senderID;
    private Identity recipientID;

    /**
     * Constructs a new SCMPContextHolder.
     * 
     * @param senderID identity of message sender 
     * @param recipientID identity of message recipient
     * @param ctx SCMPContext for encrypt/decrypt between sender/recipient
     */
    public SCMPContextHolder( Identity senderID, Identity recipientID, SCMPContext ctx )
    {
        this.scmpContext = ctx;
        this.senderID    = senderID;
        this.recipientID = recipientID;
    }

    /**
     * Returns the recipient's identity.
     * 
     * @return recipientID
     */
    public Identity getRecipientID()
    {
        return recipientID;
    }

    /**
     * Returns the SCMPContext.
     * 
     * @return scmpContext
     */
    public SCMPContext getSCMPContext()
    {
        return scmpContext;
    }

    /**
     * Returns the sender's identity.
     * 
     * @return senderID;
     */
    public Identity getSenderID()
    {
        return senderID;
    }

    /**
     * Sets the recipient's identity. 
     * 
     * @param recipientID The recipientID to set.
     */
    public void setRecipientID(Identity recipientID)
    {
        // A holder stored in SCMPContextCache stays under the string keys it was put with, even
        // after these setters change its identities.
        this.recipientID = recipientID;
    }

    /**
     * Sets the SCMPContext.
     * 
     * @param scmpContext The scmpContext to set.
     */
    public void setSCMPContext(SCMPContext scmpContext)
    {
        this.scmpContext = scmpContext;
    }

    /**
     * Sets the sender's identity.
     * 
     * @param senderID The senderID to set.
     */
    public void setSenderID(Identity senderID)
    {
        this.senderID = senderID;
    }
}
