package unnamed;

import java.util.List;

/** The queries of the work records that scheduling runs. */
public interface WorkDao {
    /** Enqueued records not yet handed to the schedulers, oldest enqueue time first, at most limit. */
    List<WorkRecord> getEligibleWorkForScheduling(int limit);

    /** Every enqueued record not yet handed to the schedulers. */
    List<WorkRecord> getAllEligibleWorkSpecsForScheduling();

    void setLastEnqueueTime(long time, String id);
}
