/*
 * Holds an activity and its lifecycle delegate as final fields, plus a mutable pendingResult that
 * the constructor leaves null.
 */
package unnamed;

import android.app.Activity;

public final class ActivityBinding {
    public final Activity activity;
    public final LifecycleDelegate delegate;
    public PendingResult pendingResult;

    public ActivityBinding(Activity activity, PluginBinding binding, LifecycleDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }
}
