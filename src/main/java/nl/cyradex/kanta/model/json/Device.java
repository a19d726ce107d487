/*
 * Pairs an installation UUID with a certificate string. It does not extend MessageBody, so
 * MessageType cannot bind it as a body class.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class Device {
	private UUID installationId;
	private String deviceCertificate;

	public UUID getInstallationId() {
		return installationId;
	}

	public void setInstallationId(UUID installationId) {
		this.installationId = installationId;
	}

	public String getDeviceCertificate() {
		return deviceCertificate;
	}

	public void setDeviceCertificate(String deviceCertificate) {
		this.deviceCertificate = deviceCertificate;
	}
}
