/*
 * Message body carrying a single channel UUID; MessageType maps the ackChannelMessage identifier
 * to it.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class AckChannelDescriptionBody extends MessageBody {

	private UUID channelId;

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

}
