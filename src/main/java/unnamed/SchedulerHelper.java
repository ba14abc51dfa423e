/*
 * Hands eligible work records to a list of schedulers. It reads two record lists from the work
 * database and stamps the limited batch with the current enqueue time, inside a block whose
 * closing call runs in finally. It then gives the limited batch to schedulers with limited slots
 * and the full list to all other schedulers. With a null or empty scheduler list it returns before
 * touching the database.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public abstract class SchedulerHelper {
    public static final String LOG_TAG = Logger.tagFor("Schedulers");

    public static void dispatchWork(Configuration configuration, WorkDatabase workDatabase, List<WorkScheduler> schedulers) {
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        WorkDao workDao = workDatabase.s();
        workDatabase.c();
        List<WorkRecord> eligibleWorkForScheduling;
        List<WorkRecord> allEligibleWorkSpecsForScheduling;
        try {
            // The batch query takes configuration.maxSchedulerLimit as its limit; only schedulers
            // with limited slots receive this batch.
            eligibleWorkForScheduling = workDao.getEligibleWorkForScheduling(configuration.maxSchedulerLimit);
            allEligibleWorkSpecsForScheduling = workDao.getAllEligibleWorkSpecsForScheduling();
            if (eligibleWorkForScheduling.size() > 0) {
                // The time is read once, so every record in the batch gets the same enqueue
                // timestamp.
                long currentTimeMillis = System.currentTimeMillis();
                for (WorkRecord workRecord : eligibleWorkForScheduling) {
                    workDao.setLastEnqueueTime(currentTimeMillis, workRecord.id);
                }
            }
            // n() is reached only when both queries and all updates finished without throwing.
            workDatabase.n();
        } finally {
            // j() sits in finally, so it runs whether or not the work above threw.
            workDatabase.j();
        }
        // schedulers with limited slots only get the limited batch
        if (eligibleWorkForScheduling.size() > 0) {
            // The array is built once and shared by every limited scheduler, and likewise for the
            // full list below.
            WorkRecord[] eligibleRecords = eligibleWorkForScheduling.toArray(new WorkRecord[eligibleWorkForScheduling.size()]);
            for (WorkScheduler workScheduler : schedulers) {
                if (workScheduler.hasLimitedSchedulingSlots()) {
                    workScheduler.schedule(eligibleRecords);
                }
            }
        }
        if (allEligibleWorkSpecsForScheduling.size() > 0) {
            WorkRecord[] allEligibleRecords = allEligibleWorkSpecsForScheduling.toArray(new WorkRecord[allEligibleWorkSpecsForScheduling.size()]);
            for (WorkScheduler workScheduler : schedulers) {
                if (!workScheduler.hasLimitedSchedulingSlots()) {
                    workScheduler.schedule(allEligibleRecords);
                }
            }
        }
    }
}
