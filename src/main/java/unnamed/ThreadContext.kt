package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow

object CoroutineUtils {
    /** What updateThreadContext returns when the context has no thread elements. */
    @JvmField
    val NO_THREAD_ELEMENTS = Marker("NO_THREAD_ELEMENTS", 3)

    fun threadContextElements(context: CoroutineContext): Int =
        context.fold(0) { count, element -> if (element is ThreadContextElement<*>) count + 1 else count }

    /** Installs the thread elements of [context]; [countOrElement] is their count, or null to count them. */
    @Suppress("UNCHECKED_CAST")
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        if ((countOrElement ?: threadContextElements(context)) == 0) return NO_THREAD_ELEMENTS
        val old = ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()
        context.fold(Unit) { _, element ->
            if (element is ThreadContextElement<*>) {
                val threadElement = element as ThreadContextElement<Any?>
                old.add(threadElement to threadElement.updateThreadContext(context))
            }
        }
        return old
    }

    /** Puts back what updateThreadContext replaced, last installed first. */
    @Suppress("UNCHECKED_CAST")
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        if (oldState === NO_THREAD_ELEMENTS) return
        for ((element, state) in (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed()) {
            element.restoreThreadContext(context, state)
        }
    }

    /** FusibleFlow.fuse, with the context left at its default when bit 1 of [defaults] is set. */
    fun fuseFlow(flow: FusibleFlow, context: CoroutineContext?, capacity: Int, overflow: BufferOverflow?, defaults: Int): Flow<*> =
        flow.fuse(if (defaults and 1 != 0) EmptyCoroutineContext else context!!, capacity, overflow!!)
}

/** A scope guard in the context of the coroutines it guards. */
class ScopeGuard : AbstractCoroutineContextElement(ScopeGuard) {
    companion object Key : CoroutineContext.Key<ScopeGuard>

    /** Whether the resumer still has to restore the thread context: always, as no guard restores it. */
    fun clearThreadContext(): Boolean = true
}

object ThreadContextHelpers {
    /** The ScopeGuard of [context]; null when nothing guards the scope. */
    fun updateUndispatchedCompletion(cont: Continuation<*>, context: CoroutineContext, oldState: Any?): ScopeGuard? =
        context[ScopeGuard]
}

/** A continuation resumed in place on the current thread; [contextState] is its count of thread elements. */
class DispatchedResume(@JvmField val continuation: Continuation<Any?>) : Continuation<Any?> by continuation {
    @JvmField
    val contextState: Any? = CoroutineUtils.threadContextElements(continuation.context)
}
