package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Offers its implementation under each provided type. Every create makes a new instance through
 * the public constructor with the most parameters, each argument looked up by its parameter type.
 */
public final class ServiceFactory {
    public final Class implementation;
    public final LinkedHashSet<Class> providedTypes;

    public ServiceFactory(Class implementation, Class... providedTypes) {
        this.implementation = implementation;
        this.providedTypes = new LinkedHashSet<>(Arrays.asList(providedTypes));
    }

    public final Object create(ServiceLookup lookup) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Constructor constructor = null;
        for (Constructor candidate : this.implementation.getConstructors()) {
            if (constructor == null || candidate.getParameterCount() > constructor.getParameterCount()) {
                constructor = candidate;
            }
        }
        Class[] types = constructor.getParameterTypes();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            arguments[i] = lookup.getService(types[i]);
        }
        return constructor.newInstance(arguments);
    }
}
