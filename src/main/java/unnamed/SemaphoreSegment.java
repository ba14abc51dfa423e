package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;
import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Segment {

    /**
     * One slot per cell of this segment, SEGMENT_SIZE in total.
     */
    public final AtomicReferenceArray acquirers;

    public SemaphoreSegment(long j, SemaphoreSegment semaphoreSegment, int i) {
        super(j, semaphoreSegment, i);
        int i2;
        i2 = SemaphoreConfig.SEGMENT_SIZE;
        this.acquirers = new AtomicReferenceArray<>(i2);
    }

    @Override
    public final int getSize() {
        int i;
        i = SemaphoreConfig.SEGMENT_SIZE;
        return i;
    }

    @Override
    public final void onCancellation(int i, CoroutineContext coroutineContext) {
        Marker symbol;
        symbol = SemaphoreConfig.CANCELLED;
        // The CANCELLED marker goes in before cleanup(), so the cell already reads as cancelled
        // when cleanup runs.
        this.acquirers.set(i, symbol);
        cleanup();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }
}
