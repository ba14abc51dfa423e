package unnamed;

import android.util.Log;

/** The level of a {@link Logger} message, with its Android log priority. */
public enum LogLevel {
    WARN(Log.WARN);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
