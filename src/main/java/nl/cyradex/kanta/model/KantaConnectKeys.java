/*
 * Holds the user and device key pairs with their X.509 certificates and converts them to and from
 * TransientParticipantKeys, which carries the same material as encoded byte arrays. The converting
 * constructor decodes the certificates and rebuilds the key pairs through CryptoHelper, and
 * asTransientParticipantKeys encodes them back, so a round trip goes from bytes to objects and
 * back to bytes. The no-argument constructor leaves every field null for the setters to fill.
 */
package nl.cyradex.kanta.model;

import java.security.KeyPair;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;
import nl.cyradex.kanta.util.AppLogger;

public class KantaConnectKeys
{
    private KeyPair userKey;
    private KeyPair deviceKey;
    private X509Certificate userCertificate;
    private X509Certificate deviceCertificate;

    public KeyPair getUserKey()
    {
        return userKey;
    }

    public void setUserKey(KeyPair userKey)
    {
        this.userKey = userKey;
    }

    public KeyPair getDeviceKey()
    {
        return deviceKey;
    }

    public void setDeviceKey(KeyPair deviceKey)
    {
        this.deviceKey = deviceKey;
    }

    public X509Certificate getUserCertificate()
    {
        return userCertificate;
    }

    public void setUserCertificate(X509Certificate userCertificate)
    {
        this.userCertificate = userCertificate;
    }

    public X509Certificate getDeviceCertificate()
    {
        return deviceCertificate;
    }

    public void setDeviceCertificate(X509Certificate deviceCertificate)
    {
        this.deviceCertificate = deviceCertificate;
    }
    
    public KantaConnectKeys()
    {
    }

    public KantaConnectKeys(CryptoHelper cryptoHelper, TransientParticipantKeys transientParticipantKeys)
    {
        // Each key pair is rebuilt from its separate private and public encodings, paired by user
        // or device.
        this.deviceCertificate = cryptoHelper.parseCertificate(transientParticipantKeys.getDeviceCertificate());
        this.userCertificate = cryptoHelper.parseCertificate(transientParticipantKeys.getUserCertificate());
        this.deviceKey = cryptoHelper.keyPairFromBytes(transientParticipantKeys.getDevicePrivateKey(), transientParticipantKeys.getDevicePublicKey());
        this.userKey = cryptoHelper.keyPairFromBytes(transientParticipantKeys.getUserPrivateKey(), transientParticipantKeys.getUserPublicKey());
    }

    /**
     * Expects both key pairs and both certificates to be set, since each is read without a null
     * check.
     */
    public TransientParticipantKeys asTransientParticipantKeys()
    {
        TransientParticipantKeys keys = new TransientParticipantKeys();
        keys.setUserPrivateKey(userKey.getPrivate().getEncoded());
        keys.setUserPublicKey(userKey.getPublic().getEncoded());
        keys.setDevicePrivateKey(deviceKey.getPrivate().getEncoded());
        keys.setDevicePublicKey(deviceKey.getPublic().getEncoded());
        // Both certificates share one try, so if encoding the user certificate fails the device
        // certificate is skipped too and the keys come back without certificate bytes; the error
        // is logged rather than thrown.
        try
        {
            keys.setUserCertificate(userCertificate.getEncoded());
            keys.setDeviceCertificate(deviceCertificate.getEncoded());
        }
        catch (CertificateEncodingException e)
        {
            AppLogger.errorWithException("Error converting certificate to byte[]", e);
        }
        return keys;
    }
}
