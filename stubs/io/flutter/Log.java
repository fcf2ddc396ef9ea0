// Stand-in for Flutter's embedding (io.flutter.Log): forwards to android.util.Log at or above the set level.
package io.flutter;

public final class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE;
    private static int logLevel = android.util.Log.DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void e(String tag, String message) {
        if (logLevel <= android.util.Log.ERROR) {
            android.util.Log.e(tag, message);
        }
    }
}
