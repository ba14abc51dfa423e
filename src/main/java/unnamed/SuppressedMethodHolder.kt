package unnamed

import java.lang.reflect.Method

object SuppressedMethodHolder {
    /** Throwable.addSuppressed found by reflection, or null where the runtime lacks it. */
    @JvmField
    val method: Method? =
        try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
}
