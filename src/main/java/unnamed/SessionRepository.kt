package unnamed

import java.util.Collections

/** Records each tracked duration, in order, in [tracked]; [source] holds the session's config. */
class SessionRepository(val source: Any?) {
    val tracked: MutableList<Tracked> = Collections.synchronizedList(ArrayList())

    fun trackDuration(name: String, value: Float, duration: Long, params: Map<String, Any?>) {
        tracked.add(Tracked(name, value, duration, params))
    }

    data class Tracked(val name: String, val value: Float, val duration: Long, val params: Map<String, Any?>)
}
