// Stand-in for the Flutter shared_preferences plugin's async API: setString stores the string in the app's SharedPreferences off the main thread.
package io.flutter.plugins.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import unnamed.SetStringContinuation;

public final class SharedPreferencesAsyncApiRegistrar {
    public static final String PREFERENCES_NAME = "FlutterSharedPreferences";

    public final SharedPreferences preferences;

    public SharedPreferencesAsyncApiRegistrar(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** A suspend setString(key, value, options): commits on the IO dispatcher, resuming through SetStringContinuation. */
    public Object setString(String key, String value, Object options, Continuation continuation) {
        SetStringContinuation cont;
        if (continuation instanceof SetStringContinuation && (((SetStringContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (SetStringContinuation) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new SetStringContinuation(this, continuation);
        }
        Object result = cont.result;
        switch (cont.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                cont.label = 1;
                result = BuildersKt.withContext(Dispatchers.getIO(),
                        (scope, c) -> preferences.edit().putString(key, value).commit(), cont);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
