/*
 * A segment with SEGMENT_SIZE atomic slots; when the waiter in a slot is cancelled, that slot is
 * set to the CANCELLED marker and the segment's cleanup is called.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;
import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Segment {

    /**
     * One slot per index from 0 to SEGMENT_SIZE - 1, matching the size that getSize reports.
     */
    public final AtomicReferenceArray acquirers;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.acquirers = new AtomicReferenceArray<>(SemaphoreConfig.SEGMENT_SIZE);
    }

    @Override
    public final int getSize() {
        return SemaphoreConfig.SEGMENT_SIZE;
    }

    @Override
    public final void onCancellation(int index, CoroutineContext coroutineContext) {
        // The marker is stored before cleanup is called, so cleanup already sees this slot as
        // cancelled.
        this.acquirers.set(index, SemaphoreConfig.CANCELLED);
        cleanup();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }
}
