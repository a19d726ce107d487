package nl.cyradex.kanta.connection;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageType;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

/**
 * Handles one message type inside a channel. MessageDispatcher keys handlers by getMessageType and
 * returns whatever handle returns.
 */
public interface ChannelMessageHandler {

	public MessageType getMessageType();

	public boolean handle(TransientMessage message, TransientParticipant sender, UUID channelId);
}
