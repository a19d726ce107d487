package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import fi.iki.elonen.NanoWSD;
import nl.cyradex.kanta.crypto.CryptoHelper;

/**
 * Stands in for the Kanta messaging server, which can't be had: the HTTP registration and certificate
 * endpoints and the /login/{installationId} WebSocket under one base URL (see RegistrationClient,
 * WebSocketClient, MessageDispatcher, KantaClient). Keeps users, devices, channels and messages in memory,
 * checks login answers and signed blobs against the registered certificates and routes messages between the
 * sessions. Listens on 127.0.0.1 only. Start alone with {@link #main}: arguments = port, address-book data file.
 */
public class StandInServer extends NanoWSD {

    /** A party that receives server messages: a WebSocket session, or a participant run inside the server. */
    public interface Peer {
        String installationId();

        void deliver(String json);
    }

    static final class User {
        final String id;
        String certificate;
        String firstName;
        String familyName;
        JsonNode photo;

        User(String id) {
            this.id = id;
        }
    }

    static final class Device {
        final String installationId;
        final String certificate;
        String userId;
        boolean muted;
        int unreadCount;
        JsonNode notificationRegistration;

        Device(String installationId, String certificate) {
            this.installationId = installationId;
            this.certificate = certificate;
        }
    }

    static final class Channel {
        String id;
        String channelType;
        String initiator;
        String signedChannel;
        String signedChannelContext;
        boolean visible;
        long startDate;
        long updated;
        final Map<String, ObjectNode> members = new LinkedHashMap<>();
        final Map<String, ObjectNode> messages = new LinkedHashMap<>();
    }

    private static final Logger LOG = Logger.getLogger(StandInServer.class.getName());
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String NO_NOTIFICATIONS = "no-notifications";

    private final CryptoHelper crypto = new CryptoHelper("SC");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    /** target user -> initiator -> latest blockParticipantMessageDescription body */
    private final Map<String, Map<String, ObjectNode>> blocks = new HashMap<>();
    /** userRemovedFromChannelDescription messages with the users who were members then */
    private final List<Map.Entry<Set<String>, String>> removals = new ArrayList<>();
    /** user -> leaveChannelDescription messages not acknowledged yet, by messageId */
    private final Map<String, Map<String, String>> pendingLeaves = new HashMap<>();
    private final Set<Peer> online = new LinkedHashSet<>();
    private final Timer pinger = new Timer("stand-in ping", true);
    /** Admission times strictly increase, so messages keep the order the server admitted them in. */
    private long lastAdmission;

