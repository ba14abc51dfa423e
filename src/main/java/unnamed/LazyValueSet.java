package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps its providers until the set is first read, then holds their values; a provider added after
 * that adds its value at once (SwitchRunnable action 2).
 */
public final class LazyValueSet implements ValueProvider {
    public final Set<ValueProvider> providers = new LinkedHashSet<>();
    public volatile Set<Object> actualSet;

    @Override // unnamed.ValueProvider
    public final synchronized Object get() {
        if (this.actualSet == null) {
            Set<Object> values = new LinkedHashSet<>();
            for (ValueProvider provider : this.providers) {
                values.add(provider.get());
            }
            this.providers.clear();
            this.actualSet = values;
        }
        return Collections.unmodifiableSet(this.actualSet);
    }
}
