/*
 * A functional interface that tests a View, so a Kotlin lambda can stand for it.
 */
package unnamed

import android.view.View

fun interface ViewPredicate {
    fun test(view: View): Boolean
}
