package unnamed

/** Reports misuse by throwing; the message is followed by the offending value where one is given. */
object Logger2 {
    @JvmStatic
    fun error(subject: Any?, message: String) {
        throw IllegalStateException(message + subject)
    }

    @JvmStatic
    fun throwIllegalArgument(message: String) {
        throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun throwIllegalArgumentFor(subject: Any?, message: String) {
        throw IllegalArgumentException(message + subject)
    }
}
