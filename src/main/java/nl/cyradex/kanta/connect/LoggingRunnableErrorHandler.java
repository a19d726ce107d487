/*
 * Reports any Runnable failure through ErrorLogger under a fixed tag; which Runnable failed is
 * ignored.
 */
package nl.cyradex.kanta.connect;

import nl.cyradex.kanta.logging.ErrorLogger;

public class LoggingRunnableErrorHandler implements RunnableErrorHandler {

	@Override
	public void handleError(Runnable runnable, Throwable throwable) {
		ErrorLogger.logError("KANTA", "KantaConnectRunnableException", throwable);
	}

}
