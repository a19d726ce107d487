package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.model.qr.QrCodeType;
import nl.cyradex.kanta.model.service.ServiceHook;

/**
 * Stands in for the Kanta address-book service, a bot participant of the server that can't be had: one
 * registered user with its own keys and certificate, run inside the {@link StandInServer}. It joins the
 * application/kanta+query channels clients open with it, presents its service properties there, and answers
 * the requests of AddressBookService and ServiceRequestManager (voucher, user search, business card, profile
 * form and update, status/location) with the server's registered users, the profile form of its data file and
 * the answers and statuses saved to it. Replies carry the request's channel-message uuid as messageId.
 */
public class AddressBookPeer implements StandInServer.Peer {

    private static final Logger LOG = Logger.getLogger(AddressBookPeer.class.getName());
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String KANTA = "application/kanta+";

    private final StandInServer server;
    private final CryptoHelper crypto = new CryptoHelper("SC");
    private final KeyPair userKey;
    private final String installationId = UUID.randomUUID().toString();
    private final String userId;
    private final String voucher = UUID.randomUUID().toString();
    /** name, abbreviation, serviceIdentifier, description and the profile form */
    private final JsonNode book;
    /** all state below is used on this thread only */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in address book");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, byte[]> channelKeys = new HashMap<>();
    private final Set<String> members = new HashSet<>();
    /** user -> element key -> saved answer */
    private final Map<String, Map<String, String>> answers = new HashMap<>();
    /** user -> {status, location} */
    private final Map<String, String[]> statusLocations = new HashMap<>();

    /** Registers the service as a user of the server, from the data file, and puts it online. */
    public AddressBookPeer(StandInServer server, Path dataFile) throws IOException {
        this.server = server;
        book = JSON.readTree(dataFile.toFile());
        KeyPair deviceKey = crypto.generateRsaKeyPair();
        userKey = crypto.generateRsaKeyPair();
        ObjectNode registration = JSON.createObjectNode().put("installationId", installationId)
                .put("deviceCertificate", crypto.certificateToPem(crypto.createSelfSignedCertificate(deviceKey)))
                .put("userCertificate", crypto.certificateToPem(crypto.createSelfSignedCertificate(userKey)))
                .put("firstName", book.path("name").asText()).put("familyName", "");
        userId = server.registerUser(registration).get("id").asText();
        server.attach(this);
    }

    /** What the service's QR code holds, as ScanQrFragment reads it into model.qr.ServiceQr. */
    public String qrContent() {
        ObjectNode qr = JSON.createObjectNode().put("code_type", QrCodeType.SERVICE.getTypeString());
        qr.putObject("code_body").put("userId", userId).put("voucherId", voucher);
        return qr.toString();
    }

    @Override
    public String installationId() {
        return installationId;
    }

    @Override
    public void deliver(String json) {
        worker.execute(() -> receive(json));
    }

    private void receive(String json) {
        try {
            JsonNode message = JSON.readTree(json);
            JsonNode body = message.path("body");
            String type = message.path("type").asText();
            if (type.equals("channelDescription")) {
                joined(body);
            } else if (type.equals("newChannelMessage") && !userId.equals(body.path("userId").asText())
                    && channelKeys.containsKey(body.path("channel").asText())) {
                answer(body);
            }
            // pings, blocks, and the meta channels and messages of others need nothing from a service
        } catch (IOException | RuntimeException e) {
            LOG.warning("Address book could not handle " + json + ": " + e);
        }
    }

    /** Keeps the key of a query channel it is invited to and presents itself there (AddressBookService waits 20 s). */
    private void joined(JsonNode channel) {
        String id = channel.path("id").asText();
        if (!"application/kanta+query".equals(channel.path("channelType").asText()) || channelKeys.containsKey(id)) {
            return;
        }
        for (JsonNode participant : channel.path("participants")) {
            if (userId.equals(participant.path("userId").asText())) {
                channelKeys.put(id, crypto.decryptCms(participant.path("encryptedKey").asText(), crypto.encodePrivateKey(userKey)));
            }
        }
        ServiceHook hook = new ServiceHook();
        hook.setName("Contacten zoeken");
        hook.setServiceFlag(ServiceFlag.CONTACT_SEARCH);
        ObjectNode properties = JSON.createObjectNode().putNull("messageId").put("description", book.path("description").asText())
                .put("serviceIdentifier", book.path("serviceIdentifier").asText());
        properties.putArray("properties");
        properties.putArray("hooks").add(JSON.valueToTree(hook));
        send(id, "servicePropertiesMessage", properties);
    }

