package unnamed;

import java.util.concurrent.CountDownLatch;

/** Listens for every outcome of a task; whichever comes releases the latch. */
public final class TaskWaiter implements SuccessListener, FailureListener, CancelListener {
    public final CountDownLatch latch = new CountDownLatch(1);

    public TaskWaiter(int kind) {
    }

    @Override
    public final void onSuccess(Object result) {
        this.latch.countDown();
    }

    @Override
    public final void onFailure(Exception exception) {
        this.latch.countDown();
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }
}
