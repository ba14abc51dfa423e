/*
 * Tests the scheduling and worker plumbing. It covers SchedulerHelper.dispatchWork handing
 * eligible records to schedulers, launching and stopping workers through SwitchRunnable with
 * several selectors, periodic ScheduledTask runs, and PriorityThreadFactory. Recorder is a
 * WorkScheduler that reports a fixed limited-slot flag and keeps every record handed to it, so
 * dispatch can be checked by content and order. launch runs a WorkerLauncher with selector 16 and
 * returns the future that run completes. SettableResultFuture instances are completed by hand, so
 * each outcome happens in a fixed order.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.os.StrictMode;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    private static final class Recorder implements WorkScheduler {
        final boolean limited;
        final List<WorkRecord> got = new ArrayList<>();

        Recorder(boolean limited) {
            this.limited = limited;
        }

        public boolean hasLimitedSchedulingSlots() {
            return limited;
        }

        /**
         * Records are appended in the order given, so an assertion on got also checks dispatch
         * order.
         */
        public void schedule(WorkRecord... records) {
            got.addAll(Arrays.asList(records));
        }
    }

    private static SettableResultFuture launch(SettableResultFuture launcherFuture, ConstraintTrackingWorker worker) {
        SettableResultFuture run = new SettableResultFuture();
        new SwitchRunnable(16, new WorkerLauncher(launcherFuture, worker), run).run();
        return run;
    }

    @Test
    public void dispatchHandsLimitedBatchAndAllEligibleWork() {
        // The limited scheduler receives early and mid but not late, two records under
        // Configuration(2). The other scheduler receives all three records built with true, in the
        // order they went into the database. running, built with false, reaches neither.
        WorkRecord late = new WorkRecord("late", true, 3), early = new WorkRecord("early", true, 1), mid = new WorkRecord("mid", true, 2);
        WorkDatabase db = new WorkDatabase(late, early, mid, new WorkRecord("running", false, 0));
        Recorder limited = new Recorder(true), greedy = new Recorder(false);
        SchedulerHelper.dispatchWork(new Configuration(2), db, Arrays.asList(limited, greedy));
        assertEquals(Arrays.asList(early, mid), limited.got);
        assertEquals(Arrays.asList(late, early, mid), greedy.got);
        // Only the batch handed to the limited scheduler gets an enqueue time, one shared positive
        // value; late keeps −1.
        assertTrue(early.lastEnqueueTime > 0 && early.lastEnqueueTime == mid.lastEnqueueTime);
        assertEquals(-1L, late.lastEnqueueTime);
        // no schedulers: the (null) database is not touched
        SchedulerHelper.dispatchWork(null, null, new ArrayList());
        SchedulerHelper.dispatchWork(null, null, null);
    }

    @Test
    public void failingQueryStillEndsTheTransaction() {
        boolean[] ended = {false};
        // The DAO returned from s() throws on its first query. The overridden j() still runs, as
        // the flag shows, and the exception reaches the caller.
        WorkDatabase db = new WorkDatabase() {
            @Override
            public WorkDao s() {
                return new WorkDao() {
                    public List<WorkRecord> getEligibleWorkForScheduling(int limit) {
                        throw new IllegalStateException("disk I/O");
                    }

                    public List<WorkRecord> getAllEligibleWorkSpecsForScheduling() {
                        return null;
                    }

                    public void setLastEnqueueTime(long time, String id) {
                    }
                };
            }

            @Override
            public void j() {
                ended[0] = true;
                super.j();
            }
        };
        assertThrows(IllegalStateException.class, () -> SchedulerHelper.dispatchWork(new Configuration(1), db, Arrays.asList(new Recorder(true))));
        assertTrue(ended[0]);
    }

    @Test
    public void launcherStartsWorkerUnlessCancelled() throws Exception {
        SettableResultFuture delegate = new SettableResultFuture();
        // The run's result follows the worker's delegate, so setting the delegate completes run
        // with the same value. If the launcher's future is already cancelled, the run comes back
        // cancelled.
        SettableResultFuture run = launch(new SettableResultFuture(), new ConstraintTrackingWorker(delegate));
        delegate.set("done");
        assertEquals("done", run.get());
        SettableResultFuture cancelled = new SettableResultFuture();
        cancelled.cancel(false);
        assertTrue(launch(cancelled, new ConstraintTrackingWorker(delegate)).isCancelled());
    }

    @Test
    public void unmetConstraintsTurnTheResultIntoARetry() throws Exception {
        SettableResultFuture delegate = new SettableResultFuture();
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker(delegate);
        SettableResultFuture run = launch(new SettableResultFuture(), worker);
        // Setting l before the delegate completes makes the run resolve to a RetryResult instead
        // of the delegate's value.
        worker.l = true;
        delegate.set("done");
        assertTrue(run.get() instanceof RetryResult);
    }

    @Test
    public void stopCancelsARunUnlessInForegroundAndJobFinishes() {
        WorkerRunner runner = new WorkerRunner(new SettableResultFuture());
        SettableResultFuture worker = new SettableResultFuture();
        // The listener runs inline, so once runner's result future completes, selector 17 acts on
        // worker immediately.
        runner.resultFuture.addListener(new SwitchRunnable(17, runner, worker), Runnable::run);
        // A RunToken built with true leaves the run's future undone. One built with false lets the
        // listener fire and cancel worker.
        new SwitchRunnable(11, new WorkRunner(), new RunToken(runner, true)).run();
        assertFalse(runner.resultFuture.isDone());
        new SwitchRunnable(11, new WorkRunner(), new RunToken(runner, false)).run();
        assertTrue(worker.isCancelled());
        SettableResultFuture untouched = new SettableResultFuture();
        // Run directly against a fresh runner, selector 17 leaves its target undone.
        new SwitchRunnable(17, new WorkerRunner(new SettableResultFuture()), untouched).run();
        assertFalse(untouched.isDone());

        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // Selector 10 with the service finishes the job without asking for a reschedule, as the
        // Robolectric shadow records.
        new SwitchRunnable(10, service, null).run();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void scheduledTaskRepeatsUntilARunFails() throws Exception {
        List<String> called = new ArrayList<>();
        Scheduler scheduler = new Scheduler(new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
                called.add("fixed rate");
                return super.scheduleAtFixedRate(command, initialDelay, period, unit);
            }

            @Override
            public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
                called.add("fixed delay");
                return super.scheduleWithFixedDelay(command, initialDelay, delay, unit);
            }
        });
        // Mode 0 schedules at a fixed rate and mode 2 with a fixed delay, as the overridden
        // methods record. In both, the third run throws. A periodic task stops after a run throws,
        // so runs ends at 3, and the same exception reaches both the returned future and the
        // resolver's future.
        for (int mode : new int[] {0, 2}) {
            AtomicInteger runs = new AtomicInteger();
            RuntimeException failure = new RuntimeException("third run");
            FutureResolver resolver = new FutureResolver(new SettableResultFuture());
            ScheduledFuture future = new ScheduledTask(scheduler, () -> {
                if (runs.incrementAndGet() == 3) {
                    throw failure;
                }
            }, 0, 1, TimeUnit.MILLISECONDS, mode).schedule(resolver);
            assertSame(failure, assertThrows(ExecutionException.class, future::get).getCause());
            assertSame(failure, assertThrows(ExecutionException.class, resolver.future::get).getCause());
            assertEquals(3, runs.get());
        }
        assertEquals(Arrays.asList("fixed rate", "fixed delay"), called);
    }

    @Test
    public void priorityThreadsSetPriorityAndPolicyBeforeTheTask() throws Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build();
        // The factory's thread already has background priority and the given StrictMode policy in
        // effect when the submitted task runs.
        Object[] seen = Executors.newSingleThreadExecutor(new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, policy))
                .submit(() -> new Object[] {Process.getThreadPriority(Process.myTid()), StrictMode.getThreadPolicy().toString()}).get();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, seen[0]);
        assertEquals(policy.toString(), seen[1]);
    }
}
