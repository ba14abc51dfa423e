package unnamed;

import java.util.concurrent.ScheduledExecutorService;

/** Owns the executor that ScheduledTask runs on. */
public final class Scheduler {
    public final ScheduledExecutorService executor;

    public Scheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }
}
