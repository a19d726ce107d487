/*
 * Message body for blockParticipant, carrying a user UUID and a blocked flag.
 */
package nl.cyradex.kanta.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

/**
 * Unknown JSON properties are skipped when reading, so they do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockParticipantMessageBody extends MessageBody {

	private boolean blocked;
	private UUID userId;


	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}
}
