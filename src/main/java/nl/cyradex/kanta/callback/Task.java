/*
 * Abstract unit of work whose subclasses define the perform step.
 */
package nl.cyradex.kanta.callback;

public abstract class Task {

	public abstract void perform();
}
