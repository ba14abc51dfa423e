package unnamed

/** An unsigned 64-bit value held in a signed Long; values above Long.MAX_VALUE are negative. */
data class ParsedLong(@JvmField val value: Long)
