/*
 * Servlet that issues, lists and deactivates merchant certificates over HTTP, and checks a login
 * and password before each operation. A POST carries a Base64 certificate request, which is signed
 * with a CA identity fetched through a remote configuration bean and stored. The reply holds the
 * new certificate, the server certificate and the CA certificate, each in Base64. A GET with
 * action list or delete reads or deactivates stored certificate records through the same bean.
 * Every path authenticates through a remote authentication bean first and then falls back to an
 * LDAP search whose userPassword values are checked as crypt, SHA or salted SHA hashes. init must
 * run before any request: it configures log4j and opens the single LDAP connection that all
 * requests share, and destroy closes it.
 */
package com.selmezo.security.identity;

import com.selmezo.ejb.config.MerchantConfigException;
import com.selmezo.ejb.config.SecurityConfig;
import com.selmezo.ejb.config.interfaces.ConfigManager;
import com.selmezo.ejb.config.interfaces.ConfigManagerHome;
import com.selmezo.ejb.security.interfaces.Authenticate;
import com.selmezo.ejb.security.interfaces.AuthenticateHome;
import com.selmezo.security.exception.Base64DecodingException;
import com.selmezo.security.exception.Base64EncodingException;
import com.selmezo.security.exception.Base64InstantiationException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.FactoryConfigurationError;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * One instance serves every request, so the fields below are shared across concurrent calls; apart
 * from the logger being set once, only the LDAP connection carries state between requests.
 */
public class CertGenServlet extends HttpServlet 
{
    /**
     * Stays null until initLogger assigns it during init, and every method that logs relies on
     * that having happened.
     */
    private Logger logger = null; // log4j logger
    /**
     * Context parameter holding the resource path of the log4j XML file; initLogger uses
     * /WEB-INF/log4j.xml when it is absent.
     */
    private static final String P_log4jConfig = "log4j-config"; // name of log4j config parameter in servlet context 
    /**
     * Created with the servlet, connected and bound in openLDAPConnection during init, searched by
     * authenticateLDAPUser on each request, and disconnected in destroy.
     */
    private LDAPConnection ld = new LDAPConnection();
   

    /**
     *  Authenticate a user. Try to authenticate as EJB user, acting for
     *  merchantID (null: for itself).  If that fails, try LDAP username.
     */
    private void authenticate(String username, String password, String merchantID)
        throws ServletException, NamingException, CreateException, RemoteException,
                    MerchantConfigException, SecuritySystemException, RemoveException  {

        // A null username or password is rejected before any remote call is made. The bean is
        // looked up at a fixed JNDI name on the server given by the merchantConfigURL context
        // parameter. Each of the three outcome branches removes the bean instance. The method
        // returns normally only on success and throws ServletException on failure, so callers
        // treat a normal return as permission to continue.
        logger.info("authenticate: starting");

        // check login and password are not null
        if (username == null || password == null)  {
            throw new SecuritySystemException("cannot authenticate, login and/or password is not present");
        }

        // lookup authentication module
        String merchantConfigURL = getInitParamNotNull("merchantConfigURL");
        if (merchantConfigURL == null)  {
            throw new ServletException("required servlet property, 'merchantConfigURL' not found");
        }
        // Naming environment for the remote server: the context factory, URL package prefixes and
        // provider URL. The same setup is repeated in every method here that reaches a bean.
        Properties env = new Properties();
        env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
        env.setProperty(Context.PROVIDER_URL, merchantConfigURL);
        InitialContext ctx = new InitialContext(env);
        // A remote home reference has to go through PortableRemoteObject.narrow before the cast,
        // because an RMI-IIOP stub need not be directly castable to the home interface.
        Object remoteObj = ctx.lookup("ejb/security/1.4/Authenticate");
        AuthenticateHome authenticateHome = (AuthenticateHome)PortableRemoteObject.narrow(remoteObj, AuthenticateHome.class);

        // create EJB instance
        Authenticate authentication = authenticateHome.create();
        logger.info("authenticate: ending");

        // authenticate and remove EJB instance
        if (authentication.authenticate(username, password, merchantID)) {
            logger.info("authenticate: successful for merchant, '" + username + "'");
            authentication.remove();
        }
        else if (authenticateLDAPUser(username, password)) {
            logger.info("authenticate: successful for reseller, '" + username + "'");
            authentication.remove();
        }
        else {
            authentication.remove();
            logger.info("authenticate: failed for, '" + username + "'");
            throw new ServletException("authentication failed, check username and password");
        }
    }


