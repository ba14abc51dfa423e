/*
 * Cancellation handler that forwards the cause it receives to a stored cancellable continuation,
 * cancelling that continuation with the same throwable.
 */
package unnamed;

import kotlinx.coroutines.CancellableContinuation;

public final class CancelHandler extends CancelHandlerBase {
    public final CancellableContinuation continuation;

    public CancelHandler(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final boolean isOnCancelling() {
        return false;
    }

    @Override
    public final void invoke(Throwable cause) {
        this.continuation.cancel(cause);
    }
}
