package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity it serves when a broadcast matching its filter arrives.
 */
public final class ReceiverHandler extends BroadcastReceiver {
    private final Activity activity;

    public ReceiverHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
