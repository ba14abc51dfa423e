// Stand-in for the push SDK's Android helpers: g() tells the main thread, a(context) reads the app's version name.
package com.onesignal.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** Whether the caller runs on the main thread. */
    public static boolean g() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /** The app's version name, or null when the package manager has none. */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
