/*
 * Holds exactly one of a success, failure or cancel listener, plus the executor it runs on; the
 * public constructors each set one and leave the other two null. PendingTask polls each entry once
 * and calls dispatch. Dispatch checks the task's outcome and runs the listener only when the
 * outcome matches its kind. An entry whose outcome does not match is dropped without running.
 */
package unnamed;

import java.util.concurrent.Executor;

/** One listener of a PendingTask and the executor it runs on; it runs only for its outcome. */
public final class ListenerEntry {
    public final Executor executor;
    private final SuccessListener success;
    private final FailureListener failure;
    private final CancelListener cancel;

    private ListenerEntry(Executor executor, SuccessListener success, FailureListener failure, CancelListener cancel) {
        this.executor = executor;
        this.success = success;
        this.failure = failure;
        this.cancel = cancel;
    }

    public ListenerEntry(Executor executor, SuccessListener listener) {
        this(executor, listener, null, null);
    }

    public ListenerEntry(Executor executor, FailureListener listener) {
        this(executor, null, listener, null);
    }

    public ListenerEntry(Executor executor, CancelListener listener) {
        this(executor, null, null, listener);
    }

    /** Called once the task is complete. */
    final void dispatch(PendingTask task) {
        if (this.success != null) {
            if (task.isSuccessful()) {
                this.executor.execute(() -> this.success.onSuccess(task.result()));
            }
        } else if (this.failure != null) {
            // The canceled check is needed because cancel leaves exception null, so a canceled
            // task is also not successful. Without it, a failure listener would run on a cancel
            // with a null exception.
            if (!task.isSuccessful() && !task.canceled) {
                this.executor.execute(() -> this.failure.onFailure(task.exception()));
            }
        } else if (task.canceled) {
            this.executor.execute(this.cancel::onCanceled);
        }
    }
}
