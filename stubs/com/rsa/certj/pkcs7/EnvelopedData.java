/*
 * Replacement for the Cert-J toolkit class of this name: PKCS#7 enveloped data over a Data
 * content. Enveloping encrypts for each recipient's certificate from the database service;
 * reading decrypts with the first recipient whose private key the database service holds.
 */
package com.rsa.certj.pkcs7;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class EnvelopedData extends ContentInfo
{
    private ContentInfo content;
    private final Vector recipientInfos = new Vector();
    private String encryptionAlgorithm;

    EnvelopedData(CertPathCtx pathCtx)
    {
        super(pathCtx);
    }

    public int getContentType()
    {
        return 3;
    }

    public void setContentInfo(ContentInfo content) throws PKCS7Exception
    {
        this.content = content;
    }

    public ContentInfo getContent()
    {
        return content;
    }

    public void addRecipientInfo(RecipientInfo recipient) throws PKCS7Exception
    {
        recipientInfos.add(recipient);
    }

    public Vector getRecipientInfos()
    {
        return recipientInfos;
    }

    /**
     * The content encryption; "3DES_EDE/CBC/PKCS5Padding" with a 168-bit key is the one offered.
     */
    public void setEncryptionAlgorithm(String algorithm, int keyBits) throws PKCS7Exception
    {
        // Only the start of the name is checked, so anything after "3DES_EDE/CBC" has no effect;
        // encode always uses Bouncy Castle's DES-EDE3-CBC content encryptor.
        if (!algorithm.startsWith("3DES_EDE/CBC") || keyBits != 168)
            throw new PKCS7Exception("unsupported content encryption " + algorithm + " " + keyBits);
        encryptionAlgorithm = algorithm;
    }

    protected byte[] encode() throws PKCS7Exception
    {
        DatabaseService db = pathCtx.getDatabase();
        if (encryptionAlgorithm == null)
            throw new PKCS7Exception("no content encryption algorithm set");
        try {
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            for (Object o : recipientInfos) {
                RecipientInfo ri = (RecipientInfo) o;
                X509Certificate cert = db.selectCertificateByIssuerAndSerialNumber(ri.issuer, ri.serial);
                if (cert == null)
                    throw new PKCS7Exception("recipient certificate not found");
                gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert.getJavaCertificate()));
            }
            return gen.generate(new CMSProcessableByteArray(((Data) content).getData()),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).toASN1Structure().getEncoded(ASN1Encoding.DER);
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception("cannot envelope: " + e.getMessage());
        }
    }

    protected void decode(byte[] der) throws PKCS7Exception
    {
        DatabaseService db = pathCtx.getDatabase();
        try {
            CMSEnvelopedData ed = new CMSEnvelopedData(der);
            recipientInfos.clear();
            content = null;
            for (RecipientInformation info : ed.getRecipientInfos().getRecipients()) {
                KeyTransRecipientId rid = (KeyTransRecipientId) info.getRID();
                RecipientInfo ri = new RecipientInfo();
                byte[] serial = rid.getSerialNumber().toByteArray();
                ri.setIssuerAndSerialNumber(new X500Name(rid.getIssuer()), serial, 0, serial.length);
                recipientInfos.add(ri);
                X509Certificate cert = db.selectCertificateByIssuerAndSerialNumber(ri.issuer, ri.serial);
                JSAFE_PrivateKey key = cert == null ? null : db.selectPrivateKeyByCertificate(cert);
                if (content == null && key != null)
                    content = new Data(info.getContent(new JceKeyTransEnvelopedRecipient(key.getJavaKey())));
            }
            if (content == null)
                throw new PKCS7Exception("no private key for any recipient");
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception("cannot read the enveloped data: " + e.getMessage());
        }
    }
}
