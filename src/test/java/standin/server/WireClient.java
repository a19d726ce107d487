/*
 * Stands in for one app installation against the test server. The constructor makes a device and a
 * user RSA key pair, registers the user over HTTP and keeps the returned id. login then opens the
 * websocket and answers the challenge; from then on every text frame is parsed and lands in the
 * received queue. startServer has to run first, since the constructor and login read the URLs it
 * sets. send needs the socket, so it works only after login, and next drains the queue, dropping
 * whatever it passes over.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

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

/** Test helper: a registered installation as the app makes one, its keys and, once logged in, its socket and what arrived on it. */
class WireClient {

    /**
     * Static, so every client in a test run shares one JSON mapper, one HTTP client and one crypto
     * helper.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    static final OkHttpClient HTTP = new OkHttpClient();
    static final CryptoHelper CRYPTO = new CryptoHelper("SC");

    final KeyPair deviceKey;
    final KeyPair userKey;
    final String installationId;
    public final String userId;
    /**
     * Filled on OkHttp's websocket thread and drained on the test thread by login, next and
     * subclasses; the blocking queue hands messages between the two.
     */
    final BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
    /**
     * Null until login, so calling send earlier fails.
     */
    WebSocket socket;

    /** Starts a server on a free loopback port and points the app's constants at it. */
    static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer(0);
        server.begin(60000);
        KantaConstants.API_BASE_URL = server.baseUrl();
        // Built from the base URL just set, so registration and login go to the same server.
        KantaConstants.LOGIN_URL = KantaConstants.API_BASE_URL + "/login";
        return server;
    }

    WireClient(String firstName, String familyName) throws Exception {
        installationId = UUID.randomUUID().toString();
        deviceKey = CRYPTO.generateRsaKeyPair();
        userKey = CRYPTO.generateRsaKeyPair();
        // the body RegistrationClient.registerUser posts: a serialized model.json.User
        ObjectNode user = JSON.createObjectNode().putNull("certificate")
                .put("deviceCertificate", CRYPTO.certificateToPem(CRYPTO.createSelfSignedCertificate(deviceKey)))
                .put("familyName", familyName).put("firstName", firstName).putNull("id").put("installationId", installationId)
                .putNull("photo").put("userCertificate", CRYPTO.certificateToPem(CRYPTO.createSelfSignedCertificate(userKey)));
        Request request = new Request.Builder().url(KantaConstants.API_BASE_URL + "/users/register")
                .post(RequestBody.create(MediaType.parse("application/json"), user.toString())).build();
        // The server's answer carries the new user id under "id"; that id becomes the identity
        // used in messages and certificate lookups.
        userId = JSON.readTree(HTTP.newCall(request).execute().body().string()).get("id").asText();
    }

    /** Connects to /login/{installationId} and answers the challenge with the given key. */
    JsonNode login(KeyPair answeringKey) throws Exception {
        socket = HTTP.newWebSocket(new Request.Builder().url(KantaConstants.LOGIN_URL + "/" + installationId).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    received.add(JSON.readTree(text));
                } catch (java.io.IOException e) {
                    // Rethrown unchecked because onMessage cannot throw IOException; it surfaces
                    // on OkHttp's thread, not in the test.
                    throw new IllegalStateException(e);
                }
            }
        });
        JsonNode challenge = next("challengeMessage");
        // The challenge content arrives as base64 text, which binaryValue decodes before it is
        // signed with the private half of the given key.
        byte[] answer = CRYPTO.sign(challenge.get("body").get("content").binaryValue(), answeringKey.getPrivate());
        send("login", JSON.createObjectNode().putNull("messageId").put("answerChallenge", answer).put("protocolVersion", 3).putNull("apiKey"));
        // Returns whatever message comes next, without checking its type, or null if nothing
        // arrives within 10 s.
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void send(String type, JsonNode body) {
        ObjectNode message = JSON.createObjectNode().put("type", type);
        message.set("body", body);
        socket.send(message.toString());
    }

    public JsonNode next(String type) throws InterruptedException {
        JsonNode message;
        do {
            // Each poll waits up to 10 s, so the wait can run longer while other messages keep
            // coming; skipped messages are lost to later callers.
            message = received.poll(10, TimeUnit.SECONDS);
        } while (message != null && !type.equals(message.get("type").asText()));
        return message;
    }
}
