package unnamed;

import android.graphics.Typeface;

import kotlin.jvm.functions.Function1;

/**
 * Hands a loaded Typeface to its receiver; SwitchRunnable action 12 delivers it.
 */
public final class TypefaceCallback {
    public final Function1 receiver;

    public TypefaceCallback(Function1 receiver) {
        this.receiver = receiver;
    }

    public final void deliver(Typeface typeface) {
        this.receiver.invoke(typeface);
    }
}
