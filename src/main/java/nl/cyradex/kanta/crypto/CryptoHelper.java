/*
 * Wraps JCA and SpongyCastle calls for RSA signing and key handling, AES-256-CBC encryption,
 * self-signed X.509 certificates, CMS enveloped and signed messages, and PEM conversion. The
 * methods pair up as producer and consumer: encryptToPem with decryptCms, signCmsToPem with
 * parseSignedData and verifySignature, certificateToBytes with parseCertificate, encodePrivateKey
 * and encodePublicKey with keyPairFromBytes, and aesEncrypt with aesDecrypt. The only instance
 * state is the provider name set at construction, which the AES, CMS, PEM-converter and verifier
 * calls pass explicitly. Checked exceptions are caught, logged through AppLogger and turned into a
 * null or false result, so callers must test results instead of catching exceptions.
 */
package nl.cyradex.kanta.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nl.cyradex.kanta.util.AppLogger;

import org.apache.commons.io.IOUtils;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.RecipientInformationStore;
import org.spongycastle.cms.SignerId;
import org.spongycastle.cms.SignerInformationVerifier;
import org.spongycastle.cms.SignerInformationVerifierProvider;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.OutputEncryptor;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.util.Store;
import org.spongycastle.util.io.pem.PemObject;

public class CryptoHelper
{
    /**
     * RSA modulus length in bits; a 2048-bit key gives 2048/8 = 256-byte signatures from sign.
     */
    public static final int RSA_KEY_SIZE = 2048;
    /**
     * IV length in bytes, equal to the 16-byte block size that AES uses in CBC mode.
     */
    public static final int IV_SIZE = 16;
    /**
     * AES key length in bits; generateAesKey yields 256/8 = 32 key bytes, the key size aesEncrypt
     * and aesDecrypt take for AES-256.
     */
    public static final int AES_KEY_SIZE = 256;

    /**
     * JCA provider name passed to the AES, CMS, PEM-converter and verifier calls; sign,
     * generateRsaKeyPair, createSelfSignedCertificate, parseCertificate and the KeyFactory lookups
     * use the platform default lookup instead.
     */
    private String provider = "SC";

    /**
     * The given name replaces the initial value, and it must name a provider registered with the
     * JCA for the provider-specific calls to succeed.
     */
    public CryptoHelper(String provider) {
        this.provider = provider;
    }

    /**
     * Signs data directly with key and returns a raw signature, with no certificate or content
     * attached, unlike signCmsToPem.
     */
    public byte[] sign(byte[] data, PrivateKey key)
    {
        byte[] signedData = null;
        try
        {
            // SHA-256 digest with PKCS#1 v1.5 RSA padding, looked up through the default provider
            // rather than the provider field.
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(key);
            sig.update(data);
            signedData = sig.sign();
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e)
        {
            AppLogger.errorWithException("Error signing data", e);
        }
        // Null when the algorithm is missing or the key cannot be used for signing.
        return signedData;
    }

