package unnamed;

/** A future that its owner completes through set, setException or setFuture. */
public class ResolvableFuture extends AbstractResultFuture {
}
