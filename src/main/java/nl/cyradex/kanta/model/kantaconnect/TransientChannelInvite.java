/*
 * Holds one participant's userId, admissionTime and flags, the same fields as ChannelParticipants
 * apart from encryptedKey.
 */
package nl.cyradex.kanta.model.kantaconnect;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TransientChannelInvite {

	private UUID userId;
	private Date admissionTime;
	private List<String> flags;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public Date getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(Date admissionTime) {
		this.admissionTime = admissionTime;
	}

	public List<String> getFlags() {
		return flags;
	}

	public void setFlags(List<String> flags) {
		this.flags = flags;
	}

}
