package com.selmezo.security.identity;

import com.selmezo.security.exception.SecuritySystemException;
import com.selmezo.security.random.RandomSeed;
import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.PKCS10CertRequest;
import com.rsa.certj.cert.RDN;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_KeyPair;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_SecureRandom;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class that generates certificate requests and key pairs and
 * also does the signing of them.
 */
public class CertificateRequest
{
    /**
     * Accepts a certificate request from the encoded bytes,
     * signs the resultant certificate with the given identity
     * @param certReq[] Byte array representation of Certificate Request
     * @param id identity to use to get CA
     * @return Identity Identity object for the signed certificate
     * request.
     */
    public static Identity fulfillCertificateRequest(byte certReq[],
                                                      Identity id)
        throws SecuritySystemException
    {
        JSAFE_PrivateKey cpriv = null;
        JSAFE_SecureRandom srnd = null;

        PKCS10CertRequest req = null;
        X500Name sname = null;
        JSAFE_PublicKey spub = null;
        X509Certificate cacert = null;
        X509Certificate newcert = null;
        String cn = null;
        AttributeValueAssertion av = null;
        String sno = null;

        try
        {
            // Create a cert request using the DER bytes we got from
            // the applicant
            req = new PKCS10CertRequest(certReq, 0, 0);

            // The request must be signed with the key it asks a certificate for
            if (!req.verifyCertRequest("Java"))
            {
                throw new SecuritySystemException("certificate request signature does not verify");
            }

            // Get the subject name and the subject public key from the cert req
            sname = req.getSubjectName();
            spub = req.getSubjectPublicKey("Java");

            // Get the applicant's common name
            cn = sname.getAttribute(0).getStringAttribute();

            // Get serial number or if missing create one  
            av = sname.getAttribute(14);
            if (av != null)
            {
                sno = av.getStringAttribute();  
            } else {
                sno = generateSerialNumber();
                RDN rdn = new RDN();
                av = new AttributeValueAssertion(14,
                                                 AttributeValueAssertion.SERIAL_NUMBER_OID, 
                                 4864,
                                 sno);
                rdn.addNameAVA(av);
                sname.addRDN(rdn);
            }

            // Set up to sign as the signing CA from the given identity
            cacert = new X509Certificate(id.getCertificate(), 0, 0);
            cpriv = JSAFE_PrivateKey.getInstance(id.getPrivateKey(),
                                                 0, "Java");

            // Create a new cert
            newcert = new X509Certificate();
            newcert.setVersion(2);
            newcert.setSerialNumber(sno.getBytes(), 0, sno.length());
        } catch (JSAFE_UnimplementedException ex)
        {
            throw new SecuritySystemException(ex.getMessage());
        } catch (CertificateException cex)
        {
            throw new SecuritySystemException(cex.getMessage());
        } catch (NameException nex)
        {
            throw new SecuritySystemException(nex.getMessage());
        }

        // Set the Issuer's name
        X500Name issuerName = cacert.getSubjectName();

        // Get a secure random instance
        try
        {
            srnd = (JSAFE_SecureRandom)JSAFE_SecureRandom.
                getInstance("SHA1Random", "Java");
        } catch (NoSuchAlgorithmException nse)
        {
            throw new SecuritySystemException(nse.getMessage());
        }
        byte rnd[] = RandomSeed.getSeed();
        srnd.setSeed(rnd);

        // set up the validity dates for the new certificate
        Calendar calendar = new GregorianCalendar();
        Date nbdate = calendar.getTime();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 3);
        Date nadate = calendar.getTime();

        byte certb[] = null;
        // set up the new cert's internal data
        try
        {
            newcert.setValidity(nbdate, nadate);
            newcert.setIssuerName(issuerName);
            newcert.setSubjectName(sname);
            newcert.setSubjectPublicKey(spub);

            // sign it!
            newcert.signCertificate("SHA256/RSA/PKCS1Block01Pad", "Java", cpriv, srnd);

            // get the cert into the byte array certb
            int certlen = newcert.getDERLen(0);
            certb = new byte[certlen];
            newcert.getDEREncoding(certb, 0, 0);
            
        } catch (CertificateException cee)
        {
            throw new SecuritySystemException(cee.getMessage());
        } 

