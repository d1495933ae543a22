/*
 * Builds the cryptographic context that signing and identity checks run against: a random
 * generator, a CertJ instance and, in the two-argument form, a database service backed by an
 * identity fetcher plus a certificate-path context anchored at one identity. The two-argument
 * constructor chains to the no-argument one, then adds providers, binds the database service,
 * builds the path context and finally calls loadIdentity, and that order matters because each step
 * uses what the step before set up. WsSecuritySign reads the public certJ and random fields
 * directly. Library failures during setup are logged and rethrown as SecuritySystemException.
 */
package com.selmezo.security;

import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SecurityBaseException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.selmezo.security.identity.fetcher.FetcherProvider;
import com.selmezo.security.identity.fetcher.IdentityFetcher;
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
import com.rsa.certj.spi.path.CertPathException;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.security.NoSuchAlgorithmException;

public class SecurityContextJava
		extends SecurityContext
		implements SecurityContextInterface
{
	/**
	 * Name under which the fetcher-backed database provider is registered with CertJ.
	 */
	private static final String PROVIDER = "MemoryDB";

	private boolean debug = false;

	public IdentityFetcher identityFetcher = null;

	/**
	 * Bound only by the two-argument constructor; loadIdentity stores certificates and private
	 * keys here, and it is also handed to certPathCtx.
	 */
	public DatabaseService databaseService = null;

	public CertJ certJ = null;

	/**
	 * Holds the single trust root that loadIdentity verifies against; stays null after the
	 * no-argument constructor.
	 */
	public CertPathCtx certPathCtx = null;

	/**
	 * Random source passed to XML signing in WsSecuritySign, created on the "Java" device.
	 */
	public JSAFE_SecureRandom random = null;


	/**
	 * Creates the random object, then a DefaultRandom provider seeded from RandomSeed, and builds
	 * CertJ with that provider as its only one. Each library exception is logged and replaced by a
	 * SecuritySystemException.
	 */
	public SecurityContextJava()
			throws
				IdentityExpiredException,
				IdentityInvalidException,
				IdentityNotFoundException,
				SecuritySystemException
	{
		byte[] bytes = null;

		DefaultRandom defaultRandom = null;
		Provider[] providers = null;

		try
		{
			this.random = (JSAFE_SecureRandom)JSAFE_SecureRandom.getInstance("SHA1Random",
				"Java");
		}
		catch (NoSuchAlgorithmException nsae)
		{
			SecurityBaseException.stackTraceLog(nsae);

			throw new SecuritySystemException("Error instantiating RSA random " + "object.");
		}

		bytes = RandomSeed.getSeed();

		try
		{
			defaultRandom = new DefaultRandom("DefaultRandom",
				bytes);
		}
		catch (InvalidParameterException ipe)
		{
			SecurityBaseException.stackTraceLog(ipe);

			throw new SecuritySystemException("Error instantiating RSA random " + "provider. ");
		}

		providers = new Provider[] {defaultRandom};

		try
		{
			this.certJ = new CertJ(providers);
		}
		catch (ProviderManagementException pme)
		{
			SecurityBaseException.stackTraceLog(pme);

			throw new SecuritySystemException("Error instantiating CertJ " + "context");
		}
	}

	/**
	 * identity_ must carry a parsable certificate; it becomes both the only trust root and the
	 * first identity passed to loadIdentity.
	 */
	public SecurityContextJava(final IdentityFetcher identityFetcherIN_, final Identity identity_)
			throws
				IdentityExpiredException,
				IdentityInvalidException,
				IdentityNotFoundException,
				SecuritySystemException
	{
		// Chains to the no-argument constructor so certJ and random exist before providers are
		// added.
		this();

		FetcherProvider fetcherProvider = null;


		X509Certificate trustRootCert = null;
		Certificate[] trustRoot = null;
		X509V1CertPath x509path = null;

		try
		{
			// Registered before bindServices so the database service bound below can draw on the
			// fetcher.
			fetcherProvider = new FetcherProvider(SecurityContextJava.PROVIDER,
				identityFetcherIN_);

			this.certJ.addProvider(fetcherProvider);
		}
		catch (InvalidParameterException ipe)
		{
			SecurityBaseException.stackTraceLog(ipe);

			throw new SecuritySystemException("Error instantiating RSA " + "Memory DB.");
		}
		catch (ProviderManagementException pme2)
		{
			SecurityBaseException.stackTraceLog(pme2);

			throw new SecuritySystemException("Error instantiating RSA " + "certj.");
		}

		try
		{
			this.databaseService = (DatabaseService)this.certJ.bindServices(1);
		}
		catch (InvalidParameterException ipe)
		{
			SecurityBaseException.stackTraceLog(ipe);

			throw new SecuritySystemException("Error binding RSA " + "database service. ");
		}
		catch (ProviderManagementException pme)
		{
			SecurityBaseException.stackTraceLog(pme);

			throw new SecuritySystemException("Error binding RSA " + "database service. ");
		}

		this.identityFetcher = identityFetcherIN_;

		try
		{
			// A certificate that fails to parse here ends construction with
			// SecuritySystemException carrying the library message, whereas loadIdentity reports
			// the same failure as IdentityInvalidException.
			trustRootCert = new X509Certificate(identity_.getCertificate(),
				0,
				0);
		}
		catch (CertificateException ce)
		{
			throw new SecuritySystemException(ce.getMessage());
		}


		try
		{
			// The path provider must be in certJ before loadIdentity calls verifyCertPath at the
			// end of this constructor.
			x509path = new X509V1CertPath("Certificate Path Provider");
			this.certJ.addProvider(x509path);
		}
		catch (InvalidParameterException ipe)
		{
			SecurityBaseException.stackTraceLog(ipe);

			throw new SecuritySystemException("Error instantiating " + "path provider");
		}
		catch (ProviderManagementException pme)
		{
			SecurityBaseException.stackTraceLog(pme);

			throw new SecuritySystemException("Error binding RSA " + "database service. ");
		}

		trustRoot = new Certificate[1];

		trustRoot[0] = trustRootCert;

		// The context takes the database service bound above, so that binding has to happen before
		// this line.
		this.certPathCtx = new CertPathCtx(4,
			trustRoot,
			null,
			null,
			this.databaseService);

		this.loadIdentity(identity_);
	}

	/**
	 * Requires databaseService and certPathCtx, which only the two-argument constructor sets. The
	 * certificate is parsed and path-verified first, and nothing is stored unless both succeed.
	 * Parse and verification failures become IdentityInvalidException; storage failures become
	 * SecuritySystemException.
	 */
	public void loadIdentity(final Identity identity_)
			throws
				IdentityNotFoundException,
				IdentityExpiredException,
				IdentityInvalidException,
				SecuritySystemException
	{
		X509Certificate cert = null;

		try
		{
			cert = new X509Certificate(identity_.getCertificate(),
				0,
				0);
		}
		catch (CertificateException ce)
		{
			SecurityBaseException.stackTraceLog(ce);

			SecurityBaseException.debugLog(2,
				"Unable to load X509 certificate.");

			throw new IdentityInvalidException(identity_);
		}

		try
		{
			// A false result and each of the three exceptions below are handled alike: the
			// identity is rejected as invalid.
			if (!this.certJ.verifyCertPath(this.certPathCtx,
				cert))
			{
				throw new IdentityInvalidException(identity_);
			}
		}
		catch (CertPathException cpe)
		{
			throw new IdentityInvalidException(identity_);
		}
		catch (NoServiceException nse)
		{
			throw new IdentityInvalidException(identity_);
		}
		catch (InvalidParameterException e)
		{
			throw new IdentityInvalidException(identity_);
		}


		try
		{
			// The private key is stored only when present and longer than 64 bytes: a 64-byte
			// array is skipped, a 65-byte one is decoded and stored against the certificate. The
			// certificate is inserted in both cases, after the key.
			if (null != identity_.getPrivateKey() && identity_.getPrivateKey().length > 64)
			{
				final JSAFE_PrivateKey prvKey = JSAFE_PrivateKey.getInstance(	identity_.getPrivateKey(),
																				0,
																				"Java");
				this.databaseService.insertPrivateKeyByCertificate(	cert,
																	prvKey);
			}
			this.databaseService.insertCertificate(cert);
		}
		catch (NoServiceException nse)
		{
			SecurityBaseException.stackTraceLog(nse);

			throw new SecuritySystemException(("Error inserting identity into "
				+ "the RSA context, ") + identity_.toString());
		}
		catch (DatabaseException de)
		{
			SecurityBaseException.stackTraceLog(de);

			throw new SecuritySystemException(("Error inserting identity into "
				+ "the RSA context, ") + identity_.toString());
		}
		catch (JSAFE_UnimplementedException jue)
		{
			SecurityBaseException.stackTraceLog(jue);

			throw new SecuritySystemException(("Error inserting identity into "
				+ "the RSA context, ") + identity_.toString());
		}
	}
}
