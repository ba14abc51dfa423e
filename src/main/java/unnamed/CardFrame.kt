package unnamed

import android.content.Context
import android.widget.FrameLayout

/** A card: a frame that can pad its content to make room for its shadow. */
class CardFrame(context: Context) : FrameLayout(context) {
    @JvmField
    var useCompatPadding: Boolean = false

    @JvmField
    var preventCornerOverlap: Boolean = true
}
