/*
 * Runnable that captures a channel's id, name, transient channel and participant, then forwards
 * them unchanged to KantaClient.forwardChannelEvent when run. The task does no checks of its own,
 * so null values reach the client as given.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class ChannelJoinTask implements Runnable {

	private KantaClient service;
	private UUID channelId;
	private String channelName;
	private TransientChannel channel;
	private TransientParticipant participant;

	public ChannelJoinTask(KantaClient service, UUID channelId,
			String channelName, TransientChannel channel,
			TransientParticipant participant) {
		this.service = service;
		this.channelId = channelId;
		this.channelName = channelName;
		this.channel = channel;
		this.participant = participant;
	}

	@Override
	public void run() {
		service.forwardChannelEvent(channelId, channelName, channel, participant);
	}

}
