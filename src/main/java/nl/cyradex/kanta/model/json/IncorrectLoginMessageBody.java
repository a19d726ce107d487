/*
 * Message body for incorrectLogin, holding only a protocolMessage string, the same shape as
 * AuthenticatedMessageBody.
 */
package nl.cyradex.kanta.model.json;

public class IncorrectLoginMessageBody extends MessageBody {
    private String protocolMessage;

    public String getProtocolMessage() {
        return protocolMessage;
    }

    public void setProtocolMessage(String protocolMessage) {
        this.protocolMessage = protocolMessage;
    }
}
