package unnamed;

/** Completes the future of a scheduled task from its runs (ScheduledRunnable). */
public final class FutureResolver {
    public final SettableResultFuture future;

    public FutureResolver(SettableResultFuture future) {
        this.future = future;
    }

    /** Returns false when the future was already complete. */
    public final boolean setException(Throwable throwable) {
        return this.future.setException(throwable);
    }
}
