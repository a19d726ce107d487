/*
 * Base for response handlers with an optional timeout. handleResponse cancels the timeout task,
 * when one was given, before passing the response on. This means a timely response stops the
 * timeout from reporting an error.
 */
package nl.cyradex.kanta.callback.timeout;

import java.util.TimerTask;
import java.util.UUID;

import nl.cyradex.kanta.model.json.service.ServiceMessage;

public abstract class TimedMessageHandler {

	private TimerTask timeoutTask;

	protected TimedMessageHandler(TimerTask timeoutTask) {
		this.timeoutTask = timeoutTask;
	}

	public void handleResponse(ServiceMessage serviceMessage, UUID channelId) {
		// A null task means no timeout was set, so the response goes straight to onResponse.
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		onResponse(serviceMessage, channelId);
	}

	protected abstract void onResponse(ServiceMessage serviceMessage, UUID channelId);

}
