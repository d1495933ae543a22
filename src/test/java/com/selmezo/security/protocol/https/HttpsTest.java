/*
 * Tests the HTTPS client connection and its URL stream handler factory against an SSL test server
 * that runs as a background task on a free local port. The CA, server and client identities are
 * written once as DER and key files in a temporary directory. Each test builds a factory from some
 * of those files, a PKCS#12 store or raw bytes, posts a body, and checks what both ends saw.
 * serve() must run before url() or post(), since it sets the port they connect to. port is shared
 * static state, so the tests rely on running one at a time.
 */
package com.selmezo.security.protocol.https;

import static org.junit.jupiter.api.Assertions.*;

import com.selmezo.security.TestCerts;
import com.selmezo.security.identity.Identity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** All tests that register the URL handler factory (once a JVM) stay in this class. */
class HttpsTest
{
    /**
     * One directory for the whole class, since the files are written once in the static setup.
     */
    @TempDir
    static Path dir;
    static Identity client;
    /**
     * Paths of the files written in identities().
     */
    static String caFile, serverCert, serverKey, clientCert, clientKey;
    static int port;

    @BeforeAll
    static void identities() throws Exception
    {
        Identity ca = TestCerts.identity("Test CA", "1", null);
        // The server is named localhost, the host every URL here connects to.
        Identity server = TestCerts.identity("localhost", "2", ca);
        client = TestCerts.identity("client", "3", ca);
        caFile = write("ca.der", ca.getCertificate());
        serverCert = write("server.der", server.getCertificate());
        serverKey = write("server.key", server.getPrivateKey());
        clientCert = write("client.der", client.getCertificate());
        clientKey = write("client.key", client.getPrivateKey());
    }

    static String write(String name, byte[] data) throws IOException
    {
        // Returns the written file's path as a string, the form the factory and server
        // constructors take.
        return Files.write(dir.resolve(name), data).toString();
    }

    /** Starts the server on a free port; it answers one POST with "paid: " + body and yields the body. */
    static CompletableFuture<String> serve(SSLServer server) throws Exception
    {
        return serve(server, null);
    }

    /** As serve(server), but a given reply is sent alone, as it is, instead of the answer. */
    static CompletableFuture<String> serve(SSLServer server, String reply) throws Exception
    {
        // Binding port 0 lets the OS pick a free port, which is closed again so the server can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.setPort(port);
        // connect() runs on the test thread, so it has finished before serve() returns and the
        // client connects.
        server.connect();
        return CompletableFuture.supplyAsync(() -> {
            try {
                server.openStream();
                String body = server.readData();
                if (reply == null) {
                    // Content-Length is the answer's character count, which equals its byte count
                    // only for single-byte text such as these ASCII bodies.
                    server.writeDataHeaders(("paid: " + body).length());
                    server.writeData("paid: " + body);
                } else {
                    // A given reply is written raw with no headers, so a test can send a bare
                    // status line or nothing at all.
                    server.writeData(reply);
                }
                server.close();
                return body;
            } catch (Exception e) {
                // Wrapping the failure completes the future exceptionally, which a test sees as
                // ExecutionException from get.
                throw new RuntimeException(e);
            }
        });
    }

    static String post(URL url, String body) throws Exception
    {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        OutputStream out = conn.getOutputStream();
        // The request headers go out through sendRequest before the body is written.
        conn.sendRequest();
        out.write(body.getBytes());
        out.flush();
        conn.getInputStream();
        // The response is read in order: the status code, then the headers, then exactly
        // Content-Length bytes.
        assertEquals(200, conn.readResponseCode());
        conn.readResponseHeaders();
        // readNBytes stops after Content-Length bytes, so it does not wait for the stream to end.
        String answer = new String(conn.getInputStream().readNBytes(conn.getContentLength()));
        conn.disconnect();
        return answer;
    }

    static URL url(HttpsURLStreamHandlerFactory factory) throws Exception
    {
        // Passing the factory's handler to the URL constructor applies it to this URL alone,
        // without registering it for the JVM.
        return new URL(null, "https://localhost:" + port + "/pay", factory.createURLStreamHandler("https"));
    }

    @Test
    void postThroughRegisteredFactory() throws Exception
    {
        // After this call a plain https URL, like the one on the post line, is handled by this
        // factory.
        URL.setURLStreamHandlerFactory(new HttpsURLStreamHandlerFactory(caFile, clientCert, clientKey, ""));
        SSLServer server = new SSLServer(caFile, serverCert, serverKey, null);
        CompletableFuture<String> received = serve(server);
        String answer = post(new URL("https://localhost:" + port + "/pay"), "amount=10&currency=EUR");
        assertEquals("amount=10&currency=EUR", received.get(30, TimeUnit.SECONDS));
        assertEquals("paid: amount=10&currency=EUR", answer);
    }

