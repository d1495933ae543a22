/*
 * Runs an integration test of the JDBC identity fetcher against a live MariaDB. It inserts freshly
 * generated self-signed identities, reads them back by serial number, and checks both the full
 * listing and the not-found case. Serials are prefixed with the run's start time, so rows left by
 * earlier runs don't collide with them.
 */
package com.selmezo.security.identity.fetcher.rdbms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmezo.security.exception.IdentityNotFoundException;
import com.selmezo.security.identity.Identity;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** Needs the cfg schema on MariaDB (see .ci/run); -Djdbc.url, -Djdbc.user, -Djdbc.password. */
class JDBCIdentityFetcherTest
{
    // serial numbers of this run, unknown to the database before it
    static final String RUN = String.valueOf(System.currentTimeMillis());

    static JDBCIdentityFetcher fetcher() throws Exception
    {
        // Each connection setting falls back to a local default when its system property is not
        // given.
        return new JDBCIdentityFetcher(System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/cfg?sslMode=disable"),
                System.getProperty("jdbc.user", "selmezo"), System.getProperty("jdbc.password", "selmezo"),
                "org.mariadb.jdbc.Driver");
    }

    // a self-signed certificate whose serial number is the ASCII digits of serial
    static Identity identity(String serial) throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation quick; nothing checked depends on the key size.
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        X500Name dn = new X500Name("CN=m" + serial);
        Date now = new Date();
        // The certificate serial is the big-endian integer of the ASCII bytes; for example, "12"
        // gives 0x3132 = 12594.
        byte[] cert = new JcaX509v3CertificateBuilder(dn, new BigInteger(serial.getBytes()), now,
                new Date(now.getTime() + 86400000L), dn, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        // The name m plus serial matches the CN.
        return new Identity("m" + serial, cert, kp.getPrivate().getEncoded(), null);
    }

    @Test
    void insertedIdentitiesComeBackBySerialAndInTheListing() throws Exception
    {
        JDBCIdentityFetcher fetcher = fetcher();
        Identity a = identity(RUN + "1"), b = identity(RUN + "2");
        fetcher.insertIdentity(a);
        fetcher.insertIdentity(b);
        for (Identity id : new Identity[] {a, b}) {
            Identity got = fetcher.getIdentity(id.getSerialNumber());
            assertArrayEquals(id.getCertificate(), got.getCertificate());
            // Both the certificate and the private key bytes must come back unchanged from the
            // database.
            assertArrayEquals(id.getPrivateKey(), got.getPrivateKey());
        }
        List<String> listed = Arrays.stream(fetcher.getAllIdentities()).map(Identity::getSerialNumber).toList();
        // containsAll is used because the table may hold identities from other runs; the listing
        // is the failure message.
        assertTrue(listed.containsAll(List.of(a.getSerialNumber(), b.getSerialNumber())), listed.toString());
    }

    @Test
    void unknownSerialIsNotFound() throws Exception
    {
        JDBCIdentityFetcher fetcher = fetcher();
        // RUN + "9" is never inserted, so the lookup must throw rather than return null.
        assertThrows(IdentityNotFoundException.class, () -> fetcher.getIdentity(RUN + "9"));
    }
}
