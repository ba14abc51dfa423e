package unnamed;

public final class TaskExecutors {
    /** Listeners that only release a waiter run inline, on the thread that completes the task. */
    public static final DirectExecutor listenerExecutor = new DirectExecutor();

    private TaskExecutors() {
    }
}
