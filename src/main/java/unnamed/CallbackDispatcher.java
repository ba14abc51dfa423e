package unnamed;

import java.util.concurrent.Executor;

/** Holds a result and the executor its listeners get it on (SwitchRunnable 0). */
public final class CallbackDispatcher {
    public final Executor executor;
    public final Object result;

    public CallbackDispatcher(Executor executor, Object result) {
        this.executor = executor;
        this.result = result;
    }
}
