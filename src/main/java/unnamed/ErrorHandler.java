package unnamed;

/**
 * Receives the errors that ErrorForwardingFunction forwards.
 */
public interface ErrorHandler {
    void onError(Throwable error);
}
