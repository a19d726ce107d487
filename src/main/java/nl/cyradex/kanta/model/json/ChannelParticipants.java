package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Also parses the participants of the signed channel invite, which carry sessionKey instead of
 * encryptedKey; unknown fields are therefore skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelParticipants {

	private UUID userId;
	private String encryptedKey;
	private List<String> flags;
	private Date admissionTime;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public String getEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public List<String> getFlags() {
		return flags;
	}

	public void setFlags(List<String> flags) {
		this.flags = flags;
	}

	public Date getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(Date admissionTime) {
		this.admissionTime = admissionTime;
	}

}
