package unnamed;

/** A run of a worker; cancelling its result future stops the worker (SwitchRunnable default case). */
public final class WorkerRunner {
    public final SettableResultFuture resultFuture;

    public WorkerRunner(SettableResultFuture resultFuture) {
        this.resultFuture = resultFuture;
    }
}
