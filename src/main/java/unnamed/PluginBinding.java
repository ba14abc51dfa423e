/*
 * An empty final class: it has no fields, methods or constructor of its own.
 */
package unnamed;

public final class PluginBinding {
}
