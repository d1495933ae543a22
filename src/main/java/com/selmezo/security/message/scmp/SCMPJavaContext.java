/*
 * Builds an RSA Cert-J environment for PKCS7 messaging in Java: the constructor creates a SHA1
 * secure random, an in-memory certificate database, a seeded random provider and an X.509 path
 * provider, binds them into a CertJ object, then loads the engine identity and uses its
 * certificate as the trust root of a CertPathCtx. Message operations come from the
 * SCMPJavaProvider handed to the superclass. loadIdentity needs databaseService bound, which the
 * constructor does before loading the engine identity. DEVICENAME is static, so setDeviceName
 * changes it for every instance.
 */
package com.selmezo.security.message.scmp;

import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SCMPCybsAuthExpiredException;
import com.selmezo.security.exception.SCMPCybsAuthNotFoundException;
import com.selmezo.security.exception.SCMPCybsIdExpiredException;
import com.selmezo.security.exception.SCMPCybsIdNotFoundException;
import com.selmezo.security.exception.SCMPMerchantIdExpiredException;
import com.selmezo.security.exception.SCMPMerchantIdNotFoundException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
import com.selmezo.security.mime.MimeParser;
import com.selmezo.security.random.RandomSeed;
import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.NoServiceException;
import com.rsa.certj.Provider;
import com.rsa.certj.ProviderManagementException;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.path.X509V1CertPath;
import com.rsa.certj.provider.random.DefaultRandom;
import com.rsa.certj.spi.db.DatabaseException;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class SCMPJavaContext extends SCMPContext implements SCMPContextInterface {

    private boolean debug = false;
    private JSAFE_SecureRandom random = null;
    /**
     * Static and not final: shared by all instances and read each time a random or a private key
     * is created.
     */
    protected static String DEVICENAME = "Java";

    /**
     * Bound from certJ in the constructor; loadIdentity inserts certificates and keys into it.
     */
    protected DatabaseService databaseService = null;

    // The CertJ object, used to manage providers
    protected CertJ certJ = null;
    // The certificate path context
    protected CertPathCtx certPathCtx = null;
    /**
     * Name given to the in-memory database provider.
     */
    private static final String PROVIDER = "MemoryDB";

    public SCMPJavaContext(IdentityFetcher identityFetcher, Identity engineIdentity,
            String license, int timeoutSeconds)
    throws SecuritySystemException, SCMPCybsIdNotFoundException,
            SCMPCybsIdExpiredException, SCMPMerchantIdNotFoundException,
            SCMPMerchantIdExpiredException, SCMPCybsAuthNotFoundException,
            SCMPCybsAuthExpiredException {

        // The provider constructor of the superclass leaves identityFetcher unset, so it is
        // assigned on the next line.
        super(new SCMPJavaProvider());
        this.identityFetcher = identityFetcher;

        Provider dbService = null;
        X509Certificate theCert = null;

        try {
            // Created with whatever device name DEVICENAME holds at construction time.
            random = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("SHA1Random", DEVICENAME);
        } catch (NoSuchAlgorithmException ex) {
            SecurityBaseException.stackTraceLog(ex);
            throw new SecuritySystemException("Error instantiating RSA random object.");
        }

        try {
            dbService = new SCMPJavaMemoryDb(PROVIDER,this);
        } catch (InvalidParameterException ex1) {
            SecurityBaseException.stackTraceLog(ex1);
            throw new SecuritySystemException("Error instantiating RSA Memory DB.");
        }

        // The seed for DefaultRandom comes from RandomSeed, separate from the SHA1Random created
        // above.
        byte[] seed = RandomSeed.getSeed();
        Provider randomService = null;
        try {
            randomService = new DefaultRandom("DefaultRandom",seed);
        } catch (InvalidParameterException ex2) {
            SecurityBaseException.stackTraceLog(ex2);
            throw new SecuritySystemException("Error instantiating RSA random provider. ");
        }

        Provider pathService = null;
        try {
            pathService = new X509V1CertPath("Certificate Path Provider");
        } catch (InvalidParameterException ex3) {
            SecurityBaseException.stackTraceLog(ex3);
            throw new SecuritySystemException("Error instantiating path provider" );
        }
          

        // Now bind our providers to create a certj context
        Provider ourProviders[] = { dbService, randomService, pathService };

        try {
            // Every failure while building a provider or CertJ is logged and rethrown as
            // SecuritySystemException, so construction either completes or leaves no context.
            certJ = new CertJ(ourProviders);
        } catch (ProviderManagementException ex4) {
            SecurityBaseException.stackTraceLog(ex4);
            throw new SecuritySystemException("Error instantiating RSA certj.");
        }
        // Bind the database service used to store certs/keys
        try {
            // The bound service is cast to DatabaseService; both binding failures are reported
            // with the same message.
            databaseService = (DatabaseService) certJ.bindServices(1);
        } catch (InvalidParameterException e) {
            SecurityBaseException.stackTraceLog(e);
            throw new SecuritySystemException("Error binding RSA database service. ");
        } catch (ProviderManagementException e) {
            SecurityBaseException.stackTraceLog(e);
            throw new SecuritySystemException("Error binding RSA database service. ");
        }

        // Now load the engine identity and its cert
        try {
            // With a null engineIdentity nothing is loaded and theCert stays null, so the trust
            // root array holds a single null entry.
            if (null != engineIdentity) {
                loadIdentity(engineIdentity);
                // The certificate is parsed again after loadIdentity to get the Certificate object
                // used as trust root.
                theCert = new X509Certificate(engineIdentity.getCertificate(), 0, 0);
            }
        } catch (CertificateException e) {      
            // Failures are remapped: an unparsable certificate or missing identity becomes
            // SCMPMerchantIdNotFoundException, expiry becomes SCMPMerchantIdExpiredException, and
            // an invalid identity becomes SecuritySystemException.
            throw new SCMPMerchantIdNotFoundException(e.getMessage());
        } catch (IdentityNotFoundException ide) {        
            throw new SCMPMerchantIdNotFoundException(ide.getMessage());
        } catch (IdentityExpiredException ide) {            
            throw new SCMPMerchantIdExpiredException(ide.getMessage());
        } catch (IdentityInvalidException ide) {         
            throw new SecuritySystemException(ide.getMessage());
        }

        Certificate[] trustRoot = { theCert };
        // The reference time is taken once, when the context is built.
        Date refTime = new Date();
        certPathCtx = new CertPathCtx(0,
                trustRoot, null, refTime, databaseService);
    }

    public MimeParser getMimeParser() {
        return new MimeParser();
    }

    /**
     * Inserts the identity's certificate, and its private key when present, into the RSA database.
     * @param newIdentity
     * @throws IdentityNotFoundException
     * @throws IdentityExpiredException
     * @throws IdentityInvalidException
     * @throws SecuritySystemException
     */
    public void loadIdentity(Identity newIdentity)
            throws IdentityNotFoundException,
            IdentityExpiredException,
            IdentityInvalidException,
            SecuritySystemException {
        X509Certificate theCert = null;
        JSAFE_PrivateKey privateKey = null;
        Date theDate = null;

        theDate = new java.util.Date();
        // An identity outside its validity period is rejected unless its name contains the fixed
        // marker string checked below, which lets those identities load even when expired.
        if (!newIdentity.checkValidityDate(theDate)) {
            if (newIdentity.name.indexOf("CyberSource_SJC_US") == -1) {
                throw new IdentityExpiredException(newIdentity);
            }
        }

        try {
            // A certificate that cannot be parsed is logged and reported as
            // IdentityInvalidException, before anything is inserted.
            theCert = new X509Certificate(newIdentity.getCertificate(), 0, 0);
        } catch (CertificateException ex) {
            SecurityBaseException.stackTraceLog(ex);
            SecurityBaseException.debugLog(2, "Unable to load X509 certificate.");
            throw new IdentityInvalidException(newIdentity);
        }

        try {
            // An absent key or one of 64 bytes or fewer is skipped and only the certificate is
            // inserted; example: a 64-byte key is skipped, a 65-byte key is parsed with the
            // current DEVICENAME.
            if (newIdentity.getPrivateKey() != null &&
                    newIdentity.getPrivateKey().length > 64) {
                privateKey = JSAFE_PrivateKey.getInstance(
                        newIdentity.getPrivateKey(), 0,DEVICENAME);
                // The key is inserted before the certificate and is tied to it through that
                // certificate.
                databaseService.insertPrivateKeyByCertificate(theCert, privateKey);
            }
            databaseService.insertCertificate(theCert);
        } catch (NoServiceException ex) {
            SecurityBaseException.stackTraceLog(ex);
            throw new SecuritySystemException("Error inserting identity into the RSA context, " + newIdentity.toString());
        } catch (DatabaseException ex) {
            SecurityBaseException.stackTraceLog(ex);
            throw new SecuritySystemException("Error inserting identity into the RSA context, " + newIdentity.toString());
        } catch (JSAFE_UnimplementedException ex) {
            SecurityBaseException.stackTraceLog(ex);
            throw new SecuritySystemException("Error inserting identity into the RSA context, " + newIdentity.toString());
        }
    }


    public void setDebug(boolean debug) {
        // Only the local flag changes; unlike the base class, nothing is forwarded to the
        // provider.
        this.debug = debug;
    }

    public void setDeviceName(String deviceName) {
        // Writes the static field, so later random or key creation in every instance uses the new
        // name, while a random already created keeps its device.
        DEVICENAME = deviceName;
    }

} // end class
