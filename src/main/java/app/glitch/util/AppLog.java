/*
 * Writes debug-level messages to logcat, under the fixed GlitchCamera tag or under one the caller
 * gives.
 */
package app.glitch.util;

import android.util.Log;

/**
 * Debug logging.
 */
public final class AppLog {

    private static final String TAG = "GlitchCamera";

    private AppLog() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        Log.d(tag, msg);
    }
}
