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

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.KantaConstants;
import nl.cyradex.kanta.crypto.CryptoHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {

    private static final ObjectMapper JSON = WireClient.JSON;
    private final OkHttpClient http = WireClient.HTTP;
    private final CryptoHelper crypto = WireClient.CRYPTO;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = WireClient.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registration keeps the user certificate; the device key answers the login challenge. */
    @Test
    public void registeredDeviceLogsInAndItsUserCertificateIsServed() throws Exception {
        WireClient client = new WireClient("An", "Jansen");
        String certificate = http.newCall(new Request.Builder().url(KantaConstants.API_BASE_URL + "/users/" + client.userId + "/certificate").build())
                .execute().body().string();
        assertTrue(crypto.parseCertificate(certificate.getBytes()).getPublicKey().equals(client.userKey.getPublic()));

        JsonNode reply = client.login(client.deviceKey);

        assertEquals("authenticated", reply.get("type").asText());
        assertTrue(reply.get("body").get("protocolMessage").isNull());
    }

    @Test
    public void loginSignedWithAnotherKeyIsRefused() throws Exception {
        WireClient client = new WireClient("An", "Jansen");

        JsonNode reply = client.login(client.userKey);

        assertEquals("incorrectLogin", reply.get("type").asText());
    }

    /** newChannelv2 reaches every member; a message is admitted once and echoed to all, the sender included. */
    @Test
    public void channelMessageReachesEveryMemberOnceAndSyncReplaysIt() throws Exception {
        WireClient an = new WireClient("An", "Jansen");
        WireClient bo = new WireClient("Bo", "Visser");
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
