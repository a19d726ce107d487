package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served): there is no crash-report server here,
 * so log lines and non-fatal exceptions go to logcat under the tag "Crashlytics", with the user identifier set last.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static String userIdentifier;

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal for user " + userIdentifier, throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
