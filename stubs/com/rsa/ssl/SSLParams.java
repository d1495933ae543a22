/*
 * Replacement for the SSL-J toolkit class of this name: the settings of SSL sockets (versions,
 * cipher suites, session cache time, CA certificates, own certificate chain and key, random
 * seed), made into a JSSE SSLContext. Versions and suites the JDK no longer enables are mapped
 * to what it enables (see CipherSuite); when nothing is left, JSSE's defaults apply. Nothing the
 * JDK disables is enabled again. A server asks a client for its certificate when it holds CA
 * certificates.
 */
package com.rsa.ssl;

import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class SSLParams
{
    private static final char[] STORE_PASSWORD = new char[0];

    private int[] versions = {};
    private CipherSuite[] cipherSuites = {};
    private long cacheTime = -1;
    private final KeyStore trusted;
    private final KeyStore identity;
    private final SecureRandom random = new SecureRandom();
    private int debug;
    private OutputStream debugOutput;
    private SSLContext context;

    public SSLParams() throws SSLException
    {
        try {
            trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            identity = KeyStore.getInstance("PKCS12");
            identity.load(null, null);
        } catch (Exception e) {
            throw new SSLException("cannot make the key stores: " + e.getMessage());
        }
    }

    /** Protocol versions: 2 (SSL 2.0), 768 (SSL 3.0), 769 (TLS 1.0), 770, 771, 772 (TLS 1.1 to 1.3). */
    public synchronized void setVersions(int[] versions) throws SSLException
    {
        this.versions = versions;
    }

    public synchronized void setCipherSuites(CipherSuite[] cipherSuites) throws SSLException
    {
        this.cipherSuites = cipherSuites;
    }

    /** How long, in seconds, a session may be resumed; 0 resumes none. */
    public synchronized void setMaximumCacheTime(long seconds) throws SSLException
    {
        cacheTime = seconds;
        context = null;
    }

    /** Trusts the certificate as a CA for the peer's certificate chain. */
    public synchronized void addCACertificate(X509Certificate cert) throws SSLException
    {
        try {
            trusted.setCertificateEntry("ca" + trusted.size(), cert.getJavaCertificate());
        } catch (Exception e) {
            throw new SSLException("cannot add the CA certificate: " + e.getMessage());
        }
        context = null;
    }

    /**
     * Adds an own certificate chain (own certificate first) with its DER PKCS#8 private key,
     * decrypted with the password when it is an EncryptedPrivateKeyInfo.
     */
    public void addCertificateChainAndKey(X509Certificate[] chain, byte[] key, char[] password) throws SSLException
    {
        PrivateKey javaKey;
        try {
            javaKey = JSAFE_PrivateKey.getInstance(key, 0, "Java").getJavaKey();
        } catch (JSAFE_UnimplementedException notPlain) {
            try {
                javaKey = new JcaPEMKeyConverter().getPrivateKey(new PKCS8EncryptedPrivateKeyInfo(key)
                        .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password)));
            } catch (Exception e) {
                throw new SSLException("cannot read the private key: " + e.getMessage());
            }
        }
        addCertificateChainAndKey(chain, new JSAFE_PrivateKey(javaKey));
    }

    public synchronized void addCertificateChainAndKey(X509Certificate[] chain, JSAFE_PrivateKey key) throws SSLException
    {
        java.security.cert.X509Certificate[] javaChain = new java.security.cert.X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            javaChain[i] = chain[i].getJavaCertificate();
        try {
            identity.setKeyEntry("key" + identity.size(), key.getJavaKey(), STORE_PASSWORD, javaChain);
        } catch (Exception e) {
            throw new SSLException("cannot add the certificate chain and key: " + e.getMessage());
        }
        context = null;
    }

    /** At a level above 0, each finished handshake writes its protocol and suite to the debug output. */
    public void setDebug(int level)
    {
        debug = level;
    }

    public void setDebugOutput(OutputStream out)
    {
        debugOutput = out;
    }

    /** Adds the bytes to the seed of the random source. */
    public void seedRandom(byte[] seed)
    {
        random.setSeed(seed);
    }

    /** The JSSE context of these settings; a new one for each socket when no session is kept. */
    synchronized SSLContext getContext() throws IOException
    {
        if (context == null || cacheTime == 0) {
            try {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(identity, STORE_PASSWORD);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted);
                context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);
            } catch (Exception e) {
                throw new IOException("cannot set up SSL: " + e.getMessage(), e);
            }
            if (cacheTime > 0) {
                int seconds = (int) Math.min(cacheTime, Integer.MAX_VALUE);
                context.getClientSessionContext().setSessionTimeout(seconds);
                context.getServerSessionContext().setSessionTimeout(seconds);
            }
        }
        return context;
    }

    /** The enabled protocols and suites of these settings among those JSSE enables. */
    synchronized SSLParameters getParameters(SSLContext ctx, boolean server) throws IOException
    {
        SSLParameters defaults = ctx.getDefaultSSLParameters();
        Set<String> protocols = new LinkedHashSet<>();
        for (int v : versions) {
            String name = v == 2 ? "SSLv2Hello" : v == 768 ? "SSLv3" : v == 769 ? "TLSv1" : "TLSv1." + (v - 769);
            if (Arrays.asList(defaults.getProtocols()).contains(name))
                protocols.add(name);
        }
        Set<String> suites = new LinkedHashSet<>();
        for (CipherSuite suite : cipherSuites)
            for (String name : defaults.getCipherSuites())
                if (name.toUpperCase().startsWith(suite.jssePrefix()))
                    suites.add(name);
        if (!protocols.isEmpty())
            defaults.setProtocols(protocols.toArray(new String[0]));
        if (!suites.isEmpty())
            defaults.setCipherSuites(suites.toArray(new String[0]));
        try {
            defaults.setWantClientAuth(server && trusted.size() > 0);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        return defaults;
    }

    void log(SSLSession session) throws IOException
    {
        if (debug > 0 && debugOutput != null) {
            debugOutput.write(("SSL " + session.getProtocol() + " " + session.getCipherSuite() + "\n").getBytes());
            debugOutput.flush();
        }
    }
}
