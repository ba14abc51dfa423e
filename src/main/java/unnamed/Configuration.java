package unnamed;

/** Settings of the work scheduling. */
public final class Configuration {
    /**
     * How many records at most go to schedulers with limited slots in one dispatch.
     */
    public final int maxSchedulerLimit;

    public Configuration(int maxSchedulerLimit) {
        this.maxSchedulerLimit = maxSchedulerLimit;
    }
}
