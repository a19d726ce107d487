/*
 * Carries a channel UUID, a user UUID and an array of flag strings as a MessageBody; the array is
 * stored and returned as the same reference.
 */
package nl.cyradex.kanta.model.json.channel.message;

import java.util.UUID;

import nl.cyradex.kanta.model.json.MessageBody;

public class ModifiedChannelParticipantFlagsMessageBody extends MessageBody {
	private UUID channelId;
	private UUID userId;
	private String[] flags;

	public UUID getChannelId() {
		return channelId;
	}

	public UUID getUserId() {
		return userId;
	}

	public String[] getFlags() {
		return flags;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public void setFlags(String[] flags) {
		this.flags = flags;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}
}
