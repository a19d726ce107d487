/*
 * Holds one message UUID that only the constructor sets. It is not a MessageBody subclass, so no
 * MessageType constant can name it.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class SyncAckMessageBody {
	private UUID messageId;

	public SyncAckMessageBody(UUID messageId) {
		this.messageId = messageId;
	}

	public UUID getMessageId() {
		return messageId;
	}
}
