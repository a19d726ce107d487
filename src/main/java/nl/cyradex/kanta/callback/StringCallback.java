/*
 * Callback for a string outcome, split into success and failure; subclasses also implement
 * execute.
 */
package nl.cyradex.kanta.callback;

public abstract class StringCallback extends Callback {
	public abstract void handleSuccess(String result);

	public abstract void handleFailure(String error);
}
