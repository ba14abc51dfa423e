/*
 * Implements a lock-free future whose whole state lives in the value, listeners and waiters fields
 * inherited from MatchContext, changed only through the field updaters in UpdaterHelper. set,
 * setException, cancel and setFuture race to move value off null or off a SetFuture; the caller
 * whose compare-and-set wins calls complete. complete swaps the waiter and listener stacks for
 * their TOMBSTONE markers, unparks the waiting threads and runs the listeners. get parks the
 * caller on the waiter stack until value is done, and addListener pushes onto the listener stack,
 * or runs the listener at once when the future is already complete.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

/**
 * A future completed once, by compare-and-set of its value: null while pending, a SetFuture while
 * it follows another future, then NULL_VALUE (a null result), a Failure, a CancelledState or the
 * result. Completion releases the waiters and runs the listeners once, in the order added.
 */
public abstract class BaseFuture extends MatchContext implements ListenableResultFuture {
    /** The value of a future whose result is null, as null means not yet done. */
    public static final Object NULL_VALUE = new Object();
    /**
     * The single helper through which every compare-and-set in this class goes, SetFuture's
     * included.
     */
    public static final InternalUtils ATOMIC_HELPER = new UpdaterHelper();

    /** The value of a future that failed. */
    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** The value of a future that follows another one; it runs when the other is done. */
    static final class SetFuture implements Runnable {
        final BaseFuture owner;
        final ListenableResultFuture future;

        SetFuture(BaseFuture owner, ListenableResultFuture future) {
            this.owner = owner;
            this.future = future;
        }

        @Override
        public void run() {
            // Checking that value is still this SetFuture skips the blocking getFutureValue when
            // owner was cancelled in the meantime; the compare-and-set still guards against a
            // cancel that lands between the check and the swap.
            if (this.owner.value == this && ATOMIC_HELPER.casValue(this.owner, this, getFutureValue(this.future))) {
                complete(this.owner);
            }
        }
    }

    /** The compare-and-set of the fields of futures and waiters. */
    private static final class UpdaterHelper extends InternalUtils {
        /**
         * Each updater names its field by string; the field must exist, be volatile and have the
         * declared type, or building the helper throws and BaseFuture cannot initialise.
         */
        private final AtomicReferenceFieldUpdater<MatchContext, Object> values =
                AtomicReferenceFieldUpdater.newUpdater(MatchContext.class, Object.class, "value");
        private final AtomicReferenceFieldUpdater<MatchContext, Node> nodes =
                AtomicReferenceFieldUpdater.newUpdater(MatchContext.class, Node.class, "listeners");
        private final AtomicReferenceFieldUpdater<MatchContext, Entry> entries =
                AtomicReferenceFieldUpdater.newUpdater(MatchContext.class, Entry.class, "waiters");
        private final AtomicReferenceFieldUpdater<Entry, Thread> threads =
                AtomicReferenceFieldUpdater.newUpdater(Entry.class, Thread.class, "thread");
        private final AtomicReferenceFieldUpdater<Entry, Entry> links =
                AtomicReferenceFieldUpdater.newUpdater(Entry.class, Entry.class, "next");

        @Override
        public boolean casValue(MatchContext future, Object expect, Object update) {
            return this.values.compareAndSet(future, expect, update);
        }

        @Override
        public boolean casListeners(MatchContext future, Node expect, Node update) {
            return this.nodes.compareAndSet(future, expect, update);
        }

        @Override
        public boolean casWaiters(MatchContext future, Entry expect, Entry update) {
            return this.entries.compareAndSet(future, expect, update);
        }

        @Override
        public void putThread(Entry waiter, Thread thread) {
            // lazySet orders this write after earlier writes but does not make it visible to other
            // threads at once.
            this.threads.lazySet(waiter, thread);
        }

        @Override
        public void putNext(Entry waiter, Entry next) {
            this.links.lazySet(waiter, next);
        }
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        try {
            // An untimed wait ends only with the result, a done-state exception or an interrupt.
            return await(false, 0);
        } catch (TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout is turned into nanoseconds; with zero or less, the result is returned only
        // if already done, otherwise TimeoutException is thrown.
        return await(true, unit.toNanos(timeout));
    }

