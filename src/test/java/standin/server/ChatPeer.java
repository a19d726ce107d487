package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Test helper: a second user on the wire (a {@link WireClient}, logged in) who starts conversations with the app's user
 * and writes and reads in them, encrypting as KantaClient does (channel key wrapped per user certificate, AES content).
 */
public final class ChatPeer {

    public final String userId;
    private final WireClient client;
    private final Map<String, byte[]> channelKeys = new HashMap<>();

    public ChatPeer(String firstName, String familyName) throws Exception {
        client = new WireClient(firstName, familyName);
        client.login(client.deviceKey);
        userId = client.userId;
    }

    /** newChannelv2 as KantaClient.createChannel writes it: the peer and the given users, all admin; returns the channel id. */
    public String startConversation(String... otherUserIds) throws Exception {
        String channelId = UUID.randomUUID().toString();
        byte[] key = WireClient.CRYPTO.generateAesKey().getEncoded();
        ObjectNode channel = WireClient.JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", true)
                .put("channelType", "application/kanta+conversation").put("initiator", userId);
        for (String member : otherUserIds) {
            channel.withArray("participants").add(invite(member, certificate(member), key));
        }
        channel.withArray("participants").add(invite(userId, WireClient.CRYPTO.certificateToPem(
                WireClient.CRYPTO.createSelfSignedCertificate(client.userKey)), key));
        client.send("newChannelv2", WireClient.JSON.createObjectNode().putNull("messageId").put("signedChannel", sign(channel)).putNull("signedChannelContext"));
        channelKeys.put(channelId, key);
        return channelId;
    }

    /** A channel message of the given content type, as KantaClient.sendChannelMessage writes it; returns its uuid. */
    public String send(String channelId, String contentType, byte[] content) throws Exception {
        String uuid = UUID.randomUUID().toString();
        byte[] iv = WireClient.CRYPTO.generateIv();
        client.send("newChannelMessage", WireClient.JSON.createObjectNode().putNull("messageId").put("channel", channelId).put("uuid", uuid)
                .put("userId", userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime").put("iv", iv)
                .put("content", WireClient.CRYPTO.aesEncrypt(content, iv, key(channelId))).put("contentType", contentType));
        return uuid;
    }

    public String sendText(String channelId, String text) throws Exception {
        return send(channelId, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The next message another member wrote in a channel the peer knows, decrypted: {contentType, content, channel}. */
    public Object[] nextFromOthers() throws Exception {
        while (true) {
            JsonNode message = client.next("newChannelMessage");
            if (message == null) return null;
            JsonNode body = message.get("body");
            byte[] key = channelKeys.get(body.get("channel").asText());
            if (key == null || body.get("userId").asText().equals(userId)) continue;
            byte[] content = WireClient.CRYPTO.aesDecrypt(body.get("content").binaryValue(), body.get("iv").binaryValue(), key);
            return new Object[]{body.get("contentType").asText(), content, body.get("channel").asText()};
        }
    }

    /** addParticipantsToChannel with the add notice first, as KantaClient.addParticipants writes them. */
    public void add(String channelId, String otherUserId, String notice) throws Exception {
        String certificate = certificate(otherUserId);
        send(channelId, "application/kanta+metatext", notice.getBytes(StandardCharsets.UTF_8));
        ObjectNode body = WireClient.JSON.createObjectNode().put("channelId", channelId);
        body.withArray("invites").add(invite(otherUserId, certificate, channelKeys.get(channelId)));
        client.send("addParticipantsToChannel", body);
    }

    /** Signed leaveChannel as KantaClient.leaveChannel writes it (once the server has echoed its notice). */
    public void leave(String channelId, String notice) throws Exception {
        String sent = send(channelId, "application/kanta+metatext", notice.getBytes(StandardCharsets.UTF_8));
        JsonNode echo;
        do {
            echo = client.next("newChannelMessage");
        } while (echo != null && !echo.get("body").get("uuid").asText().equals(sent));
        ObjectNode leave = WireClient.JSON.createObjectNode().put("userId", userId).put("channelId", channelId).put("keepVisible", false);
        client.send("leaveChannel", WireClient.JSON.getNodeFactory().textNode(sign(leave)));
    }

    /** The channel key: the peer's own, or its member key from the channel's description, decrypted with its user key. */
    private byte[] key(String channelId) throws Exception {
        while (!channelKeys.containsKey(channelId)) {
            JsonNode description = client.next("channelDescription").get("body");
            for (JsonNode member : description.get("participants"))
                if (member.get("userId").asText().equals(userId))
                    channelKeys.put(description.get("id").asText(), WireClient.CRYPTO.decryptCms(member.get("encryptedKey").asText(), client.userKey.getPrivate().getEncoded()));
        }
        return channelKeys.get(channelId);
    }

    private String sign(ObjectNode content) {
        return WireClient.CRYPTO.signCmsToPem(client.userKey, WireClient.CRYPTO.createSelfSignedCertificate(client.userKey), content.toString());
    }

    private String certificate(String otherUserId) throws Exception {
        client.send("retrieveUser", WireClient.JSON.createObjectNode().putNull("messageId").put("userId", otherUserId));
        return client.next("registeredUserDescription").get("body").get("certificate").asText();
    }

    private static ObjectNode invite(String member, String certificatePem, byte[] key) {
        return WireClient.JSON.createObjectNode().put("userId", member)
                .put("sessionKey", WireClient.CRYPTO.encryptToPem(certificatePem.getBytes(StandardCharsets.UTF_8), key))
                .set("flags", WireClient.JSON.createArrayNode().add("admin"));
    }
}
