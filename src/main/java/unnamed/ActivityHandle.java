package unnamed;

/**
 * What a LifecycleCallbacks holder is attached to; an ActivityBridge is one.
 */
public interface ActivityHandle {
}
