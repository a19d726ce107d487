/*
 * Listener with a single onCancel notification for cancelled work.
 */
package nl.cyradex.kanta.callback;

public interface Trigger {

	void onCancel();
}
