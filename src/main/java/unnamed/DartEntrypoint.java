/*
 * Describes a Dart entry point by bundle path, function name and an optional library, which the
 * two-argument constructor sets to null.
 */
package unnamed;

public final class DartEntrypoint {
    public final String bundlePath;
    public final String library;
    public final String functionName;

    public DartEntrypoint(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.library = null;
        this.functionName = functionName;
    }

    /**
     * Equality compares only bundlePath and functionName, so two entrypoints that differ only in
     * library are equal; both fields must be non-null or this throws NullPointerException.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || DartEntrypoint.class != other.getClass()) {
            return false;
        }
        DartEntrypoint entrypoint = (DartEntrypoint) other;
        return this.bundlePath.equals(entrypoint.bundlePath) && this.functionName.equals(entrypoint.functionName);
    }

    /**
     * Matches equals by leaving out library; for example, a bundlePath hash of 2 and a
     * functionName hash of 5 give 5 + 2 * 31 = 67.
     */
    @Override
    public final int hashCode() {
        return this.functionName.hashCode() + (this.bundlePath.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DartEntrypoint( bundle path: " + this.bundlePath + ", function: " + this.functionName + " )";
    }

    public DartEntrypoint(String bundlePath, String library, String functionName) {
        this.bundlePath = bundlePath;
        this.library = library;
        this.functionName = functionName;
    }
}
