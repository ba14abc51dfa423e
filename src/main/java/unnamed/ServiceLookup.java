package unnamed;

/**
 * Gives the service registered for a type.
 */
public interface ServiceLookup {
    Object getService(Class type);
}
