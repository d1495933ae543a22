/*
 * Tests issuing X.509 certificates from PKCS#10 requests. A CA identity or the request's own key
 * signs a generated request, and a request whose signature is broken is refused. Results are
 * parsed back with the JDK CertificateFactory and checked against the CA certificate, the
 * generated private key and the subject's serialNumber attribute, which is read with Bouncy
 * Castle. Each test builds its own CA and request, so no test depends on another.
 */
package com.selmezo.security.identity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.security.TestCerts;
import com.selmezo.security.exception.SecuritySystemException;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.jupiter.api.Test;

class CertificateRequestTest
{
    static X509Certificate x509(byte[] der) throws Exception
    {
        // Parses DER bytes, the form in which Identity carries its certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    static String serialAttribute(X509Certificate cert)
    {
        // Re-encodes the subject as a Bouncy Castle X500Name and returns the first SERIALNUMBER
        // value as text; a subject without that attribute makes the array index throw.
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        return IETFUtils.valueToString(subject.getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue());
    }

    @Test
    void theCASignsAGeneratedRequestForThreeYearsUnderItsSerial() throws Exception
    {
        Identity ca = TestCerts.identity("Test CA", "1000", null);
        CertificateRequestData data = CertificateRequest.generateCertificateRequest("merchant1");
        assertEquals("merchant1", data.getIdentity().getName());

        Identity id = CertificateRequest.fulfillCertificateRequest(data.getCertificateRequest(), ca);
        X509Certificate cert = x509(id.getCertificate());
        // Throws unless the CA's public key verifies the signature, which is the check that the CA
        // signed it.
        cert.verify(x509(ca.getCertificate()).getPublicKey());
        assertEquals("SHA256withRSA", cert.getSigAlgName());
        assertEquals(3, cert.getVersion());
        assertEquals(x509(ca.getCertificate()).getSubjectX500Principal(), cert.getIssuerX500Principal());
        assertEquals("merchant1", id.getName());
        // The identity's serial number matches the subject's serialNumber attribute, not the
        // certificate's own serial.
        assertEquals(serialAttribute(cert), id.getSerialNumber());
        Calendar end = new GregorianCalendar();
        end.setTime(cert.getNotBefore());
        end.add(Calendar.YEAR, 3);
        // Adding three calendar years to notBefore must give notAfter exactly, to the millisecond.
        assertEquals(end.getTime(), cert.getNotAfter());
        // the certificate is for the generated key
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(data.getIdentity().getPrivateKey()));
        // Equal moduli tie the certificate's public key to the private key that
        // generateCertificateRequest returned.
        assertEquals(key.getModulus(), ((RSAPublicKey) cert.getPublicKey()).getModulus());
    }

    @Test
    void aRequestWithoutSerialGetsOneInTheSubject() throws Exception
    {
        Identity ca = TestCerts.identity("Test CA", "1000", null);
        java.security.KeyPair keys = TestCerts.keyPair();
        // A request built directly with Bouncy Castle has only a CN in its subject, unlike the
        // generated ones.
        byte[] req = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=merchant2"), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();

        Identity id = CertificateRequest.fulfillCertificateRequest(req, ca);
        String serial = serialAttribute(x509(id.getCertificate()));
        // The CA adds a serialNumber of exactly 22 decimal digits; the serial is the assertion
        // message, so a failure shows it.
        assertTrue(serial.matches("\\d{22}"), serial);
        assertEquals(serial, id.getSerialNumber());
    }

    @Test
    void aSelfSignedCertificateVerifiesWithItsOwnKey() throws Exception
    {
        CertificateRequestData data = CertificateRequest.generateCertificateRequest("merchant3");
        Identity id = CertificateRequest.fulfillSelfSignedCertificateRequest(data.getCertificateRequest(),
                data.getIdentity().getPrivateKey());
        X509Certificate cert = x509(id.getCertificate());
        // Verification with its own public key, plus an issuer equal to the subject, shows the
        // certificate is self-signed.
        cert.verify(cert.getPublicKey());
        assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
        assertEquals("merchant3", id.getName());
    }

    @Test
    void aGeneratedRequestHasA2048BitKey() throws Exception
    {
        CertificateRequestData data = CertificateRequest.generateCertificateRequest("merchant4");
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(data.getIdentity().getPrivateKey()));
        // The modulus must be a full 2048 bits long.
        assertEquals(2048, key.getModulus().bitLength());
    }

    @Test
    void aRequestWhoseSignatureDoesNotVerifyIsRefused() throws Exception
    {
        Identity ca = TestCerts.identity("Test CA", "1000", null);
        byte[] req = CertificateRequest.generateCertificateRequest("merchant5").getCertificateRequest();
        // The last DER byte lies in the signature bit string, so flipping its low bit keeps the
        // request parseable and leaves only the signature check to refuse it.
        req[req.length - 1] ^= 1;   // the last byte of the signature
        assertThrows(SecuritySystemException.class, () -> CertificateRequest.fulfillCertificateRequest(req, ca));
    }
}
