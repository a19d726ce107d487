/*
 * Describes one registered user: its id, a certificate as a string, first and family names, and
 * photo bytes. The id field is separate from the inherited messageId.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class RegisteredUserDescriptionBodyMessage extends MessageBody {

	private UUID id;
	private String certificate;
	private String firstName;
	private String familyName;
	private byte[] photo;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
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

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

}
