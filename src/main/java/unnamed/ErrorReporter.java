package unnamed;

import android.util.Log;

/** Throws the exception that each name says; report only logs. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** A failed requirement on an argument. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** Reports without throwing, so the caller can go on with its fallback. */
    public static void report(String message) {
        Log.w("ErrorReporter", message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** The message is followed by the object, e.g. "called getResPackage() on " + icon. */
    public static void throwIllegalStateFor(Object obj, String message) {
        throw new IllegalStateException(message + obj);
    }

    public static void throwIllegalArgumentFor(Object obj, String message) {
        throw new IllegalArgumentException(message + obj);
    }
}
