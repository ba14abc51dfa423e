package unnamed;

/** A scheduler that SchedulerHelper hands eligible work to. */
public interface WorkScheduler {
    /** True when the scheduler only takes the limited batch of a dispatch. */
    boolean hasLimitedSchedulingSlots();

    void schedule(WorkRecord... workRecords);
}
