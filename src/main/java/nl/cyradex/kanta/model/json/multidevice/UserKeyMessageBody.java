/*
 * Holds the same two fields as the user key description body, a UUID deviceId and an
 * encryptedUserKeyContents string, as a MessageBody bean.
 */
package nl.cyradex.kanta.model.json.multidevice;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

public class UserKeyMessageBody extends MessageBody {
	private UUID deviceId;
	private String encryptedUserKeyContents;

	public UUID getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public String getEncryptedUserKeyContents() {
		return encryptedUserKeyContents;
	}

	public void setEncryptedUserKeyContents(String encryptedUserKeyContents) {
		this.encryptedUserKeyContents = encryptedUserKeyContents;
	}
}
