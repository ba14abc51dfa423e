package unnamed;

/**
 * Receives the errors that ErrorForwardingFunction forwards and keeps the last one.
 */
public class ErrorHandler {
    public volatile Throwable lastError;

    public void onError(Throwable error) {
        this.lastError = error;
    }
}
