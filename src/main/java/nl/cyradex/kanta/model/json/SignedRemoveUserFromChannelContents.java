/*
 * Names the channel, the user and the initiator. Because initiator and userId are separate fields,
 * the same id can appear in both.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class SignedRemoveUserFromChannelContents extends MessageBody {

	private UUID channelId;
	private UUID initiator;
	private UUID userId;

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public UUID getInitiator() {
		return initiator;
	}

	public void setInitiator(UUID initiator) {
		this.initiator = initiator;
	}

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

}
