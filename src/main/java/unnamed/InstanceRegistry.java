package unnamed;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The instances shared with the Dart side, each under one identifier. An instance is found by
 * identity, not by equals.
 */
public final class InstanceRegistry {
    private final Map<Long, Object> instances = new HashMap<>();
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();

    public final synchronized void addInstance(Object instance, long identifier) {
        this.instances.put(identifier, instance);
        this.identifiers.put(instance, identifier);
    }

    public final synchronized boolean containsInstance(Object instance) {
        return this.identifiers.containsKey(instance);
    }

    public final synchronized Long getIdentifier(Object instance) {
        return this.identifiers.get(instance);
    }

    public final synchronized Object getInstance(long identifier) {
        return this.instances.get(identifier);
    }

    /** Drops the registry's reference; does nothing for an unknown identifier. */
    public final synchronized void remove(long identifier) {
        Object instance = this.instances.remove(identifier);
        if (instance != null) {
            this.identifiers.remove(instance);
        }
    }

    public final synchronized void clear() {
        this.instances.clear();
        this.identifiers.clear();
    }
}
