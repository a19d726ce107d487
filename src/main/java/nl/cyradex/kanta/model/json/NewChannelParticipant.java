/*
 * One participant entry of SignedChannelBody. It carries sessionKey where ChannelParticipants
 * carries encryptedKey, and it has no admissionTime.
 */
package nl.cyradex.kanta.model.json;

import java.util.List;
import java.util.UUID;

public class NewChannelParticipant {

	private UUID userId;
	private String sessionKey;
	private List<String> flags;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public List<String> getFlags() {
		return flags;
	}

	public void setFlags(List<String> flags) {
		this.flags = flags;
	}

}
