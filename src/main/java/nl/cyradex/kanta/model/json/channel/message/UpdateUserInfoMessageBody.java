/*
 * Holds first name, family name and photo bytes. Unlike RegisteredUserDescriptionBodyMessage it
 * has no id or certificate, so the body does not name the user it concerns.
 */
package nl.cyradex.kanta.model.json.channel.message;

import nl.cyradex.kanta.model.json.MessageBody;

public class UpdateUserInfoMessageBody extends MessageBody {

	private String firstName;
	private String familyName;
	private byte[] photo;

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
