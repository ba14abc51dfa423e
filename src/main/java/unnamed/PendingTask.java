package unnamed;

import java.util.concurrent.Executor;

/**
 * A task that completes once: with a result, an exception or a cancel. The first completion
 * stays; later ones are ignored. Listeners run once it is complete.
 */
public final class PendingTask {
    public final ListenerQueue listeners = new ListenerQueue();
    public volatile boolean canceled;
    private final Object lock = new Object();
    private boolean complete;
    private Object result;
    private Exception exception;

    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    public final boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && !this.canceled && this.exception == null;
        }
    }

    public final Object result() {
        synchronized (this.lock) {
            return this.result;
        }
    }

    public final Exception exception() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    public final void setResult(Object result) {
        synchronized (this.lock) {
            if (this.complete) {
                return;
            }
            this.result = result;
            this.complete = true;
        }
        notifyListeners();
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            if (this.complete) {
                return;
            }
            this.exception = exception;
            this.complete = true;
        }
        notifyListeners();
    }

    /** Returns false when the task was already complete. */
    public final boolean cancel() {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.canceled = true;
            this.complete = true;
        }
        notifyListeners();
        return true;
    }

    public final PendingTask addSuccessListener(Executor executor, SuccessListener listener) {
        this.listeners.add(new ListenerEntry(executor, listener));
        notifyListeners();
        return this;
    }

    /** Runs the queued listeners if the task is complete; each entry runs once. */
    public final void notifyListeners() {
        if (!isComplete()) {
            return;
        }
        ListenerEntry entry;
        while ((entry = this.listeners.poll()) != null) {
            entry.dispatch(this);
        }
    }
}
