package unnamed;

import androidx.work.impl.workers.ConstraintTrackingWorker;

/** Starts a worker for a run whose result future may already be cancelled (SwitchRunnable 16). */
public final class WorkerLauncher {
    public final SettableResultFuture resultFuture;
    public final ConstraintTrackingWorker worker;

    public WorkerLauncher(SettableResultFuture resultFuture, ConstraintTrackingWorker worker) {
        this.resultFuture = resultFuture;
        this.worker = worker;
    }
}
