package unnamed;

/** Completes its future from outside (SwitchRunnable 6). */
public class FutureCompleter {
    public final ResolvableFuture future;

    public FutureCompleter(ResolvableFuture future) {
        this.future = future;
    }

    /** Returns false when the future was already complete. */
    public final boolean setException(Throwable throwable) {
        return this.future.setException(throwable);
    }
}
