/*
 * Contract for taking in one incoming message; the returned AckAware tells the caller whether to
 * acknowledge or reject it.
 */
package nl.cyradex.kanta.connect;

import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public interface TransientMessageHandler {

	AckAware receiveMessage(TransientMessage message, TransientChannel channel, TransientParticipant sender);

}
