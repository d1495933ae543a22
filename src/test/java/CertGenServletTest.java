/*
 * Runs CertGenServlet end to end. An in-memory LDAP directory loaded from an LDIF file holds the
 * reseller logins, the config server holds a CA and a server identity, and Jetty serves the
 * servlet. All three bind to free ports, start once before all tests and stop after, so the tests
 * share their state. Each test sends form-encoded GET or POST requests through the static helpers
 * and checks status codes and bodies. The two tests that issue certificates do so for different
 * merchants.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.security.TestCerts;
import com.selmezo.security.identity.CertGenServlet;
import com.selmezo.security.identity.CertificateRequest;
import com.selmezo.security.identity.Identity;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.config.ConfigServer;

/** The servlet in Jetty, with the LDAP server (test resellers) and the stand-in config server. */
class CertGenServletTest
{
    static InMemoryDirectoryServer ldap;
    static ConfigServer config;
    static Server jetty;
    static Identity ca;
    static Identity server;
    static String url;

    @BeforeAll
    static void start() throws Exception
    {
        InMemoryDirectoryServerConfig lc = new InMemoryDirectoryServerConfig("o=cybersource.com");
        lc.addAdditionalBindCredentials("cn=Directory Manager", "ldapsecret");
        // Port 0 lets the listener pick a free port, which the ldapPort init parameter later reads
        // back through getListenPort.
        lc.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        ldap = new InMemoryDirectoryServer(lc);
        // Passing true clears the directory before importing the reseller entries the tests sign
        // in with.
        ldap.importFromLDIF(true, "src/test/resources/resellers.ldif");
        ldap.startListening();

        // The CA is self-signed with serial 1000, and the server certificate is issued by it with
        // serial 1001. The serverSerial and caSerial init parameters name these same serials, so
        // they must change together.
        ca = TestCerts.identity("Test CA", "1000", null);
        server = TestCerts.identity("Test server", "1001", ca);
        config = new ConfigServer();
        // The servlet's replies are later compared byte for byte against exactly these two
        // certificates.
        config.addIdentities(server.getCertificate(), server.getPrivateKey(), ca.getCertificate(), ca.getPrivateKey());
        config.start(0);

        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setResourceBase("src/main/webapp");
        ctx.setInitParameter("ldapServer", "localhost");
        ctx.setInitParameter("ldapPort", String.valueOf(ldap.getListenPort()));
        ctx.setInitParameter("ldapUsername", "cn=Directory Manager");
        ctx.setInitParameter("ldapPassword", "ldapsecret");
        // Given as host:port with no scheme, using the port the config server actually bound.
        ctx.setInitParameter("merchantConfigURL", "localhost:" + config.getPort());
        ctx.setInitParameter("serverSerial", "1001");
        ctx.setInitParameter("caSerial", "1000");
        ctx.addServlet(CertGenServlet.class, "/certgen");
        jetty = new Server(new java.net.InetSocketAddress("localhost", 0));
        jetty.setHandler(ctx);
        jetty.start();
        // The URL can only be built after start, because port 0 is resolved to the connector's
        // real port at that point.
        url = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/certgen";
    }

    @AfterAll
    static void stop() throws Exception
    {
        // Jetty stops first, so no request can still be reaching the config or LDAP server while
        // they shut down.
        jetty.stop();
        config.stop();
        ldap.shutDown(true);
    }

