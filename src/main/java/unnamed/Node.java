package unnamed;

import java.util.concurrent.Executor;

/** A listener of a future, in a stack linked through next. */
public final class Node {
    /** Stands in the listeners of a future that is done. */
    static final Node TOMBSTONE = new Node(null, null);
    final Runnable task;
    final Executor executor;
    Node next;

    Node(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
