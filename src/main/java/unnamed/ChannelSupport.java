package unnamed;

public abstract class ChannelSupport {
    /**
     * Its caller runs from API 26 on, where the channel classes exist: nothing to do.
     */
    public static void ensureAvailable() {
    }
}
