package unnamed;

/**
 * Kotlin standard-library helpers in the form that Java callers use.
 */
public abstract class KotlinHelpers {
    /**
     * Appends each part to the builder and returns the whole text.
     */
    public static String appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The failed kotlin.Result value that holds the error.
     */
    public static Object createFailure(Throwable error) {
        return kotlin.ResultKt.createFailure(error);
    }
}
