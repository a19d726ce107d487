/*
 * Base callback with a single execute step; IdentifiedCallback and StringCallback extend it.
 */
package nl.cyradex.kanta.callback;

public abstract class Callback {
	public abstract void execute();
}
