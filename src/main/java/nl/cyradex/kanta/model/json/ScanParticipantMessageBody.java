/*
 * Message body for scanParticipantMessage, holding the UUID of the scanned participant.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class ScanParticipantMessageBody extends MessageBody {

	private UUID scannedParticipant;

	public UUID getScannedParticipant() {
		return scannedParticipant;
	}

	public void setScannedParticipant(UUID scannedParticipant) {
		this.scannedParticipant = scannedParticipant;
	}
}
