/*
 * Message body for scanningParticipantDescription, holding the scanning participant's UUID.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class ScanningParticipantDescriptionBody extends MessageBody {

	/**
	 * Because it is static, Jackson does not serialize it, and only the UUID field becomes a JSON
	 * property.
	 */
	public static final String SCANNING_PARTICIPANT_ID_INTENT_KEY = "scanning_participant_id";

	private UUID scanningParticipant;

	public UUID getScanningParticipant() {
		return scanningParticipant;
	}

	public void setScanningParticipant(UUID scanningParticipant) {
		this.scanningParticipant = scanningParticipant;
	}
}
