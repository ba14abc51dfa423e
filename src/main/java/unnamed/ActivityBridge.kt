package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * The bridge of one PermissionsActivity: a scope on the main dispatcher, installed once in its
 * holder's callbackRef, that attaches itself to the holder when registered.
 */
class ActivityBridge(
    @JvmField val holder: LifecycleCallbacks,
    override val coroutineContext: CoroutineContext,
) : CoroutineScope, ActivityHandle {
    fun register() {
        holder.onAttached(this)
    }
}
