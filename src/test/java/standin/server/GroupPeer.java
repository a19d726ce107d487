package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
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
 * Test helper: a second user on the wire, logged in, who opens conversations with other users as KantaClient.createChannel
 * does, keeps the keys of the channels it is in and reads and writes their messages as KantaClient.sendChannelMessage does.
 */
public final class GroupPeer {

    public final String userId;
    private final WireClient client;
    private final Map<String, byte[]> channelKeys = new HashMap<>();

    public GroupPeer(String firstName, String familyName) throws Exception {
        client = new WireClient(firstName, familyName);
        userId = client.userId;
        client.login(client.deviceKey);
    }

    /** A visible conversation of this peer and the given users, signed by the peer, each key wrapped for its user. */
    public String openConversation(String... userIds) throws Exception {
        return open("application/kanta+conversation", true, userIds);
    }

    /** The hidden query channel with a service, as AddressBookService opens it. */
    public String openQueryChannel(String serviceId) throws Exception {
        return open("application/kanta+query", false, serviceId);
    }

    /** Sets the user's name and photo at the server (updateUserInfo). */
    public void updatePhoto(String firstName, String familyName, byte[] photo) {
        client.send("updateUserInfo", WireClient.JSON.createObjectNode().put("firstName", firstName).put("familyName", familyName).put("photo", photo));
    }

    private String open(String channelType, boolean visible, String... userIds) throws Exception {
        String channelId = UUID.randomUUID().toString();
        byte[] key = WireClient.CRYPTO.generateAesKey().getEncoded();
        ObjectNode signed = WireClient.JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", visible)
                .put("channelType", channelType).put("initiator", userId);
        ArrayNode participants = signed.putArray("participants");
        participants.addObject().put("userId", userId).put("sessionKey", WireClient.CRYPTO.encryptToPem(certificate(userId), key))
                .putArray("flags").add("admin");
        for (String other : userIds) {
            participants.addObject().put("userId", other).put("sessionKey", WireClient.CRYPTO.encryptToPem(certificate(other), key))
                    .putArray("flags").add("admin");
        }
        channelKeys.put(channelId, key);
        String pem = WireClient.CRYPTO.signCmsToPem(client.userKey, WireClient.CRYPTO.createSelfSignedCertificate(client.userKey), signed.toString());
        client.send("newChannelv2", WireClient.JSON.createObjectNode().putNull("messageId").put("signedChannel", pem).putNull("signedChannelContext"));
        return channelId;
    }

    /** Scans the user's Kanta code, as ScanQrFragment reports it to the server. */
    public void scan(String scannedUserId) {
        client.send("scanParticipantMessage", WireClient.JSON.createObjectNode().putNull("messageId").put("scannedParticipant", scannedUserId));
    }

    /** A message in the channel, encrypted with its key under a fresh IV. */
    public void send(String channelId, String contentType, String text) {
        byte[] iv = WireClient.CRYPTO.generateIv();
        client.send("newChannelMessage", WireClient.JSON.createObjectNode().putNull("messageId").put("channel", channelId)
                .put("uuid", UUID.randomUUID().toString()).put("userId", userId).put("constructionTime", System.currentTimeMillis())
                .putNull("admissionTime").put("iv", iv).put("contentType", contentType)
                .put("content", WireClient.CRYPTO.aesEncrypt(text.getBytes(StandardCharsets.UTF_8), iv, channelKeys.get(channelId))));
    }

    /** The text of the next message of that content type another user wrote in a channel the peer holds the key of, or null. */
    public String nextMessage(String contentType) throws Exception {
        JsonNode message = next(m -> m.path("type").asText().equals("newChannelMessage") && !userId.equals(m.path("body").path("userId").asText())
                && contentType.equals(m.path("body").path("contentType").asText()));
        if (message == null) return null;
        JsonNode body = message.get("body");
        return new String(WireClient.CRYPTO.aesDecrypt(body.get("content").binaryValue(), body.get("iv").binaryValue(),
                channelKeys.get(body.get("channel").asText())), StandardCharsets.UTF_8);
    }

    /** The next server message that matches, keeping the channel keys of the descriptions passed on the way; null after 10 s. */
    public JsonNode next(Predicate<JsonNode> wanted) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        JsonNode message;
        do {
            message = client.received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (message != null && message.path("type").asText().equals("channelDescription")) {
                for (JsonNode member : message.path("body").path("participants")) {
                    if (userId.equals(member.path("userId").asText())) {
                        channelKeys.put(message.path("body").path("id").asText(), WireClient.CRYPTO.decryptCms(
                                member.path("encryptedKey").asText(), WireClient.CRYPTO.encodePrivateKey(client.userKey)));
                    }
                }
            }
        } while (message != null && !wanted.test(message));
        return message;
    }

    private static byte[] certificate(String userId) throws Exception {
        Request request = new Request.Builder().url(KantaConstants.API_BASE_URL + "/users/" + userId + "/certificate").build();
        return WireClient.HTTP.newCall(request).execute().body().bytes();
    }
}
