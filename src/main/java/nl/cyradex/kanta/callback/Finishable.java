/*
 * Abstract callback whose subclasses define what happens in onFinished.
 */
package nl.cyradex.kanta.callback;

public abstract class Finishable {
	public abstract void onFinished();
}
