package unnamed

/** An unsigned 32-bit value held in a signed Int; values above Int.MAX_VALUE are negative. */
data class ParsedInt(@JvmField val value: Int)