    /**
     * Never answers with failedRequestResponseMessage: the client reads that type as HtmlInfoMessageBody and
     * fails on its errorMessage (protocol.md §3.16.2). A request it can't serve gets no answer; the client's
     * 20-second limit reports it.
     */
    private void answer(JsonNode message) throws IOException {
        String channel = message.path("channel").asText();
        String sender = message.path("userId").asText();
        byte[] plaintext = crypto.aesDecrypt(message.get("content").binaryValue(), message.get("iv").binaryValue(), channelKeys.get(channel));
        JsonNode request = JSON.readTree(plaintext);
        ObjectNode reply = JSON.createObjectNode().put("messageId", message.path("uuid").asText());
        StandInServer.User subject = server.registeredUser(request.path("userId").asText());
        switch (message.path("contentType").asText()) {
            case KANTA + "voucherId":
                if (voucher.equals(request.path("voucherId").asText())) {
                    members.add(sender);
                    send(channel, "htmlInfo", reply.put("html", welcome(server.registeredUser(sender))));
                }
                break;
            case KANTA + "searchUsersQuery":
                send(channel, "searchUsersResult", search(reply, request.path("searchString").asText()));
                break;
            case KANTA + "businesscardRequest":
                if (subject != null) {
                    String[] kept = statusLocation(subject.id);
                    reply.put("status", kept[0]).put("location", kept[1]);
                    reply.set("fullSize", request.path("fetchPhoto").asBoolean() ? subject.photo : null);
                    ArrayNode serviceIds = reply.putArray("serviceIds");
                    if (members.contains(subject.id)) {
                        serviceIds.add(userId);
                    }
                    send(channel, "businesscardResult", reply);
                }
                break;
            case KANTA + "profileRequest":
                if (subject != null) {
                    ObjectNode form = book.get("form").deepCopy();
                    Map<String, String> saved = answers.getOrDefault(subject.id, Collections.emptyMap());
                    elements(form).forEach((key, element) -> {
                        if (saved.containsKey(key)) {
                            element.put("value", saved.get(key));
                        }
                    });
                    send(channel, "profileForm", reply.set("form", form));
                }
                break;
            case KANTA + "profileUpdate":
                Map<String, ObjectNode> elements = elements(book.get("form"));
                Map<String, String> saved = answers.computeIfAbsent(sender, k -> new HashMap<>());
                for (JsonNode answer : request.path("profileFormAnswers")) {
                    ObjectNode element = elements.get(answer.path("key").asText());
                    if (element != null && element.path("restrictions").path("editable").asBoolean()) {
                        saved.put(answer.path("key").asText(), answer.path("value").asText(null));
                    }
                }
                send(channel, "profileUpdateResult", reply);
                break;
            case KANTA + "statusLocationUpdate":
                String[] kept = {request.path("status").asText(null), request.path("location").asText(null)};
                statusLocations.put(sender, kept);
                send(channel, "statusLocationResult", reply.put("status", kept[0]).put("location", kept[1]));
                break;
            default:
                // other content types are no requests to a service
                break;
        }
    }

    private String welcome(StandInServer.User user) {
        return "<html><body><h1>" + book.path("name").asText() + "</h1><p>" + book.path("description").asText() + "</p><p>Welkom, "
                + user.firstName + " " + user.familyName + ". U staat nu in dit adresboek.</p></body></html>";
    }

    /** The registered users (not services) whose name holds the search string, case-insensitively. */
    private ObjectNode search(ObjectNode reply, String searchString) {
        ArrayNode results = reply.put("resultOf", searchString).putArray("results");
        for (StandInServer.User user : server.registeredUsers()) {
            String name = user.firstName + " " + user.familyName;
            if (user.id.equals(userId) || !name.toLowerCase().contains(searchString.toLowerCase())) {
                continue;
            }
            String[] kept = statusLocation(user.id);
            ObjectNode result = results.addObject().put("userId", user.id).put("name", name).put("status", kept[0]);
            String title = answers.getOrDefault(user.id, Collections.emptyMap()).get("title");
            if (title != null) {
                result.put("title", title);
            }
            if (kept[1] != null) {
                result.put("location", kept[1]);
            }
            if (user.photo != null && !user.photo.isNull()) {
                result.set("photo", user.photo);
            }
            result.putArray("addressBooksAbbreviations").add(book.path("abbreviation").asText());
        }
        return reply;
    }

    /** The {status, location} the service keeps for a user (read on its own thread). */
    public String[] keptStatusLocation(String user) throws Exception {
        return worker.submit(() -> statusLocation(user)).get();
    }

    private String[] statusLocation(String user) {
        return statusLocations.getOrDefault(user, new String[]{"Available", null});
    }

    /** elementKey -> element of a form {formKey, sections:[{block:[{elementKey: element}]}]}, as FormUtil reads it. */
    private static Map<String, ObjectNode> elements(JsonNode form) {
        Map<String, ObjectNode> elements = new LinkedHashMap<>();
        for (JsonNode section : form.path("sections")) {
            for (JsonNode block : section) {
                for (JsonNode entry : block) {
                    entry.fields().forEachRemaining(field -> elements.put(field.getKey(), (ObjectNode) field.getValue()));
                }
            }
        }
        return elements;
    }

    /** A channel message as KantaClient.sendChannelMessage writes it: AES-CBC with the channel key, a fresh IV. */
    private void send(String channel, String contentType, JsonNode plaintext) {
        byte[] iv = crypto.generateIv();
        byte[] content = crypto.aesEncrypt(plaintext.toString().getBytes(StandardCharsets.UTF_8), iv, channelKeys.get(channel));
        ObjectNode body = JSON.createObjectNode().putNull("messageId").put("channel", channel).put("uuid", UUID.randomUUID().toString())
                .put("userId", userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime")
                .put("iv", iv).put("content", content).put("contentType", KANTA + contentType);
        ObjectNode message = JSON.createObjectNode().put("type", "newChannelMessage");
        message.set("body", body);
        server.handle(this, message);
    }
}
