package com.selmezo.security.asymmetric.signature;

import com.selmezo.security.SecurityContextJava;
import com.selmezo.security.exception.IdentityExpiredException;
import com.selmezo.security.exception.IdentityInvalidException;
import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.identity.Identity;
import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.NoServiceException;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.path.CertPathException;
import com.rsa.certj.xml.KeyInfo;
import com.rsa.certj.xml.KeyInfoUtils;
import com.rsa.certj.xml.ParserHandler;
import com.rsa.certj.xml.XMLException;
import com.rsa.certj.xml.dsig.Reference;
import com.rsa.certj.xml.dsig.VerificationInfo;
import com.rsa.certj.xml.dsig.XMLSignature;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Class that provides the services needed to validate a message signed
 * with Web Services security header.
 */
public class WsSecurityValidate
{
    /*
     * Manifest Type
     */
    private static final String manifestType =
        "http://www.w3.org/2000/09/xmldsig#Manifest";

    static
    {
        /*
         * In order to use KeyInfo.getInstance to create our key info we must
         * make the following call as a static initializer.
         */
        KeyInfoUtils.addKeyInfoClass(new WsSecurityToken());
    }

    /**
     * Validates a WS Security formated message.
     * @param ctx SecurityContextJava object that defines the security
     * context to be used during this processing.
     * @param signature array of signatures to be verified for this document.
     * @return Identity object that corresponds to the signature presented.
     */
    private static Identity validate(SecurityContextJava ctx,
                                     XMLSignature[] signature)
        throws InvalidSecurityException,
               FailedAuthenticationException,
               FailedCheckException,
               UnsupportedAlgorithmException
    {
        Identity id = null;
        VerificationInfo vi = null;

        // Must have exactly one signature
        if (signature.length != 1)
        {
            throw new InvalidSecurityException
                ("Document contains more the one signature");
        }

        // Get and save the signature
        XMLSignature sig = signature[0];

        /*
         * To use the SecurityTokenReference KeyInfo we have to call the 
         * KeyInfo.getInstance method with SecurityTokenReference as it’s 
         * parameter. Instead of returning a plain KeyInfo object we can
         * now deal with the class this specific KeyInfo was created from.
         */
        WsSecurityToken token = null;
        try
        {
        	token = (WsSecurityToken)KeyInfo.getInstance
                        ("SecurityTokenReference");
        } catch (XMLException xe)
        {
            throw new InvalidSecurityException
                ("No SecurityTokenReference: " + xe.getMessage());
        }

        // Add it to the signature
        sig.addKeyInfo(token);

        // Must have a KeyInfo
        KeyInfo[] kia = sig.getKeyInfos();
        if (kia[0] == null)
        {
            throw new InvalidSecurityException
                ("KeyInfo not found in message");
       
        } else
        {
            Certificate[] certs = null;
            try
            {
                certs = kia[0].getCertificates(ctx.certJ);
            } catch (XMLException xe)
            {
                throw new InvalidSecurityException
                    ("KeyInfo not found in message: " + xe.getMessage());
            }

            try {
                if (certs != null) {
                    for (int i = 0; i < certs.length; i++) {
                        // Validate the certificate path
                        if (!ctx.certJ.verifyCertPath(ctx.certPathCtx,
                                certs[i])) {
                            throw new FailedAuthenticationException(
                                    "Certificate path failed verification.");
                        }

                        // Set cert IDs so applications can get them
                        // from the id param after validation success
                        String serno = new String(
                                ((X509Certificate) certs[i]).getSerialNumber());
                        id = ctx.identityFetcher.getIdentity(serno);
                        try { // Load identity to context
                            ctx.loadIdentity(id);
                        } catch (SecuritySystemException ise) {
                            throw new FailedAuthenticationException(
                                    "Certificate identity not found in our system. "
                                            + ise.getMessage());
                        }
                    }
                }
            } catch (IdentityNotFoundException inf) {
                throw new FailedAuthenticationException("Untrusted certificate.");
            } catch (CertPathException cpe) {
                throw new FailedAuthenticationException(
                        "Invalid certificate chain: " + cpe.getMessage());
            } catch (NoServiceException nse) {
                throw new InvalidSecurityException(
                        "No service provider: " + nse.getMessage());
            } catch (InvalidParameterException ipe) {
                throw new InvalidSecurityException(
                        "Invalid parameter in security call: "
                                + ipe.getMessage());
            } catch (IdentityInvalidException iie) {
                throw new FailedAuthenticationException(
                        "Invalid certificate identity: " + iie.getMessage());
            } catch (IdentityExpiredException iee) {
                throw new FailedAuthenticationException(
                        "Certificate has expired. " + iee.getMessage());
            }

            /**
             * Now we have to prepare to verify signature(s). Look through the
             * Reference elements of the signature to see if there's a
             * Reference of type Manifest. If there is, verify the manifest.
             */
            Reference references[] = sig.getReferences();

            for (int j = 0; j < references.length; j++) {
                String refType = references[j].getReferenceType();

                if (refType != null && refType.equals(manifestType)) {
                    try {
                        if (references[j].verifyManifest(sig, null) == false) {
                            throw new FailedCheckException("Manifest "
                                    + j + " failed verification.");
                        }
                    }
                    catch (XMLException e) {
                        throw new FailedCheckException("Manifest "
                                + j + " failed verification. "
                                + e.getMessage());
                    }
                }
            }

            /**
             * For the operation to succeed, the Canonicalization method that
             * the signature declares must be supported. If it is not, the call
             * to setCanonicalizationMethod will result in XMLException being
             * thrown.
             */
            String cmethod = sig.getCanonicalizationMethod();
            try {
                sig.setCanonicalizationMethod(cmethod);
            } catch (XMLException e) {
                throw new UnsupportedAlgorithmException("Canonicalization method "
                        + cmethod + " not supported. "
                        + e.getMessage());
            }

            // verify the signature itself
            try {
                vi = sig.verify(ctx.certJ, ctx.certPathCtx);
            } catch (XMLException e) {
                throw new InvalidSecurityException
                        ("Signature verification failed: "
                                + e.getMessage());
            }

            int status = vi.getStatus();
            String descriptions[] = vi.getDescriptions();
            StringBuffer errDesc = new StringBuffer();

            if (descriptions != null) {
                for (int j = 0; j < descriptions.length; j++) {
                    errDesc.append(descriptions[j]);
                }
            }

            // Reject any failed verification status
            if (status == 2) {
                throw new FailedAuthenticationException(
                        "Validation of References failed: "
                                + errDesc.toString());
            } else if (status == 1) {
                throw new FailedAuthenticationException(
                        "Signature validation has failed: "
                                + errDesc.toString());
            } else if (status == 3) {
                throw new FailedAuthenticationException(
                        "Signature and Reference validation has falied: "
                                + errDesc.toString());
            } else if (status == 4) {
                throw new InvalidSecurityException(
                        "Signature is invalid. "
                                + errDesc.toString());
            }
        }
        return id;
    }

