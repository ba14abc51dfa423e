package unnamed

/** The parameters of the current session; currentEntries() gives a copy of them. */
class SessionConfig(val entries: Map<String, Any?>) {
    fun currentEntries(): Map<String, Any?> = LinkedHashMap(entries)
}
