/*
 * Message body holding a device UUID and an initiator UUID; MessageType uses it for both
 * connectDeviceFailedMessage and connectDeviceFailedDescription.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class ConnectDeviceFailedBody extends MessageBody {
	private UUID deviceId;
	private UUID initiator;

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}
}
