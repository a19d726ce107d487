/*
 * Reports an error to Crashlytics as a log line plus a recorded exception, and also to the Android
 * log; without a throwable, one is built from the message.
 */
package nl.cyradex.kanta.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ErrorLogger {
	public static void logError(String logTag, String message, Throwable exception) {
		Crashlytics.log(logTag + ": " + message);
		Crashlytics.logException(exception);
		Log.e(logTag, message, exception);
	}

	public static void logError(String logTag, String message) {
		Crashlytics.log(logTag + ": " + message);
		Throwable exeption = new Throwable(message);
		Crashlytics.logException(exeption);
		Log.e(logTag, message);
	}
}
