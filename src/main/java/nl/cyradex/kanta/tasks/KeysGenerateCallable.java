/*
 * Generates two RSA identities, one for the device and one for the user, each with a self-signed
 * certificate, and returns them together in KantaConnectKeys. As a Callable, the work can run off
 * the calling thread.
 */
package nl.cyradex.kanta.tasks;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.KantaConnectKeys;

public class KeysGenerateCallable implements Callable<KantaConnectKeys> {

    private CryptoHelper cryptoHelper;

    public KeysGenerateCallable(CryptoHelper cryptoHelper) {
        this.cryptoHelper = cryptoHelper;
    }

    @Override
    public KantaConnectKeys call() throws Exception {
        return generateKeys();
    }

    public KantaConnectKeys generateKeys() throws Exception {
        return createKeys();
    }

    /**
     * Each certificate is self-signed by its own pair, and the device and user pairs come from
     * separate generateRsaKeyPair calls.
     */
    public KantaConnectKeys createKeys() {
        KeyPair keyPair = cryptoHelper.generateRsaKeyPair();
        X509Certificate certificate = cryptoHelper.createSelfSignedCertificate(keyPair);

        KeyPair userKeyPair = cryptoHelper.generateRsaKeyPair();
        X509Certificate userCertificate = cryptoHelper.createSelfSignedCertificate(userKeyPair);

        KantaConnectKeys keys = new KantaConnectKeys();
        keys.setDeviceKey(keyPair);
        keys.setDeviceCertificate(certificate);
        keys.setUserKey(userKeyPair);
        keys.setUserCertificate(userCertificate);

        return keys;
    }
}
