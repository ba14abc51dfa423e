package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The callback of a call to Dart whose outcome is not needed: it takes the reply and drops it.
 */
public final class MergedFunction extends Lambda<Unit> implements Function1<Object, Unit> {
    public MergedFunction(int arity) {
        super(arity);
    }

    @Override
    public final Unit invoke(Object reply) {
        return Unit.INSTANCE;
    }
}
