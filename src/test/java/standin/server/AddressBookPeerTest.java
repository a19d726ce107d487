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

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.UUID;

import nl.cyradex.androidformulieren.form.FormElement;
import nl.cyradex.androidformulieren.form.ProfileFormAnswer;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.qr.QrCodeType;
import nl.cyradex.kanta.model.qr.QrCodeTypeModel;
import nl.cyradex.kanta.model.qr.ServiceQr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressBookPeerTest {

    private static final ObjectMapper JSON = WireClient.JSON;
    private static final CryptoHelper CRYPTO = WireClient.CRYPTO;
    private StandInServer server;
    private WireClient an;
    private String serviceId;
    private final String channelId = UUID.randomUUID().toString();
    private final byte[] channelKey = CRYPTO.generateAesKey().getEncoded();

    @Before
    public void startServer() throws Exception {
        server = WireClient.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Scanned from its QR code, the service presents itself in a query channel and answers requests there with the server's data. */
    @Test
    public void serviceFromQrCodeRedeemsVoucherFindsUsersAndKeepsProfileAndStatus() throws Exception {
        String qr = new AddressBookPeer(server, Paths.get("stubs/data/addressbook.json")).qrContent();
        // read as ScanQrFragment reads it
        assertEquals(QrCodeType.SERVICE, QrCodeType.getQrCodeType(JSON.readValue(qr, QrCodeTypeModel.class).getCode_type()));
        ServiceQr scanned = JSON.readValue(qr, ServiceQr.class);
        serviceId = scanned.getCode_body().getUserId().toString();
        WireClient bo = new WireClient("Bo", "Visser");
        an = new WireClient("An", "Jansen");
        an.login(an.deviceKey);

        // AddressBookService.onBlockChanged: a hidden query channel [service, self], keyed for each user certificate
        an.send("retrieveUser", JSON.createObjectNode().putNull("messageId").put("userId", serviceId));
        String serviceCertificate = an.next("registeredUserDescription").get("body").get("certificate").asText();
        ObjectNode channel = JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", false)
                .put("channelType", "application/kanta+query").put("initiator", an.userId);
        channel.putArray("participants")
                .add(JSON.createObjectNode().put("userId", serviceId).put("sessionKey", CRYPTO.encryptToPem(serviceCertificate.getBytes(), channelKey)))
                .add(JSON.createObjectNode().put("userId", an.userId).put("sessionKey", CRYPTO.encryptToPem(
                        CRYPTO.certificateToBytes(CRYPTO.createSelfSignedCertificate(an.userKey)), channelKey)).set("flags", JSON.createArrayNode().add("admin")));
        String signed = CRYPTO.signCmsToPem(an.userKey, CRYPTO.createSelfSignedCertificate(an.userKey), channel.toString());
        an.send("newChannelv2", JSON.createObjectNode().putNull("messageId").put("signedChannel", signed).putNull("signedChannelContext"));
        assertEquals("CONTACT_SEARCH", reply("servicePropertiesMessage").get("hooks").get(0).get("serviceFlag").asText());

        String voucher = request("voucherId", JSON.createObjectNode().put("messageId", UUID.randomUUID().toString())
                .put("voucherId", scanned.getCode_body().getConnectSecret()));
        JsonNode html = reply("htmlInfo");
        assertEquals(voucher, html.get("messageId").asText());
        assertTrue(html.get("html").asText().contains("An Jansen"));

        String search = request("searchUsersQuery", JSON.createObjectNode().putNull("messageId").put("searchString", "vis"));
        JsonNode found = reply("searchUsersResult");
        assertEquals(search, found.get("messageId").asText());
        assertEquals(1, found.get("results").size());
        assertEquals(bo.userId, found.get("results").get(0).get("userId").asText());

        ProfileFormAnswer answer = new ProfileFormAnswer();
        answer.setKey("title");
        answer.setValue("Huisarts");
        ObjectNode update = JSON.createObjectNode().putNull("messageId").put("addressBookId", serviceId);
        update.putArray("profileFormAnswers").add(JSON.valueToTree(answer));
        assertEquals(request("profileUpdate", update), reply("profileUpdateResult").get("messageId").asText());
        request("profileRequest", JSON.createObjectNode().putNull("messageId").put("userId", an.userId).put("addressBookId", serviceId));
        // each element as FormUtil.JSONToFormView reads it: {formKey, sections:[{block:[{elementKey: element}]}]}
        JsonNode title = reply("profileForm").get("form").get("sections").get(0).get("profiel").get(1).get("title");
        assertEquals("Huisarts", JSON.readValue(title.toString(), FormElement.class).getValue());

        request("statusLocationUpdate", JSON.createObjectNode().putNull("messageId").put("status", "Unavailable").put("location", "Kamer 12"));
        assertEquals("Kamer 12", reply("statusLocationResult").get("location").asText());
        request("businesscardRequest", JSON.createObjectNode().putNull("messageId").put("userId", an.userId).put("fetchPhoto", true));
        JsonNode card = reply("businesscardResult");
        assertEquals("Unavailable", card.get("status").asText());
        assertEquals(serviceId, card.get("serviceIds").get(0).asText());
    }

    /** A query-channel message as KantaClient.sendChannelMessage writes it; returns its uuid, the reply's messageId. */
    private String request(String contentType, ObjectNode plaintext) {
        String uuid = UUID.randomUUID().toString();
        byte[] iv = CRYPTO.generateIv();
        an.send("newChannelMessage", JSON.createObjectNode().putNull("messageId").put("channel", channelId).put("uuid", uuid)
                .put("userId", an.userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime").put("iv", iv)
                .put("content", CRYPTO.aesEncrypt(plaintext.toString().getBytes(StandardCharsets.UTF_8), iv, channelKey))
                .put("contentType", "application/kanta+" + contentType));
        return uuid;
    }

    /** The service's next message of that type in the query channel, decrypted with the channel key. */
    private JsonNode reply(String contentType) throws Exception {
        JsonNode body;
        do {
            body = an.next("newChannelMessage").get("body");
        } while (!body.get("contentType").asText().equals("application/kanta+" + contentType));
        assertEquals(serviceId, body.get("userId").asText());
        return JSON.readTree(CRYPTO.aesDecrypt(body.get("content").binaryValue(), body.get("iv").binaryValue(), channelKey));
    }
}
