package unnamed

import android.content.Context

/** Where crash reports are kept, and the app they come from. */
class CrashConfig(
    val crashDirectory: String,
    val packageName: String,
    val appVersion: String,
    val context: Context,
)
