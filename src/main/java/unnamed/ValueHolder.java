package unnamed;

/**
 * Holds the current value that SwitchRunnable action 3 hands to the observers.
 */
public final class ValueHolder {
    public volatile Object currentValue;

    public ValueHolder(Object currentValue) {
        this.currentValue = currentValue;
    }
}
