package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A reply callback; kind selects what it does with the reply and target.
 */
public final class MergedCallback implements ChannelMessenger.Reply {
    public final int kind;
    public final Object target;

    public MergedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void reply(Object reply) {
        // Kind 6 hands the reply of a call to Dart to its callback.
        if (this.kind == 6) {
            ((Function1) this.target).invoke(reply);
        }
    }
}
