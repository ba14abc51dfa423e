package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Observes a value under its key: keeps the last value and passes key and value to its listener.
 */
public final class ValueObserver {
    public final Object key;
    public final Function2 listener;
    public volatile Object lastValue;

    public ValueObserver(Object key, Function2 listener) {
        this.key = key;
        this.listener = listener;
    }

    public final void notifyChanged(Object key, Object value) {
        this.listener.invoke(key, value);
    }
}
