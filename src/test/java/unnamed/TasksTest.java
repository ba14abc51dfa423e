/*
 * Tests the task and future primitives reached through CommonHelpers, SwitchRunnable and the
 * settable futures. They cover tasks completed on caller-supplied executors, blocking waits, and
 * one-time completion of futures by result, failure or cancellation. Blocking calls go through
 * off, which runs them on a fresh thread, because awaiting on the test's main thread is refused.
 * later delays work by 100 ms on the shared BG pool so that waits really block. Each
 * SwitchRunnable takes an int selector, a source and a target, and its run completes the target
 * from the source.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.os.Looper;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Shared by all tests for delayed completions and cancellations.
     */
    private static final ScheduledExecutorService BG = Executors.newScheduledThreadPool(2);

    /** Runs c on a new thread; gives its value or what it threw. */
    private static Object off(Callable<Object> c) throws Exception {
        FutureTask<Object> f = new FutureTask<>(() -> {
            try {
                return c.call();
            } catch (Exception e) {
                // Exceptions are returned as values so tests can assert on their type without
                // FutureTask wrapping them.
                return e;
            }
        });
        new Thread(f).start();
        // The bounded wait makes a helper that never returns fail the test instead of hanging it.
        return f.get(10, SECONDS);
    }

    private static PendingTask later(Callable<Object> c) {
        // BG runs the submitted runnable after 100 ms, so the task is still pending when the
        // awaiting thread starts.
        return CommonHelpers.submitTask(r -> BG.schedule(r, 100, MILLISECONDS), c);
    }

    @Test
    public void submitTaskCompletesThroughTheExecutor() {
        // queue collects runnables instead of running them, so neither task can complete until
        // they are run by hand.
        List<Runnable> queue = new ArrayList<>();
        PendingTask ok = CommonHelpers.submitTask(queue::add, () -> "v");
        PendingTask bad = CommonHelpers.submitTask(queue::add, () -> {
            throw new IOException("x");
        });
        assertFalse(ok.isComplete());
        queue.forEach(Runnable::run);
        assertTrue(ok.isSuccessful());
        assertEquals("v", ok.result());
        assertTrue(bad.isComplete());
        assertFalse(bad.isSuccessful());
        assertTrue(bad.exception() instanceof IOException);
        // completedTask is already successful when returned, with no executor involved.
        PendingTask done = CommonHelpers.completedTask(7);
        assertTrue(done.isSuccessful());
        assertEquals(7, done.result());
    }

    @Test
    public void awaitTaskGivesEachOutcome() throws Exception {
        PendingTask ok = later(() -> "v");
        assertEquals("v", off(() -> CommonHelpers.awaitTask(ok)));
        assertEquals("v", off(() -> CommonHelpers.awaitTaskWithTimeout(ok, 5)));
        PendingTask bad = later(() -> {
            throw new IOException("x");
        });
        // A failed task surfaces from the timed wait as ExecutionException whose cause is the
        // task's own exception.
        Object failed = off(() -> CommonHelpers.awaitTaskWithTimeout(bad, 5));
        assertTrue(failed instanceof ExecutionException);
        assertTrue(((Throwable) failed).getCause() instanceof IOException);
        PendingTask canceled = new PendingTask();
        // A cancellation from another thread wakes the waiter with CancellationException, and a
        // second cancel then returns false.
        BG.schedule(canceled::cancel, 100, MILLISECONDS);
        assertTrue(off(() -> CommonHelpers.awaitTask(canceled)) instanceof CancellationException);
        assertFalse(canceled.cancel());
    }

    @Test
    public void awaitTaskRefusesTimeoutAndThreads() throws Exception {
        PendingTask pending = new PendingTask();
        // A zero timeout on a task nobody completes times out at once and leaves the task
        // incomplete.
        assertTrue(off(() -> CommonHelpers.awaitTaskWithTimeout(pending, 0)) instanceof TimeoutException);
        assertFalse(pending.isComplete());
        try {
            // On the test's main thread the wait is refused before it blocks.
            CommonHelpers.awaitTask(pending);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Must not be called on the main application thread", e.getMessage());
        }
        // A background thread that has prepared a Looper is refused as well.
        Object handler = off(() -> {
            Looper.prepare();
            return CommonHelpers.awaitTask(pending);
        });
        assertTrue(handler instanceof IllegalStateException);
    }

    @Test
    public void switchRunnableCompletesTaskFromSource() {
        TaskCompleter ok = new TaskCompleter();
        // With selector 8, the ResultSource's value or exception completes the TaskCompleter's
        // task. With 7 and FirebaseMessaging, the task succeeds with a non-null value.
        new SwitchRunnable(8, (ResultSource) () -> "s", ok).run();
        assertEquals("s", ok.task.result());
        TaskCompleter bad = new TaskCompleter();
        new SwitchRunnable(8, (ResultSource) () -> {
            throw new IOException("x");
        }, bad).run();
        assertTrue(bad.task.exception() instanceof IOException);
        TaskCompleter token = new TaskCompleter();
        new SwitchRunnable(7, new FirebaseMessaging(), token).run();
        assertTrue(token.task.isSuccessful());
        assertNotNull(token.task.result());
    }

    @Test
    public void switchRunnableResolvesFutureOnce() throws Exception {
        ResolvableFuture f = new ResolvableFuture();
        AtomicInteger runs = new AtomicInteger();
        f.addListener(runs::incrementAndGet, TaskExecutors.listenerExecutor);
        // waiter blocks in get on its own thread. The 50 ms sleep lets it park first, so resolving
        // the future must wake a blocked reader.
        FutureTask<Object> waiter = new FutureTask<>(f::get);
        new Thread(waiter).start();
        Thread.sleep(50);
        new SwitchRunnable(6, (Callable<Object>) () -> null, new FutureCompleter(f)).run();
        assertNull(waiter.get(5, SECONDS));
        // A null result is stored as the BaseFuture.NULL_VALUE sentinel, while get returns null.
        assertSame(BaseFuture.NULL_VALUE, f.value);
        // Later results and failures are ignored once the future is resolved, so the value stays
        // the sentinel and the first listener has run once. A listener added after completion has
        // run by the time addListener returns, raising the count to 2.
        new SwitchRunnable(6, (Callable<Object>) () -> "later", new FutureCompleter(f)).run();
        new SwitchRunnable(6, (Callable<Object>) () -> {
            throw new IOException("x");
        }, new FutureCompleter(f)).run();
        assertSame(BaseFuture.NULL_VALUE, f.value);
        assertEquals(1, runs.get());
        f.addListener(runs::incrementAndGet, TaskExecutors.listenerExecutor);
        assertEquals(2, runs.get());
        ResolvableFuture bad = new ResolvableFuture();
        // A failure as the first outcome makes get throw ExecutionException carrying it.
        new SwitchRunnable(6, (Callable<Object>) () -> {
            throw new IOException("x");
        }, new FutureCompleter(bad)).run();
        try {
            bad.get(1, SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void settableFutureFollowsAndCancels() throws Exception {
        SettableResultFuture outer = new SettableResultFuture();
        SettableResultFuture inner = new SettableResultFuture();
        // While outer follows inner, set is refused and outer stays undone. inner's value then
        // becomes outer's.
        assertTrue(outer.setFuture(inner));
        assertFalse(outer.isDone());
        assertFalse(outer.set("ignored"));
        inner.set("z");
        assertEquals("z", outer.get());
        SettableResultFuture cancelled = new SettableResultFuture();
        SettableResultFuture followed = new SettableResultFuture();
        cancelled.setFuture(followed);
        // Cancelling a follower also cancels the future it follows and stores a CancelledState. A
        // second cancel returns false, and get throws CancellationException.
        assertTrue(cancelled.cancel(true));
        assertTrue(cancelled.value instanceof CancelledState);
        assertTrue(followed.isCancelled());
        assertFalse(cancelled.cancel(true));
        try {
            cancelled.get();
            fail();
        } catch (CancellationException expected) {
        }
    }

    @Test
    public void switchRunnableDispatchesResultOnDispatcherExecutor() {
        List<Runnable> queue = new ArrayList<>();
        Object[] got = new Object[1];
        // The CallbackDispatcher posts the listener call to its executor, so nothing is delivered
        // until the queued runnable runs; then the listener receives "r".
        new SwitchRunnable(0, new CallbackDispatcher(queue::add, "r"), (ResultListener) r -> got[0] = r).run();
        assertNull(got[0]);
        queue.get(0).run();
        assertEquals("r", got[0]);
    }
}
