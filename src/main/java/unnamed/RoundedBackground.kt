package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A card's background: a rounded rectangle over its bounds; its padding settings are kept for the
 * card's shadow padding.
 */
class RoundedBackground(@JvmField var radius: Float, color: Int) : Drawable() {
    @JvmField
    var padding: Float = 0f

    @JvmField
    var useCompatPadding: Boolean = false

    @JvmField
    var preventCornerOverlap: Boolean = true

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shape: RectF = RectF()

    init {
        paint.color = color
    }

    /** Recomputes the drawn rectangle from [bounds], or from the current bounds when null. */
    fun updateBounds(bounds: Rect?) {
        shape.set(bounds ?: getBounds())
    }

    override fun onBoundsChange(bounds: Rect) {
        updateBounds(bounds)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(shape, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
