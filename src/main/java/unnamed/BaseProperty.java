package unnamed;

/**
 * Gives the value of one Property.
 */
public class BaseProperty {
    public final Property property;

    public BaseProperty(Property property) {
        this.property = property;
    }

    public Object get() {
        return this.property.get();
    }
}
