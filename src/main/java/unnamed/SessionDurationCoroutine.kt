package unnamed

suspend fun trackSessionDuration(timeDelta: TimeDelta, sessionDuration: Long) {
    // These casts throw ClassCastException unless controller and source have exactly these types.
    val timestamp = timeDelta.controller as SessionRepository
    val weatherData = timestamp.source as SessionConfig

    val normalLabelParams = weatherData.currentEntries()
    timestamp.trackDuration("os__session_duration", 0f, sessionDuration, normalLabelParams)
}