    /**
     *  Authenticate an LDAP user against its stored password
     *
     */
    private boolean authenticateLDAPUser(String username, String password) throws ServletException {
        // Searches the whole subtree under a fixed base for entries whose uid equals the escaped
        // username. It returns true at the first userPassword value that verifyPassword accepts,
        // and false when no entry or value matches, including when the search finds nothing. An
        // error while reading a single result is logged and that result skipped. Errors from the
        // search itself, or from hashing and Base64 decoding, become ServletException.
        LDAPEntry findEntry= null;
        LDAPAttribute passwordAttr = null;

        // search filter for the user
        String searchFilter = "uid=" + escapeFilterValue(username);

        // search in
        String searchBase = "o=cybersource.com";

        logger.info("authenticateLDAPUser: starting");

        try  {
            // Batch size 1 asks the server to deliver results one entry at a time, so a match on
            // an early entry can return before later entries are fetched.
            LDAPSearchConstraints cons = ld.getSearchConstraints();
            cons.setBatchSize(1);
            // A null attribute list with attrsOnly false requests every attribute together with
            // its values, which the userPassword scan below needs.
            LDAPSearchResults res = ld.search( searchBase, LDAPConnection.SCOPE_SUB,
                    searchFilter, null, false, cons );

            // loop through all results while getting password check to pass
            while ( res.hasMoreElements()) {
                try  {
                    findEntry = res.next();
                }
                catch ( LDAPReferralException e ) {
                    // LDAPReferralException is a subclass of LDAPException, so its catch must come
                    // first. Both handlers log and move on to the next result instead of failing
                    // the whole login.
                    logger.error("LDAP search user Error:"+e.getMessage());
                    continue;
                }
                catch ( LDAPException e ) {
                    logger.error("LDAP search user Error:"+e.getMessage());
                    continue;
                }

                // find attribute 'userPassword'
                LDAPAttributeSet findAttrs = findEntry.getAttributeSet();
                Enumeration enumAttrs = findAttrs.getAttributes();
                while ( enumAttrs.hasMoreElements()) {
                    LDAPAttribute anAttr = (LDAPAttribute)enumAttrs.nextElement();
                    String attrName = anAttr.getName();
                    // The attribute name is compared ignoring case, so userpassword or
                    // USERPASSWORD are found as well.
                    if( attrName.equalsIgnoreCase("userPassword") ) {
                        passwordAttr = anAttr;

                        // verify user password
                        Enumeration enumVals = passwordAttr.getStringValues();

                        // An attribute that yields no string values is passed over without
                        // failing.
                        if(enumVals != null) {
                            String val  = null;
                            while( enumVals.hasMoreElements() ) {
                                val = (String)enumVals.nextElement();
                                // Every stored value is tried in turn, so an entry holding several
                                // hashes accepts the password if any one of them matches.
                                if(verifyPassword(password,val)) {

                                    // found password that matched
                                    logger.info("authenticateLDAPUser: authentication sucessful, '" + username + "'");
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( LDAPException e ){
            throw new ServletException(e);
        }
        catch ( IOException er ) {
            throw new ServletException(er);
        }
        catch ( NoSuchAlgorithmException err )  {
            throw new ServletException(err);
        }
        catch ( Base64InstantiationException errx )  {
            throw new ServletException(errx);
        }
        catch ( Base64DecodingException errb )  {
            throw new ServletException(errb);
        }

        // Reached only after every returned entry and every userPassword value has been checked
        // without a match.
        logger.info("authenticateLDAPUser: authentication unsucessful, '" + username + "'");
        return false;
    }

    /**
     *  Escape characters with special meaning in an LDAP search filter
     */
    private static String escapeFilterValue(String value) {
        // Replaces backslash, asterisk, parentheses and NUL with a backslash followed by the
        // character's two hex digits, and copies every other character unchanged. For example,
        // a(b)* becomes a\28b\29\2a. The input must not be null; authenticate has already rejected
        // a null username before this is reached.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++)  {
            char c = value.charAt(i);
            switch (c)  {
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\0': escaped.append("\\00"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Disconnects only when the connection is open, so a destroy after a failed connect in init
     * does nothing here.
     */
    private void closeLDAPConnection() throws ServletException {
        if ( ld != null && ld.isConnected())  {
            try  {
                ld.disconnect();
            }
            catch( LDAPException e ){
                throw new ServletException(e);
            }
        }
    }

    /**
     * Asks the configuration bean to deactivate the certificate with this merchant name and serial
     * number, then removes the bean instance. doGet passes either the login or the merchant
     * override as the name, after authentication has succeeded.
     */
    private void deleteMerchantCertificate(String merchantName, String serialNumber) throws ServletException,
                    NamingException, CreateException, RemoteException, MerchantConfigException, RemoveException  {

        logger.info("deleteMerchantCertificate: starting");

        String merchantConfigURL = getInitParamNotNull("merchantConfigURL");
        if (merchantConfigURL == null)  {
            throw new ServletException("required servlet property, 'merchantConfigURL' not found");
        }

        // lookup configuration manager service
        Properties env = new Properties();
        env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
        env.setProperty(Context.PROVIDER_URL, merchantConfigURL);
        
        InitialContext ctx = new InitialContext(env);
        
        Object remoteObj = ctx.lookup("ejb/config/1.4/ConfigManager");
        ConfigManagerHome configManagerHome = (ConfigManagerHome)PortableRemoteObject.narrow(remoteObj, ConfigManagerHome.class);

        // make call to remove certificate record
        ConfigManager configManager = configManagerHome.create();
        configManager.deactivateCertificate(merchantName, serialNumber);
        configManager.remove();
        logger.info("deleteMerchantCertificate: ending");
    }

    /**
     * Runs when the container takes the servlet out of service. A ServletException from closing
     * the LDAP connection is dropped, so it does not propagate out of destroy.
     */
    public void destroy() {
        try {
            closeLDAPConnection();
            LogManager.shutdown();
        }
        catch ( ServletException e )  {}
    }

    /**
     * Handles list and delete requests given as query parameters: login, password, action, and
     * optionally serial and merchant. A missing action, login or password, an unknown action, or a
     * delete without serial gets the usage text instead of an exception. When merchant is present,
     * it is passed to authenticate as the account acted for and then replaces login as the target
     * name. Checked exceptions from naming, the beans and authentication are wrapped in
     * ServletException.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
        logger.info("doGet: starting");

        // get our CGI parameters
        response.setContentType("text/plain");
        // The action value is compared ignoring case, so LIST or Delete are accepted too.
        String action = request.getParameter("action");
        String serialNumber = request.getParameter("serial");
        String merchantName = request.getParameter("login");
        String authenticationToken = request.getParameter("password");
        String merchantOverride = request.getParameter("merchant");

       // validate parameters
        try  {
            // Example: action=list&login=m1&password=p lists every active certificate of m1, and
            // adding merchant=m2 authenticates m1 acting for m2 and lists the certificates of m2
            // instead.
            if (action != null && merchantName != null && authenticationToken != null)  {
                if (action.equalsIgnoreCase("list"))  {
                    logger.info("doGet: action is list");

                    // valid list URL - check authentication username
                    authenticate(merchantName, authenticationToken, merchantOverride);

                    // it's OK to ignore serial number for list operation, so check it
                    if (serialNumber == null)  {
                        if (merchantOverride == null)  {
                            // list all certs for login, no serial number
                            printAllMerchantCertificates(response, merchantName);
                        }
                        else if (merchantOverride != null)  {
                            // list all certs for override, no serial number
                            printAllMerchantCertificates(response, merchantOverride);
                        }
                    }
                    else  {
                        // serial number present, check if override is present
                        if (merchantOverride == null)  {
                            // list just the one cert for login, no override
                            printMerchantCertificate(response, merchantName, serialNumber);
                        }
                        else if (merchantOverride != null)  {
                            // list just the one cert for override
                            printMerchantCertificate(response, merchantOverride, serialNumber);
                        }
                    }
                }
                else if (action.equalsIgnoreCase("delete"))  {
                    logger.info("doGet: action is delete");
                
                    // valid delete URL - check serial number
                    if (serialNumber == null)  {
                        // This serial check comes before authenticate, so a delete without serial
                        // gets usage text without reaching the authentication bean or LDAP.
                        usage(response);
                    }
                    else  {
                        // serial number values, ok so now check authentication username
                        authenticate(merchantName, authenticationToken, merchantOverride);
                        
                        // authenticated so now delete the given certificate
                        if (merchantOverride == null)  {
                            // delete login certificate
                            deleteMerchantCertificate(merchantName, serialNumber);
                        }
                        else if (merchantOverride != null)  {
                            // delete cert for override
                            deleteMerchantCertificate(merchantOverride, serialNumber);
                        }
                    }
                }
                else  {
                    // invalid action 
                    usage(response);
                }
            }
            else  {
                // invalid URL
                usage(response);
            }
        }
        catch ( NamingException ee )  {
            throw new ServletException(ee);
        }
        catch ( CreateException ex )  {
            throw new ServletException(ex);
        }
        catch ( RemoteException er )  {
            throw new ServletException(er);
        }
        catch ( MerchantConfigException el )  {
            throw new ServletException(el);
        }
        catch ( SecuritySystemException ey )  {
            throw new ServletException(ey);
        }
        catch ( RemoveException err )  {
            throw new ServletException(err);
        }

        logger.info("doGet: ending");
    }

    /**
     * Reads the serverSerial and caSerial context parameters and fetches both stored identities
     * through one configuration bean instance. It then authenticates the login for itself, decodes
     * the Base64 request parameter, and has CertificateRequest sign it with the CA identity. Each
     * early failure removes the bean before throwing SecuritySystemException, which the catch
     * below wraps in ServletException. The reply body is three name=value lines: merchantcert,
     * servercert and cacert, each Base64.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException {
        logger.info("doPost: starting");
        ConfigManager configManager = null;
        SecurityConfig serverConfig = null;
        SecurityConfig caConfig = null;
        SecurityConfig merchantConfig = null;
        Identity merchantIdentity = null;
        Identity serverIdentity = null;
        Identity caIdentity = null;
        byte[] bEncodedMerchantCert = null;
        byte[] bEncodedServerCert = null;
        byte[] bEncodedCaCert = null;
        
        // lookup configuration manager
        try  {
            String merchantConfigURL = getInitParamNotNull("merchantConfigURL");
            if (merchantConfigURL == null)  {
                throw new SecuritySystemException("required servlet property, 'merchantConfigURL' not found");
            }
            Properties env = new Properties();
            env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
            env.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
            env.setProperty(Context.PROVIDER_URL, merchantConfigURL);
            InitialContext ctx = new InitialContext(env);
            Object remoteObj = ctx.lookup("ejb/config/1.4/ConfigManager");
            ConfigManagerHome configManagerHome = (ConfigManagerHome)PortableRemoteObject.narrow(remoteObj, ConfigManagerHome.class);
            configManager = configManagerHome.create();

            // lookup server identity using init parameter
            String serverSerialNumber = getInitParamNotNull("serverSerial");
            String caSerialNumber = getInitParamNotNull("caSerial");
            if (serverSerialNumber == null)  {
                configManager.remove();
                throw new SecuritySystemException("required servlet property, 'serverSerial' not found");
            }

            // lookup CA identity using init parameter
            if (caSerialNumber == null)  {
                configManager.remove();
                throw new SecuritySystemException("required servlet property, 'caSerial' not found");
            }

            // get server and ca certificates
            serverConfig = configManager.getSecurityConfig("CyberSource_SJC_US", serverSerialNumber);
            caConfig = configManager.getSecurityConfig("CyberSourceCertAuth", caSerialNumber);

            // verify we have both server and ca certificates
            if (serverConfig == null)  {
                configManager.remove();
                throw new SecuritySystemException("required identity, '" + serverSerialNumber + "' not found");
            }

            if (caConfig == null)  {
                configManager.remove();
                throw new SecuritySystemException("required identity, '" + caSerialNumber + "' not found");
            }
            
            
            // authenticate username
            String username = request.getParameter("login");
            String authenticationToken = request.getParameter("password");
            // This first check is for the login acting for itself, with no merchant, and it runs
            // before the certificate request parameter is read.
            authenticate(username, authenticationToken, null);
            
            // get certifcate request parameter
            String encodedCertificateRequest = request.getParameter("request");
            logger.info("certificate request: " + encodedCertificateRequest);
            if (encodedCertificateRequest == null)  {
                configManager.remove();
                throw new SecuritySystemException("certificate request is not in proper format, not http post format");
            }
            
            caIdentity = new Identity("CyberSourceCertAuth", caConfig.getCertificate(), caConfig.getPrivateKey(), null);
            logger.info("ca identity: " + caIdentity.toString());

            // check if identity has a private key
            if (caIdentity != null && caIdentity.getPrivateKey() != null)  {
                // this is good, we have a private key so it must be the ca
            }
            else  {
                configManager.remove();
                throw new SecuritySystemException("required private key, '" + caSerialNumber + "' not found");
            }

            // Only the certificate of serverConfig is sent back at the end; the serverIdentity
            // built here is used just for the log line.
            serverIdentity = new Identity("CyberSource_SJC_US", serverConfig.getCertificate(), serverConfig.getPrivateKey(), null);
            logger.info("server identity: " + serverIdentity.toString());

            // decode certificate request
            byte[] bcertRequest = Base64.base64Decode(encodedCertificateRequest);

            // check we received a certificate request
            if (bcertRequest != null)  {
                // issue the merchant certificate signed by the ca identity
                merchantIdentity = CertificateRequest.fulfillCertificateRequest(bcertRequest, caIdentity);
            }
            else  {
                configManager.remove();
                throw new SecuritySystemException("certificate request is not in proper format, not base64 encoded");
            }

            // check result of certificate creation
            if (merchantIdentity != null)  {
                // From here on, the name inside the issued certificate, not the login, decides
                // where the record is stored. When the two differ, the login authenticates again
                // acting for that name before anything is stored.
                logger.info("merchant identity: " + merchantIdentity.toString());
            }
            else {
                configManager.remove();
                throw new SecuritySystemException("certificate generation failed, unknown error");
            }

            // the certificate is stored under the request's name: the login must act for it
            if (!merchantIdentity.getName().equals(username))
                authenticate(username, authenticationToken, merchantIdentity.getName());

            // store certificate information, persist merchant name and identity certificate
            merchantConfig = new SecurityConfig();
            // The record carries serial number, certificate and expiration. The merchant name is
            // passed separately to createSecurityConfig, and the expiration becomes a
            // java.sql.Date built from the same millisecond value.
            merchantConfig.setSecurityID(merchantIdentity.getSerialNumber());
            merchantConfig.setCertificate(merchantIdentity.getCertificate());
            merchantConfig.setExpirationDate(new java.sql.Date(merchantIdentity.getExpirationDate().getTime()));
            configManager.createSecurityConfig(merchantIdentity.getName(), merchantConfig);

            // convert return certificates to base64
            bEncodedMerchantCert = Base64.base64EncodeNoNewline(merchantIdentity.getCertificate());
            bEncodedServerCert = Base64.base64EncodeNoNewline(serverConfig.getCertificate());
            bEncodedCaCert = Base64.base64EncodeNoNewline(caConfig.getCertificate());
            
            // cleanup EJB
            configManager.remove();
        }
        catch ( Base64InstantiationException e )  {
            throw new ServletException(e);
        }
        catch ( Base64EncodingException ee )  {
            throw new ServletException(ee);
        }
        catch ( Base64DecodingException ex )  {
            throw new ServletException(ex);
        }
        catch ( SecuritySystemException er )  {
            throw new ServletException(er);
        }
        catch ( NamingException eee )  {
            throw new ServletException(eee);
        }
        catch ( CreateException ec )  {
            throw new ServletException(ec);
        }
        catch ( MerchantConfigException err )  {
            throw new ServletException(err);
        }
        catch ( RemoveException erc )  {
            throw new ServletException(erc);
        }

        // check if certificate was generated, reply with certificate if it was created
        if (bEncodedMerchantCert == null)  {
            // certificate generation failed, respond with error
            throw new ServletException("certificate generation returned errors");
        }

        // Every path that leaves the try block normally has set all three arrays, so these checks
        // matter only if an encoder returned null.
        if (bEncodedServerCert == null)  {
            // server certificate missing, respond with error
            throw new ServletException("server certificate not found for return");
        }

        if (bEncodedCaCert == null)  {
            // ca certificate missing, respond with error
            throw new ServletException("ca certificate not found for return");
        }

        // make memory stream for sending information
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Produces merchantcert=<base64>\nservercert=<base64>\ncacert=<base64> with no trailing
        // newline. The prefixes are ASCII, so the platform default charset used by getBytes does
        // not change them.
        bout.write("merchantcert=".getBytes());
        bout.write(bEncodedMerchantCert);
        bout.write("\nservercert=".getBytes());
        bout.write(bEncodedServerCert);
        bout.write("\ncacert=".getBytes());
        bout.write(bEncodedCaCert);
        bout.close();

        // get bytes to send
        byte[] buf = bout.toByteArray();

        // set response type
        response.setContentLength(buf.length);
        // The content length is set from the finished buffer before any byte is written, so it
        // always equals the body size.
        response.setContentType("text/plain");
        OutputStream out = response.getOutputStream();

        // return certificate
        out.write(buf);
        out.close();
        logger.info("doPost: ending");
    }
    
    /**
     * Same lookup as getInitParamNotNull but with a different message. In this class it is called
     * only by initLogger, which catches the exception to fall back to a default path.
     */
    protected String getContextParamNotNull(String p) throws ServletException 
    {
        String v = getServletContext().getInitParameter(p);
        if( v == null ) 
            throw new ServletException("Servlet context param '" + p + "' is missing" ); 
        return v;
    }

    /**
     * Reads context-wide init parameters from the ServletContext, not from this servlet's
     * ServletConfig. It throws ServletException naming the parameter when it is absent, so it
     * returns only non-null values.
     */
    private String getInitParamNotNull(String p) throws ServletException {
        String v = getServletContext().getInitParameter(p);
        if(v == null)
            throw new ServletException(p + " init param missing");
        return v;
    }

    /**
     * super.init must run first so that getServletContext works in the steps that follow. The
     * logger is set up before the LDAP connect, and a failure in either step fails init, so the
     * servlet is not put into service.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        initLogger();
        openLDAPConnection();
    }

    /**
     * Configures the global log4j repository from an XML resource in the web application and only
     * then obtains this class's logger.
     */
    private void initLogger() throws ServletException {
       String p;
        try {
            p = getContextParamNotNull(P_log4jConfig);
        } catch ( ServletException e ) {
            p = "/WEB-INF/log4j.xml";
        }
        try {
            DOMConfigurator x = new DOMConfigurator();
            InputStream in = getServletContext().getResourceAsStream(p);
            // getResourceAsStream returns null for a missing resource, so this explicit check
            // turns that case into an error that names the path.
            if(in == null)
                throw new ServletException("Can't open log4j config file, " + p);
            x.doConfigure(in, LogManager.getLoggerRepository());
            in.close();
        } catch ( FactoryConfigurationError e ) {
            throw new ServletException("Could not load log4j config file," + p, e);
        } catch ( IOException e ) {
            throw new ServletException("Could not load log4j config file," + p, e);
        }
        // Assigned only after configuration has succeeded; if any step above throws, the logger
        // stays null.
        logger = org.apache.log4j.Logger.getLogger(getClass());
        logger.info("log4j initialized");
    }
    
    /**
     * Reads the server, port, bind user and bind password context parameters, then connects and
     * binds the shared connection with them. LDAPException is wrapped in ServletException.
     */
    private void openLDAPConnection() throws ServletException {
        try  {
            // establish LDAP search for reference
            // get the ldap variables
            String ldap_server = getInitParamNotNull("ldapServer");
            if (ldap_server == null)  {
                throw new ServletException("required servlet property, 'ldapServer' not found");
            }
            String ldapPort = getInitParamNotNull("ldapPort");
            if (ldapPort == null)  {
                throw new ServletException("required servlet property, 'ldapPort' not found");
            }
            String binduser = getInitParamNotNull("ldapUsername");
            if (binduser == null)  {
                throw new ServletException("required servlet property, 'ldapUsername' not found");
            }
            String bindpasswd = getInitParamNotNull("ldapPassword");
            if (bindpasswd == null)  {
                throw new ServletException("required servlet property, 'ldapPassword' not found");
            }
            // A non-numeric ldapPort throws NumberFormatException here, which is not wrapped by
            // the catch below.
            int ldap_port = (new Integer(ldapPort)).intValue();
            ld.connect( ldap_server, ldap_port, binduser, bindpasswd); 
        }
        catch ( LDAPException e ) {
            throw new ServletException(e);
        }
    }

    /**
     * Writes one text line for each active certificate stored under merchantName and removes the
     * bean before replying. A null or empty result, or one with no active rows, gives an empty
     * text/plain body of length zero.
     */
    private void printAllMerchantCertificates(HttpServletResponse response, String merchantName) throws ServletException,
                    NamingException, CreateException, RemoteException, MerchantConfigException, RemoveException, IOException  {

        logger.info("printAllMerchantCertificates: starting");

        // lookup configuration manager
        String merchantConfigURL = getInitParamNotNull("merchantConfigURL");
        if (merchantConfigURL == null)  {
            throw new ServletException("required servlet property, 'merchantConfigURL' not found");
        }
        Properties env = new Properties();
        env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
        env.setProperty(Context.PROVIDER_URL, merchantConfigURL);
        InitialContext ctx = new InitialContext(env);
        Object remoteObj = ctx.lookup("ejb/config/1.4/ConfigManager");
        ConfigManagerHome configManagerHome = (ConfigManagerHome)PortableRemoteObject.narrow(remoteObj, ConfigManagerHome.class);
        ConfigManager configManager = configManagerHome.create();

        // create a merchant list output stream
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        SecurityConfig[] listConfig = configManager.getSecurityConfig(merchantName);
        if (listConfig != null)  {
            for (int i = 0; i < listConfig.length; i++)  {
                // Only rows whose active flag is y, compared ignoring case, are listed; for
                // example a row flagged Y is shown and one flagged N is skipped.
                if ("y".equalsIgnoreCase(listConfig[i].getActiveFlag()))  {
                    // The stored certificate is parsed into an Identity only to read its serial
                    // number and expiration date.
                    Identity dummyIdentity = new Identity(merchantName, listConfig[i].getCertificate());
                    String data = "serial number='" + dummyIdentity.getSerialNumber() + "', start date='";
                    // The start date field is always the literal text null, so each line reads
                    // serial number='S', start date='null', end date='D'.
                    data += "null";
                    data += "', end date='";
                    data += dummyIdentity.getExpirationDate();
                    data += "'\n";
                    bout.write(data.getBytes());
                }
            }
        }
        configManager.remove();
        
        // return certificate entry list to client
        byte[] buf = bout.toByteArray();
        response.setContentLength(buf.length);
        response.setContentType("text/plain");
        OutputStream out = response.getOutputStream();
        out.write(buf);
        out.close();
        logger.info("printAllMerchantCertificates: ending");
    }

    /**
     * Looks up the single record for merchantName and serialNumber and writes one line in the same
     * format as the full listing. An unknown serial or an inactive record gives an empty body.
     * Here the bean is removed after the response stream has been closed.
     */
    private void printMerchantCertificate(HttpServletResponse response, String merchantName, 
                    String serialNumber) throws ServletException,
                    NamingException, CreateException, RemoteException, MerchantConfigException, RemoveException, IOException  {

        logger.info("printMerchantCertificate: starting");
        
        // lookup configuration manager
        String merchantConfigURL = getInitParamNotNull("merchantConfigURL");
        if (merchantConfigURL == null)  {
            throw new ServletException("required servlet property, 'merchantConfigURL' not found");
        }
        Properties env = new Properties();
        env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
        env.setProperty(Context.PROVIDER_URL, merchantConfigURL);
        InitialContext ctx = new InitialContext(env);
        Object remoteObj = ctx.lookup("ejb/config/1.4/ConfigManager");
        ConfigManagerHome configManagerHome = (ConfigManagerHome)PortableRemoteObject.narrow(remoteObj, ConfigManagerHome.class);
        ConfigManager configManager = configManagerHome.create();

        // create a merchant list output stream
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        SecurityConfig listConfig = configManager.getSecurityConfig(merchantName, serialNumber);
        if (listConfig != null && "y".equalsIgnoreCase(listConfig.getActiveFlag()))  {
            Identity dummyIdentity = new Identity(merchantName, listConfig.getCertificate());
            String data = "serial number='" + dummyIdentity.getSerialNumber() + "', start date='";
            data += "null";
            data += "', end date='";
            data += dummyIdentity.getExpirationDate();
            data += "'\n";
            bout.write(data.getBytes());
        }

        // return certificate entry list to client
        byte[] buf = bout.toByteArray();
        response.setContentLength(buf.length);
        response.setContentType("text/plain");
        OutputStream out = response.getOutputStream();
        out.write(buf);
        out.close();
        configManager.remove();
        logger.info("printMerchantCertificate: ending");
    }

    /**
     *  Function splits byte array into two parts.  First part
     *  is the first 'index' bytes, second part is remainder of the array.
     */
    private static byte[][] split(byte[] buffer, int index) {
        // Example: a 28-byte buffer with index 20 gives a 20-byte part and an 8-byte part. A
        // 20-byte buffer gives the same array back as the first part and an empty second part,
        // with no copy made.
        byte[] output1 = null;
        byte[] output2 = null;

        if (buffer.length <= index)  {
            // only one part because buffer is smaller than requested index
            output1 = buffer;
            output2 = new byte[0];
        }
        else  {
            // two parts
            output1 = new byte[index];
            output2 = new byte[buffer.length-index];

            // copy buffer data correctly
            System.arraycopy(buffer, 0, output1, 0, output1.length);
            System.arraycopy(buffer, index, output2, 0, output2.length);
        }
        byte[][] retVal = { output1, output2 };

        return retVal;
    }

    /**
     * Writes six fixed help lines as text/plain and closes the response stream. It is used for
     * every malformed GET in place of an error status.
     */
    private void usage(HttpServletResponse response) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write("ERROR: URL must contain 'login' parameter with value of login\n".getBytes());
        bout.write("ERROR: URL must contain 'password' parameter with value of password\n".getBytes());
        bout.write("ERROR: URL must contain 'action' parameter with value of 'delete' or 'list'\n".getBytes());
        bout.write("ERROR: URL must contain 'serial' parameter for 'delete' operation with value of serial number\n".getBytes());
        bout.write("ERROR: URL may contain 'serial' parameter for 'list' operation with value of serial number\n".getBytes());
        bout.write("ERROR: URL may contain 'merchant' parameter with value of merchant id\n".getBytes());

        byte[] buf = bout.toByteArray();
        response.setContentLength(buf.length);
        response.setContentType("text/plain");
        OutputStream out = response.getOutputStream();
        out.write(buf);
        out.close();
    }

    /**
     * Chooses a scheme from the marker at the start of the stored value, either all lower case or
     * all upper case: crypt values go to UnixCrypt and everything else goes to the SHA path. That
     * includes values with no recognised marker and mixed-case markers such as {Crypt}.
     */
    private boolean verifyPassword(String password, String passwordDatabase)
        throws IOException, NoSuchAlgorithmException, Base64InstantiationException, Base64DecodingException {

        String passwordEncrypt = null;

        // verify password using "encrypt" value in database
        // marker line '{crypt}' for unix
        boolean retVal = false;
        if ((passwordDatabase != null && passwordDatabase.startsWith("{crypt}")) || passwordDatabase.startsWith("{CRYPT}"))  {
            passwordEncrypt = "crypt";
        }

        // marker line '{sha}' or '{ssha}' for sha hash
        else if ((passwordDatabase != null && passwordDatabase.startsWith("{sha}")) || passwordDatabase.startsWith("{SHA}"))  {
            passwordEncrypt = "sha";
        }
        else if ((passwordDatabase != null && passwordDatabase.startsWith("{ssha}")) || passwordDatabase.startsWith("{SSHA}"))  {
            passwordEncrypt = "ssha";
        }

        // check if we are dealing with 'crypt' encryption 
        if (passwordEncrypt != null && passwordEncrypt.equalsIgnoreCase("crypt"))  {
            // encoded string is encrypted with crypt on a UNIX system
            // use unix crypt to compare the stored value to the password
            if (UnixCrypt.matches(passwordDatabase.substring(7), password))
            {
                // Set only when UnixCrypt.matches accepts the stored value with its
                // seven-character marker cut off, for example the text after {crypt}.
                retVal = true;
            }
        }

        // check if we are dealing with SHA
        else  {
            // encoded string is encrypted with SHA and then Base64 encoded, so 
            // now get digest and salt
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // Handles {sha}, {ssha}, their upper-case forms, and any value no branch above
            // matched.
            String encodedLdapPassword = passwordDatabase;

            // strip the scheme marker before decoding
            if (encodedLdapPassword.regionMatches(true, 0, "{SHA}", 0, 5))  {
                 // regionMatches with ignoreCase true strips the marker in any case, so {Sha} is
                 // removed here even though it chose no scheme above.
                 encodedLdapPassword = encodedLdapPassword.substring(5);
            }
            else if (encodedLdapPassword.regionMatches(true, 0, "{SSHA}", 0, 6))  {
                 encodedLdapPassword = encodedLdapPassword.substring(6);
            }
            // A SHA-1 digest is 20 bytes, so the decoded value is cut there. For example, a {SSHA}
            // value that decodes to 28 bytes gives a 20-byte digest and an 8-byte salt. A {SHA}
            // value that decodes to 20 bytes gives an empty salt, so the check is SHA-1 of the
            // password alone.
            byte[][] buf = split(Base64.base64Decode(encodedLdapPassword), 20);
            byte[] sha1Digest = buf[0];
            byte[] salt = buf[1];

            // update digest with supplied password and salt
            sha.reset();
            // The password is hashed first and the salt appended after it, matching the
            // digest-then-salt layout split out above. getBytes uses the platform default charset.
            sha.update(password.getBytes());
            sha.update(salt);
            byte[] sha1DigestMine = sha.digest();

            // if sha password and digest generated is correct
            if (MessageDigest.isEqual(sha1Digest, sha1DigestMine))  {
                // password and salt provided match LDAP server, so return true
                retVal = true;
            }
        }

        return retVal;
    }

}
