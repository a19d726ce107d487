/*
 * Callback that receives a StatusType whenever a status changes.
 */
package nl.cyradex.kanta.callback;

import nl.cyradex.kanta.model.messages.StatusType;

public abstract class StatusCallback {
	public abstract void onStatusChanged(StatusType status);
}
