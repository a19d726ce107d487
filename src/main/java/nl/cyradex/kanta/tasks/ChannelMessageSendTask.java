/*
 * Runnable whose final fields capture one message's channel, send time, body, sequence number and
 * sender. When run, it hands them to KantaClient.synchronizeChannel in that order.
 */
package nl.cyradex.kanta.tasks;

import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.KantaClient;

public class ChannelMessageSendTask implements Runnable {

	private final KantaClient service;
	private final UUID channelId;
	private final Date sentAt;
	private final String body;
	private final Integer sequence;
	private final String sender;

	public ChannelMessageSendTask(KantaClient service, UUID channelId,
			Date sentAt, String body, Integer sequence, String sender) {
		this.service = service;
		this.channelId = channelId;
		this.sentAt = sentAt;
		this.body = body;
		this.sequence = sequence;
		this.sender = sender;
	}

	@Override
	public void run() {
		service.synchronizeChannel(channelId, sentAt, body, sequence, sender);
	}

}
