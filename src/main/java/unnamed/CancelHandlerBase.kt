package unnamed

/** A completion handler of a Job: registered as job.invokeOnCompletion(isOnCancelling, true, handler::invoke). */
abstract class CancelHandlerBase {
    abstract val isOnCancelling: Boolean

    abstract fun invoke(cause: Throwable?)
}
