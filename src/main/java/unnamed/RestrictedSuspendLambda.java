/*
 * Base for continuations of restricted-suspension coroutines, which may run only in the empty
 * coroutine context.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class RestrictedSuspendLambda extends ContinuationImpl {
    public RestrictedSuspendLambda(Continuation continuation) {
        super(continuation);
        // A null parent passes the check, as does a parent whose context is exactly the empty
        // context; any other parent is reported.
        if (continuation != null && continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            ErrorReporter.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            // Reached only if fail returns; throw null then raises a NullPointerException.
            throw null;
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
