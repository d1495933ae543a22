/*
 * Tests ICSClient.send end to end against a payment server running with its own server identity.
 * Before all tests, a merchant and a server identity are generated and their files written to a
 * temporary keys directory that props points the client at. Each test builds the same request and
 * checks the computed reply fields, an error reply or an exception. A reflective reset before each
 * test clears the client's static SCMP context.
 */
package com.selmezo.ics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.ics.base.message.ICSReply;
import com.selmezo.ics.client.message.ICSClientOffer;
import com.selmezo.ics.client.message.ICSClientReply;
import com.selmezo.ics.client.message.ICSClientRequest;
import com.selmezo.ics.client.message.ReplyDecryptionException;
import com.selmezo.security.TestCerts;
import com.selmezo.security.identity.Identity;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.payment.PaymentServer;

/** ICSClient.send against the payment stand-in; one merchant and one server identity for the class. */
class ICSClientTest
{
    /**
     * Static, so one directory serves every test in the class.
     */
    @TempDir
    static Path dir;
    static Identity merchant, server;
    static PaymentServer standin;
    static String url;

    @BeforeAll
    static void start() throws Exception
    {
        // Both identities are self-signed, with serials 1001 and 2002.
        merchant = TestCerts.identity("m1", "1001", null);
        server = TestCerts.identity("server1", "2002", null);
        // Written under the names m1 and server1 that props sets as merchantID and serverName.
        // Only the server's certificate goes to disk; its private key is given to the payment
        // server object.
        Files.write(dir.resolve("m1.crt"), merchant.getCertificate());
        Files.write(dir.resolve("m1.pvt"), merchant.getPrivateKey());
        Files.write(dir.resolve("server1.crt"), server.getCertificate());
        standin = new PaymentServer(server, dir.toFile());
        // start(0) binds a free port and returns it.
        url = "http://localhost:" + standin.start(0) + "/";
    }

    @AfterAll
    static void stop()
    {
        standin.stop();
    }

