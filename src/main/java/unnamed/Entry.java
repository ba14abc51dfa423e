package unnamed;

import java.util.concurrent.locks.LockSupport;

/** A thread waiting in get(), in a stack linked through next. */
public final class Entry {
    /** Stands in the waiters of a future that is done. */
    static final Entry TOMBSTONE = new Entry(false);
    volatile Thread thread;
    volatile Entry next;

    Entry(boolean unused) {
    }

    Entry() {
        BaseFuture.ATOMIC_HELPER.putThread(this, Thread.currentThread());
    }

    final void setNext(Entry next) {
        BaseFuture.ATOMIC_HELPER.putNext(this, next);
    }

    final void unpark() {
        Thread waiter = this.thread;
        if (waiter != null) {
            this.thread = null;
            LockSupport.unpark(waiter);
        }
    }
}
