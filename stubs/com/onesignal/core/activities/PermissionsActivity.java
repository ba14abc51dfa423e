// Stand-in for the push SDK's permission-request Activity: an Activity whose bridgeHolder keeps its one ActivityBridge.
package com.onesignal.core.activities;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.ActivityBridge;
import unnamed.ActivityHandle;
import unnamed.LifecycleCallbacks;

public class PermissionsActivity extends Activity {
    public volatile ActivityHandle attached;

    public final LifecycleCallbacks bridgeHolder = new LifecycleCallbacks() {
        {
            callbackRef = new AtomicReference<ActivityBridge>();
        }

        @Override
        public void onAttached(ActivityHandle handle) {
            attached = handle;
        }

        @Override
        public void onDetached(ActivityHandle handle) {
        }
    };
}
