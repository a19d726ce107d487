/*
 * Answers a connect-device request from another device. The signed body is parsed, its encrypted
 * contents are decrypted with this device's private key, and the signature is checked against the
 * requesting device's certificate from the device registry. If the connection handler recognizes
 * the connect secret, the user's private key, certificate and profile are encrypted to that
 * certificate, wrapped in a body signed with this device's key, and passed to the messenger as a
 * user-key message. Otherwise a signed connect-device-failed message is produced. Invalid
 * signatures and a null body are only logged.
 */
package nl.cyradex.kanta.tasks;

import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.KantaConfig;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.json.ConnectDeviceFailedBody;
import nl.cyradex.kanta.model.json.JsonMessage;
import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.json.multidevice.ConnectDeviceDescriptionBody;
import nl.cyradex.kanta.model.json.multidevice.EncryptedConnectDeviceContents;
import nl.cyradex.kanta.model.json.multidevice.EncryptedUserKeyContents;
import nl.cyradex.kanta.model.json.multidevice.UserKeyMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.AppLogger;

import org.spongycastle.cms.CMSSignedData;

public class ConnectDeviceTask implements Runnable {

    private CryptoHelper cryptoHelper;
    private JsonMessage message;
    private KantaConnectKeys keys;
    private KantaClient service;
    private KantaClientSettings context;

    public ConnectDeviceTask(KantaClientSettings context, KantaConfig config, JsonMessage message, KantaConnectKeys keys, KantaClient service) {
        this.cryptoHelper = new CryptoHelper(config.getPlatformCode());
        this.message = message;
        this.keys = keys;
        this.service = service;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The body node's text is the serialized signed data, so it is read with asText().
            CMSSignedData signed = cryptoHelper.parseSignedData(message.getBody().asText());
            ConnectDeviceDescriptionBody descriptionBody = JsonUtil.fromJsonBytes((byte[]) signed.getSignedContent().getContent(), ConnectDeviceDescriptionBody.class);

            if (descriptionBody != null) {
                // new String without a charset uses the platform default charset to turn the bytes
                // back into the string form that decryptCms accepts.
                String deviceKey = new String(descriptionBody.getEncryptedConnectDeviceContents());
                byte[] deviceKeyPrivateKey = this.keys.getDeviceKey().getPrivate().getEncoded();
                // Only the holder of this device's private key can read the contents, which carry
                // the initiator device id and the connect secret.
                byte[] decrypted = cryptoHelper.decryptCms(deviceKey, deviceKeyPrivateKey);

                EncryptedConnectDeviceContents contents = JsonUtil.fromJsonBytes(decrypted, EncryptedConnectDeviceContents.class);
                // The initiator id is known only after decryption, so the signature is checked
                // afterwards. The same certificate is reused below as the encryption target.
                byte[] certificate = this.service.getDeviceRegistry().retrieveDeviceCertificate(contents.getInitiator()).getBytes();
                if (cryptoHelper.verifySignature(signed, certificate)) {
                    TransientParticipant userForConnection = this.context.getParticipantRepository().getOwnParticipant();

                    // check if connection is possible with incoming connectSecret
                    if (this.context.getConnectionHandler().isDeviceRegistered(contents.getConnectSecret())) {
                        EncryptedUserKeyContents userKeyContents = new EncryptedUserKeyContents();
                        userKeyContents.setUserId(userForConnection.getParticipantId());
                        // The payload includes the user's private key in PEM form and is built
                        // only after both the signature and connect-secret checks pass.
                        userKeyContents.setUserPrivateKey(cryptoHelper.privateKeyToPem(keys.getUserKey().getPrivate()));
                        userKeyContents.setUserCertificate(cryptoHelper.certificateToPem(keys.getUserCertificate()));
                        userKeyContents.setFirstName(userForConnection.getFirstName());
                        userKeyContents.setFamilyName(userForConnection.getFamilyName());
                        // In this payload the initiator is the own participant's installation id,
                        // which identifies the sending side.
                        userKeyContents.setInitiator(userForConnection.getInstallationId());
                        userKeyContents.setPhoto(userForConnection.getPhoto());

                        UserKeyMessageBody userKeyMessageBody = new UserKeyMessageBody();
                        userKeyMessageBody.setDeviceId(contents.getInitiator());
                        // The user key contents are encrypted to the requesting device's
                        // certificate, so only that device can open them. The body holding them is
                        // then signed with this device's key.
                        userKeyMessageBody.setEncryptedUserKeyContents(cryptoHelper.encryptToPem(certificate, JsonUtil.toJsonBytes(userKeyContents)));

                        String encrypted = cryptoHelper.signCmsToPem(this.keys.getDeviceKey(), this.keys.getDeviceCertificate(), JsonUtil.toJsonTree(userKeyMessageBody).toString());

                        final JsonMessage userKeyJsonMessage = new JsonMessage();
                        userKeyJsonMessage.setBody(TextNode.valueOf(encrypted));
                        userKeyJsonMessage.setType(MessageType.USERKEYMESSAGE);

                        // Delivery is left to the messenger's onJsonMessage; this task only builds
                        // the message.
                        this.service.getMessenger().onJsonMessage(userKeyJsonMessage);
                    } else {
                        AppLogger.debug("Application didn't trust connecting device, sending ConnectDeviceFailedMessage");
                        sendConnectDeviceFailed(userForConnection.getInstallationId(), contents.getInitiator());
                    }
                } else  {
                    AppLogger.error("Invalid signature of ConnectDeviceDescription for deviceId: " + contents.getInitiator());
                }
            } else {
                AppLogger.error("ConnectDeviceDescriptionBody is null");
            }
        } catch (IOException e) {
            AppLogger.errorWithException("FAAL", e);
        }
    }

    /**
     * Reports a refused connection. The body names the requesting device and the own installation
     * id, and it is signed but not encrypted.
     */
    private void sendConnectDeviceFailed(UUID userId, UUID deviceId) {
        final JsonMessage reply = new JsonMessage();

        ConnectDeviceFailedBody body = new ConnectDeviceFailedBody();
        body.setDeviceId(deviceId);
        body.setInitiator(userId);

        reply.setBody(TextNode.valueOf(cryptoHelper.signCmsToPem(this.keys.getDeviceKey(), this.keys.getDeviceCertificate(), JsonUtil.toJsonTree(body).toString())));
        reply.setType(MessageType.CONNECTDEVICEFAILEDMESSAGE);

        this.service.getMessenger().onJsonMessage(reply);
    }
}
