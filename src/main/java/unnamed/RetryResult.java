package unnamed;

/** The result of a worker that asks to be run again later. */
public final class RetryResult {
}
