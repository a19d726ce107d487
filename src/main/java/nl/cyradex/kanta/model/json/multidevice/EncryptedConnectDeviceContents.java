/*
 * Pairs a connectSecret string with an initiator UUID in a plain bean; unlike the message bodies,
 * it extends no MessageBody.
 */
package nl.cyradex.kanta.model.json.multidevice;

import java.util.UUID;

public class EncryptedConnectDeviceContents {

	private String connectSecret;
	private UUID initiator;

	public String getConnectSecret() {
		return connectSecret;
	}

	public void setConnectSecret(String connectSecret) {
		this.connectSecret = connectSecret;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

}
