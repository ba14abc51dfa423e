/*
 * Continuation for the registrar's setString: it saves the resumed value, sets label's top bit and
 * calls setString again with null arguments and itself, so that call continues from the state kept
 * in this continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetStringContinuation extends ContinuationCallback {
    public Object result;
    public final SharedPreferencesAsyncApiRegistrar registrar;
    public int label;

    public SetStringContinuation(SharedPreferencesAsyncApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setString(null, null, null, this);
    }
}
