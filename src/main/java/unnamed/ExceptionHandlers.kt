package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext

/** The handlers that every uncaught coroutine exception is given to (CommonHelpers.handleUncaughtException). */
object ExceptionHandlers {
    fun interface Handler {
        fun handleException(exception: Throwable)
    }

    @JvmField
    val all: MutableList<Handler> = CopyOnWriteArrayList()
}

/** Carries the coroutine context of an uncaught exception, attached to it as suppressed. */
class ContextException(context: CoroutineContext) : RuntimeException(context.toString()) {
    override fun fillInStackTrace(): Throwable = this
}
