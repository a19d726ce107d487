/*
 * TimerTask that reports a service message as timed out. When run, it tells the handler from the
 * context about the message id and then reports an error for the channel, using the context's
 * content type as the error text. Cancelling sets a flag that run checks before doing anything.
 */
package nl.cyradex.kanta.callback.timeout;

import java.util.TimerTask;
import java.util.UUID;

import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.manager.ServerCallback;
import nl.cyradex.kanta.util.AppLogger;

public class ServiceMessageTimeoutTask extends TimerTask {

	private UUID messageId;
	private UUID channelId;
	private String channelName;
	private ServerCallback messageHandler;
	/**
	 * Set by cancel; once it is true, a run that starts afterwards reports nothing.
	 */
	private boolean cancelled = false;

	public ServiceMessageTimeoutTask(ServiceMessageContext messageContext) {
		this.messageId = messageContext.getMessageId();
		this.channelId = messageContext.getChannelId();
		this.channelName = messageContext.getContentType();
		this.messageHandler = messageContext.getMessageHandler();
	}

	@Override
	public void run() {

		if (!cancelled) {

			AppLogger.info("Timeout for serviceMessage for messageId: " + messageId.toString());
			// The handler is told about the message id first and only then gets the error for the
			// channel.
			messageHandler.onParticipantUpdated(messageId);
			AppLogger.error(channelName);
			messageHandler.onError(channelId, new KantaException(channelName));
		}
	}

	@Override
	public boolean cancel() {
		cancelled = true;
		return super.cancel();
	}
}
