package unnamed;

/** The future of the work scheduling; the same future as BaseFuture. */
public abstract class AbstractResultFuture extends BaseFuture {
}
