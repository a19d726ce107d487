/*
 * Read-only bundle of the message, channel and participant taken together, with getters and no
 * setters.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public class ChannelParticipantContext {
	
	private TransientMessage message;
	private TransientChannel channel;
	private TransientParticipant participant;

	/**
	 * The parameters come in the order message, participant, channel, which differs from the field
	 * order, so callers must pass the participant second.
	 */
	public ChannelParticipantContext(TransientMessage message,
			TransientParticipant participant,
			TransientChannel channel) {
		this.message = message;
		this.channel = channel;
		this.participant = participant;
	}

	public TransientMessage getMessage() {
		return message;
	}

	public TransientChannel getChannel() {
		return channel;
	}

	public TransientParticipant getParticipant() {
		return participant;
	}
}
