/*
 * Names a user by userId; the body has no device identifier.
 */
package nl.cyradex.kanta.model.json.multidevice;

import nl.cyradex.kanta.model.json.MessageBody;

import java.util.UUID;

public class DeviceConnectedMessageBody extends MessageBody {

	private UUID userId;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

}
