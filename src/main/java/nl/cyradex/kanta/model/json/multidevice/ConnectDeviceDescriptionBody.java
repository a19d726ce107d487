/*
 * Carries a deviceId and an encryptedConnectDeviceContents value in a MessageBody. Both are plain
 * strings, so deviceId accepts any text with no UUID parsing.
 */
package nl.cyradex.kanta.model.json.multidevice;

import nl.cyradex.kanta.model.json.MessageBody;

public class ConnectDeviceDescriptionBody extends MessageBody {

	private String deviceId;
	private String encryptedConnectDeviceContents;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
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
