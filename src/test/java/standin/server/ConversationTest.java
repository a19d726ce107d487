package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.KantaConnectService;
import nl.cyradex.kanta.KantaConstants;
import nl.cyradex.kanta.connect.LoggingRunnableErrorHandler;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;
import nl.cyradex.kanta.util.ConnectServiceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 8: the app's user and a second user converse through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void twoUsersExchangeAMessageEachWayAndASyncFindsBoth() throws Exception {
        host = new AppHost().startSignedUp();
        host.waitFor("the app's login", () -> ConnectServiceProvider.getConnectService().isWebsocketConnected());
        Participant an = ParticipantManager.getInstance().getCurrentUser();

        // Bo: registered by a second KantaConnectService. The app keeps one own user per process (ParticipantManager,
        // DatabaseHelper and MessageManager are static singletons over one database), so Bo talks on the wire.
        KantaConnectService second = Robolectric.buildService(KantaConnectService.class).create().get();
        KantaConfig config = new KantaConfig();
        config.setEndpointUrl(KantaConstants.API_BASE_URL);
        config.setTokenUrl(KantaConstants.LOGIN_URL);
        config.setKeyStore(new LoggingRunnableErrorHandler());
        second.initConnection(config);
        TransientParticipantKeys keys = second.getKeys();
        UUID installationId = UUID.randomUUID();
        WireClient bo = new WireClient(installationId, second.registerUser(installationId, "Visser", "Bo", null, keys), keys);
        assertEquals("Bo Visser", host.registeredName(bo.userId));
        assertEquals("authenticated", bo.login(bo.deviceKey).get("type").asText());

        List<UUID> members = new ArrayList<>(Arrays.asList(UUID.fromString(bo.userId)));
        ChannelManager.getInstance().createChannelWithParticipants(members, ChannelType.CONVERSATION, null);
        JsonNode description = bo.next("channelDescription").get("body");
        UUID channelId = UUID.fromString(description.get("id").asText());
        host.waitFor("the conversation in the app", () -> ChannelManager.getInstance().getChannelById(channelId) != null);
        Channel channel = ChannelManager.getInstance().getChannelById(channelId);
        byte[] key = null;
        for (JsonNode member : description.get("participants"))
            if (member.get("userId").asText().equals(bo.userId))
                key = WireClient.CRYPTO.decryptCms(member.get("encryptedKey").asText(), bo.userKey.getPrivate().getEncoded());

        TransientMessage hello = MessageManager.getInstance().sendTextMessage("Hallo Bo", channel, an);
        ConnectServiceProvider.getConnectService().sendMessage(hello, channel.asTransientChannel(), an.asTransientParticipant());
        JsonNode received = bo.next("newChannelMessage").get("body");
        assertEquals("Hallo Bo", new String(WireClient.CRYPTO.aesDecrypt(received.get("content").binaryValue(), received.get("iv").binaryValue(), key), StandardCharsets.UTF_8));

        byte[] iv = WireClient.CRYPTO.generateIv();
        UUID replyId = UUID.randomUUID();
        bo.send("newChannelMessage", WireClient.JSON.createObjectNode().putNull("messageId").put("channel", channelId.toString())
                .put("uuid", replyId.toString()).put("userId", bo.userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime")
                .put("iv", iv).put("content", WireClient.CRYPTO.aesEncrypt("Hoi An".getBytes(StandardCharsets.UTF_8), iv, key)).put("contentType", "text/plain"));
        host.waitFor("the reply in the app", () -> MessageManager.getInstance().getMessageById(replyId) != null);
        Message reply = MessageManager.getInstance().getMessageById(replyId);
        assertEquals("Hoi An", reply.getTextMessage());

        // a third sync, from a fresh session of Bo's device, finds the conversation and both messages in order
        bo.socket.close(1000, null);
        bo.received.clear();
        bo.login(bo.deviceKey);
        bo.send("synchronizeChannels", WireClient.JSON.createObjectNode().putNull("messageId").putNull("from"));
        List<String> channels = new ArrayList<>();
        for (JsonNode m = bo.next("channelDescription"); m.get("type").asText().equals("channelDescription"); m = bo.received.poll(10, TimeUnit.SECONDS))
            channels.add(m.get("body").get("id").asText());
        assertTrue(channels.contains(channelId.toString())); // with An's meta channel, to which the app adds a new contact
        bo.send("synchronizeChannel", WireClient.JSON.createObjectNode().putNull("messageId").put("channelId", channelId.toString())
                .putNull("lastSynchronizedDate").putNull("contentType").putNull("limit").putNull("order"));
        List<String> synced = new ArrayList<>();
        for (JsonNode m = bo.next("newChannelMessage"); m != null && m.get("type").asText().equals("newChannelMessage"); m = bo.received.poll(10, TimeUnit.SECONDS))
            synced.add(m.get("body").get("uuid").asText());
        assertEquals(Arrays.asList(hello.getMessageId().toString(), replyId.toString()), synced);
    }
}
