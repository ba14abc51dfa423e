package unnamed;

/**
 * Whether swiping is enabled; SwipeResetFunction disables it.
 */
public final class SwipeState {
    public volatile boolean enabled = true;
}