    private Object await(boolean timed, long nanos) throws InterruptedException, ExecutionException, TimeoutException {
        // The interrupt status is checked and cleared first, so an interrupted caller fails even
        // on a done future.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        long deadline = timed ? System.nanoTime() + nanos : 0;
        Object local = this.value;
        // A SetFuture value still counts as pending: it only records which future this one
        // follows.
        if (local != null && !(local instanceof SetFuture)) {
            return getDoneValue(local);
        }
        Entry head = this.waiters;
        // TOMBSTONE means complete has already taken the waiter stack, so parking could miss its
        // unpark; the code skips ahead to read value instead.
        if (head != Entry.TOMBSTONE && (!timed || nanos > 0)) {
            Entry node = new Entry();
            // Pushes the node onto the waiter stack; after a lost race it rereads the head and
            // retries, unless the future completed meanwhile.
            do {
                node.setNext(head);
                if (ATOMIC_HELPER.casWaiters(this, head, node)) {
                    while (true) {
                        if (timed) {
                            // park can return early or spuriously, so each wakeup rechecks the
                            // interrupt, the value and the time left.
                            LockSupport.parkNanos(this, nanos);
                        } else {
                            LockSupport.park(this);
                        }
                        if (Thread.interrupted()) {
                            removeWaiter(node);
                            throw new InterruptedException();
                        }
                        local = this.value;
                        if (local != null && !(local instanceof SetFuture)) {
                            return getDoneValue(local);
                        }
                        // The time left is recomputed from the deadline: with 100 ms requested and
                        // a wakeup after 40 ms, the next park lasts about 60 ms.
                        nanos = deadline - System.nanoTime();
                        if (timed && nanos <= 0) {
                            removeWaiter(node);
                            break;
                        }
                    }
                    break;
                }
                head = this.waiters;
            } while (head != Entry.TOMBSTONE);
        }
        // A last read catches a completion that raced with the timeout or with finding TOMBSTONE.
        local = this.value;
        if (local != null && !(local instanceof SetFuture)) {
            return getDoneValue(local);
        }
        throw new TimeoutException("Timed out waiting for " + this);
    }

    /** Marks node's thread as gone; complete() skips such waiters. */
    private void removeWaiter(Entry node) {
        node.thread = null;
    }

    /**
     * Maps the stored value to get's outcome: CancelledState becomes a CancellationException with
     * the recorded cause, Failure an ExecutionException wrapping its exception, NULL_VALUE null,
     * and anything else itself.
     */
    private static Object getDoneValue(Object value) throws ExecutionException {
        if (value instanceof CancelledState) {
            CancellationException e = new CancellationException("Task was cancelled.");
            e.initCause(((CancelledState) value).cause);
            throw e;
        }
        if (value instanceof Failure) {
            throw new ExecutionException(((Failure) value).exception);
        }
        return value == NULL_VALUE ? null : value;
    }