        Identity newId = new Identity(cn, certb);
        return newId;
    }

    /**
     * Accepts a certificate request from the encoded bytes, 
     * generates and returns an Identity object containing 
     * the transformed certificate request along with its key. 
     *
     * Self signs the generated certificate
     * @param certReq[] Byte array representation of Certificate Request
     * @param key       Byte array of private key
     * @return Identity object for the self signed certificate.
     */
    public static Identity fulfillSelfSignedCertificateRequest(byte certReq[],
                                                      byte[]  key)
        throws SecuritySystemException
    {
        JSAFE_PrivateKey cpriv = null;
        JSAFE_SecureRandom srnd = null;

        PKCS10CertRequest req = null;
        X500Name sname = null;
        JSAFE_PublicKey spub = null;
        X509Certificate newcert = null;
        String cn = null;

        try
        {
            // Create a cert request using the DER bytes we got from
            // the applicant
            req = new PKCS10CertRequest(certReq, 0, 0);

            // Get the subject name and the subject public key from the cert req
            sname = req.getSubjectName();
            spub = req.getSubjectPublicKey("Java");

            // Get the applicant's common name
            cn = sname.getAttribute(0).getStringAttribute();

            cpriv = JSAFE_PrivateKey.getInstance(key, 0, "Java");

            // Create a new cert
            newcert = new X509Certificate();
            newcert.setVersion(2);

        } catch (JSAFE_UnimplementedException ex)
        {
            throw new SecuritySystemException(ex.getMessage());
        } catch (CertificateException cex)
        {
            throw new SecuritySystemException(cex.getMessage());
        } catch (NameException nex)
        {
            throw new SecuritySystemException(nex.getMessage());
        }
      
        // Get a secure random instance
        try
        {
            srnd = (JSAFE_SecureRandom)JSAFE_SecureRandom.
                getInstance("SHA1Random", "Java");
        } catch (NoSuchAlgorithmException nse)
        {
            throw new SecuritySystemException(nse.getMessage());
        }
        byte rnd[] = RandomSeed.getSeed();
        srnd.setSeed(rnd);

        // Get a serial number and set it
        String serno = generateSerialNumber();
        newcert.setSerialNumber(serno.getBytes(), 0, serno.length());

        // set up the validity dates for the new certificate
        Calendar calendar = new GregorianCalendar();
        Date nbdate = calendar.getTime();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 3);
        Date nadate = calendar.getTime();

        byte certb[] = null;
        // set up the new cert's internal data
        try
        {
            newcert.setValidity(nbdate, nadate);
            newcert.setIssuerName(sname);
            newcert.setSubjectName(sname);
            newcert.setSubjectPublicKey(spub);

            // sign it!
            newcert.signCertificate("SHA256/RSA/PKCS1Block01Pad", "Java", cpriv, srnd);

            // get the cert into the byte array certb
            int certlen = newcert.getDERLen(0);
            certb = new byte[certlen];
            newcert.getDEREncoding(certb, 0, 0);
        } catch (CertificateException cee)
        {
            throw new SecuritySystemException(cee.getMessage());
        } 

        Identity newId = new Identity(cn, certb);
        return newId;
    }

    /** 
     * Generates a certificate request
     * @param commonName String used for common name
     */
    public static CertificateRequestData generateCertificateRequest(String commonName)
        throws SecuritySystemException
    {
        String serialNumber = null;
        PKCS10CertRequest certReq = null;
        X500Name subjectName = null;
        JSAFE_PublicKey pubk = null;
        JSAFE_PrivateKey prik = null;
        JSAFE_KeyPair kpair = null;

        int[] bp = {2048, 0x10001};
        JSAFE_SecureRandom srng = null;

        try
        {
            System.out.println("CertificateRequest for " + commonName);
            // Create the keys for the new cert
            kpair = JSAFE_KeyPair.getInstance("RSA", "Java");
            srng = (JSAFE_SecureRandom)JSAFE_SecureRandom.
                getInstance("SHA1Random", "Java");
            byte rnd[] = RandomSeed.getSeed();
            srng.seed(rnd);
            kpair.generateInit(null, bp, srng);
            kpair.generate();
            pubk = kpair.getPublicKey();
            prik = kpair.getPrivateKey();
            kpair.clearSensitiveData();
            kpair = null;
            // generate a serial number
            serialNumber = generateSerialNumber();

            // set up the subject name
            subjectName = new X500Name();
            RDN cn = new RDN();
            AttributeValueAssertion av = new AttributeValueAssertion(0,
                                                                     AttributeValueAssertion.COMMON_NAME_OID, 
                                                                     4864,
                                                                     commonName);
            cn.addNameAVA(av);
            subjectName.addRDN(cn);
            RDN sn = new RDN();
            av = new AttributeValueAssertion(14,
                                                                     AttributeValueAssertion.SERIAL_NUMBER_OID, 
                                             4864,
                                             serialNumber);
            sn.addNameAVA(av);
            subjectName.addRDN(sn);
        } catch (JSAFE_InvalidParameterException jipe)
        {
            throw new SecuritySystemException(jipe.getMessage());
        } catch (JSAFE_UnimplementedException jue)
        {
            throw new SecuritySystemException(jue.getMessage());
        } catch (NoSuchAlgorithmException nae)
        {
            throw new SecuritySystemException(nae.getMessage());
        } catch (JSAFE_InvalidUseException jiue)
        {
            throw new SecuritySystemException(jiue.getMessage());
        } catch (NameException ne)
        {
            throw new SecuritySystemException(ne.getMessage());
        }

        // generate the request
        certReq = new PKCS10CertRequest();
        byte[] certRequest = null;
        byte[] privateKey = null;

        try
        {
            System.out.println("subjectName " +subjectName.toString());
            certReq.setSubjectName(subjectName);
            certReq.setSubjectPublicKey(pubk);
            certReq.signCertRequest("SHA1/RSA/PKCS1Block01Pad", "Java", prik, srng);
            System.out.println("req.subjectName= " +certReq.getSubjectName());
            // fill in certificate request data in buffer certRequest
            int l = certReq.getDERLen(0);
            System.out.println("certReq length "+ l);
            certRequest = new byte[ l];
            int g = certReq.getDEREncoding(certRequest, 0, 0);
            System.out.println("gotDEREncoding: "+g);
            byte[][] derKey = prik.getKeyData("RSAPrivateKeyBER");
            privateKey = derKey[0];
        } catch (CertificateException cee)
        {
            throw new SecuritySystemException(cee.getMessage());
        } catch (JSAFE_UnimplementedException jue)
        {
            throw new SecuritySystemException(jue.getMessage());
        }
       
        CertificateRequestData crqd = new CertificateRequestData(
                certRequest, privateKey);
        System.out.println("CRQD.id.name "+ crqd.getIdentity().getName());
        return crqd;
    }

    /**
     * Builds a serial number from the last 12 digits of the current time
     * followed by the last 10 digits of the local host address.
     * @return the generated serial number
     */
    private static String generateSerialNumber()
        throws SecuritySystemException
    {
        BigInteger hostNumber = null;
        try
        {
            hostNumber = new BigInteger(1, InetAddress.getLocalHost().getAddress());
        } catch (UnknownHostException uhe)
        {
            throw new SecuritySystemException(uhe.getMessage());
        }

        // pad or trim the host part to 10 digits
        String host = hostNumber.toString();
        if (host.length() < 10)
        {
            host = "0000000000".substring(host.length()) + host;
        }
        if (host.length() > 10)
        {
            host = host.substring(host.length() - 10, host.length());
        }

        // pad or trim the time part to 12 digits
        String time = String.valueOf(System.currentTimeMillis());
        if (time.length() < 12)
        {
            time = "000000000000".substring(time.length()) + time;
        }
        if (time.length() > 12)
        {
            time = time.substring(time.length() - 12, time.length());
        }

        return time + host;
    }

}
