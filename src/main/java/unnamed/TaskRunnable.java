package unnamed;

import java.util.concurrent.Callable;

/** Completes its task with the callable's value, or fails it with what the callable throws. */
public final class TaskRunnable implements Runnable {
    public final PendingTask task;
    public final Callable callable;

    public TaskRunnable(int kind, PendingTask task, Callable callable) {
        this.task = task;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            this.task.setResult(this.callable.call());
        } catch (Exception e) {
            this.task.setException(e);
        }
    }
}
