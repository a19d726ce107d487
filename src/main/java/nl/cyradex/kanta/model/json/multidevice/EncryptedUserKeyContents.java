/*
 * Holds a user's id, private key and certificate as strings, along with first and family names,
 * photo bytes and an initiator id. It does not extend MessageBody, so it carries no messageId.
 */
package nl.cyradex.kanta.model.json.multidevice;

import java.util.UUID;

public class EncryptedUserKeyContents {

	private UUID userId;
	/**
	 * A string here, while ParticipantKeys keeps userPrivateKey as a byte array, so moving a key
	 * between the two needs a conversion.
	 */
	private String userPrivateKey;
	private String userCertificate;
	private String firstName;
	private String familyName;
	private UUID initiator;
	private byte[] photo;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public String getUserPrivateKey() {
		return userPrivateKey;
	}

	public void setUserPrivateKey(String userPrivateKey) {
		this.userPrivateKey = userPrivateKey;
	}

	public String getUserCertificate() {
		return userCertificate;
	}

	public void setUserCertificate(String userCertificate) {
		this.userCertificate = userCertificate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

}
