package unnamed

/**
 * Reports misuse by throwing; the message is followed by the offending value where one is
 * given.
 */
object Logger2 {
    @JvmStatic
    fun error(subject: Any?, message: String) {
        ErrorReporter.throwIllegalStateFor(subject, message)
    }

    @JvmStatic
    fun throwIllegalArgument(message: String) {
        ErrorReporter.throwIllegalArgument(message)
    }

    @JvmStatic
    fun throwIllegalArgumentFor(subject: Any?, message: String) {
        throw IllegalArgumentException(message + subject)
    }
}
