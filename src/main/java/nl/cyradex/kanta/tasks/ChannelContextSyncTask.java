/*
 * Runnable that captures a channel context, its channel and a participant id, then passes all
 * three to KantaClient.updateChannelContext when run, so the update can be handed to an executor.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.json.ChannelContextContents;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;

public class ChannelContextSyncTask implements Runnable {

	private KantaClient service;
	private ChannelContextContents contents;
	private TransientChannel channel;
	private UUID participantId;

	public ChannelContextSyncTask(KantaClient service,
			ChannelContextContents contents, TransientChannel channel,
			UUID participantId) {
		this.service = service;
		this.contents = contents;
		this.channel = channel;
		this.participantId = participantId;
	}

	@Override
	public void run() {
		service.updateChannelContext(contents, channel, participantId);
	}

}
