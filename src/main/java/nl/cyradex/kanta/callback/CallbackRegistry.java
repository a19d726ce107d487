/*
 * Keeps pending actions keyed by UUID and runs each one when its id is completed. The id is
 * removed first, so an action runs at most once, and an unknown id is ignored. Registering the
 * same id again replaces the earlier action.
 */
package nl.cyradex.kanta.callback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CallbackRegistry {

	private Map<UUID, Action> callbacks = new HashMap<UUID, Action>();

	public void register(Action action, UUID callbackId) {
		callbacks.put(callbackId, action);
	}

	public void complete(UUID callBackId) {
		Action action = callbacks.remove(callBackId);
		if (action != null) {
			action.onComplete();
		}
	}
}
