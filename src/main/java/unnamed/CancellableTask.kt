package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/** What awaitClose runs once the wait is over. */
typealias CloseAction = () -> Unit

/**
 * A continuation that its job's cancellation can end: it holds the first outcome (value or
 * CompletedExceptionally) and hands it on to [delegate] through CommonHelpers.resumeCancellable.
 */
class CancellableTask(resumeMode: Int, @JvmField val delegate: Continuation<*>) : Continuation<Any?> {
    private val state = AtomicReference<Any?>(ACTIVE)
    private val decision = AtomicInteger(UNDECIDED)
    private var parentHandle: DisposableHandle? = null

    override val context: CoroutineContext get() = delegate.context

    /** Ends the wait when the job of [context] is cancelled. */
    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        val job = context[Job] ?: return
        val handle = job.invokeOnCompletion(onCancelling = true) { cancel(it) }
        parentHandle = handle
        if (state.get() !== ACTIVE) handle.dispose()
    }

    /** The outcome when it is already there; COROUTINE_SUSPENDED otherwise. */
    fun getResult(): Any? {
        if (decision.compareAndSet(UNDECIDED, SUSPENDED)) return COROUTINE_SUSPENDED
        val current = takeState()
        getExceptionalResult(current)?.let { throw it }
        return getSuccessfulResult(current)
    }

    fun cancel(cause: Throwable?): Boolean =
        complete(CompletedExceptionally(cause ?: CancellationException("Continuation $this was cancelled normally"), false))

    override fun resumeWith(result: Result<Any?>) {
        complete(result.exceptionOrNull()?.let { CompletedExceptionally(it, false) } ?: result.getOrNull())
    }

    fun takeState(): Any? = state.get()

    fun getExceptionalResult(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause

    fun getSuccessfulResult(state: Any?): Any? = state

    private fun complete(update: Any?): Boolean {
        // A resume after the outcome is set (e.g. after cancellation) is dropped.
        if (!state.compareAndSet(ACTIVE, update)) return false
        parentHandle?.dispose()
        if (!decision.compareAndSet(UNDECIDED, RESUMED)) {
            @Suppress("UNCHECKED_CAST")
            CommonHelpers.resumeCancellable(this, delegate as Continuation<Any?>, delegate is DispatchedResume)
        }
        return true
    }

    private companion object {
        val ACTIVE = Marker("ACTIVE", 3)
        const val UNDECIDED = 0
        const val SUSPENDED = 1
        const val RESUMED = 2
    }
}

/** Resumes the waiting task when the producer's channel closes. */
class CloseResumer(private val task: CancellableTask) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = task.resumeWith(Result.success(Unit))
}
