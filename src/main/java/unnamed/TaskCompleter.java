package unnamed;

/** The side of a PendingTask that completes it. */
public final class TaskCompleter {
    public final PendingTask task = new PendingTask();

    public final void setResult(Object result) {
        this.task.setResult(result);
    }
}
