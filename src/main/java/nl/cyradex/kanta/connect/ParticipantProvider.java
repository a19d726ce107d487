/*
 * Declares lookups of one's own and other participants in transient form, and storage of incoming
 * participants.
 */
package nl.cyradex.kanta.connect;

import java.util.UUID;

import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public interface ParticipantProvider {

	TransientParticipant getOwnParticipant();

	TransientParticipant getParticipant(final UUID participantId);

	void saveParticipant(TransientParticipant participant);
}
