/*
 * Message body for blockParticipantMessageDescription: a blocked flag, the initiator UUID and an
 * admission time.
 */
package nl.cyradex.kanta.model.json;

import java.util.Date;
import java.util.UUID;

public class BlockParticipantDescriptionMessageBody extends MessageBody {

	/**
	 * Jackson reads and writes this as the property blocked, since the getter is isBlocked.
	 */
	private boolean blocked;
	private UUID initiator;
	private Date admissionTime;

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

	public Date getAdmissionTime() {
		return admissionTime;
	}

	public void setAdmissionTime(Date admissionTime) {
		this.admissionTime = admissionTime;
	}
}
