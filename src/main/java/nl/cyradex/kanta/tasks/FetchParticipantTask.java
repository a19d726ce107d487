/*
 * Callable that loads the stored participant with the given id through
 * KantaClient.getStoredParticipant. Any exception reaches the caller, or Future.get when run on an
 * executor.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class FetchParticipantTask implements Callable<TransientParticipant> {

	private KantaClient service;
	private UUID participantId;

	@Override
	public TransientParticipant call() throws Exception {
		return fetchParticipant();
	}

	public FetchParticipantTask(UUID participantId, KantaClient service) {
		this.service = service;
		this.participantId = participantId;
	}

	public TransientParticipant fetchParticipant() throws Exception{
		return service.getStoredParticipant(participantId);
	}

}
