package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Owns a suspending step: process(item) hands the item to the step and returns the step's result, after the step
 * resumes when it suspends (through OwnerContinuation).
 */
public final class Owner {
    /** A suspend (item) -> result. */
    public final Function2<Object, Continuation<Object>, Object> step;

    public Owner(Function2<Object, Continuation<Object>, Object> step) {
        this.step = step;
    }

    public Object process(Object item, Continuation continuation) {
        OwnerContinuation cont;
        if (continuation instanceof OwnerContinuation && (((OwnerContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (OwnerContinuation) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new OwnerContinuation(this, continuation);
        }
        Object result = cont.result;
        switch (cont.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                cont.label = 1;
                // COROUTINE_SUSPENDED passes through: the step resumes cont later.
                return step.invoke(item, cont);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
