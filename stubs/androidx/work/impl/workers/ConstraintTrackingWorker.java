// Stand-in for androidx.work.impl.workers.ConstraintTrackingWorker (WorkManager, not served as a jar): runs a delegate's work while its constraints hold; k its lock, l set when the constraints became unmet, m the future of its result.
package androidx.work.impl.workers;

import unnamed.ListenableResultFuture;
import unnamed.SettableResultFuture;
import unnamed.SwitchRunnable;

public class ConstraintTrackingWorker {
    public final Object k = new Object();
    public volatile boolean l;
    public final SettableResultFuture m = new SettableResultFuture();
    private final ListenableResultFuture delegateWork;

    /** delegateWork is the future of the delegate worker's started work. */
    public ConstraintTrackingWorker(ListenableResultFuture delegateWork) {
        this.delegateWork = delegateWork;
    }

    /** m gets the delegate's result, or a retry when the constraints became unmet meanwhile. */
    public ListenableResultFuture startWork() {
        delegateWork.addListener(new SwitchRunnable(4, this, delegateWork), Runnable::run);
        return m;
    }
}
