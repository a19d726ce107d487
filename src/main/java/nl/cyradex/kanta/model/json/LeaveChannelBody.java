/*
 * Names a user and a channel. keepVisible is a primitive boolean, so it reads false until
 * setKeepVisible is called.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class LeaveChannelBody extends MessageBody {

	private UUID userId;
	private UUID channelId;
	private boolean keepVisible;

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public boolean isKeepVisible() {
		return keepVisible;
	}

	public void setKeepVisible(boolean keepVisible) {
		this.keepVisible = keepVisible;
	}

}
