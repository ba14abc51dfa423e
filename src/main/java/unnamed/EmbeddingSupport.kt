package unnamed

import android.app.Activity
import android.os.Bundle
import android.window.BackEvent
import flutterengine.FlutterEngine

/** Where updateDisplayMetrics hands the window's size and density: the engine. */
class DisplayMetricsSink(@JvmField val engine: FlutterEngine)

/** The insets of a window. */
class WindowInsetsInfo

class ApiThirtyWindowBounds {
    fun compute(activity: Activity): WindowInsetsInfo =
        WindowInsetsInfo()

    companion object {
        @JvmField
        val INSTANCE = ApiThirtyWindowBounds()
    }
}

/** Builds empty insets; the subclasses name the API levels they stand for. */
open class BoundsProviderLegacy {
    fun build(): WindowInsetsInfo = WindowInsetsInfo()
}

open class BoundsProvider29 : BoundsProviderLegacy()
open class BoundsProvider30 : BoundsProvider29()
open class BoundsProvider31 : BoundsProvider30()
open class BoundsProvider34 : BoundsProvider31()
open class BoundsProvider35 : BoundsProvider34()
class BoundsProvider36 : BoundsProvider35()

object ManifestMetadata {
    /** The text of each metadata value; null without metadata. */
    @JvmStatic
    fun toStringList(metadata: Bundle?): List<String?>? =
        metadata?.keySet()?.map { key -> metadata.get(key)?.toString() }
}

class BackEventData(
    val swipeEdge: Int,
    val progress: Float,
    val touchX: Float,
    val touchY: Float,
    val frameTimeMillis: Long,
)

// BackEvent.getFrameTimeMillis is API 36, newer than the compile SDK; read only on API 36 and later.
val BackEvent.frameTimeMillis: Long
    get() = BackEvent::class.java.getMethod("getFrameTimeMillis").invoke(this) as Long
