package standin.server;

import android.app.Application;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

import nl.cyradex.androidformulieren.form.FormElement;
import nl.cyradex.androidformulieren.form.ProfileFormAnswer;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.enums.ServiceFlag;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.json.service.HtmlInfoMessageBody;
import nl.cyradex.kanta.model.json.service.ServicePropertiesMessageBody;
import nl.cyradex.kanta.model.json.service.VoucherMessagebody;
import nl.cyradex.kanta.model.messages.BusinesscardRequestMessageBody;
import nl.cyradex.kanta.model.messages.BusinesscardResultMessage;
import nl.cyradex.kanta.model.messages.ProfileRequestMessageBody;
import nl.cyradex.kanta.model.messages.ProfileUpdateMessageBody;
import nl.cyradex.kanta.model.messages.ProfileUpdateResultMessage;
import nl.cyradex.kanta.model.messages.SearchUserQueryMessageBody;
import nl.cyradex.kanta.model.messages.StatusLocationUpdateMessage;
import nl.cyradex.kanta.model.messages.StatusType;
import nl.cyradex.kanta.model.qr.QrCodeType;
import nl.cyradex.kanta.model.qr.QrCodeTypeModel;
import nl.cyradex.kanta.model.qr.ServiceQr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    private byte[] channelKey;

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
        channelKey = CRYPTO.generateAesKey().getEncoded();
        ObjectNode channel = JSON.createObjectNode().putNull("messageId").put("uuid", channelId).put("visible", false)
                .put("channelType", "application/kanta+query").put("initiator", an.userId);
        channel.putArray("participants")
                .add(JSON.createObjectNode().put("userId", serviceId).put("sessionKey", CRYPTO.encryptToPem(serviceCertificate.getBytes(), channelKey)))
                .add(JSON.createObjectNode().put("userId", an.userId).put("sessionKey", CRYPTO.encryptToPem(
                        CRYPTO.certificateToBytes(CRYPTO.createSelfSignedCertificate(an.userKey)), channelKey)).set("flags", JSON.createArrayNode().add("admin")));
        String signed = CRYPTO.signCmsToPem(an.userKey, CRYPTO.createSelfSignedCertificate(an.userKey), channel.toString());
        an.send("newChannelv2", JSON.createObjectNode().putNull("messageId").put("signedChannel", signed).putNull("signedChannelContext"));
        ServicePropertiesMessageBody properties = reply("servicePropertiesMessage", ServicePropertiesMessageBody.class);
        assertEquals(ServiceFlag.CONTACT_SEARCH, properties.getHooks().get(0).getServiceFlag());

        // the requests as AddressBookService and ServiceRequestManager write them, the replies as the app reads them
        VoucherMessagebody voucher = new VoucherMessagebody();
        voucher.setMessageId(UUID.randomUUID());
        voucher.setVoucherId(scanned.getCode_body().getConnectSecret());
        String voucherMessage = request("voucherId", voucher);
        HtmlInfoMessageBody html = reply("htmlInfo", HtmlInfoMessageBody.class);
        assertEquals(voucherMessage, html.getMessageId().toString());
        assertTrue(html.getHtml().contains("An Jansen"));

        SearchUserQueryMessageBody query = new SearchUserQueryMessageBody();
        query.setSearchString("vis");
        String search = request("searchUsersQuery", query);
        JsonNode found = JSON.readTree(reply("searchUsersResult"));
        assertEquals(search, found.get("messageId").asText());
        assertEquals(1, found.get("results").size());
        assertEquals(bo.userId, found.get("results").get(0).get("userId").asText());

        ProfileFormAnswer answer = new ProfileFormAnswer();
        answer.setKey("title");
        answer.setValue("Huisarts");
        ProfileUpdateMessageBody update = new ProfileUpdateMessageBody();
        update.setAddressBookId(UUID.fromString(serviceId));
        update.setProfileFormAnswers(Collections.singletonList(answer));
        assertEquals(request("profileUpdate", update), reply("profileUpdateResult", ProfileUpdateResultMessage.class).getMessageId().toString());
        ProfileRequestMessageBody profile = new ProfileRequestMessageBody();
        profile.setUserId(UUID.fromString(an.userId));
        profile.setAddressBookId(UUID.fromString(serviceId));
        request("profileRequest", profile);
        // the form as ServiceRequestManager.parseProfileForm and FormUtil.JSONToFormView read it
        JSONObject form = new JSONObject(new String(reply("profileForm"), StandardCharsets.UTF_8)).getJSONObject("form");
        String title = form.getJSONArray("sections").getJSONObject(0).getJSONArray("profiel").getJSONObject(1).getString("title");
        assertEquals("Huisarts", JSON.readValue(title, FormElement.class).getValue());

        StatusLocationUpdateMessage status = new StatusLocationUpdateMessage();
        status.setStatus(StatusType.UNAVAILABLE);
        status.setLocation("Kamer 12");
        request("statusLocationUpdate", status);
        assertEquals("Kamer 12", reply("statusLocationResult", StatusLocationUpdateMessage.class).getLocation());
        BusinesscardRequestMessageBody cardRequest = new BusinesscardRequestMessageBody();
        cardRequest.setUserId(UUID.fromString(an.userId));
        cardRequest.setFetchPhoto(true);
        request("businesscardRequest", cardRequest);
        BusinesscardResultMessage card = reply("businesscardResult", BusinesscardResultMessage.class);
        assertEquals(StatusType.UNAVAILABLE, card.getStatus());
        assertEquals(Collections.singletonList(UUID.fromString(serviceId)), card.getServiceIds());
    }

    /** A query-channel message as KantaClient.sendChannelMessage writes it; returns its uuid, the reply's messageId. */
    private String request(String contentType, Object body) {
        String uuid = UUID.randomUUID().toString();
        byte[] iv = CRYPTO.generateIv();
        an.send("newChannelMessage", JSON.createObjectNode().putNull("messageId").put("channel", channelId).put("uuid", uuid)
                .put("userId", an.userId).put("constructionTime", System.currentTimeMillis()).putNull("admissionTime").put("iv", iv)
                .put("content", CRYPTO.aesEncrypt(JsonUtil.toJson(body).getBytes(StandardCharsets.UTF_8), iv, channelKey))
                .put("contentType", "application/kanta+" + contentType));
        return uuid;
    }

    /** The service's next message of that type in the query channel, decrypted with the channel key. */
    private byte[] reply(String contentType) throws Exception {
        JsonNode body;
        do {
            body = an.next("newChannelMessage").get("body");
        } while (!body.get("contentType").asText().equals("application/kanta+" + contentType));
        assertEquals(serviceId, body.get("userId").asText());
        return CRYPTO.aesDecrypt(body.get("content").binaryValue(), body.get("iv").binaryValue(), channelKey);
    }

    private <T> T reply(String contentType, Class<T> type) throws Exception {
        T message = JsonUtil.fromJsonBytes(reply(contentType), type);
        assertNotNull(contentType + " does not read as " + type.getSimpleName(), message);
        return message;
    }
}
