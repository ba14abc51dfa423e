// Stand-in for androidx.work.impl.WorkDatabase (WorkManager's database, not served as a jar): keeps work records in memory, answers the WorkDao queries from them; c begins a transaction, n marks it successful, j ends it (an unsuccessful one rolls its stamps back).
package androidx.work.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.WorkDao;
import unnamed.WorkRecord;

public class WorkDatabase {
    private final List<WorkRecord> records;
    /** The stamps when the open transaction began; null when none is open. */
    private Map<WorkRecord, Long> savedStamps;
    private boolean successful;

    private final WorkDao dao = new WorkDao() {
        @Override
        public List<WorkRecord> getEligibleWorkForScheduling(int limit) {
            List<WorkRecord> eligible = getAllEligibleWorkSpecsForScheduling();
            eligible.sort(Comparator.comparingLong(record -> record.enqueueTime));
            return new ArrayList<>(eligible.subList(0, Math.min(limit, eligible.size())));
        }

        @Override
        public List<WorkRecord> getAllEligibleWorkSpecsForScheduling() {
            List<WorkRecord> eligible = new ArrayList<>();
            synchronized (records) {
                for (WorkRecord record : records) {
                    if (record.enqueued && record.lastEnqueueTime == -1L) {
                        eligible.add(record);
                    }
                }
            }
            return eligible;
        }

        @Override
        public void setLastEnqueueTime(long time, String id) {
            synchronized (records) {
                for (WorkRecord record : records) {
                    if (record.id.equals(id)) {
                        record.lastEnqueueTime = time;
                    }
                }
            }
        }
    };

    public WorkDatabase(WorkRecord... records) {
        this.records = new ArrayList<>(Arrays.asList(records));
    }

    public WorkDao s() {
        return dao;
    }

    public synchronized void c() {
        savedStamps = new HashMap<>();
        synchronized (records) {
            for (WorkRecord record : records) {
                savedStamps.put(record, record.lastEnqueueTime);
            }
        }
        successful = false;
    }

    public synchronized void n() {
        successful = true;
    }

    public synchronized void j() {
        if (!successful) {
            for (Map.Entry<WorkRecord, Long> saved : savedStamps.entrySet()) {
                saved.getKey().lastEnqueueTime = saved.getValue();
            }
        }
        savedStamps = null;
    }
}
