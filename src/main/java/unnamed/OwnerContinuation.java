/*
 * Continuation that stores the value it resumes with, sets the top bit of label and calls the
 * owner's process again with itself, so that call picks up from the recorded state.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class OwnerContinuation extends ContinuationCallback {
    public Object result;
    public final Owner owner;
    public int label;

    public OwnerContinuation(Owner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