    /**
     * Builds a form string from alternating name, value arguments, encoding only the values as
     * UTF-8. For example, form("a", "x y", "b", "1") gives a=x+y&b=1. An odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    static String form(String... kv)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        return b.toString();
    }

    static HttpResponse<String> get(String... kv) throws Exception
    {
        // A new HttpClient per call, with the pairs sent as the query string.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "?" + form(kv))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> post(String... kv) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(kv))).build(), HttpResponse.BodyHandlers.ofString());
    }

    static byte[] der(Map<String, String> reply, String name)
    {
        // Uses the plain (not MIME) base64 decoder, so a line break inside a reply value would
        // throw IllegalArgumentException.
        return Base64.getDecoder().decode(reply.get(name));
    }

    /** The password CreateResellerPassword makes and prints for the login. */
    static String newPassword(String login) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured with autoflush and restored in finally, even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            CreateResellerPassword.main(new String[] {login, "localhost", String.valueOf(config.getPort())});
        } finally {
            System.setOut(out);
        }
        // The greedy leading .* keeps the token after the last "New password is: ". If that text
        // is absent, replaceAll returns the whole output unchanged.
        return buf.toString().replaceAll("(?s).*New password is: (\\S+).*", "$1");
    }

    @Test
    void aResellerPasswordLoginGetsACertificateThatIsListedUntilDeleted() throws Exception
    {
        String password = newPassword("merchant1");
        byte[] request = CertificateRequest.generateCertificateRequest("merchant1").getCertificateRequest();

        // A POST with no action parameter, carrying a login, a password and a base64 request, is
        // how a certificate is issued.
        HttpResponse<String> res = post("login", "merchant1", "password", password,
                "request", Base64.getEncoder().encodeToString(request));
        assertEquals(200, res.statusCode(), res.body());
        Map<String, String> reply = new HashMap<>();
        // Each reply line is name=value. Splitting at the first '=' keeps base64 padding '='
        // characters in the value.
        for (String line : res.body().split("\n"))
            reply.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        assertArrayEquals(ca.getCertificate(), der(reply, "cacert"));
        assertArrayEquals(server.getCertificate(), der(reply, "servercert"));
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate merchant = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der(reply, "merchantcert")));
        // Throws if the merchant certificate was not signed by the returned CA's key.
        merchant.verify(cf.generateCertificate(new ByteArrayInputStream(der(reply, "cacert"))).getPublicKey());

        String serial = new Identity("merchant1", der(reply, "merchantcert")).getSerialNumber();
        // The expected row uses the serial as Identity reports it and notAfter in Date.toString
        // form; the start date prints as null.
        String row = "serial number='" + serial + "', start date='null', end date='" + merchant.getNotAfter() + "'\n";
        assertEquals(row, get("action", "list", "login", "merchant1", "password", password).body());
        assertEquals(row, get("action", "list", "login", "merchant1", "password", password, "serial", serial).body());
        // an LDAP reseller ({SSHA} password) lists another merchant's certificates
        assertEquals(row, get("action", "list", "login", "reseller1", "password", "reseller-one", "merchant", "merchant1").body());

        // After a successful delete, the same login lists nothing.
        assertEquals(200, get("action", "delete", "login", "merchant1", "password", password, "serial", serial).statusCode());
        assertEquals("", get("action", "list", "login", "merchant1", "password", password).body());
    }

    @Test
    void aMerchantLoginCannotListOrDeleteAnotherMerchantsCertificates() throws Exception
    {
        String password = newPassword("merchant6");
        // merchant6 gets a password, but the request is for merchant7 and is issued through
        // reseller1's login.
        byte[] request = CertificateRequest.generateCertificateRequest("merchant7").getCertificateRequest();
        HttpResponse<String> res = post("login", "reseller1", "password", "reseller-one",
                "request", Base64.getEncoder().encodeToString(request));
        assertEquals(200, res.statusCode(), res.body());
        // Takes the first reply line to be merchantcert, stripping only the prefix length without
        // checking the name.
        String cert = res.body().split("\n")[0].substring("merchantcert=".length());
        String serial = new Identity("merchant7", Base64.getDecoder().decode(cert)).getSerialNumber();
        String rows = get("action", "list", "login", "reseller1", "password", "reseller-one", "merchant", "merchant7").body();
        assertTrue(rows.contains(serial), rows);

        // Posting another merchant's request, and listing or deleting that merchant's
        // certificates, each fail with status 500 for merchant6.
        assertEquals(500, post("login", "merchant6", "password", password,
                "request", Base64.getEncoder().encodeToString(request)).statusCode());
        assertEquals(500, get("action", "list", "login", "merchant6", "password", password, "merchant", "merchant7").statusCode());
        assertEquals(500, get("action", "delete", "login", "merchant6", "password", password, "merchant", "merchant7",
                "serial", serial).statusCode());
        // The reseller's list is unchanged, which shows that the refused delete removed nothing.
        assertEquals(rows, get("action", "list", "login", "reseller1", "password", "reseller-one", "merchant", "merchant7").body());
        assertEquals("", get("action", "list", "login", "merchant6", "password", password).body());
    }

    @Test
    void ldapCryptPasswordsGetInAndWrongPasswordsAreRefused() throws Exception
    {
        // The right password succeeds. A wrong password, another login's password and an unknown
        // login each get status 500.
        assertEquals(200, get("action", "list", "login", "reseller2", "password", "cryptpw2").statusCode());
        assertEquals(500, get("action", "list", "login", "reseller2", "password", "cryptpw3").statusCode());
        assertEquals(500, get("action", "list", "login", "reseller1", "password", "reseller-two").statusCode());
        assertEquals(500, get("action", "list", "login", "nobody", "password", "reseller-one").statusCode());
    }

    @Test
    void aRequestWithoutActionGetsTheUsage() throws Exception
    {
        HttpResponse<String> res = get("login", "reseller1", "password", "reseller-one");
        assertEquals(200, res.statusCode());
        assertTrue(res.body().startsWith("ERROR: URL must contain 'login' parameter"), res.body());
        // The usage text is exactly six lines; split drops trailing empty strings, so a final
        // newline does not change the count.
        assertEquals(6, res.body().split("\n").length);
    }
}
