package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.channels.BufferOverflow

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
                val e = element as ThreadContextElement<Any?>
                old.add(e to e.updateThreadContext(context))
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

    /** FusibleFlow.fuse with the arguments whose bits are set in [defaults] (1 context, 2 capacity, 4 overflow) left at their defaults. */
    fun fuseFlow(flow: FusibleFlow, context: CoroutineContext?, capacity: Int, overflow: BufferOverflow?, defaults: Int): FlowSource =
        flow.fuse(
            if (defaults and 1 != 0) EmptyCoroutineContext else context!!,
            if (defaults and 2 != 0) -3 else capacity,
            if (defaults and 4 != 0) BufferOverflow.SUSPEND else overflow!!,
        )
}

/**
 * A scope that restores the thread context itself when it completes on the resuming thread; it sits in
 * the context of the coroutines it guards.
 */
class ScopeGuard : AbstractCoroutineContextElement(ScopeGuard) {
    companion object Key : CoroutineContext.Key<ScopeGuard> {
        private val RESTORED = Marker("RESTORED", 3)
    }

    private val saved = ThreadLocal<Any?>()

    fun saveThreadContext(context: CoroutineContext, oldState: Any?) = saved.set(context to oldState)

    /** Called when the guarded scope completes: restores a saved thread context on this thread. */
    fun restoreThreadContext() {
        val state = saved.get() as? Pair<*, *> ?: return
        CoroutineUtils.restoreThreadContext(state.first as CoroutineContext, state.second)
        saved.set(RESTORED)
    }

    /** Whether the resumer still has to restore the thread context: false when this scope already did. */
    fun clearThreadContext(): Boolean {
        val restoredByScope = saved.get() === RESTORED
        saved.remove()
        return !restoredByScope
    }
}

object ThreadContextHelpers {
    /** The ScopeGuard of [context], keeping [oldState] for it; null when nothing guards the scope. */
    fun updateUndispatchedCompletion(cont: Continuation<*>, context: CoroutineContext, oldState: Any?): ScopeGuard? =
        context[ScopeGuard]?.also { it.saveThreadContext(context, oldState) }
}

/** A continuation resumed in place on the current thread; [contextState] is its count of thread elements. */
class DispatchedResume(@JvmField val continuation: Continuation<Any?>) : Continuation<Any?> by continuation {
    @JvmField
    val contextState: Any? = CoroutineUtils.threadContextElements(continuation.context)
}
