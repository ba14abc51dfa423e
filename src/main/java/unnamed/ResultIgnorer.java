/*
 * Shared no-op Kotlin one-argument lambda that discards its argument and returns Unit.
 */
package unnamed;

import kotlin.Unit;

public final class ResultIgnorer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ResultIgnorer INSTANCE = new ResultIgnorer();

    public ResultIgnorer() {
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
