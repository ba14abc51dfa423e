/*
 * Wraps a task with its timing so it can later be put on the owner's scheduled executor, either at
 * a fixed rate or with a fixed delay depending on mode.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledTask implements Schedulable {
    public final int mode;
    public final Scheduler owner;
    public final Runnable task;
    public final long initialDelay;
    public final long period;
    public final TimeUnit unit;

    public ScheduledTask(Scheduler scheduler, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit, int mode) {
        this.mode = mode;
        this.owner = scheduler;
        this.task = runnable;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = timeUnit;
    }

    @Override // unnamed.Schedulable
    public final ScheduledFuture schedule(FutureResolver resolver) {
        // With period 10 s, initialDelay 0 and a 3 s run, mode 0 starts runs at 0, 10, 20 s, while
        // every other mode value waits 10 s after each run ends, giving 0, 13, 26 s.
        switch (this.mode) {
            case 0:
                // The last ScheduledRunnable argument is 0 here and 2 for the fixed-delay branch.
                return this.owner.executor.scheduleAtFixedRate(new ScheduledRunnable(this.owner, this.task, resolver, 0), this.initialDelay, this.period, this.unit);
            default:
                return this.owner.executor.scheduleWithFixedDelay(new ScheduledRunnable(this.owner, this.task, resolver, 2), this.initialDelay, this.period, this.unit);
        }
    }
}
