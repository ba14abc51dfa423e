package unnamed;

/**
 * The state of a future that its atomic helper (BaseFuture.ATOMIC_HELPER) compares and sets:
 * the value (null while pending), the listeners and the waiters.
 */
public abstract class MatchContext {
    public volatile Object value;
    volatile Node listeners;
    volatile Entry waiters;
}
