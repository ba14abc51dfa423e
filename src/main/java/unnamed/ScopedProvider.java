/*
 * Memoising wrapper that calls its delegate ValueProvider at most once and then returns the cached
 * value, with double-checked locking on volatile fields.
 */
package unnamed;

public final class ScopedProvider implements ValueProvider {
    public static final Object UNINITIALIZED = new Object();
    public volatile ValueProvider delegate;
    public volatile Object value;

    /**
     * Never wraps twice: an existing ScopedProvider comes back as it is.
     */
    public static ValueProvider of(ValueProvider provider) {
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        ScopedProvider scopedProvider = new ScopedProvider();
        scopedProvider.value = UNINITIALIZED;
        scopedProvider.delegate = provider;
        return scopedProvider;
    }

    @Override // unnamed.ValueProvider
    public final Object get() {
        Object current = this.value;
        if (current == UNINITIALIZED) {
            synchronized (this) {
                current = this.value;
                if (current == UNINITIALIZED) {
                    // Synchronized is reentrant, so if the delegate calls back into this get on
                    // the same thread, it can store a value before this line returns.
                    current = this.delegate.get();
                    Object existing = this.value;
                    // A re-entrant call that stored a different object means a dependency cycle;
                    // an identical object is accepted.
                    if (existing != UNINITIALIZED && existing != current) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + existing + " & " + current + ". This is likely due to a circular dependency.");
                    }
                    this.value = current;
                    // Dropping the delegate after the value is cached lets it be collected; it is
                    // never read again once value is set.
                    this.delegate = null;
                }
            }
            return current;
        }
        return current;
    }
}
