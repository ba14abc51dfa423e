package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

/** Thrown when a time limit ends; [coroutine] is the limited coroutine, or null for an immediate timeout. */
class TimeoutCancellationException(message: String, @JvmField val coroutine: Job?) : CancellationException(message)

/** A failed outcome of a block, carried as a state. */
class CompletedExceptionally(@JvmField val cause: Throwable, handled: Boolean)

/** What makeCompletingOnce returns while children still run: the outcome reaches the caller later. */
@JvmField
val COMPLETING_WAITING_CHILDREN = Marker("COMPLETING_WAITING_CHILDREN", 3)

/** The value a completed state stands for. */
fun Any?.unboxState(): Any? = this

/** Disposes the timer of a time limit once its coroutine completes. */
class DisposeHandler(private val handle: DisposableHandle) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = handle.dispose()
}

@OptIn(InternalCoroutinesApi::class)
private val defaultDelay: Delay by lazy {
    Executors.newSingleThreadScheduledExecutor { Thread(it, "timeouts").apply { isDaemon = true } }
        .asCoroutineDispatcher() as Delay
}

/** Schedules a timeout's Runnable on a kotlinx Delay (a dispatcher that keeps time). */
@OptIn(InternalCoroutinesApi::class)
class TimeoutScheduler(private val delay: Delay) {
    fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle =
        delay.invokeOnTimeout(timeMillis, block, context)
}

/** The timer of [context]: its dispatcher when it keeps time, else a daemon timer thread. */
@OptIn(InternalCoroutinesApi::class)
fun delayOf(context: CoroutineContext): TimeoutScheduler =
    TimeoutScheduler(context[ContinuationInterceptor] as? Delay ?: defaultDelay)

/**
 * The coroutine a time-limited block runs in: a child of the caller's job that [run] cancels when the time is up.
 * Its outcome goes back to [uCont], or is returned by [makeCompletingOnce] when the block ends at once.
 */
@OptIn(InternalCoroutinesApi::class)
class TimeoutCoroutine<U, in T : U>(@JvmField val time: Long, @JvmField val uCont: Continuation<U>) :
    AbstractCoroutine<T>(uCont.context, true, true), Runnable {

    private var completingHere = false
    private var stateHere: Any? = COMPLETING_WAITING_CHILDREN

    // A failure is rethrown to the caller, not passed to the parent job.
    override val isScopedCoroutine: Boolean get() = true

    override fun run() {
        cancelCoroutine(TimeoutCancellationException("Timed out waiting for $time ms", this))
    }

    fun disposeOnCompletion(invokeImmediately: Boolean, handler: DisposeHandler): DisposableHandle =
        invokeOnCompletion(false, invokeImmediately, handler)

    /** Completes with [proposedUpdate]: the final state, or COMPLETING_WAITING_CHILDREN while children run. */
    @Suppress("UNCHECKED_CAST")
    fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        completingHere = true
        try {
            resumeWith(if (proposedUpdate is CompletedExceptionally) Result.failure(proposedUpdate.cause) else Result.success(proposedUpdate as T))
        } finally {
            completingHere = false
        }
        return stateHere.also { stateHere = COMPLETING_WAITING_CHILDREN }
    }

    override fun afterResume(state: Any?) {
        val own = finalState(state)
        if (completingHere) stateHere = own else uCont.resumeWith(resultOf(own))
    }

    override fun afterCompletion(state: Any?) {
        uCont.intercepted().resumeWith(resultOf(finalState(state)))
    }

    private fun finalState(state: Any?): Any? = getCompletionExceptionOrNull()?.let { CompletedExceptionally(it, false) } ?: state

    @Suppress("UNCHECKED_CAST")
    private fun resultOf(state: Any?): Result<U> =
        if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as U)
}
