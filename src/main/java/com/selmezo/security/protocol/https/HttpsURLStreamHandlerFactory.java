package com.selmezo.security.protocol.https;

import com.selmezo.security.exception.SSLContentInstantiationException;
import com.selmezo.security.exception.SSLFactoryInstantiationException;
import com.selmezo.security.exception.SSLReadException;
import com.selmezo.security.exception.SSLServerInstantiationException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.random.RandomSeed;
import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;
import com.rsa.certj.ProviderManagementException;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs12.PKCS12;
import com.rsa.certj.pkcs12.PKCS12Exception;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.certj.pkcs7.SignedData;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.provider.path.X509V1CertPath;
import com.rsa.certj.provider.random.DefaultRandom;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.ssl.CipherSuite;
import com.rsa.ssl.SSLException;
import com.rsa.ssl.SSLParams;
import com.rsa.ssl.SSLUtils;
import com.rsa.ssl.ciphers.DHE_DSS_With_3DES_EDE_CBC_SHA;
import com.rsa.ssl.ciphers.DHE_RSA_With_3DES_EDE_CBC_SHA;
import com.rsa.ssl.ciphers.DH_DSS_With_3DES_EDE_CBC_SHA;
import com.rsa.ssl.ciphers.DH_RSA_With_3DES_EDE_CBC_SHA;
import com.rsa.ssl.ciphers.RSA_With_3DES_EDE_CBC_SHA;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Date;
import java.util.Vector;

/**
 * <p>
 * All the data is loaded into into a SSLParams object used by this class and the
 * URLStreamHandlerFactory is created.
 * </p>
 * 
 * 
 */

public class HttpsURLStreamHandlerFactory implements URLStreamHandlerFactory
{
    private int                  maxCacheTime = 0;
    private byte[]               privateKey = null;
    private CipherSuite[]        cipherSuites = {
                                     new RSA_With_3DES_EDE_CBC_SHA(),
                                     new DH_RSA_With_3DES_EDE_CBC_SHA(),
                                     new DH_DSS_With_3DES_EDE_CBC_SHA(),
                                     new DHE_RSA_With_3DES_EDE_CBC_SHA(),
                                     new DHE_DSS_With_3DES_EDE_CBC_SHA()};
    private X509Certificate[]    certificate = new X509Certificate[1];
    SSLParams                    sslParams = null;

    private int[]                versions = { 771, 772 };
    private boolean              debug = false;
    private byte[]               seed = null;

