/*
 * Callable that sends a channel message for a given channel and participant through
 * KantaClient.sendChannelMessage and returns the resulting message body. When it runs on an
 * executor, the returned Future carries that body, and any exception thrown by the client is
 * wrapped in an ExecutionException on Future.get.
 */
package nl.cyradex.kanta.tasks;

import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class ChannelMessageBodyTask implements Callable<ChannelMessageBody> {

	private TransientMessage message;
	private TransientChannel channel;
	private TransientParticipant participant;
	private KantaClient service;

	@Override
	public ChannelMessageBody call() throws Exception {
		return fetchMessageBody();
	}

	public ChannelMessageBodyTask(TransientMessage message, TransientChannel channel, TransientParticipant participant, KantaClient service) {
		this.message = message;
		this.channel = channel;
		this.participant = participant;
		this.service = service;
	}

	/**
	 * Can also be called directly to send on the calling thread; call() only delegates here.
	 */
	public ChannelMessageBody fetchMessageBody() throws Exception{
		return service.sendChannelMessage(message, channel, participant);
	}

}