    public StandInServer(int port) {
        super("127.0.0.1", port);
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Starts listening (no read timeout: a WebSocket may stay quiet) and pings the sessions every pingMillis. */
    public void begin(long pingMillis) throws IOException {
        start(0, true);
        pinger.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcastPing();
            }
        }, pingMillis, pingMillis);
    }

    @Override
    public void stop() {
        pinger.cancel();
        super.stop();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.begin(30000);
        AddressBookPeer addressBook = new AddressBookPeer(server, Paths.get(args.length > 1 ? args[1] : "stubs/data/addressbook.json"));
        System.out.println("Kanta stand-in server listening on " + server.baseUrl());
        System.out.println("Address book QR code: " + addressBook.qrContent());
        Thread.currentThread().join();
    }

    // ---- HTTP (RegistrationClient) ----

    @Override
    public Response serve(IHTTPSession session) {
        if (isWebsocketRequested(session) && !session.getUri().matches("/login/[^/]+")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
        }
        return super.serve(session);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String[] path = session.getUri().split("/");
        Method method = session.getMethod();
        try {
            if ((method == Method.POST || method == Method.PUT) && path.length == 3 && path[2].equals("register")) {
                JsonNode body = JSON.readTree(readBody(session));
                if (path[1].equals("users")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json", JSON.writeValueAsString(registerUser(body)));
                }
                if (path[1].equals("devices")) {
                    registerDevice(body);
                    return newFixedLengthResponse(Response.Status.OK, "application/json", "{}");
                }
            }
            if (method == Method.GET && path.length == 4 && path[3].equals("certificate")) {
                String pem = certificate(path[1], path[2]);
                if (pem != null) {
                    return newFixedLengthResponse(Response.Status.OK, "application/x-pem-file", pem);
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
        } catch (IllegalStateException e) {
            return newFixedLengthResponse(Response.Status.CONFLICT, "text/plain", e.getMessage());
        } catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(body);
        return body;
    }

    /** POST /users/register: a new user with its user certificate and its first device. */
    public synchronized ObjectNode registerUser(JsonNode request) {
        Device device = newDevice(request);
        User user = new User(UUID.randomUUID().toString());
        user.certificate = checkedCertificate(request.path("userCertificate"));
        user.firstName = text(request, "firstName");
        user.familyName = text(request, "familyName");
        user.photo = request.get("photo");
        device.userId = user.id;
        users.put(user.id, user);
        devices.put(device.installationId, device);
        ObjectNode reply = JSON.createObjectNode().put("id", user.id).put("installationId", device.installationId);
        return reply.put("firstName", user.firstName).put("familyName", user.familyName).put("certificate", user.certificate);
    }

    /** POST /devices/register: a device that belongs to no user until its deviceConnectedMessage. */
    public synchronized void registerDevice(JsonNode request) {
        Device device = newDevice(request);
        devices.put(device.installationId, device);
    }

    private Device newDevice(JsonNode request) {
        String installationId = UUID.fromString(request.path("installationId").asText()).toString();
        if (devices.containsKey(installationId)) {
            throw new IllegalStateException("Installation already registered: " + installationId);
        }
        return new Device(installationId, checkedCertificate(request.path("deviceCertificate")));
    }

    private String checkedCertificate(JsonNode pem) {
        if (!pem.isTextual() || crypto.parseCertificate(pem.asText().getBytes(StandardCharsets.UTF_8)) == null) {
            throw new IllegalArgumentException("Not a certificate");
        }
        return pem.asText();
    }

    /** GET /users/{id}/certificate and /devices/{installationId}/certificate */
    private synchronized String certificate(String kind, String id) {
        if (kind.equals("users")) {
            User user = users.get(id);
            return user == null ? null : user.certificate;
        }
        Device device = kind.equals("devices") ? devices.get(id) : null;
        return device == null ? null : device.certificate;
    }

    synchronized User registeredUser(String id) {
        return users.get(id);
    }

    /** The user an installation belongs to, or null (unknown, or a device not linked yet). */
    public synchronized String userOfDevice(String installationId) {
        Device device = devices.get(installationId);
        return device == null ? null : device.userId;
    }

    synchronized List<User> registeredUsers() {
        return new ArrayList<>(users.values());
    }

    /** The notification registrations (registerDevice bodies) of a user's devices. */
    public synchronized List<JsonNode> notificationRegistrations(String userId) {
        List<JsonNode> registrations = new ArrayList<>();
        for (Device device : devices.values()) {
            if (userId.equals(device.userId) && device.notificationRegistration != null) {
                registrations.add(device.notificationRegistration);
            }
        }
        return registrations;
    }

    // ---- WebSocket: login ----

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Session(handshake);
    }

    final class Session extends WebSocket implements Peer {
        private final String installationId;
        private byte[] challenge;
        private boolean authenticated;

        Session(IHTTPSession handshake) {
            super(handshake);
            installationId = handshake.getUri().substring("/login/".length());
        }

        @Override
        public String installationId() {
            return installationId;
        }

        @Override
        public void deliver(String json) {
            try {
                send(json);
            } catch (IOException e) {
                LOG.warning("Could not send to " + installationId + ": " + e);
            }
        }

        @Override
        protected void onOpen() {
            challenge = new byte[32];
            random.nextBytes(challenge);
            deliver(envelope("challengeMessage", body().put("content", challenge)));
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            JsonNode message;
            try {
                message = JSON.readTree(frame.getTextPayload());
            } catch (IOException e) {
                LOG.warning("Unparsable message from " + installationId);
                return;
            }
            if (authenticated) {
                handle(this, message);
            } else if ("login".equals(message.path("type").asText())) {
                login(this, message.path("body"));
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            detach(this);
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            detach(this);
        }
    }

    static final String OUTDATED_VERSION = "Er is een nieuwe versie van Kanta beschikbaar. Werk de app bij.";
    static final String UNSUPPORTED_VERSION = "Deze versie van Kanta wordt niet meer ondersteund. Werk de app bij.";
    /** Logins of an older protocol version are refused; below the latest they are told that the app is outdated. */
    public volatile int minimumProtocolVersion = 3;
    public volatile int latestProtocolVersion = 3;

    /**
     * Verifies the answer to the challenge with the device certificate; a challenge is answerable once. The protocol
     * version decides whether the app is told that it is outdated (authenticated with a protocolMessage) or refused.
     */
    synchronized void login(Session session, JsonNode body) {
        Device device = devices.get(session.installationId);
        byte[] challenge = session.challenge;
        session.challenge = null;
        boolean valid = false;
        try {
            if (device != null && challenge != null && body.hasNonNull("answerChallenge")) {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initVerify(crypto.parseCertificate(device.certificate.getBytes(StandardCharsets.UTF_8)).getPublicKey());
                signature.update(challenge);
                valid = signature.verify(body.get("answerChallenge").binaryValue());
            }
        } catch (GeneralSecurityException | IOException e) {
            LOG.warning("Login answer of " + session.installationId + " unreadable: " + e);
        }
        int version = body.path("protocolVersion").asInt();
        if (!valid || version < minimumProtocolVersion) {
            session.deliver(envelope("incorrectLogin", body().put("protocolMessage", valid ? UNSUPPORTED_VERSION : "Login refused")));
            return;
        }
        session.authenticated = true;
        ObjectNode authenticated = body();
        session.deliver(envelope("authenticated", version < latestProtocolVersion ? authenticated.put("protocolMessage", OUTDATED_VERSION)
                : authenticated.putNull("protocolMessage")));
        attach(session);
    }

    /** Puts an authenticated party online and hands it what it missed that no sync request brings back. */
    public synchronized void attach(Peer peer) {
        online.add(peer);
        Device device = devices.get(peer.installationId());
        if (device != null && device.userId != null && pendingLeaves.containsKey(device.userId)) {
            for (String json : pendingLeaves.get(device.userId).values()) {
                peer.deliver(json);
            }
        }
    }

    synchronized void detach(Peer peer) {
        online.remove(peer);
    }

    private synchronized void broadcastPing() {
        String ping = envelope("ping", NullNode.getInstance());
        for (Peer peer : new ArrayList<>(online)) {
            peer.deliver(ping);
        }
    }

    // ---- WebSocket: messages of an authenticated party ----

    public synchronized void handle(Peer from, JsonNode message) {
        String type = message.path("type").asText();
        JsonNode body = message.path("body");
        Device device = devices.get(from.installationId());
        if (device == null) {
            return;
        }
        try {
            if (type.equals("connectDeviceMessage")) {
                relayToDevice(device, body, "connectDeviceDescription");
            } else if (type.equals("deviceConnectedMessage")) {
                deviceConnected(from, device, body);
            } else if (device.userId != null) {
                handleUserMessage(from, device, type, body);
            }
        } catch (RuntimeException e) {
            LOG.warning("Could not handle " + type + " from " + from.installationId() + ": " + e);
        }
    }

    private void handleUserMessage(Peer from, Device device, String type, JsonNode body) {
        String me = device.userId;
        long now = System.currentTimeMillis();
        switch (type) {
            case "newChannelv2":
                newChannel(me, body, now);
                break;
            case "newChannelMessage":
                channelMessage(from, me, body, now);
                break;
            case "synchronizeChannels":
                synchronizeChannels(from, me, time(body.get("from")));
                break;
            case "synchronizeChannel":
                synchronizeChannel(from, me, body);
                break;
            case "synchronizeBlockParticipantMessages":
                Long since = time(body.get("from"));
                for (ObjectNode block : blocks.getOrDefault(me, Collections.emptyMap()).values()) {
                    if (since == null || block.get("admissionTime").asLong() > since) {
                        from.deliver(envelope("blockParticipantMessageDescription", block));
                    }
                }
                from.deliver(envelope("syncBlockParticipantMessagesCompleted", NullNode.getInstance()));
                break;
            case "synchronizeUserRemovedFromChannelMessages":
                for (Map.Entry<Set<String>, String> removal : removals) {
                    if (removal.getKey().contains(me)) {
                        from.deliver(removal.getValue());
                    }
                }
                break;
            case "addParticipantsToChannel":
                Channel channel = memberChannel(me, text(body, "channelId"));
                for (JsonNode invite : body.path("invites")) {
                    if (!channel.members.containsKey(text(invite, "userId"))) {
                        addMember(channel, invite, now);
                    }
                }
                channel.updated = now;
                describeToMembers(channel);
                break;
            case "leaveChannel":
                leaveChannel(me, body.asText(), now);
                break;
            case "ackUserRemovedFromChannelMessage":
            case "nackUserRemovedFromChannelMessage":
                pendingLeaves.getOrDefault(me, new HashMap<>()).remove(body.path("messageId").asText());
                break;
            case "removeUserFromChannelMessage":
                removeUser(me, body.asText(), now);
                break;
            case "updateChannelContextMessage":
                String pem = body.asText();
                Channel context = memberChannel(me, text(signedContent(pem, users.get(me).certificate), "channelId"));
                context.signedChannelContext = pem;
                context.updated = now;
                break;
            case "blockParticipant":
                String target = UUID.fromString(body.path("userId").asText()).toString();
                ObjectNode block = body().put("messageId", UUID.randomUUID().toString())
                        .put("blocked", body.path("blocked").asBoolean()).put("initiator", me).put("admissionTime", now);
                blocks.computeIfAbsent(target, k -> new LinkedHashMap<>()).put(me, block);
                toUser(target, envelope("blockParticipantMessageDescription", block));
                break;
            case "scanParticipantMessage":
                String scanned = text(body, "scannedParticipant");
                if (users.containsKey(scanned)) {
                    toUser(scanned, envelope("scanningParticipantDescription", body().put("scanningParticipant", me)));
                }
                break;
            case "retrieveUser":
                User user = users.get(text(body, "userId"));
                if (user != null) {
                    ObjectNode description = body().put("id", user.id).put("certificate", user.certificate)
                            .put("firstName", user.firstName).put("familyName", user.familyName);
                    from.deliver(envelope("registeredUserDescription", description.set("photo", orNull(user.photo))));
                }
                break;
            case "updateUserInfo":
                User self = users.get(me);
                self.firstName = text(body, "firstName");
                self.familyName = text(body, "familyName");
                self.photo = body.get("photo");
                ObjectNode info = body().put("firstName", self.firstName).put("familyName", self.familyName);
                toUser(me, envelope("updatedUserInfo", info.set("photo", orNull(self.photo))));
                break;
            case "modifyChannelParticipantFlags":
                modifyFlags(me, body);
                break;
            case "modifyMuteDeviceNotificationsFlag":
                device.muted = body.path("isMuted").asBoolean();
                from.deliver(envelope("modifiedMuteDeviceNotificationsFlag", body().put("isMuted", device.muted)));
                break;
            case "registerDevice":
                device.notificationRegistration = body;
                break;
            case "updateUnreadMessageCount":
                device.unreadCount = body.path("count").asInt();
                break;
            case "userKeyMessage":
                relayToDevice(device, body, "userKeyDescription");
                break;
            case "connectDeviceFailedMessage":
                relayToDevice(device, body, "connectDeviceFailedDescription");
                break;
            default:
                // pong and the acks/nacks of descriptions, messages and blocks need no answer
                break;
        }
    }

    // ---- channels ----

    private void newChannel(String me, JsonNode body, long now) {
        String pem = text(body, "signedChannel");
        JsonNode content = signedContent(pem, users.get(me).certificate);
        String id = UUID.fromString(content.path("uuid").asText()).toString();
        if (channels.containsKey(id)) {
            return;
        }
        Channel channel = new Channel();
        channel.id = id;
        channel.visible = content.path("visible").asBoolean();
        channel.channelType = text(content, "channelType");
        channel.initiator = text(content, "initiator");
        channel.signedChannel = pem;
        channel.signedChannelContext = text(body, "signedChannelContext");
        channel.startDate = now;
        channel.updated = now;
        for (JsonNode participant : content.path("participants")) {
            addMember(channel, participant, now);
        }
        channels.put(id, channel);
        describeToMembers(channel);
    }

    /** The client sends a member's channel key as sessionKey; members read it as encryptedKey. */
    private static void addMember(Channel channel, JsonNode invite, long now) {
        String userId = UUID.fromString(invite.path("userId").asText()).toString();
        ObjectNode member = JSON.createObjectNode().put("userId", userId).put("encryptedKey", text(invite, "sessionKey"));
        member.set("flags", orNull(invite.get("flags")));
        channel.members.put(userId, member.put("admissionTime", now));
    }

    private void describeToMembers(Channel channel) {
        String description = description(channel);
        for (String member : channel.members.keySet()) {
            toUser(member, description);
        }
    }

    private static String description(Channel channel) {
        ObjectNode body = body().put("id", channel.id).put("visible", channel.visible).put("channelType", channel.channelType)
                .put("startDate", channel.startDate).putNull("endDate").put("initiator", channel.initiator)
                .put("signedChannelInvite", channel.signedChannel).put("signedChannelContext", channel.signedChannelContext);
        body.putNull("lastMessage").putArray("participants").addAll(channel.members.values());
        return envelope("channelDescription", body);
    }

    /** Stored once per uuid with the server's admission time and sent to every member, the sender included. */
    private void channelMessage(Peer from, String me, JsonNode body, long now) {
        Channel channel = memberChannel(me, text(body, "channel"));
        String uuid = UUID.fromString(body.path("uuid").asText()).toString();
        ObjectNode stored = channel.messages.get(uuid);
        if (stored != null) {
            from.deliver(envelope("newChannelMessage", stored));
            return;
        }
        lastAdmission = Math.max(now, lastAdmission + 1);
        stored = ((ObjectNode) body).deepCopy().put("userId", me).put("admissionTime", lastAdmission);
        channel.messages.put(uuid, stored);
        String json = envelope("newChannelMessage", stored);
        for (String member : channel.members.keySet()) {
            toUser(member, json);
        }
    }

    private void synchronizeChannels(Peer from, String me, Long since) {
        List<Channel> mine = new ArrayList<>();
        for (Channel channel : channels.values()) {
            if (channel.members.containsKey(me) && (since == null || channel.updated > since)) {
                mine.add(channel);
            }
        }
        // the user's own meta channel first, so the client does not create a second one meanwhile
        mine.sort(Comparator.comparing(c -> !(me.equals(c.initiator) && "application/kanta+meta".equals(c.channelType))));
        for (Channel channel : mine) {
            from.deliver(description(channel));
        }
        from.deliver(envelope("syncChannelsCompleted", NullNode.getInstance()));
    }

    private void synchronizeChannel(Peer from, String me, JsonNode body) {
        Channel channel = memberChannel(me, text(body, "channelId"));
        String contentType = text(body, "contentType");
        Long since = time(body.get("lastSynchronizedDate"));
        List<ObjectNode> selected = new ArrayList<>();
        for (ObjectNode message : channel.messages.values()) {
            if ((contentType == null || contentType.equals(text(message, "contentType")))
                    && (since == null || message.get("admissionTime").asLong() > since)) {
                selected.add(message);
            }
        }
        selected.sort(Comparator.comparingLong(m -> m.get("admissionTime").asLong()));
        if ("desc".equalsIgnoreCase(text(body, "order"))) {
            Collections.reverse(selected);
        }
        int limit = body.hasNonNull("limit") ? body.get("limit").asInt() : selected.size();
        for (ObjectNode message : selected.subList(0, Math.min(limit, selected.size()))) {
            from.deliver(envelope("newChannelMessage", message));
        }
        from.deliver(envelope("syncChannelCompleted", NullNode.getInstance()));
    }

    /** Every member, the leaver included, hears of it; kept for members until they acknowledge it. */
    private void leaveChannel(String me, String pem, long now) {
        JsonNode content = signedContent(pem, users.get(me).certificate);
        if (!me.equals(text(content, "userId"))) {
            return;
        }
        Channel channel = memberChannel(me, text(content, "channelId"));
        String messageId = UUID.randomUUID().toString();
        ObjectNode body = body().put("messageId", messageId).put("channelId", channel.id)
                .put("keepVisible", content.path("keepVisible").asBoolean()).put("date", now).put("initiator", me).put("signedMessage", pem);
        String json = envelope("leaveChannelDescription", body);
        for (String member : channel.members.keySet()) {
            pendingLeaves.computeIfAbsent(member, k -> new LinkedHashMap<>()).put(messageId, json);
            toUser(member, json);
        }
        channel.members.remove(me);
        channel.updated = now;
    }

    /** Only an admin member may remove another member; kept for synchronizeUserRemovedFromChannelMessages. */
    private void removeUser(String me, String pem, long now) {
        JsonNode content = signedContent(pem, users.get(me).certificate);
        Channel channel = memberChannel(me, text(content, "channelId"));
        String removed = text(content, "userId");
        if (!me.equals(text(content, "initiator")) || !hasFlag(channel.members.get(me), "admin") || !channel.members.containsKey(removed)) {
            return;
        }
        ObjectNode body = body().put("signedMessage", pem).put("admissionTime", now);
        String json = envelope("userRemovedFromChannelDescription", body.set("messageId", orNull(content.get("messageId"))));
        Set<String> audience = new HashSet<>(channel.members.keySet());
        removals.add(Map.entry(audience, json));
        for (String member : audience) {
            toUser(member, json);
        }
        channel.members.remove(removed);
        channel.updated = now;
    }

    /** The client sends only its notification flag; admin and read-only stay as they were. */
    private void modifyFlags(String me, JsonNode body) {
        Channel channel = memberChannel(me, text(body, "channelId"));
        if (!me.equals(text(body, "userId"))) {
            return;
        }
        ObjectNode member = channel.members.get(me);
        ArrayNode flags = JSON.createArrayNode();
        for (JsonNode flag : member.path("flags")) {
            if (!flag.asText().equals(NO_NOTIFICATIONS)) {
                flags.add(flag);
            }
        }
        for (JsonNode flag : body.path("flags")) {
            flags.add(flag);
        }
        member.set("flags", flags);
        ObjectNode reply = body().put("channelId", channel.id).put("userId", me);
        toUser(me, envelope("modifiedChannelParticipantFlags", reply.set("flags", orNull(body.get("flags")))));
    }

    private Channel memberChannel(String me, String channelId) {
        Channel channel = channels.get(channelId);
        if (channel == null || !channel.members.containsKey(me)) {
            throw new IllegalArgumentException("Not a member of channel " + channelId);
        }
        return channel;
    }

    private static boolean hasFlag(JsonNode member, String flag) {
        for (JsonNode f : member.path("flags")) {
            if (f.asText().equals(flag)) {
                return true;
            }
        }
        return false;
    }

    // ---- multi-device ----

    /** Forwards the signed blob, verbatim, to the device named inside it; the sender's device key signed it. */
    private void relayToDevice(Device sender, JsonNode body, String type) {
        String pem = body.asText();
        String target = text(signedContent(pem, sender.certificate), "deviceId");
        String json = envelope(type, TextNode.valueOf(pem));
        for (Peer peer : online) {
            if (peer.installationId().equals(target)) {
                peer.deliver(json);
            }
        }
    }

    /** The new device proves it holds the user's key: link it to that user and acknowledge. */
    private void deviceConnected(Peer from, Device device, JsonNode body) {
        String pem = body.asText();
        CMSSignedData signed = crypto.parseSignedData(pem);
        JsonNode content = content(signed);
        User user = users.get(text(content, "userId"));
        if (user == null || (device.userId != null && !device.userId.equals(user.id))
                || !crypto.verifySignature(signed, user.certificate.getBytes(StandardCharsets.UTF_8))) {
            LOG.warning("deviceConnectedMessage of " + device.installationId + " not signed by its user");
            return;
        }
        device.userId = user.id;
        ObjectNode ack = body().put("deviceId", device.installationId);
        from.deliver(envelope("ack", ack.set("messageId", orNull(content.get("messageId")))));
        String connected = envelope("newDeviceConnected", body().put("userDeviceId", device.installationId));
        for (Peer peer : online) {
            Device other = devices.get(peer.installationId());
            if (peer != from && other != null && user.id.equals(other.userId)) {
                peer.deliver(connected);
            }
        }
    }

    // ---- helpers ----

    private void toUser(String userId, String json) {
        for (Peer peer : online) {
            Device device = devices.get(peer.installationId());
            if (device != null && userId.equals(device.userId)) {
                peer.deliver(json);
            }
        }
    }

    /** The JSON content of a CMS SignedData PEM, which must verify with the given certificate. */
    private JsonNode signedContent(String pem, String certificate) {
        CMSSignedData signed = crypto.parseSignedData(pem);
        if (signed == null || !crypto.verifySignature(signed, certificate.getBytes(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("Signature does not verify");
        }
        return content(signed);
    }

    private static JsonNode content(CMSSignedData signed) {
        try {
            return JSON.readTree((byte[]) signed.getSignedContent().getContent());
        } catch (IOException e) {
            throw new IllegalArgumentException("Signed content is not JSON", e);
        }
    }

    private static ObjectNode body() {
        return JSON.createObjectNode().putNull("messageId");
    }

    private static String envelope(String type, JsonNode body) {
        ObjectNode message = JSON.createObjectNode().put("type", type);
        message.set("body", body);
        return message.toString();
    }

    private static JsonNode orNull(JsonNode node) {
        return node == null ? NullNode.getInstance() : node;
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }

    /** Dates come as Joda ISO date-times (KantaClient) or epoch milliseconds. */
    private static Long time(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.isNumber() ? node.asLong() : OffsetDateTime.parse(node.asText()).toInstant().toEpochMilli();
    }
}
