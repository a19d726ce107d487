/*
 * Carries a UUID deviceId and an encryptedConnectDeviceContents string in a MessageBody. It has
 * the same shape as the description body, except that the id is typed as a UUID.
 */
package nl.cyradex.kanta.model.json.multidevice;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

public class ConnectDeviceMessageBody extends MessageBody {

	private UUID deviceId;
	private String encryptedConnectDeviceContents;

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public String getEncryptedConnectDeviceContents() {
		return encryptedConnectDeviceContents;
	}

	public void setEncryptedConnectDeviceContents(
			String encryptedConnectDeviceContents) {
		this.encryptedConnectDeviceContents = encryptedConnectDeviceContents;
	}

}
