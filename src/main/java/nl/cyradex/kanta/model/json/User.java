/*
 * Holds a user's names, id, installation id, certificates and photo as a JSON-bound bean that
 * Jackson fills through the setters. Unknown JSON properties are skipped, and the photo bytes are
 * written by a custom serializer. Equality and hashing use six of the eight fields, so two
 * instances that differ only in id or certificate count as equal.
 */
package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;

import nl.cyradex.kanta.json.Base64ByteArraySerializer;

/**
 * Unknown JSON fields are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(content = JsonInclude.Include.NON_NULL)
public class User {

	private String certificate;
	private String deviceCertificate;
	private String familyName;
	private String firstName;
	private String id;
	private String installationId;
	/**
	 * Serialized through Base64ByteArraySerializer instead of Jackson's default byte[] handling.
	 */
	@JsonSerialize(using = Base64ByteArraySerializer.class)
	private byte[] photo;
	private String userCertificate;

	public String getInstallationId() {
		return installationId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * Returns the stored array itself, so changing its bytes changes the results of both equals
	 * and hashCode for this object.
	 */
	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getDeviceCertificate() {
		return deviceCertificate;
	}

	public void setDeviceCertificate(String deviceCertificate) {
		this.deviceCertificate = deviceCertificate;
	}

	public String getUserCertificate() {
		return userCertificate;
	}

	public void setUserCertificate(String userCertificate) {
		this.userCertificate = userCertificate;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	/**
	 * Folds the same six fields as equals using the multiplier 31, with each null field adding 0.
	 * With all six null the result is 31^6 = 887503681. The fields id and certificate are left
	 * out, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceCertificate == null) ? 0 : deviceCertificate.hashCode());
		result = prime * result + ((familyName == null) ? 0 : familyName.hashCode());
		result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result + ((installationId == null) ? 0 : installationId.hashCode());
		result = prime * result + Arrays.hashCode(photo);
		result = prime * result + ((userCertificate == null) ? 0 : userCertificate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain User.
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (deviceCertificate == null) {
			if (other.deviceCertificate != null)
				return false;
		} else if (!deviceCertificate.equals(other.deviceCertificate))
			return false;
		if (familyName == null) {
			if (other.familyName != null)
				return false;
		} else if (!familyName.equals(other.familyName))
			return false;
		if (firstName == null) {
			if (other.firstName != null)
				return false;
		} else if (!firstName.equals(other.firstName))
			return false;
		if (installationId == null) {
			if (other.installationId != null)
				return false;
		} else if (!installationId.equals(other.installationId))
			return false;
		// Compares photo contents. Two null photos are equal, but a null photo and an empty array
		// are not.
		if (!Arrays.equals(photo, other.photo))
			return false;
		if (userCertificate == null) {
			if (other.userCertificate != null)
				return false;
		} else if (!userCertificate.equals(other.userCertificate))
			return false;
		return true;
	}
}
