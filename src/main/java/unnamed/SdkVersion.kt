package unnamed

import android.os.Build

object SdkVersion {
    /** The device's API level, or null when not running on Android. */
    @JvmField
    val current: Int? =
        try {
            Build.VERSION.SDK_INT
        } catch (e: Throwable) {
            null
        }
}
