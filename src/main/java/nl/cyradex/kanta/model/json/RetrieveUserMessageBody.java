/*
 * Names a single user by userId and has no other field besides messageId.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class RetrieveUserMessageBody extends MessageBody {

	private UUID userId;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

}
