/*
 * Abstract callback whose subclasses define what happens in onRefresh.
 */
package nl.cyradex.kanta.callback;

public abstract class Refreshable {
	public abstract void onRefresh();
}
