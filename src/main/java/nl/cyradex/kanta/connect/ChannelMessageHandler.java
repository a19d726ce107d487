/*
 * Callback contract for a message arriving on a channel with its decoded body; the returned
 * AckAware says whether to acknowledge or reject it.
 */
package nl.cyradex.kanta.connect;

import nl.cyradex.kanta.connection.AckAware;
import nl.cyradex.kanta.model.json.channel.message.ChannelMessageBody;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;

public interface ChannelMessageHandler {

	AckAware receiveChannelMessage(TransientMessage transientMessage, TransientChannel transientChannel, TransientParticipant sender, ChannelMessageBody body);

}