    @Test
    void pfxIdentity() throws Exception
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore pfx = KeyStore.getInstance("PKCS12");
        pfx.load(null, null);
        // The PKCS#12 store holds the client's key under password pw, with its certificate as a
        // one-element chain.
        pfx.setKeyEntry("client", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(client.getPrivateKey())),
                "pw".toCharArray(), new Certificate[] { cf.generateCertificate(Files.newInputStream(Path.of(clientCert))) });
        try (OutputStream out = Files.newOutputStream(dir.resolve("client.pfx"))) {
            pfx.store(out, "pw".toCharArray());
        }
        HttpsURLStreamHandlerFactory factory = new HttpsURLStreamHandlerFactory(dir.resolve("client.pfx").toString(), "pw");
        // The CA is added here so that the server's certificate chains to a trusted root.
        factory.addCACertificate(caFile);
        CompletableFuture<String> received = serve(new SSLServer(caFile, serverCert, serverKey, null));
        assertEquals("paid: a=1", post(url(factory), "a=1"));
        assertEquals("a=1", received.get(30, TimeUnit.SECONDS));
    }

    @Test
    void untrustedServerFailsToConnect() throws Exception
    {
        // This other CA did not issue the server's certificate, so the client refuses the server.
        String otherCa = write("other-ca.der", TestCerts.identity("Other CA", "9", null).getCertificate());
        HttpsURLStreamHandlerFactory factory = new HttpsURLStreamHandlerFactory(otherCa, clientCert, clientKey, "");
        CompletableFuture<String> received = serve(new SSLServer(caFile, serverCert, serverKey, null));
        assertThrows(IOException.class, () -> post(url(factory), "a=1"));
        // The server's side of the failed handshake fails too, which surfaces as
        // ExecutionException.
        assertThrows(ExecutionException.class, () -> received.get(30, TimeUnit.SECONDS));
    }

    @Test
    void caCertificateFromBytes() throws Exception
    {
        HttpsURLStreamHandlerFactory factory = new HttpsURLStreamHandlerFactory();
        // Only the CA certificate bytes are loaded, and the post still succeeds against this
        // server.
        factory.loadKeyData(Files.readAllBytes(Path.of(caFile)), null);
        CompletableFuture<String> received = serve(new SSLServer(caFile, serverCert, serverKey, null));
        assertEquals("paid: a=1", post(url(factory), "a=1"));
        assertEquals("a=1", received.get(30, TimeUnit.SECONDS));
    }

    @Test
    void bodyOfGivenLengthOverSeveralRecordsReadWhole() throws Exception
    {
        HttpsURLStreamHandlerFactory factory = new HttpsURLStreamHandlerFactory(caFile, clientCert, clientKey, "");
        CompletableFuture<String> received = serve(new SSLServer(caFile, serverCert, serverKey, null));
        // 2 + 19998 = 20000 bytes, more than the 16384 bytes of plaintext one TLS record holds, so
        // the server must join several records.
        String body = "a=" + "1".repeat(19998);
        HttpsURLConnection conn = (HttpsURLConnection) url(factory).openConnection();
        OutputStream out = conn.getOutputStream();
        // The request line, Content-Length and body are written raw through the output stream,
        // without sendRequest.
        out.write(("POST /pay HTTP/1.0\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
        out.flush();
        assertEquals(body, received.get(30, TimeUnit.SECONDS));
        conn.disconnect();
    }

    @Test
    void statusLineWithoutMessageOrNoneAtAll() throws Exception
    {
        HttpsURLStreamHandlerFactory factory = new HttpsURLStreamHandlerFactory(caFile, clientCert, clientKey, "");
        // The first reply is a status line with no reason phrase; the second is nothing at all
        // before the server closes.
        for (String reply : new String[] { "HTTP/1.0 204\r\n\r\n", "" }) {
            CompletableFuture<String> received = serve(new SSLServer(caFile, serverCert, serverKey, null), reply);
            HttpsURLConnection conn = (HttpsURLConnection) url(factory).openConnection();
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            conn.sendRequest();
            out.write("a=1".getBytes());
            out.flush();
            assertEquals("a=1", received.get(30, TimeUnit.SECONDS));
            if (reply.isEmpty())
                assertThrows(IOException.class, conn::readResponseCode);
            else
                assertEquals(204, conn.readResponseCode());
            conn.disconnect();
        }
    }
}
