package unnamed;

/**
 * The app's configuration; ConfigFactory makes a new one.
 */
public final class Config {
}
