package nl.cyradex.kanta.model.json;

import java.util.UUID;

/**
 * Base of every message body. No ignoreUnknown is set here: subclasses that tolerate unknown
 * fields declare it themselves.
 */
public class MessageBody {

	private UUID messageId;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

}
