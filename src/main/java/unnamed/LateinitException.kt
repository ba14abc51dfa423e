package unnamed

/** Thrown on reading a lateinit property before it is set. */
typealias LateinitException = UninitializedPropertyAccessException
