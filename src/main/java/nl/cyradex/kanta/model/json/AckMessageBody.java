/*
 * Message body carrying a single device UUID; MessageType uses it for the ack identifier and three
 * other ack types.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class AckMessageBody extends MessageBody {

	private UUID deviceId;

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

}
