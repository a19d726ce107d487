/*
 * Message body for updateChannelContextMessage: channel and initiator UUIDs plus iv and
 * encryptedContext, both held as byte arrays.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class SignedChannelContextContents extends MessageBody {
    private UUID channelId;
    /**
     * Under Jackson's default handling, this array and encryptedContext travel in JSON as Base64
     * strings.
     */
    private byte[] iv;
    private UUID initiator;
    private byte[] encryptedContext;

    public UUID getInitiator() {
        return initiator;
    }

    public void setInitiator(UUID initiator) {
        this.initiator = initiator;
    }

    public UUID getChannelId() {
        return channelId;
    }

    public void setChannelId(UUID channelId) {
        this.channelId = channelId;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getEncryptedContext() {
        return encryptedContext;
    }

    public void setEncryptedContext(byte[] encryptedContext) {
        this.encryptedContext = encryptedContext;
    }
}