    /** The client's SCMP context is static, of the type of the first send in the JVM: each test starts without it. */
    @BeforeEach
    void noContextYet() throws Exception
    {
        // The field is looked up by name, so renaming it makes this throw NoSuchFieldException.
        // Setting a static field needs a null target.
        Field context = ICSClientMessageManager.class.getDeclaredField("scmpContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    /**
     * Starts from the four base properties, then applies name, value pairs. A null value removes
     * the property; for example, props("merchantID", null) drops merchantID.
     */
    static Properties props(String... namesAndValues)
    {
        Properties p = new Properties();
        p.setProperty("merchantID", "m1");
        p.setProperty("serverURL", url);
        p.setProperty("serverName", "server1");
        p.setProperty("ics.keysPath", dir.toString());
        for (int i = 0; i < namesAndValues.length; i += 2)
            if (namesAndValues[i + 1] == null)
                p.remove(namesAndValues[i]);
            else
                p.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        return p;
    }

    static ICSClientOffer offer(String amount, String quantity)
    {
        ICSClientOffer o = new ICSClientOffer();
        o.setAmount(amount);
        o.setQuantity(quantity);
        return o;
    }

    /** Offers 2 x 12.50 and 3.25: 28.25. */
    static ICSClientRequest request(ICSClient client) throws Exception
    {
        ICSClientRequest r = new ICSClientRequest(client);
        r.addApplication("ics_auth");
        r.addApplication("ics_bill");
        r.setMerchantRefNo("order-7");
        r.addOffer(offer("12.50", "2"));
        r.addOffer(offer("1.00", "1"));
        // setOffer at index 1 replaces the 1.00 offer added just before, which is why 1.00 is
        // absent from the total.
        r.setOffer(offer("3.25", "1"), 1);
        return r;
    }

    static void assertComputed(ICSReply reply) throws Exception
    {
        ICSClientReply r = (ICSClientReply) reply;
        // Reply code 1 is success; the reply message is shown if the assertion fails.
        assertEquals(1, r.getReplyCode(), r.getReplyMessage());
        assertEquals("SOK", r.getField("ics_auth_rflag"));
        assertEquals("1", r.getField("ics_bill_rcode"));
        // The exact float comparison holds because 28.25 is 113/4, which binary floating point
        // represents exactly.
        assertEquals(28.25f, r.getAuthAmount());
        assertEquals("28.25", r.getField("bill_bill_amount"));
        assertEquals("order-7", r.getField("merchant_ref_number"));
    }

    @Test
    void signedAndEnvelopedRoundTrip() throws Exception
    {
        ICSClient client = new ICSClient(props());
        assertComputed(client.send(request(client)));
    }

    @Test
    void nullContextRoundTrip() throws Exception
    {
        // With the Null context type, the keys path is removed and the round trip still yields the
        // same computed reply.
        ICSClient client = new ICSClient(props("security.context.type", "Null", "ics.keysPath", null));
        assertComputed(client.send(request(client)));
    }

    @Test
    void keyAndServerCertGivenAsBytesMerchantCertAsARequestField() throws Exception
    {
        // Key and server certificate are passed as bytes and the merchant certificate as null; the
        // certificate is then supplied per request.
        ICSClient client = new ICSClient("m1", merchant.getPrivateKey(), null, "server1", server.getCertificate(), new URL(url));
        ICSClientRequest r = request(client);
        r.setMerchantCertFile(dir.resolve("m1.crt").toString());
        assertComputed(client.send(r));
    }

    @Test
    void noMerchantIdAnywhereIsDMISSINGFIELD() throws Exception
    {
        ICSClient client = new ICSClient(props("merchantID", null));
        ICSReply reply = client.send(request(client));
        // With no merchant id, the reply has code 0 and flag DMISSINGFIELD, and its message names
        // merchant_id.
        assertEquals(0, reply.getReplyCode());
        assertEquals("DMISSINGFIELD", reply.getField("ics_rflag"));
        assertTrue(reply.getErrorMessage().contains("merchant_id"));
    }

    @Test
    void aMissingCertificateFileIsAConfigError()
    {
        // The constructor fails at once when the named certificate file does not exist.
        assertThrows(ICSConfigException.class, () -> new ICSClient(props("myCert", dir.resolve("none.crt").toString())));
    }

    @Test
    void invalidRetryFieldsAndTimeoutsComeBackAsReplies() throws Exception
    {
        ICSClient client = new ICSClient(props());
        ICSClientRequest r = request(client);
        // These retry and timeout values come back as a reply with flag ESYSTEM, not as an
        // exception.
        r.setRetryEnabled("yes");
        r.setTimeout("5");
        assertEquals("ESYSTEM", client.send(r).getField("ics_rflag"));
        r = request(client);
        r.setField("retry_request", "yes");
        assertEquals("ESYSTEM", client.send(r).getField("ics_rflag"));

        // A socket with a backlog of 1 that never accepts: the connection queues but nothing
        // answers, so a 1-second timeout gives reply code -1 and flag ETIMEOUT.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            client = new ICSClient(props("serverURL", "http://localhost:" + silent.getLocalPort() + "/"));
            r = request(client);
            r.setTimeout("1");
            ICSReply reply = client.send(r);
            assertEquals(-1, reply.getReplyCode());
            assertEquals("ETIMEOUT", reply.getField("ics_rflag"));
        }
    }

    @Test
    void aCleartextReplyToASignedRequestIsRefusedAndAURLWithNoPathAsksForTheRoot() throws Exception
    {
        HttpServer plain = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        plain.createContext("/", exchange -> {
            // The cleartext body echoes the request path as request_id, so the second check can
            // see which path was asked for.
            byte[] body = ("ics_rcode=1\nics_rflag=SOK\nrequest_id=" + exchange.getRequestURI()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        try {
            String host = "http://localhost:" + plain.getAddress().getPort();
            ICSClient client = new ICSClient(props("serverURL", host + "/"));
            // A signed request answered in cleartext raises ReplyDecryptionException.
            assertThrows(ReplyDecryptionException.class, () -> client.send(request(client)));

            // A URL with no path, opened through the client's http Handler; the echoed request_id
            // "/" shows that it asked for the root.
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection)
                    new URL(null, host, new com.selmezo.ics.client.http.Handler()).openConnection();
            assertEquals(200, conn.getResponseCode());
            assertTrue(new String(conn.getInputStream().readAllBytes()).endsWith("request_id=/"));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    void propertiesWithoutServerURLKeepTheDefault() throws Exception
    {
        // Properties lacking serverURL give the same URL as the no-argument Defaults.
        assertEquals(new Defaults().getServerURL(), new Defaults(props("serverURL", null)).getServerURL());
    }

    @Test
    void amountsAndDatesAreWrittenTheSameInEveryLocale() throws Exception
    {
        Locale locale = Locale.getDefault();
        // The German locale writes decimal commas and German day names, so "0.50" and "Thu, 17
        // Dec" prove formatting does not follow the default locale. The old locale is restored in
        // finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            ICSClientOffer o = new ICSClientOffer();
            o.setAmount(0.5);
            o.setTaxAmount(1.25f);
            assertEquals("0.50", o.getField("amount"));
            assertEquals("1.25", o.getField("tax_amount"));

            Calendar at = Calendar.getInstance();
            at.set(2026, Calendar.DECEMBER, 17, 15, 0, 0);
            ICSClientRequest r = new ICSClientRequest();
            r.setMcashMessageExpirationDate(at.getTime());
            assertTrue(r.getField("mcash_msg_expire").startsWith("Thu, 17 Dec 2026 15:00:00"), r.getField("mcash_msg_expire"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
