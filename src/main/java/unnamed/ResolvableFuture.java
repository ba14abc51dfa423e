package unnamed;

/** A future that its owner completes through set, setException or setFuture. */
public class ResolvableFuture extends AbstractResultFuture {
    @Override
    public final boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public final boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }

    @Override
    public final boolean setFuture(ListenableResultFuture future) {
        return super.setFuture(future);
    }
}
