package unnamed;

/** Called when a task was canceled. */
public interface CancelListener {
    void onCanceled();
}
