package unnamed;

/** The settable future of the work scheduling; the same future as ResolvableFuture. */
public final class SettableResultFuture extends ResolvableFuture {
}
