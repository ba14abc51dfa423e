package unnamed;

import android.os.StrictMode;

import java.util.concurrent.ThreadFactory;

/** Makes threads that set their priority and StrictMode policy before their task (SwitchRunnable 5). */
public final class PriorityThreadFactory implements ThreadFactory {
    /**
     * An android.os.Process priority, e.g. THREAD_PRIORITY_BACKGROUND.
     */
    public final int threadPriority;
    /**
     * Null leaves the thread's policy as it is.
     */
    public final StrictMode.ThreadPolicy threadPolicy;

    public PriorityThreadFactory(int threadPriority, StrictMode.ThreadPolicy threadPolicy) {
        this.threadPriority = threadPriority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(new SwitchRunnable(5, this, runnable));
    }
}
