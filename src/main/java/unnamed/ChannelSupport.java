package unnamed;

import android.os.Build;

public final class ChannelSupport {
    private ChannelSupport() {
    }

    /**
     * Notification channels exist from API 26 on; before that their classes must not be built.
     */
    public static void ensureAvailable() {
        if (Build.VERSION.SDK_INT < 26) {
            throw new UnsupportedOperationException("notification channels need API 26");
        }
    }
}
