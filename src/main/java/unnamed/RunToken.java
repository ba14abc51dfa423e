package unnamed;

/** Names one run of a worker, for stopping it through {@link WorkRunner}. */
public final class RunToken {
    public final WorkerRunner runner;
    /**
     * A run in the foreground only stops when foreground work is stopped too.
     */
    public final boolean foreground;

    public RunToken(WorkerRunner runner, boolean foreground) {
        this.runner = runner;
        this.foreground = foreground;
    }
}
