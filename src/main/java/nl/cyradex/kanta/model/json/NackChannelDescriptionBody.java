/*
 * Message body for nackChannelMessage: the channel UUID plus an error message string.
 */
package nl.cyradex.kanta.model.json;

import java.util.UUID;

public class NackChannelDescriptionBody extends MessageBody {
	private UUID channelId;
	private String errorMessage;

	public UUID getChannelId() {
		return channelId;
	}

	public void setChannelId(UUID channelId) {
		this.channelId = channelId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
