package unnamed;

import android.util.Log;

/** Log tags and logging for the app's background parts. */
public final class Logger {
    private static final String TAG = tagFor("Logger");

    private Logger() {
    }

    /** The tag of a part. */
    public static String tagFor(String name) {
        return name;
    }

    /** The throwable's stack trace follows the message. */
    public static void log(LogLevel level, String message, Throwable throwable) {
        Log.println(level.priority, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }
}
