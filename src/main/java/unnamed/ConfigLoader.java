package unnamed;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Loads each named value once and keeps it; a value not loaded yet is made by its factory.
 */
public class ConfigLoader {
    public final Map<String, Object> loaded = new HashMap<>();

    public synchronized Object load(String name, Function0 factory) {
        Object value = this.loaded.get(name);
        if (value == null) {
            value = factory.invoke();
            this.loaded.put(name, value);
        }
        return value;
    }
}
