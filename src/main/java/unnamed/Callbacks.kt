package unnamed

/** A callback run later, e.g. on the main thread. */
typealias Callback = () -> Unit

/** The value of a wrapped callback that has not run yet. */
class UnsetValue private constructor() {
    companion object {
        @JvmField
        val INSTANCE = UnsetValue()
    }
}

/** Runs its callback on the first read of value, on the reading thread, without locking. */
class CallbackHolder : Lazy<Any?> {
    var callback: Callback? = null
    private var stored: Any? = UnsetValue.INSTANCE

    override var value: Any?
        get() {
            if (stored === UnsetValue.INSTANCE) {
                stored = callback!!.invoke()
                callback = null
            }
            return stored
        }
        set(value) {
            stored = value
        }

    override fun isInitialized(): Boolean = stored !== UnsetValue.INSTANCE
}

/** Runs its callback once on the first read of value, whichever thread reads first. */
class CallbackWrapper(callback: Callback) : Lazy<Any?> by lazy<Any?>(callback)

/** Runs its callback when the main looper gets to it (kind 0, the one kind posted). */
class MainRunnable(private val callback: Callback, kind: Int) : Runnable {
    override fun run() = callback()
}

/** A Kotlin block as a Runnable. */
class BlockWrapper(private val block: () -> Any?) : Runnable {
    override fun run() {
        block()
    }
}

/** A Runnable that goes by [name]. */
class NamedWrapper(@JvmField val name: String, private val runnable: Runnable) : Runnable by runnable {
    override fun toString(): String = name
}
