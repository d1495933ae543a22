/*
 * Replacement for the Cert-J toolkit class of this name: PKCS#7 signed data over a Data
 * content. Signing takes each signer's certificate and private key from the database service;
 * reading verifies each signature with the signer's certificate from the database service and
 * keeps the certificates the data carries (a certificates-only one has no content).
 */
package com.rsa.certj.pkcs7;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class SignedData extends ContentInfo
{
    private ContentInfo content;
    private final Vector signerInfos = new Vector();
    private final Vector certificates = new Vector();

    SignedData(CertPathCtx pathCtx)
    {
        super(pathCtx);
    }

    public int getContentType()
    {
        return 2;
    }

    public void setContentInfo(ContentInfo content) throws PKCS7Exception
    {
        this.content = content;
    }

    public ContentInfo getContent()
    {
        return content;
    }

    public void addSignerInfo(SignerInfo signer) throws PKCS7Exception
    {
        signerInfos.add(signer);
    }

    public Vector getSignerInfos()
    {
        return signerInfos;
    }

    /** The certificates the read signed data carries. */
    public Vector getCertificates() throws PKCS7Exception
    {
        return certificates;
    }

    /** A read signed data holds no key or secret: nothing to clear. */
    public void clearSensitiveData()
    {
    }

    protected byte[] encode() throws PKCS7Exception
    {
        DatabaseService db = pathCtx.getDatabase();
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            for (Object o : signerInfos) {
                SignerInfo si = (SignerInfo) o;
                X509Certificate cert = db.selectCertificateByIssuerAndSerialNumber(si.issuer, si.serial);
                JSAFE_PrivateKey key = cert == null ? null : db.selectPrivateKeyByCertificate(cert);
                if (key == null)
                    throw new PKCS7Exception("no certificate and private key for the signer");
                gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                        .build(new JcaContentSignerBuilder(si.digestAlgorithm + "with" + si.encryptionAlgorithm).build(key.getJavaKey()),
                                cert.getJavaCertificate()));
            }
            // No certificates are added to the generator, so signed data written by this stub
            // carries none, and reading it back gives an empty certificate list.
            return gen.generate(new CMSProcessableByteArray(((Data) content).getData()), true).getEncoded(ASN1Encoding.DER);
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception("cannot sign: " + e.getMessage());
        }
    }

    protected void decode(byte[] der) throws PKCS7Exception
    {
        DatabaseService db = pathCtx.getDatabase();
        try {
            CMSSignedData sd = new CMSSignedData(der);
            content = sd.getSignedContent() == null ? null : new Data((byte[]) sd.getSignedContent().getContent());
            signerInfos.clear();
            certificates.clear();
            for (Object holder : sd.getCertificates().getMatches(null))
                certificates.add(new X509Certificate(((X509CertificateHolder) holder).getEncoded(), 0, 0));
            for (SignerInformation info : sd.getSignerInfos().getSigners()) {
                SignerInfo si = new SignerInfo();
                byte[] serial = info.getSID().getSerialNumber().toByteArray();
                si.setIssuerAndSerialNumber(new X500Name(info.getSID().getIssuer()), serial, 0, serial.length);
                // The signer's certificate comes only from the database service, never from the
                // certificates the data carries, so a signer absent from the database fails even
                // when its certificate is included.
                X509Certificate cert = db.selectCertificateByIssuerAndSerialNumber(si.issuer, si.serial);
                if (cert == null)
                    throw new PKCS7Exception("signer certificate not found");
                if (!info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getJavaCertificate())))
                    throw new PKCS7Exception("signature does not verify");
                signerInfos.add(si);
            }
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception("cannot read the signed data: " + e.getMessage());
        }
    }
}
