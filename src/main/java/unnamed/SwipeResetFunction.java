/*
 * Kotlin two-argument function reference: it reads an ElementInfo and an index and evaluates that
 * element unless it is optional. It then disables the bound SwipeState and always returns false.
 */
package unnamed;

public final class SwipeResetFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    @Override
    public final Object invoke(Object first, Object second) {
        ElementInfo elementInfo = (ElementInfo) first;
        int index = ((Number) second).intValue();
        // Calling getClass only forces a NullPointerException when the argument is null.
        elementInfo.getClass();
        SwipeState swipeState = (SwipeState) this.receiver;
        swipeState.getClass();
        if (!elementInfo.isOptional(index)) {
            elementInfo.getElement(index).evaluate();
        }
        swipeState.enabled = false;
        return Boolean.FALSE;
    }

    public SwipeResetFunction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
