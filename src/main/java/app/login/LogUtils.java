package app.login;

import android.util.Log;

/**
 * SDK log output through android.util.Log under one tag.
 */
public class LogUtils {
    private static final String TAG = "OinKey";

    /**
     * Debug-level message. A null message is logged as "null".
     */
    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Info-level message.
     */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Verbose-level message, for traffic that is only wanted when looked for (the messages sent to
     * Unity).
     */
    public static void logSilent(String message) {
        Log.v(TAG, String.valueOf(message));
    }
}
