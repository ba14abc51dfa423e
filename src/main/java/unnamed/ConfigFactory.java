/*
 * Zero-argument function singleton: each invoke call builds a new Config, so callers share the
 * factory but never share a Config instance.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConfigFactory extends Lambda implements Function0 {
    public static final ConfigFactory INSTANCE = new ConfigFactory();

    public ConfigFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new Config();
    }
}
