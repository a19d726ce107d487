/*
 * Runnable that holds a participant id and passes it to KantaClient.scanParticipant when run.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;

public class RemoveParticipantTask implements Runnable {
	private KantaClient service;
	private UUID participantId;

	public RemoveParticipantTask(KantaClient service, UUID participantId) {
		this.service = service;
		this.participantId = participantId;
	}
	@Override
	public void run() {
		service.scanParticipant(participantId);
	}

}
