package unnamed;

import android.os.Looper;

public final class Checks {
    private Checks() {
    }

    /** A thread that runs a Looper must not block waiting for work. */
    public static void checkNotHandlerThread() {
        if (Looper.myLooper() != null) {
            throw new IllegalStateException("Must not be called on a handler thread");
        }
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
