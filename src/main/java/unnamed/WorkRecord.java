package unnamed;

/** One piece of enqueued work as the database keeps it. */
public final class WorkRecord {
    public final String id;
    /**
     * False once the work runs or has finished; only enqueued work is scheduled.
     */
    public final boolean enqueued;
    public final long enqueueTime;
    /**
     * When the record was last handed to the schedulers, -1 until then.
     */
    public long lastEnqueueTime = -1L;

    public WorkRecord(String id, boolean enqueued, long enqueueTime) {
        this.id = id;
        this.enqueued = enqueued;
        this.enqueueTime = enqueueTime;
    }
}
