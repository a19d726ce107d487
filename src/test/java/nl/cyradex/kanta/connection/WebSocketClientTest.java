/*
 * Tests the login handshake of WebSocketClient without a network. It builds a KantaClient with
 * generated RSA keys and self-signed certificates, a ConnectHandler proxy that records each call,
 * and a RecordingSocket that queues every text frame sent. The socket is handed to onOpen before
 * the participant is set, so login goes over that socket. A challenge frame fed to onMessage must
 * yield a login frame with protocol version 3 and a SHA256withRSA signature over the challenge
 * bytes that verifies with the device certificate. An authenticated frame must then reach
 * onAuthenticated and leave the messenger logged in.
 */
package nl.cyradex.kanta.connection;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.lang.reflect.Proxy;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.connect.ConnectHandler;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Config swaps in a plain Application, so the test runs without the manifest's application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketClientTest {

    /**
     * Login: the server's challenge frame is answered with a login frame signed by the device key,
     * and the authenticated frame marks the socket logged in and reaches the connect handler.
     */
    @Test
    public void challengeFrameIsAnsweredAndAuthenticatedFrameLogsIn() throws Exception {
        // Last, not first as on the device: first, it would also take over the JDK's PKCS#12
        // trust store that OkHttp loads on this host.
        Security.removeProvider("SC");
        Security.addProvider(new BouncyCastleProvider());
        KantaConfig config = new KantaConfig();
        // Port 1 on the loopback address: the socket below is opened by hand, so these addresses
        // are only there to fill the config.
        config.setEndpointUrl("http://127.0.0.1:1");
        config.setTokenUrl("ws://127.0.0.1:1/login");
        CryptoHelper crypto = new CryptoHelper(config.getPlatformCode());
        KantaConnectKeys keys = new KantaConnectKeys();
        keys.setDeviceKey(crypto.generateRsaKeyPair());
        keys.setUserKey(crypto.generateRsaKeyPair());
        keys.setDeviceCertificate(crypto.createSelfSignedCertificate(keys.getDeviceKey()));
        keys.setUserCertificate(crypto.createSelfSignedCertificate(keys.getUserKey()));
        TransientParticipant me = new TransientParticipant();
        me.setParticipantId(UUID.randomUUID());
        me.setInstallationId(UUID.randomUUID());
        // The participant carries both key pairs and certificates; the device key signs the
        // challenge.
        me.setParticipantKeys(keys.asTransientParticipantKeys());

        final BlockingQueue<String> handlerCalls = new LinkedBlockingQueue<>();
        KantaClientSettings settings = new KantaClientSettings();
        // Each call is recorded as the method name, plus a colon and the first argument when there
        // are arguments, e.g. "onAuthenticated:please update"; the proxy returns null for every
        // call.
        settings.setMessageHandler((ConnectHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectHandler.class}, (proxy, method, args) -> {
                    handlerCalls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                }));
        KantaClient client = new KantaClient(settings, config, Executors.newSingleThreadExecutor());
        RecordingSocket socket = new RecordingSocket();
        WebSocketClient messenger = client.getMessenger();
        // The socket is open, so logging in uses it instead of dialling the token url.
        messenger.onOpen(socket, null);
        client.setCurrentParticipant(me);

        // Eight fixed bytes, sent Base64-encoded in the frame's content; the signature check below
        // is made over these raw bytes.
        byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
        messenger.onMessage(socket, "{\"type\":\"challengeMessage\",\"body\":{\"content\":\""
                + Base64.getEncoder().encodeToString(challenge) + "\"}}");

        // Waits up to ten seconds for the first text frame the client sends, which must be the
        // login reply.
        JsonNode login = new ObjectMapper().readTree(socket.sent.poll(10, TimeUnit.SECONDS));
        assertEquals("login", login.get("type").asText());
        assertEquals(3, login.get("body").get("protocolVersion").asInt());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(keys.getDeviceCertificate().getPublicKey());
        signature.update(challenge);
        // answerChallenge is read back as binary from the JSON, i.e. the Base64-decoded signature.
        assertTrue(signature.verify(login.get("body").get("answerChallenge").binaryValue()));

        messenger.onMessage(socket, "{\"type\":\"authenticated\",\"body\":{\"protocolMessage\":\"please update\"}}");

        // Calls named getRecentMessages are skipped, so the first other call must be
        // onAuthenticated with the frame's protocolMessage.
        assertEquals("onAuthenticated:please update", pollIgnoring("getRecentMessages", handlerCalls));
        assertTrue(messenger.isLoggedIn());
        client.stop();
    }

    /**
     * Returns the next recorded call that is not the ignored name, or null once a single poll
     * finds nothing within ten seconds.
     */
    private static String pollIgnoring(String ignored, BlockingQueue<String> calls) throws InterruptedException {
        String call;
        do {
            call = calls.poll(10, TimeUnit.SECONDS);
        } while (call != null && call.equals(ignored));
        return call;
    }

    /**
     * Only send(String) records a frame; binary frames are refused with false, and request()
     * returns null.
     */
    private static class RecordingSocket implements WebSocket {
        final BlockingQueue<String> sent = new LinkedBlockingQueue<>();

        @Override public Request request() { return null; }
        @Override public long queueSize() { return 0; }
        @Override public boolean send(String text) { return sent.add(text); }
        @Override public boolean send(ByteString bytes) { return false; }
        @Override public boolean close(int code, String reason) { return true; }
        @Override public void cancel() { }
    }
}
