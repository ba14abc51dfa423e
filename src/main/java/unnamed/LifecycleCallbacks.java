/*
 * Abstract callbacks for an ActivityHandle being attached and detached, sharing an atomically
 * swappable reference to an ActivityBridge.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LifecycleCallbacks {
    public AtomicReference<ActivityBridge> callbackRef;

    public abstract void onAttached(ActivityHandle handle);

    public abstract void onDetached(ActivityHandle handle);
}
