package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * The continuation of a hand-written suspend function (Kotlin's ContinuationImpl): invokeSuspend re-enters the
 * function with this continuation.
 */
public abstract class ContinuationCallback extends ContinuationImpl {
    public ContinuationCallback(Continuation continuation) {
        super(continuation);
    }
}
