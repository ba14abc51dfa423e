package unnamed;

/** Completes the future of a scheduled task from its runs (ScheduledRunnable). */
public final class FutureResolver extends FutureCompleter {
    public FutureResolver(SettableResultFuture future) {
        super(future);
    }
}
