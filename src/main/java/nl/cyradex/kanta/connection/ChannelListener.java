package nl.cyradex.kanta.connection;

import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

/**
 * Receives channel messages together with their channel and sender; MessageDispatcher calls every
 * registered listener from broadcastToListeners.
 */
public interface ChannelListener {

	void onChannelMessage(TransientMessage message, TransientChannel channel, TransientParticipant sender);

}
