/*
 * Links ParticipantProvider to ParticipantManager by converting between stored Participant rows
 * and TransientParticipant objects in both directions.
 */
package nl.cyradex.kanta.connect;

import java.util.UUID;

import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class ParticipantProviderImpl implements ParticipantProvider {
	private static final String logTag = "KANTA " + ParticipantProviderImpl.class.getSimpleName();

	@Override
	public TransientParticipant getOwnParticipant() {
		return ParticipantManager.getInstance().getCurrentUser().asTransientParticipant();
	}

	@Override
	public TransientParticipant getParticipant(final UUID participantId) {
		// Returns null for an unknown id rather than throwing.
		Participant participant = ParticipantManager.getInstance().getParticipant(participantId);
		return (participant != null) ? participant.asTransientParticipant() : null;
	}

	@Override
	public void saveParticipant(final TransientParticipant participant) {
		// Each participant saved here starts as UNDEFINED, which
		// ConnectHandlerImpl.unblockParticipant later turns into NORMAL. Images are built from the
		// transient photo before the row is created, and observers are notified only after it
		// exists, so an observer that looks the participant up by id finds it.
		Participant newParticipant = Participant.fromTransientParticipant(participant);
		newParticipant.setParticipantType(ParticipantType.UNDEFINED);
		newParticipant.setParticipantImages(ParticipantManager.getInstance().createParticipantImages(participant.getParticipantId(), participant.getPhoto()));
		ParticipantManager.getInstance().createParticipant(newParticipant);
		ParticipantManager.getInstance().notifyObservers(newParticipant);
	}
}
