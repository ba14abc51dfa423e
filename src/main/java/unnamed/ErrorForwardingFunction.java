/*
 * Kotlin one-argument function reference whose invoke casts its argument to Throwable, passes it
 * to the bound ErrorHandler's onError and returns Unit.
 */
package unnamed;

import kotlin.Unit;

public final class ErrorForwardingFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object value) {
        ((ErrorHandler) this.receiver).onError((Throwable) value);
        return Unit.INSTANCE;
    }

    public ErrorForwardingFunction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
