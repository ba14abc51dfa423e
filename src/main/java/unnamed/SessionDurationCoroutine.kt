/*
 * Records sessionDuration under a fixed event name, a zero value and the config's current entries.
 */
package unnamed

suspend fun trackSessionDuration(timeDelta: TimeDelta, sessionDuration: Long) {
    val repository = timeDelta.controller as SessionRepository
    val config = repository.source as SessionConfig

    val params = config.currentEntries()
    repository.trackDuration("os__session_duration", 0f, sessionDuration, params)
}
