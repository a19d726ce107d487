/*
 * Callable that returns KantaClient.hasCertificate for one participant id, so the check can run on
 * an executor and be read from a Future.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;

public class ParticipantCheckTask implements Callable<Boolean> {

	private KantaClient service;
	private UUID participantId;

	@Override
	public Boolean call() throws Exception {
		return getStatus();
	}

	public ParticipantCheckTask(UUID participantId, KantaClient service) {
		this.service = service;
		this.participantId = participantId;
	}

	public Boolean getStatus() throws Exception{
		return service.hasCertificate(participantId);
	}

}
