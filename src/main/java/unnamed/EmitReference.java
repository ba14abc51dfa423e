/*
 * Function reference to FlowCollector.emit, wrapped as a three-argument function so emit can be
 * passed wherever a Function3 is expected.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function3 {
    /**
     * Arity 3 counts the collector receiver, the emitted value and the continuation; the signature
     * string is emit's JVM descriptor.
     */
    public static final EmitReference INSTANCE = new EmitReference(3, FlowCollector.class, "emit",
            "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);

    public EmitReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object collector, Object value, Object continuation) {
        // Only the collector and continuation are cast; the value passes through untyped, and
        // emit's return value is handed back unchanged.
        return ((FlowCollector) collector).emit(value, (Continuation) continuation);
    }
}
