/*
 * Round-trips a generated AES channel key through CMS. The key is encrypted to PEM for the
 * self-signed certificate of a fresh RSA pair, then decrypted with that pair's encoded private
 * key, and the result must equal the original bytes.
 */
package nl.cyradex.kanta.crypto;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;

import nl.cyradex.kanta.KantaConfig;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoHelperTest {

    /** A channel key travels as a CMS envelope to a member's certificate; that member's key opens it. */
    @Test
    public void envelopeOpensWithTheRecipientsKey() {
        // Position 1 puts BouncyCastle ahead of every other provider, unlike WebSocketClientTest,
        // which appends it at the end.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        CryptoHelper crypto = new CryptoHelper(new KantaConfig().getPlatformCode());
        KeyPair member = crypto.generateRsaKeyPair();
        X509Certificate cert = crypto.createSelfSignedCertificate(member);
        byte[] channelKey = crypto.generateAesKey().getEncoded();

        // The certificate is passed as its byte encoding, with the raw key bytes as the content.
        String pem = crypto.encryptToPem(crypto.certificateToBytes(cert), channelKey);

        assertArrayEquals(channelKey, crypto.decryptCms(pem, crypto.encodePrivateKey(member)));
    }
}
