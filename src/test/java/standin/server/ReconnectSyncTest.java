package standin.server;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.manager.ParticipantManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B2: leaving the app releases the connection (the service stops, the socket closes); coming back logs in again and
 * synchronizes: a conversation a peer started meanwhile shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectSyncTest {

    private AppHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void conversationStartedWhileAwayArrivesOnReconnect() throws Exception {
        host = new AppHost();
        host.launch();
        host.follow();
        host.signUp("An", "Jansen");
        String an = ParticipantManager.getInstance().getCurrentUser().getParticipantId().toString();
        RecyclerView list = host.activity.findViewById(R.id.channel_list);
        host.leave();

        // Bo starts a conversation with An and writes in it while An's app is away
        WireClient bo = new WireClient("Bo", "Visser");
        bo.login(bo.deviceKey);
        String channelId = UUID.randomUUID().toString();
        byte[] channelKey = WireClient.CRYPTO.generateAesKey().getEncoded();
        ObjectNode channel = WireClient.JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", true)
                .put("channelType", "application/kanta+conversation").put("initiator", bo.userId);
        channel.putArray("participants")
                .add(WireClient.JSON.createObjectNode().put("userId", an).put("sessionKey",
                        WireClient.CRYPTO.encryptToPem(host.server.registeredUser(an).certificate.getBytes(), channelKey)))
                .add(WireClient.JSON.createObjectNode().put("userId", bo.userId).put("sessionKey", WireClient.CRYPTO.encryptToPem(
                        WireClient.CRYPTO.certificateToBytes(WireClient.CRYPTO.createSelfSignedCertificate(bo.userKey)), channelKey))
                        .set("flags", WireClient.JSON.createArrayNode().add("admin")));
        String signed = WireClient.CRYPTO.signCmsToPem(bo.userKey, WireClient.CRYPTO.createSelfSignedCertificate(bo.userKey), channel.toString());
        bo.send("newChannelv2", WireClient.JSON.createObjectNode().putNull("messageId").put("signedChannel", signed).putNull("signedChannelContext"));
        bo.next("channelDescription");
        byte[] iv = WireClient.CRYPTO.generateIv();
        bo.send("newChannelMessage", WireClient.JSON.createObjectNode().putNull("messageId").put("channel", channelId)
                .put("uuid", UUID.randomUUID().toString()).put("userId", bo.userId).put("constructionTime", System.currentTimeMillis())
                .putNull("admissionTime").put("iv", iv).put("content", WireClient.CRYPTO.aesEncrypt("Hallo An".getBytes(StandardCharsets.UTF_8), iv, channelKey))
                .put("contentType", "text/plain"));
        bo.next("newChannelMessage");

        host.comeBack();
        host.waitFor("the conversation", () -> list.getChildCount() > 0);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Bo Visser"));
    }
}
