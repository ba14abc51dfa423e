package unnamed;

/**
 * One run of a ScheduledTask. Mode 0 (fixed rate) and mode 2 (fixed delay) both repeat, so a
 * failure is reported to the resolver and rethrown, which ends the repeats.
 */
public final class ScheduledRunnable implements Runnable {
    public final Runnable task;
    public final FutureResolver resolver;

    public ScheduledRunnable(Scheduler scheduler, Runnable task, FutureResolver resolver, int mode) {
        this.task = task;
        this.resolver = resolver;
    }

    @Override
    public final void run() {
        try {
            this.task.run();
        } catch (Throwable failure) {
            this.resolver.setException(failure);
            throw failure;
        }
    }
}
