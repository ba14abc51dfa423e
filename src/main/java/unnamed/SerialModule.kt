package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.serialization.modules.SerializersModule

/** The serializers module that a JsonConfig carries. */
class SerialModule(serializers: SerializersModule) {
    companion object {
        /** The coroutine context key of the Job. */
        @JvmField
        val jobKey: CoroutineContext.Key<Job> = Job
    }
}
