/*
 * Sends the app's log lines, exceptions, key-value pairs and events to android.util.Log under one
 * tag, at error, info and debug level; the static methods need no instance, while logEvent is
 * reached through the shared tracker instance.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Logging and analytics of the app; everything goes to android.util.Log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * The one shared instance, needed because logEvent is an instance method.
     */
    public static final Analytics tracker = new Analytics();

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public void logEvent(String name, Bundle params) {
        // The bundle is printed through string concatenation, so a null bundle shows as the word
        // null.
        Log.i(TAG, "event " + name + " " + params);
    }
}
