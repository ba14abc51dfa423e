/*
 * Checks an Initializer before an operation runs: if it has not started, this throws; if it is in
 * progress, this suspends on the captured signal; if it failed, this rethrows the stored failure;
 * any other state returns at once.
 */
package unnamed

suspend fun awaitInitialization(
    initializer: Initializer,
    operationName: String?,
) {
    val state: InitState
    val signal: Signal
    
    // State and signal are read together under the lock, so the signal that is awaited belongs to
    // the state that was seen.
    synchronized(initializer.lock) {
        state = initializer.state
        signal = initializer.signal
    }
    
    when (state) {
        InitState.NOT_STARTED -> {
            val msg = if (operationName != null) {
                "Must call 'initWithContext' before '$operationName'"
            } else {
                "Must call 'initWithContext' before use"
            }
            throw IllegalStateException(msg)
        }
        InitState.IN_PROGRESS -> {
            initializer.awaitSignal(signal, operationName)
        }
        InitState.FAILED -> {
            throw initializer.failure ?: IllegalStateException("Initialization failed. Cannot proceed.")
        }
        else -> {
        }
    }
}
