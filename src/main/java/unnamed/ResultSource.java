package unnamed;

/** Computes a value for a TaskCompleter (SwitchRunnable 8). */
public interface ResultSource {
    Object compute() throws Exception;
}
