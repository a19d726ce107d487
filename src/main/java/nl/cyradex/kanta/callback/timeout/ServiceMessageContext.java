/*
 * Immutable holder for the ids and handler that ServiceMessageTimeoutTask copies when it is built.
 */
package nl.cyradex.kanta.callback.timeout;

import java.util.UUID;

import nl.cyradex.kanta.manager.ServerCallback;

public class ServiceMessageContext {

	private String contentType;
	private UUID messageId;
	private UUID channelId;
	private ServerCallback messageHandler;

	/**
	 * The first argument is stored as the content type; the timeout task later uses it as its
	 * error text.
	 */
	public ServiceMessageContext(String channelName, UUID messageId, UUID channelId, ServerCallback messageHandler) {
		this.contentType = channelName;
		this.messageId = messageId;
		this.channelId = channelId;
		this.messageHandler = messageHandler;
	}

	public String getContentType() {
		return contentType;
	}

	public UUID getMessageId() {
		return messageId;
	}

	public UUID getChannelId() {
		return channelId;
	}

	public ServerCallback getMessageHandler() {
		return messageHandler;
	}
}
