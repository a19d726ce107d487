/*
 * Runnable that passes a channel, an array of participant ids and a subscribe flag to
 * KantaClient.addParticipants. The array reference is kept as given, so changes made to it before
 * run are seen.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;

public class ChannelSubscribeTask implements Runnable {
	
	private KantaClient service;
	private TransientChannel channel;
	private UUID[] participantIds;
	private boolean subscribe;
	
	public ChannelSubscribeTask(KantaClient service, TransientChannel channel,
			UUID[] participantIds, boolean subscribe) {
		this.service = service;
		this.channel = channel;
		this.participantIds = participantIds;
		this.subscribe = subscribe;
	}

	@Override
	public void run() {
		service.addParticipants(channel, participantIds, subscribe);
	}

}
