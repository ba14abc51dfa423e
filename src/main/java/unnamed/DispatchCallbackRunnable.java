/*
 * Hands the dispatcher's result to the listener when run. The result field is read at run time,
 * not when the runnable is built, so the listener gets whatever the dispatcher holds by then.
 */
package unnamed;

/** Delivers the dispatcher's result to the listener. */
public final class DispatchCallbackRunnable implements Runnable {
    public final ResultListener listener;
    public final CallbackDispatcher dispatcher;

    public DispatchCallbackRunnable(ResultListener listener, CallbackDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        this.listener.onResult(this.dispatcher.result);
    }
}