    /**
     * Returns a 2048-bit RSA pair, or null if RSA is unavailable; its private half feeds sign,
     * signCmsToPem and createSelfSignedCertificate.
     */
    public KeyPair generateRsaKeyPair()
    {
        KeyPair keyPair = null;
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(RSA_KEY_SIZE);
            keyPair = generator.generateKeyPair();
        }
        catch (NoSuchAlgorithmException e)
        {
            AppLogger.errorWithException("Error generating key pair", e);
        }
        return keyPair;
    }

    public SecretKey generateAesKey()
    {
        SecretKey aesKey = null;
        try
        {
            // Looked up through the provider field, so an unknown provider name makes this method
            // return null.
            KeyGenerator keyGen = KeyGenerator.getInstance("AES", provider);
            keyGen.init(AES_KEY_SIZE);
            aesKey = keyGen.generateKey();
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            AppLogger.errorWithException("Error generating AES key", e);
        }
        return aesKey;
    }

    /**
     * Returns the enveloped data as PEM text, the form decryptCms parses. publicKey must hold an
     * X.509 certificate, because it is passed on to parseCertificate.
     */
    public String encryptToPem(byte[] publicKey, byte[] content)
    {
        String pemString = null;
        StringWriter sw = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(sw);
        CMSEnvelopedData env = encryptCms(publicKey, content);
        try
        {
            // Writes the ContentInfo wrapper from toASN1Structure; decryptCms rebuilds
            // CMSEnvelopedData from that PEM block's content.
            writer.writeObject(env.toASN1Structure());
            writer.flush();
            pemString = sw.toString();
        }
        catch (IOException e)
        {
            AppLogger.errorWithException("Error writing CMSEnvelop to pem", e);
        }
        return pemString;
    }

    /**
     * Builds a CMS enveloped message for one recipient: a fresh AES-256-CBC content key encrypts
     * the content, and the RSA public key in the recipient certificate wraps that content key.
     */
    public CMSEnvelopedData encryptCms(byte[] publicKey, byte[] content)
    {
        CMSEnvelopedData env = null;
        try
        {
            X509Certificate x509 = parseCertificate(publicKey);
            CMSProcessableByteArray plainContent = new CMSProcessableByteArray(content);
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509).setProvider(provider));
            OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(provider).build();
            env = generator.generate(plainContent, encryptor);
        }
        catch (CertificateEncodingException | CMSException e)
        {
            AppLogger.errorWithException("Error generating CMS enveloped data", e);
        }
        return env;
    }

    /**
     * Produces a PEM block labelled CMS that holds SignedData, with the message encapsulated and
     * cert attached; parseSignedData reads it back.
     */
    public String signCmsToPem(KeyPair keyPair, X509Certificate cert, String message)
    {
        String pemCMSSigned = null;
        StringWriter sw = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(sw);
        try
        {
            // Message bytes come from the platform default charset.
            CMSProcessableByteArray content = new CMSProcessableByteArray(message.getBytes());
            Store certs = new JcaCertStore(Collections.singletonList(cert));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            ContentSigner sha256Signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(provider).build(keyPair.getPrivate());
            // The signer is identified by cert, which must carry the public half of keyPair for
            // the signature to verify.
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(provider).build()).build(sha256Signer, cert));
            generator.addCertificates(certs);
            // true encapsulates the content, so the signed bytes travel inside the output rather
            // than being detached.
            CMSSignedData signed = generator.generate(content, true);
            writer.writeObject(new PemObject("CMS", signed.getEncoded()));
            writer.flush();
            pemCMSSigned = sw.toString();
        }
        catch (CertificateEncodingException | OperatorCreationException | CMSException | IOException e)
        {
            AppLogger.errorWithException("Error generating CMS signed data", e);
        }
        finally
        {
            IOUtils.closeQuietly(writer);
        }
        return pemCMSSigned;
    }

    /**
     * Creates a certificate for the public key of keyPair, signed by its own private key, with the
     * same name as issuer and subject, serial number 1, and validity from now until ten calendar
     * years later.
     */
    public X509Certificate createSelfSignedCertificate(KeyPair keyPair)
    {
        X509Certificate cert = null;
        try
        {
            Date start = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 10);
            Date end = calendar.getTime();
            byte[] pub = keyPair.getPublic().getEncoded();
            // PublicKey.getEncoded returns X.509 SubjectPublicKeyInfo DER, which is parsed back
            // into that structure for the builder.
            SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(pub));
            X509v3CertificateBuilder certBuilder =
                    new X509v3CertificateBuilder(new X500Name("CN=Kanta,O=Example Org"), BigInteger.ONE, start, end, new X500Name("CN=Kanta,O=Example Org"), pubKeyInfo);
            // No provider is set here, so the signer uses the default JCA lookup.
            final ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate());
            final X509CertificateHolder certificateHolder = certBuilder.build(contentSigner);
            cert = new JcaX509CertificateConverter().getCertificate(certificateHolder);
        }
        catch (OperatorCreationException | CertificateException e)
        {
            AppLogger.errorWithException("Error generating certificate", e);
        }
        return cert;
    }

    public String certificateToPem(X509Certificate cert)
    {
        return toPem(cert);
    }

    public String privateKeyToPem(PrivateKey privateKey)
    {
        return toPem(privateKey);
    }

    /**
     * Shared PEM serializer for certificates and private keys; JcaPEMWriter picks the block type
     * from the object's class, and a write failure gives null.
     */
    private String toPem(Object object)
    {
        String cert = null;
        StringWriter sw = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(sw);
        try
        {
            writer.writeObject(object);
            writer.flush();
            cert = sw.toString();
        }
        catch (IOException e)
        {
            AppLogger.errorWithException("Error writing certificate", e);
        }
        finally
        {
            IOUtils.closeQuietly(writer);
        }
        return cert;
    }

    /**
     * DER encoding of the certificate; parseCertificate turns these bytes back into an
     * X509Certificate.
     */
    public byte[] certificateToBytes(X509Certificate cert)
    {
        byte[] certBytes = null;
        try
        {
            certBytes = cert.getEncoded();
        }
        catch (CertificateEncodingException e)
        {
            AppLogger.errorWithException("Error encoding cert to byte-array", e);
        }
        return certBytes;
    }

    public X509Certificate parseCertificate(byte[] certBytes)
    {
        X509Certificate x509 = null;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certBytes);
        try
        {
            // The X.509 factory accepts DER or Base64 PEM input and reads only the first
            // certificate; a parse error yields null.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            x509 = (X509Certificate) cf.generateCertificate(byteArrayInputStream);
        }
        catch (CertificateException e)
        {
            AppLogger.errorWithException("Error reading cert from byte-array", e);
        }
        finally
        {
            IOUtils.closeQuietly(byteArrayInputStream);
        }
        return x509;
    }

    /**
     * Inverse of encryptToPem. privateKey must be PKCS#8 DER, such as encodePrivateKey returns,
     * and only the first PEM block of encryptedPem is read.
     */
    public byte[] decryptCms(String encryptedPem, byte[] privateKey)
    {
        byte[] decryptedContent = null;
        PEMParser r = new PEMParser(new StringReader(encryptedPem));
        try
        {
            // Default provider lookup for the key factory; only the unwrap below uses the provider
            // field.
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey key = kf.generatePrivate(new PKCS8EncodedKeySpec(privateKey));

            PemObject pemObject = r.readPemObject();
            CMSEnvelopedData enveloped = new CMSEnvelopedData(pemObject.getContent());

            RecipientInformationStore recipients = enveloped.getRecipientInfos();
            List<RecipientInformation> recipientsList = new ArrayList<RecipientInformation>(recipients.getRecipients());

            // Only the first recipient is tried, so with several recipients the key must match
            // that one; with none, the result stays null.
            if (recipientsList.size() > 0)
            {
                RecipientInformation recipientInformation = recipientsList.get(0);
                // Unwraps the AES content key with the RSA private key, then decrypts and returns
                // the content bytes.
                decryptedContent = recipientInformation.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(provider));
            }
        }
        catch (CMSException e)
        {
            AppLogger.errorWithException("Could not decrypt PKCS7 message", e);
        }
        catch (IOException e)
        {
            AppLogger.errorWithException("Could not parse PKCS7 message", e);
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            AppLogger.errorWithException("Could not parse private key", e);
        }
        finally
        {
            IOUtils.closeQuietly(r);
        }
        return decryptedContent;
    }

    /**
     * A new SecureRandom per call fills IV_SIZE bytes; aesDecrypt must be given the same bytes
     * that aesEncrypt used.
     */
    public byte[] generateIv()
    {
        SecureRandom sr = new SecureRandom();
        byte[] iv = new byte[IV_SIZE];
        sr.nextBytes(iv);
        return iv;
    }

    /**
     * With PKCS5 padding the output is rounded up to the next 16-byte block and always grows by at
     * least one byte: 20 bytes become 32, and 32 become 48. key must be 16, 24 or 32 bytes and
     * ivBytes 16 bytes, or initialization fails and null is returned.
     */
    public byte[] aesEncrypt(byte[] message, byte[] ivBytes, byte[] key)
    {
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
        try
        {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
            aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), ivParams);
            return aesCipher.doFinal(message);
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e)
        {
            AppLogger.errorWithException("Could not decryption provider or algorithm", e);
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException e)
        {
            AppLogger.errorWithException("Could not initialize key", e);
        }
        catch (IllegalBlockSizeException | BadPaddingException e)
        {
            AppLogger.errorWithException("Could not decrypt message", e);
        }
        return null;
    }

    /**
     * Reverses aesEncrypt with the same key and IV. A wrong key usually ends in a padding failure
     * and a null result, and ciphertext whose length is not a multiple of 16 also gives null.
     */
    public byte[] aesDecrypt(byte[] message, byte[] ivBytes, byte[] key)
    {
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
        try
        {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
            aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ivParams);
            return aesCipher.doFinal(message);
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e)
        {
            AppLogger.errorWithException("Could not decryption provider or algorithm", e);
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException e)
        {
            AppLogger.errorWithException("Could not initialize key", e);
        }
        catch (IllegalBlockSizeException | BadPaddingException e)
        {
            AppLogger.errorWithException("Could not decrypt message", e);
        }
        return null;
    }

    /**
     * Returns the Base64-decoded body of the first PEM block, or null when the text holds no PEM
     * block or cannot be parsed.
     */
    public byte[] pemToBytes(String pem)
    {
        byte[] content = null;
        PEMParser r = new PEMParser(new StringReader(pem));
        try
        {
            PemObject pemObject = r.readPemObject();
            content = pemObject != null ? pemObject.getContent() : null;
        }
        catch (IOException e)
        {
            AppLogger.errorWithException("Could not parse pem", e);
        }
        finally
        {
            IOUtils.closeQuietly(r);
        }
        return content;
    }

    /**
     * Accepts only text that parses to a PEM key pair, such as a traditional RSA PRIVATE KEY
     * block; any other object, or null for text without a PEM block, is logged and gives null.
     */
    public PrivateKey privateKeyFromPem(String pem)
    {
        PEMParser r = new PEMParser(new StringReader(pem));
        KeyPair keyPair = null;
        try
        {
            Object o = r.readObject();
            if (o instanceof PEMKeyPair)
            {
                PEMKeyPair pemKeyPair = (PEMKeyPair) o;
                keyPair = new JcaPEMKeyConverter().setProvider(provider).getKeyPair(pemKeyPair);
            }
            else
            {
                AppLogger.error("Unhandled PEM typed: " + (o == null ? "null" : o.getClass().getCanonicalName()));
            }
        }
        catch (IOException e)
        {
            AppLogger.errorWithException("Cannot read keypair from PEM", e);
        }
        return keyPair != null ? keyPair.getPrivate() : null;
    }

    /**
     * PKCS#8 DER of the RSA private key, the format keyPairFromBytes and decryptCms read.
     */
    public byte[] encodePrivateKey(KeyPair keyPair)
    {
        return keyPair.getPrivate().getEncoded();
    }

    /**
     * X.509 SubjectPublicKeyInfo DER of the public key, the format keyPairFromBytes reads.
     */
    public byte[] encodePublicKey(KeyPair keyPair)
    {
        return keyPair.getPublic().getEncoded();
    }

    /**
     * Rebuilds an RSA key pair from encodePrivateKey and encodePublicKey output; the two halves
     * are not checked to belong together.
     */
    public KeyPair keyPairFromBytes(byte[] privateKey, byte[] publicKey)
    {
        KeyPair keyPair = null;
        try
        {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKeyRsa = kf.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            PublicKey pubKey = kf.generatePublic(new X509EncodedKeySpec(publicKey));
            keyPair = new KeyPair(pubKey, privateKeyRsa);
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            AppLogger.errorWithException("Error reading key pair from byte arrays", e);
        }
        return keyPair;
    }

    /**
     * Reads the first PEM block, as written by signCmsToPem, into CMSSignedData; null when there
     * is no block or the bytes are not valid SignedData.
     */
    public CMSSignedData parseSignedData(String pem)
    {
        CMSSignedData signed = null;
        PEMParser r = null;
        try
        {
            r = new PEMParser(new StringReader(pem));
            PemObject pemObject = r.readPemObject();
            signed = pemObject != null ? new CMSSignedData(pemObject.getContent()) : null;
        }
        catch (CMSException | IOException e)
        {
            AppLogger.errorWithException("Error generating CMS signed data", e);
        }
        finally
        {
            IOUtils.closeQuietly(r);
        }
        return signed;
    }

    /**
     * cert is parsed with parseCertificate and used for every signer, because the provider below
     * ignores signerId instead of matching it; the certificates embedded by signCmsToPem are not
     * consulted here.
     */
    public boolean verifySignature(CMSSignedData signedData, byte[] cert)
    {
        boolean verified = false;
        try
        {
            final X509Certificate certificate = parseCertificate(cert);
            verified = signedData.verifySignatures(new SignerInformationVerifierProvider()
            {
                @Override
                public SignerInformationVerifier get(SignerId signerId) throws OperatorCreationException
                {
                    // A new verifier is built for each signer from the same certificate.
                    return new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(certificate);
                }
            });
        }
        catch (CMSException e)
        {
            AppLogger.errorWithException("Error generating CMS signed data", e);
        }
        return verified;
    }
}
