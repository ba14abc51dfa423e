package unnamed

import android.graphics.drawable.Drawable
import android.view.View

/** Joins a card and its background; the shadow padding becomes the card's padding. */
class CardShadowDelegate(@JvmField val card: View, @JvmField val background: Drawable) {
    init {
        card.background = background
    }

    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        card.setPadding(left, top, right, bottom)
    }
}