    /**
     * Validates a WS Security formated document.
     * @param ctx SecurityContextJava object
     * @param is an InputStream object containing the WS Security message
     * @return Identity object that corresponds to the signature presented.
     */
    public static Identity validateDocument(SecurityContextJava ctx,
                                            InputStream is)
        throws InvalidSecurityException,
               FailedAuthenticationException,
               FailedCheckException,
               UnsupportedAlgorithmException
    {
        try
        {
            XMLSignature[] signature = ParserHandler.read(is);
            return validate(ctx, signature);
        } catch (XMLException xe)
        {
            throw new InvalidSecurityException
                ("Invalid WS Security Header: " + xe.getMessage());
        }
    }

    
    /**
     * Validates a WS Security formated document.
     * @param ctx SecurityContextJava object
     * @param doc The document containing the WS Security object
     * @return Identity object that corresponds to the signature presented.
     */
    public static Identity validateDocument(SecurityContextJava ctx,
                                            Document doc)
        throws InvalidSecurityException,
               FailedAuthenticationException,
               FailedCheckException,
               UnsupportedAlgorithmException
    {
        try
        {
            XMLSignature[] signature = WsParserHandler.read(doc);
            return validate(ctx, signature);
        } catch (XMLException xe)
        {
            throw new InvalidSecurityException
                ("Invalid WS Security Header: " + xe.getMessage());
        }
    }
}
