package unnamed

/** A handler of a Job's completion or cancellation: invoke receives the cause. */
abstract class CancelHandlerBase {
    abstract val isOnCancelling: Boolean

    abstract fun invoke(cause: Throwable?)
}
