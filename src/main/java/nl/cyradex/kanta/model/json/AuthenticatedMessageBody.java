/*
 * Message body for the authenticated message type, holding only a protocolMessage string.
 */
package nl.cyradex.kanta.model.json;

public class AuthenticatedMessageBody extends MessageBody{
    private String protocolMessage;

    public String getProtocolMessage() {
        return protocolMessage;
    }

    public void setProtocolMessage(String protocolMessage) {
        this.protocolMessage = protocolMessage;
    }
}
