package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

/** A named sentinel value. */
class Marker(@JvmField val symbol: String, kind: Int) {
    override fun toString(): String = "<$symbol>"
}

class LimitedBuffer(capacity: Int)

class SharedEmptyEntry

class ContextKeys(id: Int)

object SemaphoreConfig {
    @JvmField
    val SEGMENT_SIZE: Int = 16

    @JvmField
    val CANCELLED: Marker = Marker("CANCELLED", 3)
}

/**
 * A node of a linked list of segments of [size] cells. Once every cell is cleaned up and no [pointers] hold it,
 * a segment that is not the last unlinks itself.
 */
abstract class Segment(@JvmField val id: Long, prev: Segment?, pointers: Int) {
    @Volatile
    @JvmField
    var prev: Segment? = prev

    @Volatile
    @JvmField
    var next: Segment? = null

    private val cleanedAndPointers = AtomicInteger(pointers shl 16)

    init {
        prev?.next = this
    }

    abstract val size: Int

    abstract fun onCancellation(index: Int, context: CoroutineContext)

    /** Counts one more cleaned cell, and unlinks this segment when it was the last. */
    fun cleanup() {
        if (cleanedAndPointers.incrementAndGet() == size) remove()
    }

    private fun remove() = synchronized(Segment::class.java) {
        val after = next ?: return
        val before = prev
        before?.next = after
        after.prev = before
    }
}
