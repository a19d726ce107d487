/*
 * Finishes linking this device to an existing user account from a signed, encrypted key message
 * sent by another device. It parses the CMS signature, decodes the key description and decrypts
 * the user's keys with this device's private key, taken from the multi-device context. It then
 * checks the signature against the sending device's registered certificate. Only after that check
 * passes does it write the user's keys and profile into the context's user and send back a signed
 * device-connected message.
 */
package nl.cyradex.kanta.tasks;

import com.fasterxml.jackson.databind.node.TextNode;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.multidevice.DeviceConnectedMessageBody;
import nl.cyradex.kanta.model.json.multidevice.EncryptedUserKeyContents;
import nl.cyradex.kanta.model.json.multidevice.UserKeyDescriptionBody;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipantKeys;
import nl.cyradex.kanta.util.AckListeners;
import nl.cyradex.kanta.util.AppLogger;

import org.spongycastle.cms.CMSSignedData;

public class DeviceConnectionTask implements Runnable {

    private CryptoHelper cipher;
    private JsonMessage message;
    private KantaClient service;
    private KantaClientSettings client;

    public DeviceConnectionTask(KantaClientSettings settings, final KantaConfig config, final JsonMessage message, final KantaConnectKeys
            keys,
                                final KantaClient service) {
        this.cipher = new CryptoHelper(config.getPlatformCode());
        this.message = message;
        this.service = service;
        this.client = settings;
    }

    @Override
    public void run() {
        // The message body is text holding the CMS signed data; its signed content bytes are the
        // JSON key description.
        CMSSignedData signedData = cipher.parseSignedData(message.getBody().asText());
        UserKeyDescriptionBody userKeyDescription = JsonUtil.fromJsonBytes((byte[]) signedData.getSignedContent().getContent(), UserKeyDescriptionBody.class);
        // A body that does not decode to a key description ends the task with nothing changed and
        // nothing logged.
        if (userKeyDescription != null) {
            // Decryption has to come before the signature check, because the initiator id needed
            // to find the sender's certificate is inside the encrypted contents.
            EncryptedUserKeyContents encryptedContents = JsonUtil.fromJsonBytes(cipher.decryptCms(userKeyDescription.getEncryptedUserKeyContents(), service.getMultiDeviceContext().getUser().getParticipantKeys().getDevicePrivateKey()),
                    EncryptedUserKeyContents.class);

            String senderDeviceCertificate = service.getDeviceRegistry().retrieveDeviceCertificate(encryptedContents.getInitiator());
            byte[] senderDeviceCertificateBytes = senderDeviceCertificate.getBytes();
            // If the signature does not match, no key or profile field of the user is changed and
            // only an error is logged.
            if (cipher.verifySignature(signedData, senderDeviceCertificateBytes)) {
                X509Certificate certificate = cipher.parseCertificate(encryptedContents.getUserCertificate().getBytes());

                // The user object is the one held by the multi-device context and is changed in
                // place, so the context that is later sent on acknowledgement carries these
                // values.
                TransientParticipant user = service.getMultiDeviceContext().getUser();
                // The keys must be stored before sendDeviceConnected, which signs with the private
                // key, public key and certificate it reads back from here.
                user.getParticipantKeys().setUserCertificate(encryptedContents.getUserCertificate().getBytes());
                user.getParticipantKeys().setUserPrivateKey(cipher.privateKeyFromPem(encryptedContents.getUserPrivateKey()).getEncoded());
                user.getParticipantKeys().setUserPublicKey(certificate.getPublicKey().getEncoded());
                user.setParticipantId(encryptedContents.getUserId());
                user.setCurrentUser(true);
                user.setPhoto(encryptedContents.getPhoto());
                user.setFirstName(encryptedContents.getFirstName());
                user.setFamilyName(encryptedContents.getFamilyName());
                user.setCertificate(encryptedContents.getUserCertificate().getBytes());
                user.setInstallationId(service.getMultiDeviceContext().getInstallationId());

                sendDeviceConnected(encryptedContents.getUserId(), user.getParticipantKeys());
            } else {
                AppLogger.error("Invalid signature of UserKeyDescription for deviceId: " + encryptedContents.getInitiator());
            }
        }
    }

    private void sendDeviceConnected(final UUID userId, final TransientParticipantKeys participantKeys) {
        JsonMessage message = new JsonMessage();
        DeviceConnectedMessageBody messageBody = new DeviceConnectedMessageBody();

        // The same random id goes into the signed body and keys the acknowledgement listener,
        // linking the reply to this message.
        UUID messageId = UUID.randomUUID();
        messageBody.setUserId(userId);
        messageBody.setMessageId(messageId);

        // The body is signed with the newly received user key pair and certificate, so the other
        // side can check that this device now holds the account's keys.
        KeyPair keyPair = cipher.keyPairFromBytes(participantKeys.getUserPrivateKey(), participantKeys.getUserPublicKey());
        X509Certificate x509Certificate = cipher.parseCertificate(participantKeys.getUserCertificate());
        message.setBody(TextNode.valueOf(cipher.signCmsToPem(keyPair, x509Certificate, JsonUtil.toJsonTree(messageBody).toString())));

        message.setType(MessageType.DEVICECONNECTEDMESSAGE);
        // The listener is registered before the message goes to the messenger. On acknowledgement,
        // the client is paused and the connection handler receives the updated multi-device
        // context.
        AckListeners.register(messageId, new AckListeners.AckListener() {
            @Override
            public void onAck() {
                service.setPaused(true);
                client.getConnectionHandler().updateDeviceContext(service.getMultiDeviceContext());
            }
        });
        service.getMessenger().onJsonMessage(message);
    }
}
