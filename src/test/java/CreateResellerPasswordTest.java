/*
 * Runs CreateResellerPassword.main against a config server on a free port while capturing standard
 * output. It checks that the printed record for login r1 carries the SHA-1 hex digest of the
 * printed password. Output is restored and the server stopped in finally, even if main throws.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.security.digest.SHA1Digest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.config.ConfigServer;

class CreateResellerPasswordTest
{
    @Test
    void storesTheDigestOfThePrintedPasswordThroughTheNamingClient() throws Exception
    {
        ConfigServer server = new ConfigServer();
        server.start(0);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CreateResellerPassword.main(new String[] {"r1", "localhost", String.valueOf(server.getPort())});
        } finally {
            System.setOut(out);
            server.stop();
        }
        String printed = buf.toString();
        Matcher m = Pattern.compile("New password is: (\\S+)").matcher(printed);
        assertTrue(m.find(), printed);
        // The digest is recomputed from whatever password was printed, so the check does not
        // depend on its value.
        String digest = SHA1Digest.composeSHA1HexDigest(m.group(1));
        assertTrue(printed.contains("login='r1', securityID='" + digest + "'"), printed);
    }
}
