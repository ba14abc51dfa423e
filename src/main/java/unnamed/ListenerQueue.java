package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The listeners of a PendingTask that have not run yet; each is polled, and so run, once. */
public final class ListenerQueue extends ConcurrentLinkedQueue<ListenerEntry> {
}
