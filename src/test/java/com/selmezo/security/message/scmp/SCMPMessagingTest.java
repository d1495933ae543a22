/*
 * Tests composing and decomposing SCMP messages. A merchant signs a text and envelopes it for a
 * server certificate. A server-side context that holds the server's private identity and the
 * merchant's certificate opens and checks it. Identity fetchers are in-memory maps keyed by serial
 * number that throw IdentityNotFoundException for unknown serials. The tests cover the round trip,
 * a forged signer, an envelope for another server, an expired recipient, and the null context,
 * given no identities, which only frames the text.
 */
package com.selmezo.security.message.scmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selmezo.security.TestCerts;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SCMPEnvelopeNotValidException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPSignatureNotValidException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SCMPMessagingTest
{
    /**
     * The 12000-character comments field makes the body large, so the round trip covers more than
     * a short text.
     */
    static final byte[] TEXT = ("merchant_id=m1\nics_applications=ics_auth\noffer0=amount:1.00\n"
        + "comments=" + "x".repeat(12000) + "\n").getBytes();
    static Identity merchant, server;

    @BeforeAll
    static void identities() throws Exception
    {
        merchant = TestCerts.identity("m1", "1001", null);
        server = TestCerts.identity("server", "2002", null);
    }

    static IdentityFetcher fetcher(Identity... ids)
    {
        Map<String, Identity> map = new HashMap<>();
        for (Identity id : ids)
            map.put(id.getSerialNumber(), id);
        // An unknown serial throws, so a lookup for an identity not in the map fails with
        // IdentityNotFoundException.
        return serial -> {
            if (!map.containsKey(serial))
                throw new IdentityNotFoundException(serial);
            return map.get(serial);
        };
    }

    static byte[] compose(Identity signer, Identity recipient) throws Exception
    {
        // The composing side's fetcher is empty; the signer and the recipient are passed in
        // directly.
        SCMPContext client = SCMPContext.getInstance("Java", fetcher(), null, null, 0);
        // Sender m1, request id 4711 and charset UTF-8 are what the decomposed message must report
        // back.
        return new SCMPMessaging(client).composeSCMPMessage(TEXT, "m1", recipient, signer, "4711", "UTF-8");
    }

    static SCMPDecomposedMessage decomposeAtServer(byte[] message) throws Exception
    {
        // The server finds its own private identity and the merchant only as a certificate; any
        // other serial fails.
        SCMPContext atServer = SCMPContext.getInstance("Java", fetcher(server, TestCerts.certOnly(merchant)), null, null, 0);
        return new SCMPMessaging(atServer).decomposeSCMPMessage(message);
    }

    @Test
    void serverDecomposesWhatTheMerchantSignedAndEnveloped() throws Exception
    {
        SCMPDecomposedMessage msg = decomposeAtServer(compose(merchant, TestCerts.certOnly(server)));
        assertArrayEquals(TEXT, msg.getMessage());
        assertEquals("m1", msg.getDecomposedSignature().getIdentity().getName());
        assertEquals("4711", msg.getRequestIdString());
        assertEquals("UTF-8", msg.getCharset());
    }

    @Test
    void aForgedSignatureOrAForeignEnvelopeIsRejected() throws Exception
    {
        // The forger has the merchant's name and serial but is a separate identity, so the server
        // verifies against the real merchant's certificate and rejects the signature.
        Identity forger = TestCerts.identity("m1", "1001", null);
        assertThrows(SCMPSignatureNotValidException.class, () -> decomposeAtServer(compose(forger, TestCerts.certOnly(server))));
        // Serial 2003 is not in the server's fetcher, so the envelope cannot be opened there.
        Identity otherServer = TestCerts.identity("server", "2003", null);
        assertThrows(SCMPEnvelopeNotValidException.class, () -> decomposeAtServer(compose(merchant, TestCerts.certOnly(otherServer))));
    }

    @Test
    void anExpiredRecipientIsReportedAsExpired() throws Exception
    {
        // 400 days back is 400 × 24 × 3600 × 1000 = 34,560,000,000 ms; the long literal keeps the
        // product from overflowing int.
        Identity expired = TestCerts.identity("m2", "1002", null, TestCerts.keyPair(),
                new java.util.Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
        assertThrows(SCMPMerchantIdExpiredException.class, () -> compose(merchant, TestCerts.certOnly(expired)));
    }

    @Test
    void nullContextPassesTheTextThroughTheMimeFraming() throws Exception
    {
        // The null context gets no fetcher, and compose is given no signer or recipient.
        SCMPMessaging messaging = new SCMPMessaging(SCMPContext.getInstance("null", null, null, null, 0));
        byte[] message = messaging.composeSCMPMessage(TEXT, "m1", null, null, "4711", "UTF-8");
        assertEquals(true, new String(message).contains("SCMP-Sender-Name: m1"));
        SCMPDecomposedMessage msg = messaging.decomposeSCMPMessage(message);
        assertArrayEquals(TEXT, msg.getMessage());
        assertEquals("4711", msg.getRequestIdString());
    }
}
