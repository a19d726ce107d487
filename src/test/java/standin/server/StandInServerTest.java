package standin.server;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.KantaConstants;
import nl.cyradex.kanta.crypto.CryptoHelper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    private OkHttpClient http;
    private StandInServer server;
    private CryptoHelper crypto;

    /** A registered installation: its keys and, once logged in, its socket and what arrived on it. */
    private class Client {
        final KeyPair deviceKey;
        final KeyPair userKey;
        final String installationId = UUID.randomUUID().toString();
        final String userId;
        final BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
        WebSocket socket;

        Client() throws Exception {
            deviceKey = crypto.generateRsaKeyPair();
            userKey = crypto.generateRsaKeyPair();
            // the body RegistrationClient.registerUser posts: a serialized model.json.User
            ObjectNode user = JSON.createObjectNode().putNull("certificate")
                    .put("deviceCertificate", crypto.certificateToPem(crypto.createSelfSignedCertificate(deviceKey)))
                    .put("familyName", "Jansen").put("firstName", "An").putNull("id").put("installationId", installationId)
                    .putNull("photo").put("userCertificate", crypto.certificateToPem(crypto.createSelfSignedCertificate(userKey)));
            Request request = new Request.Builder().url(KantaConstants.API_BASE_URL + "/users/register")
                    .post(RequestBody.create(MediaType.parse("application/json"), user.toString())).build();
            userId = JSON.readTree(http.newCall(request).execute().body().string()).get("id").asText();
        }

        /** Connects to /login/{installationId} and answers the challenge with the given key. */
        JsonNode login(KeyPair answeringKey) throws Exception {
            socket = http.newWebSocket(new Request.Builder().url(KantaConstants.LOGIN_URL + "/" + installationId).build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    try {
                        received.add(JSON.readTree(text));
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            JsonNode challenge = next("challengeMessage");
            byte[] answer = crypto.sign(challenge.get("body").get("content").binaryValue(), answeringKey.getPrivate());
            send("login", JSON.createObjectNode().putNull("messageId").put("answerChallenge", answer).put("protocolVersion", 3).putNull("apiKey"));
            return received.poll(10, TimeUnit.SECONDS);
        }

        void send(String type, JsonNode body) {
            ObjectNode message = JSON.createObjectNode().put("type", type);
            message.set("body", body);
            socket.send(message.toString());
        }

        JsonNode next(String type) throws InterruptedException {
            JsonNode message;
            do {
                message = received.poll(10, TimeUnit.SECONDS);
            } while (message != null && !type.equals(message.get("type").asText()));
            return message;
        }
    }

    @Before
    public void startServer() throws Exception {
        // The app puts SpongyCastle first among the providers (as CryptoHelperTest does); its PKCS12 then
        // fails on the JVM's JKS trust store, which OkHttp loads even for plain HTTP.
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        http = new OkHttpClient();
        server = new StandInServer(0);
        server.begin(60000);
        KantaConstants.API_BASE_URL = server.baseUrl();
        KantaConstants.LOGIN_URL = KantaConstants.API_BASE_URL + "/login";
        crypto = new CryptoHelper("SC");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registration keeps the user certificate; the device key answers the login challenge. */
    @Test
    public void registeredDeviceLogsInAndItsUserCertificateIsServed() throws Exception {
        Client client = new Client();
        String certificate = http.newCall(new Request.Builder().url(KantaConstants.API_BASE_URL + "/users/" + client.userId + "/certificate").build())
                .execute().body().string();
        assertTrue(crypto.parseCertificate(certificate.getBytes()).getPublicKey().equals(client.userKey.getPublic()));

        JsonNode reply = client.login(client.deviceKey);

        assertEquals("authenticated", reply.get("type").asText());
        assertTrue(reply.get("body").get("protocolMessage").isNull());
    }

    @Test
    public void loginSignedWithAnotherKeyIsRefused() throws Exception {
        Client client = new Client();

        JsonNode reply = client.login(client.userKey);

        assertEquals("incorrectLogin", reply.get("type").asText());
    }

    /** newChannelv2 reaches every member; a message is admitted once and echoed to all, the sender included. */
    @Test
    public void channelMessageReachesEveryMemberOnceAndSyncReplaysIt() throws Exception {
        Client an = new Client();
        Client bo = new Client();
        an.login(an.deviceKey);
        bo.login(bo.deviceKey);
        String channelId = UUID.randomUUID().toString();
        ObjectNode signedChannel = JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", true)
                .put("channelType", "application/kanta+conversation").put("initiator", an.userId);
        signedChannel.putArray("participants").add(JSON.createObjectNode().put("userId", bo.userId).put("sessionKey", "key-bo"))
                .add(JSON.createObjectNode().put("userId", an.userId).put("sessionKey", "key-an").set("flags", JSON.createArrayNode().add("admin")));
        String pem = crypto.signCmsToPem(an.userKey, crypto.createSelfSignedCertificate(an.userKey), signedChannel.toString());
        an.send("newChannelv2", JSON.createObjectNode().putNull("messageId").put("signedChannel", pem).putNull("signedChannelContext"));

        JsonNode description = bo.next("channelDescription").get("body");
        assertEquals(pem, description.get("signedChannelInvite").asText());
        assertEquals("key-bo", description.get("participants").get(0).get("encryptedKey").asText());
        assertEquals(channelId, an.next("channelDescription").get("body").get("id").asText());

        ObjectNode message = JSON.createObjectNode().putNull("messageId").put("channel", channelId).put("uuid", UUID.randomUUID().toString())
                .put("userId", an.userId).put("constructionTime", 1L).putNull("admissionTime").put("iv", "aXY=").put("content", "eA==")
                .put("contentType", "text/plain");
        an.send("newChannelMessage", message);
        an.send("newChannelMessage", message);
        long admitted = bo.next("newChannelMessage").get("body").get("admissionTime").asLong();
        assertEquals(admitted, an.next("newChannelMessage").get("body").get("admissionTime").asLong());
        assertEquals(admitted, an.next("newChannelMessage").get("body").get("admissionTime").asLong());
        assertNull(bo.received.poll(500, TimeUnit.MILLISECONDS));

        bo.send("synchronizeChannel", JSON.createObjectNode().putNull("messageId").put("channelId", channelId)
                .putNull("lastSynchronizedDate").putNull("contentType").putNull("limit").putNull("order"));
        assertEquals(message.get("uuid"), bo.received.poll(10, TimeUnit.SECONDS).get("body").get("uuid"));
        assertEquals("syncChannelCompleted", bo.received.poll(10, TimeUnit.SECONDS).get("type").asText());
    }
}
