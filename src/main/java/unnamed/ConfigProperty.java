/*
 * Binds the name "config", the ConfigFactory singleton and the given loader into one Property.
 */
package unnamed;

public class ConfigProperty extends BaseProperty {
    public ConfigProperty(ConfigLoader configLoader) {
        super(new Property(ConfigFactory.INSTANCE, "config", configLoader));
    }
}
