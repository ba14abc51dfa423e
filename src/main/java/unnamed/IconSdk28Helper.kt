package unnamed

import android.graphics.drawable.Icon

/** Icon.getResPackage is public from API 28. */
object IconSdk28Helper {
    @JvmStatic
    fun getResPackage(icon: Any?): String? = (icon as Icon).resPackage
}
