package unnamed;

/** Stops runs of workers by their tokens. */
public final class WorkRunner {
    /**
     * Cancels the run's result future, which SwitchRunnable's default case passes on to the
     * worker. Returns false when the run was left running or had already finished.
     */
    public final boolean stop(RunToken token, boolean stopInForeground) {
        if (token.foreground && !stopInForeground) {
            return false;
        }
        return token.runner.resultFuture.cancel(true);
    }
}
