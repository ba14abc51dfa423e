package unnamed;

/**
 * A provider whose delegate arrives later and only once (SwitchRunnable action 1). Until then get
 * gives null; the pending handler is dropped when the delegate is installed.
 */
public final class DeferredProvider implements ValueProvider {
    public static final ValueProvider NOT_PROVIDED = () -> null;
    public MergedCallback handler;
    public volatile ValueProvider delegate = NOT_PROVIDED;

    public DeferredProvider(MergedCallback handler) {
        this.handler = handler;
    }

    @Override // unnamed.ValueProvider
    public final Object get() {
        return this.delegate.get();
    }
}
