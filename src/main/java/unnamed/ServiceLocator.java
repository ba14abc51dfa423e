/*
 * Registry mapping each type to the factories that provide it, in the order the list supplies
 * them. Lookups lock the map and call factory.create(this) while holding the lock, so a factory
 * can look up other services reentrantly on the same thread while other threads wait. Checked
 * exceptions from creation reach callers unchecked through sneakyThrow.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ServiceLocator implements ServiceLookup {
    public final LinkedHashMap servicesByType;

    static {
        new Companion(null);
    }

    public ServiceLocator(List<? extends ServiceFactory> list) {
        this.servicesByType = new LinkedHashMap<>();
        // For example, factory A providing [X, Y] and factory B providing [X] give X → [A, B] and
        // Y → [A].
        for (ServiceFactory serviceFactory : list) {
            for (Class type : serviceFactory.providedTypes) {
                if (!this.servicesByType.containsKey(type)) {
                    ServiceFactory[] factories = {serviceFactory};
                    // The list is a mutable ArrayList so later factories for the same type can be
                    // appended.
                    this.servicesByType.put(type, new ArrayList<>(new ArrayAsList(factories)));
                } else {
                    List registered = (List) this.servicesByType.get(type);
                    registered.add(serviceFactory);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public final boolean hasService(Class type) {
        boolean containsKey;
        synchronized (this.servicesByType) {
            containsKey = this.servicesByType.containsKey(type);
        }
        return containsKey;
    }

    /**
     * Creates a new instance from every factory for the type on each call; an unknown type gives
     * an empty list, and any factory returning null aborts the whole lookup.
     */
    public final ArrayList getServices(Class type) {
        try {
            ArrayList services;
            synchronized (this.servicesByType) {
                services = new ArrayList<>();
                if (this.servicesByType.containsKey(type)) {
                    List<ServiceFactory> factories = (List<ServiceFactory>) this.servicesByType.get(type);
                    for (ServiceFactory factory : factories) {
                        Object created = factory.create(this);
                        if (created == null) {
                            throw new Exception("Could not instantiate service: " + factory);
                        }
                        services.add(created);
                    }
                }
            }
            return services;
        } catch (Throwable e) {
            // sneakyThrow never returns; the outer throw only lets the method end without a return
            // value.
            throw sneakyThrow(e);
        }
    }

    /**
     * Only the first factory registered for the type is used; null comes back when the type is
     * unknown, its list is empty or the factory returns null.
     */
    public final Object getServiceOrNull(Class type) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Object service;
        synchronized (this.servicesByType) {
            List list = (List) this.servicesByType.get(type);
            ServiceFactory factory = list != null ? (ServiceFactory) kotlin.collections.CollectionsKt.firstOrNull(list) : null;
            service = factory != null ? factory.create(this) : null;
        }
        return service;
    }

    /**
     * Like getServiceOrNull, but a null result becomes a thrown exception.
     */
    @Override // unnamed.ServiceLookup
    public final Object getService(Class type) {
        try {
            Object service = getServiceOrNull(type);
            if (service != null) {
                return service;
            }
            throw new Exception("Service " + type + " could not be instantiated");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape methods that do not declare it.
        throw (T) thrown;
    }
}
