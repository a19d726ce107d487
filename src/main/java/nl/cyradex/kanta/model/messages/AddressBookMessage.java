/*
 * Gives address-book messages one messageId field through overridden accessors, which the
 * subclasses ProfileFormMessage, SearchUsersResultMessage and StatusLocationUpdateResultMessage
 * inherit.
 */
package nl.cyradex.kanta.model.messages;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

public class AddressBookMessage extends MessageBody {

    private UUID messageId;

    @Override
    public void setMessageId(UUID messageId) {
        this.messageId = messageId;
    }

    @Override
    public UUID getMessageId() {
        return messageId;
    }

}
