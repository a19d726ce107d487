package nl.cyradex.kanta.connect;

/**
 * Handler for an exception occurring in a Runnable
 */
public interface RunnableErrorHandler {

	/**
	 * Called with the runnable that failed and what it threw.
	 */
	void handleError(Runnable runnable, Throwable throwable);

}