    /**
     * <p>
     * creates an empty version of the HttpsURLStreamHandlerFactory. All data has to be explicitly loaded before the
     * factory can be created and used.
     * </p>
     * 
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem instantiating the SSL Parameters.
     * 
     */
    public HttpsURLStreamHandlerFactory() throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams = new SSLParams();
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to create SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error instantiating SSL Params. ");
        }
        this.setVersions(versions);

        this.setMaxCacheTime(0);
        this.setCipherSuites(cipherSuites);
    }

    /**
     * <p>
     * creates an HttpsURLStreamHandlerFactory using passed in variables. This is a simple interface provided for users
     * who do not require tight code control of the load methods. Files and data are loaded into memory prior to being
     * added to the SSLParams.
     * </p>
     * 
     * @param caCert
     *            an input stream to the CA certificate.
     * @param clientCert
     *            an input stream to the client certificate.
     * @param clientKey
     *            an input stream to the client private key.
     * @param pKeyPassword
     *            the password used in conjunction with privateKey.
     * @param caCertPassword
     *            not used.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem instantiating the SSL Parameters.
     */
    public HttpsURLStreamHandlerFactory(InputStream caCert, InputStream clientCert, InputStream clientKey,
            String pKeyPassword, String caCertPassword) throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams = new SSLParams();
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to create SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error instantiating SSL Params. ");
        }
        this.setVersions(versions);

        this.setMaxCacheTime(0);
        this.setCipherSuites(cipherSuites);
        if (caCert != null)
            addCACertificate(caCert);
        if (clientCert != null)
            setCertificate(clientCert);
        if (clientKey != null)
        {
            setPrivateKey(clientKey);
            addKeys(pKeyPassword.toCharArray());
        }
    }

    /**
     * <p>
     * creates an HttpsURLStreamHandlerFactory using the passed in file as a certificate chain.
     * 
     * NOTE: It is expected that this certificate chain is stored on the filesystem. This should be a pfx or a p7 file.
     * </p>
     * 
     * 
     * @param certChainFilePath
     *            the full path of the certificate chain file. The file should be either a p7 or a pfx file.
     * 
     * @param pfxPassword
     *            If it is a p7 file then password is not needed. If it is a pfx file the password is needed.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem instantiating the SSL Parameters.
     * @throws SSLContentInstantiationException
     *             thrown if there is a problem instantiating the pkcs7 content.
     * @throws SSLReadException
     *             thrown if there is a problem reading information out of the pkcs7 content.
     * @throws SSLServerInstantiationException
     *             thrown if there is a problem creating an SSL Server.
     * @throws SecuritySystemException
     *             thrown if there is a problem instantiating the security system. This could be a problem with Certj.
     * 
     */
    public HttpsURLStreamHandlerFactory(String certChainFilePath, String pfxPassword)
            throws SSLServerInstantiationException, SecuritySystemException, SSLContentInstantiationException,
            SSLReadException, SSLFactoryInstantiationException
    {
        URL certChainFile = null;

        try
        {
            sslParams = new SSLParams();
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to create SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error instantiating SSL Params. ");
        }
        this.setVersions(versions);

        this.setMaxCacheTime(0);
        this.setCipherSuites(cipherSuites);
        try
        {
            certChainFile = new URL(new StringBuffer("file://").append(certChainFilePath).toString());
        }
        catch (MalformedURLException urlExp)
        {
            SecurityBaseException.stackTraceLog(urlExp);
            SecurityBaseException.debugLog(2, " Unable to form url from the given file name. ");
            throw new SecuritySystemException(" Error creating url from filename. ");
        }

        loadKeyData(certChainFile, pfxPassword);
    }

    /**
     * <p>
     * creates an HttpsURLStreamHandlerFactory using the passed in file data.
     * </p>
     * 
     * @param caCertFile
     *            the full path of the CA certificates file.
     * @param clientCertFile
     *            the full path of the client certificate file.
     * @param clientPKCertFile
     *            the full path of the client private key file.
     * @param password
     *            the password required to open the client private key file.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem instantiating the SSL Parameters.
     */
    public HttpsURLStreamHandlerFactory(String caCertFile, String clientCertFile, String clientPKCertFile, String password)
            throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams = new SSLParams();
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to create SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error instantiating SSL Params. ");
        }
        this.setVersions(versions);

        this.setMaxCacheTime(0);
        this.setCipherSuites(cipherSuites);
        if (caCertFile != null)
            addCACertificate(caCertFile);
        if (clientCertFile != null)
            setCertificate(clientCertFile);
        if (clientPKCertFile != null)
        {
            setPrivateKey(clientPKCertFile);
            addKeys(password.toCharArray());
        }
    }

    /**
     * <p>
     * creates an HttpsURLStreamHandlerFactory using the passed in information.
     * </p>
     * 
     * @param versions
     *            a list of ssl versions supported.
     * @param maxCacheTime
     *            the length of time the server will allow the session id to be active.
     * @param preferredSuite
     *            the preferred cipher suites in order.
     * @param caCertFile
     *            the full path of the CA certificates file.
     * @param clientCertFile
     *            the full path of the client certificate file.
     * @param clientPKCertFile
     *            the full path of the client private key file.
     * @param password
     *            the password required to open the client private key file.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem instantiating the SSL Parameters.
     */
    public HttpsURLStreamHandlerFactory(int[] versions, int maxCacheTime, CipherSuite[] preferredSuite, String caCertFile,
            String clientCertFile, String clientPKCertFile, String password) throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams = new SSLParams();
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to create SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error instantiating SSL Params. ");
        }
        this.setVersions(versions);
        this.setMaxCacheTime(maxCacheTime);
        this.setCipherSuites(preferredSuite);
        this.addCACertificate(caCertFile);
        if (clientCertFile != null)
            setCertificate(clientCertFile);
        if (clientPKCertFile != null)
        {
            setPrivateKey(clientPKCertFile);
            addKeys(password.toCharArray());
        }
    }

    /**
     * <p>
     * Adds the CA certificate to the SSL Params.
     * </p>
     * 
     * @param cert
     *            the X509Certificate of the CA.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem adding the CA certificate.
     */
    public void addCACertificate(X509Certificate cert) throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams.addCACertificate(cert);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to add CA certificate to the SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error adding CA certificate. ");
        }

    }

    /**
     * <p>
     * Adds the CA certificate into the SSL Params.
     * </p>
     * 
     * @param caCert
     *            an input stream to the CA certificates file.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem adding the CA certificate.
     */
    public void addCACertificate(InputStream caCert) throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams.addCACertificate(SSLUtils.loadCertificate(caCert));
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to add CA certificate to the SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error adding CA certificate. ");
        }
    }

    /**
     * <p>
     * Adds the CA certificate to the SSL Params.
     * </p>
     * 
     * @param caCertFile
     *            the location of the CA certificates file.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem adding the CA certificate.
     */
    public void addCACertificate(String caCertFile) throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams.addCACertificate(SSLUtils.loadCertificate(caCertFile));
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to add CA certificate to the SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error adding CA certificate. ");
        }
    }

    /**
     * <p>
     * Adds the client certificate and the associated private key into the SSLParams.
     * </p>
     * 
     * 
     * @param chain
     *            a X509Certificate[] containing the entire certificate chain.
     * @param key
     *            a JSAFE_PrivateKey containing the private key of the client certificate.
     * 
     * @throws SSLServerInstantiationException
     *             thrown if there is a problem adding the certificate and private key.
     */
    public void addCertificateAndPrivateKey(X509Certificate[] chain, JSAFE_PrivateKey key)
            throws SSLServerInstantiationException
    {
        try
        {
            sslParams.addCertificateChainAndKey(chain, key);
        }
        catch (SSLException sslExp1)
        {
            SecurityBaseException.stackTraceLog(sslExp1);
            SecurityBaseException.debugLog(1, " Unable to add certificate and private key to the  params object. ");
            throw new SSLServerInstantiationException(" Error adding certificate and private key. ");
        }
    }

    /**
     * <p>
     * Adds all the private key information stored in the factory into the SSLParams.
     * </p>
     * 
     * @param password
     *            the char array password.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem reading out the private key information.
     */
    public void addKeys(char[] password) throws SSLFactoryInstantiationException
    {
        try
        {
            sslParams.addCertificateChainAndKey(certificate, privateKey, password);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to add certificate and the private key to the SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error adding certificate and the private key. ");
        }
    }

    /**
     * <p>
     * creates a URLStreamHandler for https protocols.
     * </p>
     * 
     * @param protocol
     *            the protocol used by the URLStreamHandlerFactory.
     * 
     * @return an https handler, or null for any other protocol.
     */
    public URLStreamHandler createURLStreamHandler(String protocol)
    {
        if (protocol.toLowerCase().startsWith("https"))
            return new HttpsURLStreamHandler(sslParams);
        else
            // Return null so that other protocols are handled elsewhere.
            return null;
    }

    /**
     * <p>
     * returns the SSL Parameters object associated with this factory.
     * </p>
     * 
     * @return the SSL Parameters object associated with this factory.
     */
    public SSLParams getSSLParams()
    {
        return sslParams;
    }

    /**
     * <p>
     * loads the key file information into the factory.
     * </p>
     * 
     * @param keyFileStream
     *            a ByteArrayInputStream containing the key file. This file should be either a p7 or a pfx/p12 file.
     * @param password
     *            If it is a p7 file then password is not needed. If it is a pfx file the password is needed.
     * 
     * @throws SSLContentInstantiationException
     *             thrown if there is a problem instantiating the pkcs7 content.
     * @throws SSLReadException
     *             thrown if there is a problem reading information out of the pkcs7 content.
     * @throws SSLServerInstantiationException
     *             thrown if there is a problem creating an SSL Server.
     * @throws SecuritySystemException
     *             thrown if there is a problem instantiating the security system. This could be a problem with Certj.
     */
    public void loadKeyData(ByteArrayInputStream keyFileStream, String password) throws SecuritySystemException,
            SSLServerInstantiationException, SSLContentInstantiationException, SSLReadException,
            SSLFactoryInstantiationException
    {
        int i;
        MemoryDB memoryDB = null;
        ContentInfo ci = null;
        PKCS12 pkcs12 = null;
        Provider providers[] = new Provider[3];
        CertJ cj = null;
        X509Certificate certs[] = null;
        SignedData sgdt = null;
        CertPathCtx certPathCtx = null;
        byte[] derBytes = null;
        DefaultRandom dr = null;
        DatabaseService dbService = null;
        X509V1CertPath x509CertPathProvider = null;
        Vector certVector = null;
        JSAFE_PrivateKey[] myPrivateKeys = null;

        /* Create all providers that will be used to instantiate the Certj object */
        try
        {
            memoryDB = new MemoryDB("MemoryDB");
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to get instance of Memory DB. Invalid Parameter. ");
            throw new SecuritySystemException(" Error instantiating Memory DB. ");
        }
        SecurityBaseException.debugLog(3, " Memory Provider instantiated. ");
        /* get seed information */
        seed = RandomSeed.getSeed();
        try
        {
            dr = new DefaultRandom("DefaultRandom", seed);
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to get instance random provider. Invalid Parameter. ");
            throw new SecuritySystemException(" Error instantiating random provider. ");
        }
        try
        {
            x509CertPathProvider = new X509V1CertPath("Certificate Path Provider");
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to get instance path provider. Invalid Parameter. ");
            throw new SecuritySystemException(" Error instantiating path provider. ");
        }
        SecurityBaseException.debugLog(3, " Path Provider instantiated.");

        /* Instantiate Certj with the Providers created above */
        providers[0] = memoryDB;
        providers[1] = dr;
        providers[2] = x509CertPathProvider;
        try
        {
            cj = new CertJ(providers);
        }
        catch (ProviderManagementException pme)
        {
            SecurityBaseException.stackTraceLog(pme);
            SecurityBaseException.debugLog(2, " Unable to get instance of certj with providers. ");
            throw new SecuritySystemException(" Error instantiating certj. ");
        }
        SecurityBaseException.debugLog(3, " Instantiated CertJ.");
        /* End Create all providers */

        /* End Certj instantiation */

        /* Bind the DatabaseService into a local variable named dbService. */

        try
        {
            dbService = (DatabaseService) cj.bindServices(1);
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to bind database services to certj. Invald Parameter.");
            throw new SecuritySystemException(" Error binding database service. ");
        }
        catch (ProviderManagementException pme)
        {
            SecurityBaseException.stackTraceLog(pme);
            SecurityBaseException.debugLog(2, " Unable to bind database services to certj. Provider Management.");
            throw new SecuritySystemException(" Error binding database service. ");
        }
        SecurityBaseException.debugLog(3, " Providers binded.");
        if (password == null)
        {
            password = "";
        }
        /* Classes to parse keyFileStream */
        /*
         * get certificates, keys , ca certificates by using pkcs12 or contentinfo
         * based on the type of engine (i.e. whether it is pfx or signed data
         */
        try
        {
            pkcs12 = new PKCS12(cj, dbService, password.toCharArray(), keyFileStream);
        }
        catch (PKCS12Exception p12e)
        {
            SecurityBaseException.stackTraceLog(p12e);
            SecurityBaseException.debugLog(5, " Unable to create pkcs12 object. ");
        }
        if (pkcs12 != null)
        {
            // If given pfx file.
            SecurityBaseException.debugLog(3, " It is a pfx(pkcs12) file. ");
            certs = new X509Certificate[1];
            myPrivateKeys = pkcs12.getKeys();
            certs[0] = (X509Certificate) pkcs12.getCertificates()[0];
            addCertificateAndPrivateKey(certs, myPrivateKeys[0]);
        }
        else
        {
            // If given P7 file.
            SecurityBaseException.debugLog(3, " It is not a pfx(pkcs12) file. ");
            certPathCtx = new CertPathCtx(0, null, null, new Date(), dbService);
            try
            {
                ci = ContentInfo.getInstance(2, cj, certPathCtx);
            }
            catch (PKCS7Exception pe6)
            {
                SecurityBaseException.stackTraceLog(pe6);
                SecurityBaseException.debugLog(2, " Unable to get instance of ContentInfo for signed data object. ");
                throw new SSLContentInstantiationException(" Error instantiating signed data in signature. ");
            }
            sgdt = (SignedData) ci;
            boolean dataStatus = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            /* Read the content of keyFile, from its start again, and write it into a byte array */

            keyFileStream.reset();
            while ((i = keyFileStream.read()) != -1)
            {
                baos.write(i);
            }
            derBytes = baos.toByteArray();

            /* Read the content of sgdt from byte array */

            try
            {
                sgdt.readInit(derBytes, 0, derBytes.length);
            }
            catch (PKCS7Exception p7e)
            {
                dataStatus = false;
                SecurityBaseException.stackTraceLog(p7e);
                SecurityBaseException.debugLog(5, " Unable to read  signature data. ");
            }
            try
            {
                sgdt.readFinal();
            }
            catch (PKCS7Exception p7e)
            {
                dataStatus = false;
                SecurityBaseException.stackTraceLog(p7e);
                SecurityBaseException.debugLog(5, " Unable to read  signature data in readFinal. ");
            }

            if (dataStatus)
            {
                // As sgdt contains pkcs7 content
                SecurityBaseException.debugLog(3, " It is a p7 file. ");
                try
                {
                    certVector = sgdt.getCertificates();
                }
                catch (PKCS7Exception p7e)
                {
                    SecurityBaseException.stackTraceLog(p7e);
                    SecurityBaseException.debugLog(2, " Unable to read  get certificates in signed data. ");
                    throw new SSLReadException(" Error getting certificates in pkcs7 file. ");
                }
                for (int m = 0; m < certVector.size(); m++)
                    addCACertificate((X509Certificate) certVector.elementAt(m));
            }
            else
            {
                // As sgdt does not contains any pkcs7 content
                SecurityBaseException.debugLog(3, " It is not a p7 file. ");
                X509Certificate x509Cert = null;
                try
                {
                    x509Cert = new X509Certificate(derBytes, 0, 0);
                }
                catch (CertificateException cert)
                {
                    SecurityBaseException.stackTraceLog(cert);
                    SecurityBaseException.debugLog(2, " Unable to create  a X509 Certificate. ");
                    throw new SSLReadException(" Error creating X509 Certificate/Keys.  Unknown format of Certificate");
                }
                addCACertificate(x509Cert);
            }
        }
    }

    /**
     * <p>
     * loads a pfx/p12, p7 or single certificate file into the SSL parameters of the factory.
     * </p>
     * 
     * @param certChainFileURL
     *            a file URL containing the filename of either the p7 file for the ca certificates or the client
     *            certificates or the pfx file. If the pfx file, then the password must be supplied.
     * 
     * @param password
     *            If it is a p7 file then password is not needed. If it is a pfx file the password is needed.
     * 
     * @throws SSLContentInstantiationException
     *             thrown if there is a problem instantiating the pkcs7 content.
     * @throws SSLReadException
     *             thrown if there is a problem reading information out of the pkcs7 content.
     * @throws SSLServerInstantiationException
     *             thrown if there is a problem creating an SSL Server.
     * @throws SecuritySystemException
     *             thrown if there is a problem instantiating the security system. This could be a problem with Certj.
     */
    public void loadKeyData(URL certChainFileURL, String password) throws SecuritySystemException,
            SSLServerInstantiationException, SSLContentInstantiationException, SSLReadException,
            SSLFactoryInstantiationException
    {
        int i;
        MemoryDB memoryDB = null;
        ContentInfo ci = null;
        PKCS12 pkcs12 = null;
        Provider providers[] = new Provider[3];
        CertJ cj = null;
        X509Certificate certs[] = null;
        SignedData sgdt = null;
        CertPathCtx certPathCtx = null;
        byte[] derBytes = null;
        DefaultRandom dr = null;
        DatabaseService dbService = null;
        X509V1CertPath x509CertPathProvider = null;
        Vector certVector = null;
        InputStream is = null;
        JSAFE_PrivateKey[] myPrivateKeys = null;

        /* Create all providers that will be used to instantiate the Certj object */
        try
        {
            memoryDB = new MemoryDB("MemoryDB");
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to get instance of Memory DB. Invalid Parameter. ");
            throw new SecuritySystemException(" Error instantiating Memory DB. ");
        }
        SecurityBaseException.debugLog(3, " Memory Provider instantiated. ");
        /* get seed information */
        seed = RandomSeed.getSeed();
        try
        {
            dr = new DefaultRandom("DefaultRandom", seed);
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to get instance random provider. Invalid Parameter. ");
            throw new SecuritySystemException(" Error instantiating random provider. ");
        }
        try
        {
            x509CertPathProvider = new X509V1CertPath("Certificate Path Provider");
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to get instance path provider. Invalid Parameter. ");
            throw new SecuritySystemException(" Error instantiating path provider. ");
        }
        SecurityBaseException.debugLog(3, " Path Provider instantiated.");

        /* Instantiate Certj with the Providers created above */
        providers[0] = memoryDB;
        providers[1] = dr;
        providers[2] = x509CertPathProvider;
        try
        {
            cj = new CertJ(providers);
        }
        catch (ProviderManagementException pme)
        {
            SecurityBaseException.stackTraceLog(pme);
            SecurityBaseException.debugLog(2, " Unable to get instance of certj with providers. ");
            throw new SecuritySystemException(" Error instantiating certj. ");
        }
        SecurityBaseException.debugLog(3, " Instantiated CertJ.");
        /* End Create all providers */

        /* End Certj instantiation */

        /* Bind the DatabaseService into a local variable named dbService. */

        try
        {
            dbService = (DatabaseService) cj.bindServices(1);
        }
        catch (InvalidParameterException ipe)
        {
            SecurityBaseException.stackTraceLog(ipe);
            SecurityBaseException.debugLog(2, " Unable to bind database services to certj. Invald Parameter.");
            throw new SecuritySystemException(" Error binding database service. ");
        }
        catch (ProviderManagementException pme)
        {
            SecurityBaseException.stackTraceLog(pme);
            SecurityBaseException.debugLog(2, " Unable to bind database services to certj. Provider Management.");
            throw new SecuritySystemException(" Error binding database service. ");
        }

        SecurityBaseException.debugLog(3, " Providers binded.");
        if (password == null)
        {
            password = "";
        }
        /* Classes to parse Key file */
        /*
         * Get certificates, keys , ca certificates by using pkcs12 or contentinfo
         * based on the type of engine (i.e. whether it is pfx or signed data
         */
        try
        {
            pkcs12 = new PKCS12(cj, dbService, password.toCharArray(), certChainFileURL.getFile());
        }
        catch (PKCS12Exception p12e)
        {
            SecurityBaseException.stackTraceLog(p12e);
            SecurityBaseException.debugLog(5, " Unable to create pkcs12 object. ");
        }
        if (pkcs12 != null)
        {
            // If given pfx file.
            SecurityBaseException.debugLog(3, " It is a pfx(pkcs12) file. ");
            certs = new X509Certificate[1];
            myPrivateKeys = pkcs12.getKeys();
            certs[0] = (X509Certificate) pkcs12.getCertificates()[0];
            addCertificateAndPrivateKey(certs, myPrivateKeys[0]);
        }
        else
        {
            // If given P7 file.
            SecurityBaseException.debugLog(3, " It is not a pfx(pkcs12) file. ");
            certPathCtx = new CertPathCtx(0, null, null, new Date(), dbService);
            try
            {
                ci = ContentInfo.getInstance(2, cj, certPathCtx);
            }
            catch (PKCS7Exception pe6)
            {
                SecurityBaseException.stackTraceLog(pe6);
                SecurityBaseException.debugLog(2, " Unable to get instance of ContentInfo for signed data object. ");
                throw new SSLContentInstantiationException(" Error instantiating signed data in signature. ");
            }
            sgdt = (SignedData) ci;

            try
            {
                is = certChainFileURL.openStream();
            }
            catch (IOException ioe)
            {
                SecurityBaseException.stackTraceLog(ioe);
                SecurityBaseException.debugLog(2, " Unable to open stream from the url. ");
                throw new SSLReadException(" Error getting input stream from the url.");
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            boolean dataStatus = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            /* Read the content of keyfiles and write it into a byte array */
            try
            {
                while ((i = bis.read()) != -1)
                {
                    baos.write(i);
                }
            }
            catch (IOException ioe)
            {
                SecurityBaseException.stackTraceLog(ioe);
                SecurityBaseException.debugLog(2, " Unable to read data from the key file. ");
                throw new SSLReadException(" Error reading data from the key file. ");
            }
            finally
            {
                try
                {
                    bis.close();
                }
                catch (IOException ioe)
                {
                }
            }
            derBytes = baos.toByteArray();

            /* Read the content of sgdt from byte array */
            try
            {
                sgdt.readInit(derBytes, 0, derBytes.length);
            }
            catch (PKCS7Exception p7e)
            {
                dataStatus = false;
                SecurityBaseException.stackTraceLog(p7e);
                SecurityBaseException.debugLog(5, " Unable to read  signature data. ");
            }
            try
            {
                sgdt.readFinal();
            }
            catch (PKCS7Exception p7e)
            {
                dataStatus = false;
                SecurityBaseException.stackTraceLog(p7e);
                SecurityBaseException.debugLog(5, " Unable to read  signature data in readFinal. ");
            }

            if (dataStatus)
            {
                // As sgdt contains pkcs7 content
                SecurityBaseException.debugLog(3, " It is a p7 file. ");
                try
                {
                    certVector = sgdt.getCertificates();
                }
                catch (PKCS7Exception p7e)
                {
                    SecurityBaseException.stackTraceLog(p7e);
                    SecurityBaseException.debugLog(2, " Unable to read  get certificates in signed data. ");
                    throw new SSLReadException(" Error getting certificates in pkcs7 file. ");
                }
                for (int m = 0; m < certVector.size(); m++)
                    addCACertificate((X509Certificate) certVector.elementAt(m));
            }
            else
            {
                // As sgdt does not contains any pkcs7 content
                SecurityBaseException.debugLog(3, " It is not a p7 file. ");
                X509Certificate x509Cert = null;
                try
                {
                    x509Cert = new X509Certificate(derBytes, 0, 0);
                }
                catch (CertificateException cert)
                {
                    SecurityBaseException.stackTraceLog(cert);
                    SecurityBaseException.debugLog(2, " Unable to create  a X509 Certificate. ");
                    throw new SSLReadException(" Error creating X509 Certificate/Keys.  Unknown format of Certificate");
                }
                addCACertificate(x509Cert);
            }
        }
    }

    /**
     * <p>
     * loads a pfx/p12, p7 or single certificate given as bytes into the SSL parameters of the factory.
     * </p>
     * 
     * @param keyFile
     *            a byte[] containing either the p7 file for the ca certificates or the client certificates or the pfx
     *            file. If the pfx file, then the password must be supplied.
     * 
     * @param password
     *            If it is a p7 file then password is not needed. If it is a pfx file the password is needed.
     * 
     * @throws SSLContentInstantiationException
     *             thrown if there is a problem instantiating the pkcs7 content.
     * @throws SSLReadException
     *             thrown if there is a problem reading information out of the pkcs7 content.
     * @throws SSLServerInstantiationException
     *             thrown if there is a problem creating an SSL Server.
     * @throws SecuritySystemException
     *             thrown if there is a problem instantiating the security system. This could be a problem with Certj.
     */
    public void loadKeyData(byte[] keyFile, String password) throws SecuritySystemException,
            SSLServerInstantiationException, SSLContentInstantiationException, SSLReadException,
            SSLFactoryInstantiationException
    {
        loadKeyData(new ByteArrayInputStream(keyFile), password);
    }

    /**
     * <p>
     * sets the client certificate into the factory.
     * </p>
     * 
     * @param cert
     *            an input stream containing the client certificate.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem loading the client certificate.
     */
    public void setCertificate(InputStream cert) throws SSLFactoryInstantiationException
    {
        try
        {
            certificate[0] = SSLUtils.loadCertificate(cert);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to load certificate. ");
            throw new SSLFactoryInstantiationException(" Error loading certificate. ");
        }
    }

    /**
     * <p>
     * sets the client certificate from a file into the factory.
     * </p>
     * 
     * @param certFile
     *            the location of the file containing the client certificate.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem loading the client certificate.
     */
    public void setCertificate(String certFile) throws SSLFactoryInstantiationException
    {
        try
        {
            certificate[0] = SSLUtils.loadCertificate(certFile);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to load certificate. ");
            throw new SSLFactoryInstantiationException(" Error loading certificate. ");
        }
    }

    /**
     * 
     * @param cipherSuites
     *            the preferred cipher suites in order.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem setting the cipher suites.
     */
    public void setCipherSuites(CipherSuite[] cipherSuites) throws SSLFactoryInstantiationException
    {
        this.cipherSuites = cipherSuites;
        try
        {
            sslParams.setCipherSuites(cipherSuites);
        }
        catch (SSLException sslExp)
        {

            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to set cipher suites to the SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error setting cipher suites. ");
        }
    }

    /**
     * <p>
     * enables debug logging.
     * </p>
     * 
     * @param debug
     *            true to enable debug logging.
     */
    public void setDebug(boolean debug)
    {
        if (debug)
        {
            SecurityBaseException.setDebug(5, "debug.log");
            sslParams.setDebug(7);
            sslParams.setDebugOutput(SecurityBaseException.securityDebugFile);
        }
    }

    /**
     * <p>
     * sets the length of time the factory will keep information on the server about previous connections cached.
     * </p>
     * 
     * @param maxCacheTime
     *            the length of time in seconds sessions should have active on the server.
     */
    public void setMaxCacheTime(int maxCacheTime) throws SSLFactoryInstantiationException
    {
        this.maxCacheTime = maxCacheTime;
        try
        {
            sslParams.setMaximumCacheTime(this.maxCacheTime);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to set cache time to the SSL Params object. ");
            throw new SSLFactoryInstantiationException(" Error setting cache time. ");
        }
    }

    /**
     * <p>
     * sets the client private key into the factory.
     * </p>
     * 
     * @param pkcertFile
     *            an input stream containing the client private key to be loaded into the factory.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem loading the client private key.
     */
    public void setPrivateKey(InputStream pkcertFile) throws SSLFactoryInstantiationException
    {
        try
        {
            privateKey = SSLUtils.loadKey(pkcertFile);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to load private key. ");
            throw new SSLFactoryInstantiationException(" Error loading private key. ");
        }
    }

    /**
     * <p>
     * sets the client private key from a file into the factory.
     * </p>
     * 
     * @param pkcertFile
     *            a string containing the location of the client private key to be loaded into the factory.
     * 
     * @throws SSLFactoryInstantiationException
     *             thrown if there is a problem loading the client private key.
     */
    public void setPrivateKey(String pkcertFile) throws SSLFactoryInstantiationException
    {
        try
        {
            privateKey = SSLUtils.loadKey(pkcertFile);
        }
        catch (SSLException sslExp)
        {
            if (SecurityBaseException.DEBUG >= 3)
                sslExp.printStackTrace(new PrintWriter(SecurityBaseException.securityDebugFile));
            SecurityBaseException.debugLog(1, " Unable to load private key. ");
            throw new SSLFactoryInstantiationException(" Error loading private key. ");
        }
    }

    /**
     * <p>
     * seeds the random generation of the SSLParams from the platform's secure random source.
     * </p>
     */
    public void setSeed()
    {
        sslParams.seedRandom(RandomSeed.getSeed());
    }

    /**
     * <p>
     * sets the supported versions in the factory.
     * </p>
     * 
     * @param versions
     *            an array of supported versions.
     */
    public void setVersions(int[] versions)
    {
        this.versions = versions;
        try
        {
            sslParams.setVersions(versions);
        }
        catch (SSLException sslExp)
        {
        }
    }

}
