package unnamed;

import android.util.Log;

/** Log tags and logging for the app's background parts. */
public final class Logger {
    /**
     * Android refuses log tags longer than 23 characters on older releases.
     */
    private static final int MAX_TAG_LENGTH = 23;
    private static final String TAG = tagFor("Logger");

    private Logger() {
    }

    /** The tag of a part, cut to the longest tag that Android accepts. */
    public static String tagFor(String name) {
        return name.length() <= MAX_TAG_LENGTH ? name : name.substring(0, MAX_TAG_LENGTH);
    }

    /** The throwable's stack trace follows the message. */
    public static void log(LogLevel level, String message, Throwable throwable) {
        Log.println(level.priority, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }
}