    /** The value that a future following the done future takes. */
    static Object getFutureValue(Future<?> future) {
        // Both callers pass a future that is already done, so get does not wait long; a cancelled
        // future is mapped without calling get, with the interrupt flag recorded as false.
        if (future.isCancelled()) {
            return new CancelledState(false, new CancellationException("The followed future was cancelled."));
        }
        boolean interrupted = false;
        try {
            // Interrupts are swallowed and get is retried, and the finally block restores the
            // interrupt status, so the caller's interrupt is not lost.
            while (true) {
                try {
                    Object v = future.get();
                    return v == null ? NULL_VALUE : v;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } catch (ExecutionException e) {
            // The followed future's own failure is unwrapped, so this future fails with the same
            // cause.
            return new Failure(e.getCause());
        } catch (CancellationException e) {
            return new CancelledState(false, e);
        } catch (Throwable t) {
            // Any other throwable from get, such as a RuntimeException, becomes this future's
            // failure.
            return new Failure(t);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final boolean isDone() {
        Object local = this.value;
        return local != null && !(local instanceof SetFuture);
    }

    @Override
    public final boolean isCancelled() {
        return this.value instanceof CancelledState;
    }

    /** Cancels this future, and the future it follows; false when it was already done. */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Object local = this.value;
        if (local != null && !(local instanceof SetFuture)) {
            return false;
        }
        CancelledState state = new CancelledState(mayInterruptIfRunning, new CancellationException("Future.cancel() was called."));
        // A failed swap from null can find a SetFuture installed meanwhile, which can still be
        // cancelled, so the loop retries; once value is done, cancel has lost and returns false.
        while (!ATOMIC_HELPER.casValue(this, local, state)) {
            local = this.value;
            if (!(local instanceof SetFuture)) {
                return false;
            }
        }
        // complete runs before the followed future is cancelled; when that future's listener then
        // runs SetFuture.run, value is no longer the SetFuture and nothing more happens.
        complete(this);
        if (local instanceof SetFuture) {
            ((SetFuture) local).future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        Node head = this.listeners;
        if (head != Node.TOMBSTONE) {
            Node node = new Node(listener, executor);
            do {
                node.next = head;
                if (ATOMIC_HELPER.casListeners(this, head, node)) {
                    return;
                }
                head = this.listeners;
            } while (head != Node.TOMBSTONE);
        }
        // Reached once complete has taken the listener stack, so the listener runs at once on its
        // executor instead of being lost.
        executor.execute(listener);
    }

    public boolean set(Object value) {
        // Only the first completion wins; null is stored as NULL_VALUE because null means pending.
        if (ATOMIC_HELPER.casValue(this, null, value == null ? NULL_VALUE : value)) {
            complete(this);
            return true;
        }
        return false;
    }

    public boolean setException(Throwable throwable) {
        if (ATOMIC_HELPER.casValue(this, null, new Failure(throwable))) {
            complete(this);
            return true;
        }
        return false;
    }

    /**
     * Follows the other future: this one completes as it does. If this one is cancelled first, the
     * other is cancelled too.
     */
    public boolean setFuture(ListenableResultFuture future) {
        Object local = this.value;
        if (local == null) {
            // A future that is already done is copied directly, with no listener.
            if (future.isDone()) {
                if (ATOMIC_HELPER.casValue(this, null, getFutureValue(future))) {
                    complete(this);
                    return true;
                }
                return false;
            }
            SetFuture setFuture = new SetFuture(this, future);
            // Installed before the listener is added, so if future completes at once,
            // SetFuture.run still finds itself as value.
            if (ATOMIC_HELPER.casValue(this, null, setFuture)) {
                try {
                    future.addListener(setFuture, TaskExecutors.listenerExecutor);
                } catch (Throwable t) {
                    // If adding the listener throws, this future fails with that throwable, unless
                    // it was cancelled in the meantime.
                    if (ATOMIC_HELPER.casValue(this, setFuture, new Failure(t))) {
                        complete(this);
                    }
                }
                return true;
            }
            local = this.value;
        }
        // Reached when this future was already set or cancelled; a cancellation passes on to the
        // future it was asked to follow, with the same interrupt flag.
        if (local instanceof CancelledState) {
            future.cancel(((CancelledState) local).wasInterrupted);
        }
        return false;
    }

    /** Releases the waiters of the future, then runs its listeners once each, in the order added. */
    public static void complete(BaseFuture future) {
        Entry head;
        do {
            // TOMBSTONE is swapped in atomically, so no waiter can push after the stack is taken;
            // a later get sees TOMBSTONE and reads value instead.
            head = future.waiters;
        } while (!ATOMIC_HELPER.casWaiters(future, head, Entry.TOMBSTONE));
        for (Entry entry = head; entry != null; entry = entry.next) {
            entry.unpark();
        }
        Node node;
        do {
            node = future.listeners;
        } while (!ATOMIC_HELPER.casListeners(future, node, Node.TOMBSTONE));
        // The stack holds the newest listener first; reversing it restores the order they were
        // added: A, B, C pushed give C, B, A, which run as A, B, C.
        Node reversed = null;
        while (node != null) {
            Node next = node.next;
            node.next = reversed;
            reversed = node;
            node = next;
        }
        for (; reversed != null; reversed = reversed.next) {
            // Each listener runs on its own executor; an executor that runs tasks in place runs it
            // on the completing thread.
            reversed.executor.execute(reversed.task);
        }
    }
}
