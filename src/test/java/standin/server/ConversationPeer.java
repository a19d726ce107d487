package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Test helper: a second user, logged in, who opens conversations with other users and writes in them as the app's
 * KantaClient does (a signed newChannelv2 with the channel key enveloped for each user certificate; AES text messages).
 */
public class ConversationPeer extends WireClient {

    private final Map<String, byte[]> channelKeys = new HashMap<>();

    public ConversationPeer(String firstName, String familyName) throws Exception {
        super(firstName, familyName);
        login(deviceKey);
    }

    public String userId() {
        return userId;
    }

    /** Opens a conversation with the given users (this peer is its admin); returns the channel id. */
    public String openConversation(String... userIds) throws Exception {
        String channelId = UUID.randomUUID().toString();
        byte[] channelKey = CRYPTO.generateAesKey().getEncoded();
        ObjectNode channel = JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", true)
                .put("channelType", "application/kanta+conversation").put("initiator", userId);
        ArrayNode participants = channel.putArray("participants");
        for (String other : userIds) {
            send("retrieveUser", JSON.createObjectNode().putNull("messageId").put("userId", other));
            String certificate = next("registeredUserDescription").get("body").get("certificate").asText();
            participants.add(JSON.createObjectNode().put("userId", other).put("sessionKey", CRYPTO.encryptToPem(certificate.getBytes(), channelKey)));
        }
        participants.add(JSON.createObjectNode().put("userId", userId).put("sessionKey", CRYPTO.encryptToPem(
                CRYPTO.certificateToBytes(CRYPTO.createSelfSignedCertificate(userKey)), channelKey)).set("flags", JSON.createArrayNode().add("admin")));
        String signed = CRYPTO.signCmsToPem(userKey, CRYPTO.createSelfSignedCertificate(userKey), channel.toString());
        send("newChannelv2", JSON.createObjectNode().putNull("messageId").put("signedChannel", signed).putNull("signedChannelContext"));
        channelKeys.put(channelId, channelKey);
        return channelId;
    }

    /** Writes a text message into one of this peer's conversations. */
    public void say(String channelId, String text) {
        byte[] iv = CRYPTO.generateIv();
        send("newChannelMessage", JSON.createObjectNode().putNull("messageId").put("channel", channelId).put("uuid", UUID.randomUUID().toString())
                .put("userId", userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime").put("iv", iv)
                .put("content", CRYPTO.aesEncrypt(text.getBytes(StandardCharsets.UTF_8), iv, channelKeys.get(channelId)))
                .put("contentType", "text/plain"));
    }

    /** The next message of that type that reached this peer (waits up to 10 s), or null. */
    public JsonNode nextReceived(String type) throws InterruptedException {
        return next(type);
    }

    /** Scans another user's QR code, as the app's ScanQrFragment reports it (scanParticipantMessage). */
    public void scan(String userId) {
        send("scanParticipantMessage", JSON.createObjectNode().putNull("messageId").put("scannedParticipant", userId));
    }

    /** Blocks another user (blockParticipant), as KantaClient.blockParticipant writes it. */
    public void block(String userId) {
        send("blockParticipant", JSON.createObjectNode().putNull("messageId").put("blocked", true).put("userId", userId));
    }
}
