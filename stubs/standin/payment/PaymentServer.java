/*
 * STAND-IN: a plain stand-in for the payment server that ICSClient sends its requests to, which
 * can't be had here. It takes each SCMP request over HTTP, decomposes it with the project's
 * SCMPMessaging, computes a reply from the request (request_id, a code per application of
 * ics_applications, offer amounts summed, merchant_ref_number echoed, DMISSINGFIELD when a field
 * it checks is missing) and answers signed by itself and enveloped for the signing merchant, or
 * in the bare MIME framing when the request came in the Null context.
 *
 * Start: java standin.payment.PaymentServer <port> <server .crt> <server .pvt> <merchant folder>
 * The server's name is the base name of its certificate file; the merchant certificates are the
 * DER files <merchant>.crt in the folder.
 */
package standin.payment;

import com.selmezo.ics.base.message.ICSOffer;
import com.selmezo.ics.base.message.ICSReply;
import com.selmezo.ics.base.message.ICSRequest;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
import com.selmezo.security.message.scmp.SCMPContext;
import com.selmezo.security.message.scmp.SCMPDecomposedMessage;
import com.selmezo.security.message.scmp.SCMPMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PaymentServer implements HttpHandler, IdentityFetcher
{
    private static final String OK = "Request was processed successfully.";
    private final Identity self;
    private final File merchants;
    private final SCMPContext signed, plain;
    private HttpServer http;

    public PaymentServer(Identity self, File merchants) throws SecurityBaseException
    {
        this.self = self;
        this.merchants = merchants;
        signed = SCMPContext.getInstance(SCMPContext.JAVACTX, this, null, null, 0);
        plain = SCMPContext.getInstance(SCMPContext.NULLCTX, this, null, null, 0);
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 4) {
            System.out.println("java standin.payment.PaymentServer <port> <server .crt> <server .pvt> <merchant folder>");
            System.exit(1);
        }
        Identity self = new Identity(new File(args[1]).getName().replaceFirst("\\.crt$", ""),
                Files.readAllBytes(Paths.get(args[1])), Files.readAllBytes(Paths.get(args[2])), null);
        int port = new PaymentServer(self, new File(args[3])).start(Integer.parseInt(args[0]));
        System.out.println("payment stand-in " + self.getName() + " listening on port " + port);
    }

    /** Starts serving on the port (0: a free one) and returns the port. */
    public int start(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    /** Itself, or the merchant certificate of the folder with this serial number. */
    public Identity getIdentity(String serial) throws IdentityNotFoundException
    {
        if (serial.equals(self.getSerialNumber()))
            return self;
        File[] files = merchants.listFiles((dir, name) -> name.endsWith(".crt"));
        for (File f : files == null ? new File[0] : files) {
            try {
                Identity id = new Identity(f.getName().replaceFirst("\\.crt$", ""), Files.readAllBytes(f.toPath()));
                if (serial.equals(id.getSerialNumber()))
                    return id;
            } catch (IOException e) {
                System.err.println(f + ": " + e);
            }
        }
        throw new IdentityNotFoundException("no certificate with serial number " + serial);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes(), out;
        try {
            // the Java context envelopes (DER, starting with a SEQUENCE); the Null one does not
            boolean java = signed.getMimeParser().decode(body)[0] == 0x30;
            SCMPMessaging messaging = new SCMPMessaging(java ? signed : plain);
            SCMPDecomposedMessage msg = messaging.decomposeSCMPMessage(body);
            String charset = msg.getCharset() == null ? "UTF-8" : msg.getCharset();
            ICSReply reply = reply(ICSRequest.parseICSRequest(msg.getMessage(), charset));
            out = messaging.composeSCMPMessage(reply.toString().getBytes(charset), self.getName(),
                    java ? msg.getDecomposedSignature().getIdentity() : null, self, msg.getRequestIdString(), charset);
        } catch (Exception e) {
            // nobody to envelope for: a cleartext reply
            out = ("ics_rcode=-1\nics_rflag=ESYSTEM\nics_rmsg=" + e).getBytes();
        }
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static ICSReply reply(ICSRequest request)
    {
        ICSReply reply = new ICSReply();
        reply.setField("request_id", request.getField("request_id"));
        reply.setField("merchant_ref_number", request.getField("merchant_ref_number"));
        for (String field : new String[] {"merchant_id", "ics_applications"})
            if (request.isFieldEmpty(field))
                return code(reply, "ics", 0, "DMISSINGFIELD", "The following required field is missing: " + field);
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < request.getNumOffers(); i++) {
            ICSOffer offer = request.getOffer(i);
            if (offer.isFieldEmpty("amount"))
                return code(reply, "ics", 0, "DMISSINGFIELD", "The following required field is missing: offer" + i + " amount");
            String quantity = offer.isFieldEmpty("quantity") ? "1" : offer.getField("quantity");
            total = total.add(new BigDecimal(offer.getField("amount")).multiply(new BigDecimal(quantity)));
        }
        for (Object app : request.getServicesRequestedList()) {
            code(reply, (String) app, 1, "SOK", OK);
            String s = ((String) app).replaceFirst("^ics_", "");
            if (s.matches("auth|bill|credit"))
                reply.setField(s + "_" + s + "_amount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        return code(reply, "ics", 1, "SOK", OK);
    }

    private static ICSReply code(ICSReply reply, String prefix, int rcode, String rflag, String rmsg)
    {
        reply.setField(prefix + "_rcode", Integer.toString(rcode));
        reply.setField(prefix + "_rflag", rflag);
        reply.setField(prefix + "_rmsg", rmsg);
        return reply;
    }
}
