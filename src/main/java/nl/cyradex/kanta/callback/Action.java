/*
 * Callback run when an operation completes; CallbackRegistry invokes it.
 */
package nl.cyradex.kanta.callback;

public interface Action {

	void onComplete();
}
