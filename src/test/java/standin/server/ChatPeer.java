package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import nl.cyradex.kanta.KantaConstants;
import okhttp3.Request;

/**
 * Test helper: a second user on the wire (a {@link WireClient}, logged in) who opens conversations with other users and
 * writes and reads in them as the app's KantaClient does (channel key wrapped per user certificate, AES content),
 * keeping the keys of the channels it is in.
 */
public final class ChatPeer extends WireClient {

    private final Map<String, byte[]> channelKeys = new HashMap<>();

    public ChatPeer(String firstName, String familyName) throws Exception {
        super(firstName, familyName);
        login(deviceKey);
    }

    /** newChannelv2 as KantaClient.createChannel writes it: the peer and the given users, all admin; returns the channel id. */
    public String openConversation(String... userIds) throws Exception {
        return open("application/kanta+conversation", true, userIds);
    }

    /** The hidden query channel with a service, as AddressBookService opens it. */
    public String openQueryChannel(String serviceId) throws Exception {
        return open("application/kanta+query", false, serviceId);
    }

    private String open(String channelType, boolean visible, String... userIds) throws Exception {
        String channelId = UUID.randomUUID().toString();
        byte[] key = CRYPTO.generateAesKey().getEncoded();
        ObjectNode channel = JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", visible)
                .put("channelType", channelType).put("initiator", userId);
        for (String member : userIds) channel.withArray("participants").add(invite(member, key));
        channel.withArray("participants").add(invite(userId, key));
        channelKeys.put(channelId, key);
        send("newChannelv2", JSON.createObjectNode().putNull("messageId").put("signedChannel", sign(channel)).putNull("signedChannelContext"));
        return channelId;
    }

    /** A channel message of the given content type, as KantaClient.sendChannelMessage writes it; returns its uuid. */
    public String send(String channelId, String contentType, byte[] content) {
        String uuid = UUID.randomUUID().toString();
        byte[] iv = CRYPTO.generateIv();
        send("newChannelMessage", JSON.createObjectNode().putNull("messageId").put("channel", channelId).put("uuid", uuid)
                .put("userId", userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime").put("iv", iv)
                .put("content", CRYPTO.aesEncrypt(content, iv, channelKeys.get(channelId))).put("contentType", contentType));
        return uuid;
    }

    public String sendText(String channelId, String text) {
        return send(channelId, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /** addParticipantsToChannel with the add notice first, as KantaClient.addParticipants writes them. */
    public void add(String channelId, String otherUserId, String notice) throws Exception {
        send(channelId, "application/kanta+metatext", notice.getBytes(StandardCharsets.UTF_8));
        ObjectNode body = JSON.createObjectNode().put("channelId", channelId);
        body.withArray("invites").add(invite(otherUserId, channelKeys.get(channelId)));
        send("addParticipantsToChannel", body);
    }

    /** Signed leaveChannel as KantaClient.leaveChannel writes it: with a notice, once the server has echoed it; without (null), at once. */
    public void leave(String channelId, String notice) throws Exception {
        if (notice != null) {
            String sent = send(channelId, "application/kanta+metatext", notice.getBytes(StandardCharsets.UTF_8));
            next(m -> sent.equals(m.path("body").path("uuid").asText()));
        }
        ObjectNode leave = JSON.createObjectNode().put("userId", userId).put("channelId", channelId).put("keepVisible", false);
        send("leaveChannel", JSON.getNodeFactory().textNode(sign(leave)));
    }

    /** Scans the user's Kanta code, as ScanQrFragment reports it to the server (scanParticipantMessage). */
    public void scan(String scannedUserId) {
        send("scanParticipantMessage", JSON.createObjectNode().putNull("messageId").put("scannedParticipant", scannedUserId));
    }

    /** Blocks another user (blockParticipant), as KantaClient.blockParticipant writes it. */
    public void block(String blockedUserId) {
        send("blockParticipant", JSON.createObjectNode().putNull("messageId").put("blocked", true).put("userId", blockedUserId));
    }

    /** Sets the user's name and photo at the server (updateUserInfo). */
    public void updatePhoto(String firstName, String familyName, byte[] photo) {
        send("updateUserInfo", JSON.createObjectNode().put("firstName", firstName).put("familyName", familyName).put("photo", photo));
    }

    /**
     * The next message another member wrote in a channel the peer holds the key of, of that content type (any if null),
     * decrypted: {contentType, content, channel}; null once nothing came for 10 s.
     */
    public Object[] nextFromOthers(String contentType) throws Exception {
        JsonNode message = next(m -> m.path("type").asText().equals("newChannelMessage") && !userId.equals(m.path("body").path("userId").asText())
                && channelKeys.containsKey(m.path("body").path("channel").asText())
                && (contentType == null || contentType.equals(m.path("body").path("contentType").asText())));
        if (message == null) return null;
        JsonNode body = message.get("body");
        byte[] content = CRYPTO.aesDecrypt(body.get("content").binaryValue(), body.get("iv").binaryValue(), channelKeys.get(body.get("channel").asText()));
        return new Object[]{body.get("contentType").asText(), content, body.get("channel").asText()};
    }

    /** The text of the next message of that content type another member wrote (see {@link #nextFromOthers}), or null. */
    public String nextMessage(String contentType) throws Exception {
        Object[] message = nextFromOthers(contentType);
        return message == null ? null : new String((byte[]) message[1], StandardCharsets.UTF_8);
    }

    /** The next server message that matches, keeping the channel keys of the descriptions passed on the way; null once nothing came for 10 s. */
    public JsonNode next(Predicate<JsonNode> wanted) throws InterruptedException {
        JsonNode message;
        do {
            message = received.poll(10, TimeUnit.SECONDS);
            if (message != null && message.path("type").asText().equals("channelDescription")) {
                for (JsonNode member : message.path("body").path("participants")) {
                    if (userId.equals(member.path("userId").asText())) {
                        channelKeys.put(message.path("body").path("id").asText(),
                                CRYPTO.decryptCms(member.path("encryptedKey").asText(), userKey.getPrivate().getEncoded()));
                    }
                }
            }
        } while (message != null && !wanted.test(message));
        return message;
    }

    private String sign(ObjectNode content) {
        return CRYPTO.signCmsToPem(userKey, CRYPTO.createSelfSignedCertificate(userKey), content.toString());
    }

    /** A member's invite: the channel key wrapped for their user certificate (as the server hands it out), flagged admin. */
    private static ObjectNode invite(String member, byte[] key) throws Exception {
        Request request = new Request.Builder().url(KantaConstants.API_BASE_URL + "/users/" + member + "/certificate").build();
        byte[] certificate = HTTP.newCall(request).execute().body().bytes();
        return JSON.createObjectNode().put("userId", member).put("sessionKey", CRYPTO.encryptToPem(certificate, key))
                .set("flags", JSON.createArrayNode().add("admin"));
    }
}
