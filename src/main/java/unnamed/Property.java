package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A value kept under a name by its loader, made by the factory the first time.
 */
public class Property {
    public final Function0 factory;
    public final String name;
    public final ConfigLoader loader;

    public Property(Function0 factory, String name, ConfigLoader loader) {
        this.factory = factory;
        this.name = name;
        this.loader = loader;
    }

    public Object get() {
        return this.loader.load(this.name, this.factory);
    }
}
