/*
 * Holds the encoded user and device key pairs and their two certificates as six independent byte
 * arrays, with no checks, so any of them may be null. Setters keep the caller's array rather than
 * a copy, so changing that array afterwards changes the stored key. MultiDeviceTest expects the
 * user private key read from here to be byte-for-byte the same on a second device that joined the
 * account.
 */
package nl.cyradex.kanta.model.kantaconnect;

/**
 * Encoded keys: private keys PKCS#8, public keys X.509, certificates DER.
 */
public class TransientParticipantKeys {

	private byte[] userPrivateKey;
	private byte[] userPublicKey;
	private byte[] devicePrivateKey;
	private byte[] devicePublicKey;
	private byte[] userCertificate;
	private byte[] deviceCertificate;

	public byte[] getUserPrivateKey() {
		return userPrivateKey;
	}

	public void setUserPrivateKey(byte[] userPrivateKey) {
		this.userPrivateKey = userPrivateKey;
	}

	public byte[] getUserPublicKey() {
		return userPublicKey;
	}

	public void setUserPublicKey(byte[] userPublicKey) {
		this.userPublicKey = userPublicKey;
	}

	public byte[] getDevicePrivateKey() {
		return devicePrivateKey;
	}

	public void setDevicePrivateKey(byte[] devicePrivateKey) {
		this.devicePrivateKey = devicePrivateKey;
	}

	public byte[] getDevicePublicKey() {
		return devicePublicKey;
	}

	public void setDevicePublicKey(byte[] devicePublicKey) {
		this.devicePublicKey = devicePublicKey;
	}

	public byte[] getUserCertificate() {
		return userCertificate;
	}

	public void setUserCertificate(byte[] userCertificate) {
		this.userCertificate = userCertificate;
	}

	public byte[] getDeviceCertificate() {
		return deviceCertificate;
	}

	public void setDeviceCertificate(byte[] deviceCertificate) {
		this.deviceCertificate = deviceCertificate;
	}

}
