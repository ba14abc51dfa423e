// Stand-in for the url_launcher plugin's WebViewActivity (Flutter): a plain Activity that receivers register on.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
