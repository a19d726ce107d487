/*
 * Carries only a message id, which is given to the constructor and stored through the inherited
 * setter.
 */
package nl.cyradex.kanta.model.json.service;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

public class SyncAckMessageBody extends MessageBody {

	public SyncAckMessageBody(UUID uuid) {
		setMessageId(uuid);
	}

}
