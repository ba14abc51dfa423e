package unnamed

import android.graphics.drawable.Icon
import android.net.Uri

/** Adaptive icons from a content Uri, which the platform reads itself from API 30. */
object UriIconFactory {
    @JvmStatic
    fun createFromUri(uri: Uri): Icon = Icon.createWithAdaptiveBitmapContentUri(uri)
}
