package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The object a page's JavaScript posts its messages to; they are passed on to Dart.
 */
public final class JavaScriptMessageChannel {
    public final ChannelFlutterApi api;

    public JavaScriptMessageChannel(ChannelFlutterApi api) {
        this.api = api;
    }

    /** JavaScript calls in on a background thread; the message goes to Dart from the main thread. */
    @JavascriptInterface
    public final void postMessage(String message) {
        new Handler(Looper.getMainLooper()).post(new SwitchRunnable(9, this, message));
    }
}
