package unnamed

import kotlinx.coroutines.CompletableDeferred

enum class InitState { NOT_STARTED, IN_PROGRESS, SUCCESS, FAILED }

/** A one-time signal that a step is over, waited for with await(); the program creates every signal active. */
class Signal(@Suppress("UNUSED_PARAMETER") active: Boolean) {
    private val done = CompletableDeferred<Any?>()

    fun complete(value: Any?): Boolean = done.complete(value)

    val isCompleted: Boolean get() = done.isCompleted

    suspend fun await(): Any? = done.await()
}

/** The initialization that awaitInitialization waits for: initWithContext runs it once. */
class Initializer {
    @JvmField
    val lock = Any()

    var state: InitState = InitState.NOT_STARTED
        private set

    /** Completed whenever no initialization is in progress. */
    var signal: Signal = InternalUtils.createSignal()
        private set

    var failure: Throwable? = null
        private set

    /** Runs [init] unless an initialization has already started; its failure is stored, not thrown. */
    fun initWithContext(init: () -> Unit) {
        val running = Signal(true)
        synchronized(lock) {
            if (state != InitState.NOT_STARTED) return
            state = InitState.IN_PROGRESS
            signal = running
        }
        try {
            init()
            synchronized(lock) { state = InitState.SUCCESS }
        } catch (e: Throwable) {
            synchronized(lock) {
                failure = e
                state = InitState.FAILED
            }
        } finally {
            running.complete(null)
        }
    }

    /** Waits until [signal] completes, then fails as awaitInitialization does when the initialization failed. */
    suspend fun awaitSignal(signal: Signal, operationName: String?) {
        signal.await()
        if (state == InitState.FAILED) {
            throw failure ?: IllegalStateException("Initialization failed. Cannot proceed.")
        }
    }
}
