/*
 * Tests the platform-channel plumbing through a FlutterEngine whose dartMessenger and
 * platformMessenger deliver messages to each other. call sends a pigeon message from the Dart side
 * and captures the reply, so host APIs registered on the platform messenger can be checked end to
 * end. Those calls use the registrar's codec and instance manager. Other tests cover Dart-bound
 * messages, the settings channel codec, display metrics, initial route lookup, back-event copying,
 * DartEntrypoint equality and search suggestion selection.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.window.BackEvent;
import androidx.appcompat.widget.SearchView;
import flutterengine.FlutterEngine;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterTest {
    private final FlutterEngine engine = new FlutterEngine();
    private final ApiRegistrar registrar = new ApiRegistrar(engine.platformMessenger);
    private final List<String> calls = new ArrayList<>();

    private Object call(String name, Object... args) {
        // The placeholder stays only if no handler replies while send runs. A null reply means no
        // handler answered on that channel.
        Object[] reply = {"no reply"};
        new MessageChannel(engine.dartMessenger, "dev.flutter.pigeon.webview_flutter_android." + name, registrar.codec(), null)
                .send(Arrays.asList(args), r -> reply[0] = r);
        return reply[0];
    }

    @Test
    public void hostApisActOnTheirObjectsAndClearForNull() {
        WebSettings settings = new WebView(RuntimeEnvironment.getApplication()).getSettings();
        ClientCertRequest request = new ClientCertRequest() {
            public String[] getKeyTypes() { return null; }
            public Principal[] getPrincipals() { return null; }
            public String getHost() { return null; }
            public int getPort() { return 0; }
            public void proceed(PrivateKey key, X509Certificate[] chain) { }
            public void ignore() { throw new IllegalStateException("gone"); }
            public void cancel() { calls.add("cancel"); }
        };
        HttpAuthHandler auth = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return true; }
            public void proceed(String user, String password) { calls.add(user + ":" + password); }
        };
        // Registering the objects under ids 1 to 3 lets the codec pass them as arguments by
        // identifier.
        registrar.instanceManager.addInstance(settings, 1);
        registrar.instanceManager.addInstance(request, 2);
        registrar.instanceManager.addInstance(auth, 3);
        PigeonApi api = new PigeonApi(registrar);
        CommonHelpers.registerWebSettingsChannels(engine.platformMessenger, api);
        CommonHelpers.registerClientCertChannels(engine.platformMessenger, api);
        InternalUtils.setUpHttpAuthHandlerApi(engine.platformMessenger, new HttpAuthHandlerApi(registrar));
        InternalUtils.setUpInstanceManagerApi(engine.platformMessenger, new InstanceManagerApi(registrar));

        // A successful void call replies with a one-element list holding null, and value results
        // are wrapped the same way.
        assertEquals(Arrays.asList((Object) null), call("WebSettings.setJavaScriptEnabled", settings, true));
        assertTrue(settings.getJavaScriptEnabled());
        call("WebSettings.setUserAgentString", settings, "agent-7");
        assertEquals(Arrays.asList("agent-7"), call("WebSettings.getUserAgentString", settings));
        // Integers cross the codec as Long, so 150L must reach setTextZoom as the int 150.
        call("WebSettings.setTextZoom", settings, 150L);
        assertEquals(150, settings.getTextZoom());
        call("ClientCertRequest.cancel", request);
        // A thrown exception comes back as a three-element error list: the simple class name, the
        // exception's toString, and a third entry.
        List<?> error = (List<?>) call("ClientCertRequest.ignore", request);
        assertEquals(Arrays.asList("IllegalStateException", "java.lang.IllegalStateException: gone"), error.subList(0, 2));
        assertEquals(3, error.size());
        assertEquals(Arrays.asList(true), call("HttpAuthHandler.useHttpAuthUsernamePassword", auth));
        call("HttpAuthHandler.proceed", auth, "fan", "pw");
        // Only cancel and proceed append to calls, in call order; ignore threw before touching the
        // list.
        assertEquals(Arrays.asList("cancel", "fan:pw"), calls);

        // Registering with a null api removes the handlers, so the next call gets a null reply.
        CommonHelpers.registerWebSettingsChannels(engine.platformMessenger, null);
        assertNull(call("WebSettings.getUserAgentString", settings));
        // Dropping the strong reference for id 2 removes only the request, and clear then removes
        // the rest.
        call("PigeonInternalInstanceManager.removeStrongReference", 2L);
        assertFalse(registrar.instanceManager.containsInstance(request));
        assertTrue(registrar.instanceManager.containsInstance(auth));
        call("PigeonInternalInstanceManager.clear");
        assertFalse(registrar.instanceManager.containsInstance(auth));
    }

    @Test
    public void javaScriptMessageReachesDartOnlyForARegisteredChannel() {
        JavaScriptMessageChannel channel = new JavaScriptMessageChannel(new ChannelFlutterApi(registrar));
        List<Object> received = new ArrayList<>();
        new MessageChannel(engine.dartMessenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                registrar.codec(), null).setMessageHandler((message, reply) -> received.add(message));
        // The channel is not sent to Dart before it has an instance id. Once registered as 9, a
        // post arrives as [channel, message] after the main looper runs.
        channel.postMessage("lost");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        registrar.instanceManager.addInstance(channel, 9);
        channel.postMessage("goal");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Arrays.asList(channel, "goal")), received);
    }

    @Test
    public void settingsChannelCarriesValuesToDart() {
        SettingsChannelHandler handler = new SettingsChannelHandler(engine.platformMessenger);
        List<Object> received = new ArrayList<>();
        new MessageChannel(engine.dartMessenger, "flutter/settings", ChannelCodec.INSTANCE, null)
                .setMessageHandler((message, reply) -> received.add(message));
        Map<String, Object> values = new LinkedHashMap<>();
        // The values cover a double, a boolean, a non-ASCII string, and a list with an int, a
        // long, null and false. All must come back unchanged and in insertion order.
        values.put("textScaleFactor", 1.5);
        values.put("alwaysUse24HourFormat", true);
        values.put("platformBrightness", "dark \u00e9");
        values.put("list", Arrays.asList(1, 2L, null, false));
        handler.channel.send(values, null);
        assertEquals(Arrays.asList(values), received);
        // Types the codec does not know are rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ChannelCodec.INSTANCE.encodeMessage(new Object()));
    }

    @Test
    public void displayMetricsComeFromTheActivityWindow() {
        Application app = RuntimeEnvironment.getApplication();
        // A plain application context leaves displayId at -1.
        CommonHelpers.updateDisplayMetrics(app, new DisplayMetricsSink(engine));
        assertEquals(-1, engine.displayId);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an activity, width and height come from the window's maximum bounds and density
        // from the resources.
        CommonHelpers.updateDisplayMetrics(activity, new DisplayMetricsSink(engine));
        Rect bounds = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
        assertEquals(Display.DEFAULT_DISPLAY, engine.displayId);
        assertEquals(bounds.width(), engine.width, 0f);
        assertEquals(bounds.height(), engine.height, 0f);
        assertEquals(app.getResources().getDisplayMetrics().density, engine.density, 0f);
        assertTrue(engine.width > 0);
    }

    @Test
    public void initialRouteFromManifestMetadataElseIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("io.flutter.InitialRoute", "/live");
        // Without manifest metadata, the route comes from the extras. A --route= argument in the
        // application's metaData args then takes priority.
        assertEquals("/live", InternalUtils.getInitialRoute(app, extras));
        Bundle metadata = new Bundle();
        metadata.putString("args", "--route=/match");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metadata;
        assertEquals("/match", InternalUtils.getInitialRoute(app, extras));
    }

    @Test
    public void backEventIsCopiedAndDisplayListenersEmpty() {
        // The copy keeps the touch coordinates, progress and edge, and its frame time reads 0.
        BackEventData data = InternalUtils.toBackEventData(new BackEvent(3f, 4f, 0.5f, BackEvent.EDGE_RIGHT));
        assertEquals(BackEvent.EDGE_RIGHT, data.getSwipeEdge());
        assertEquals(0.5f, data.getProgress(), 0f);
        assertEquals(3f, data.getTouchX(), 0f);
        assertEquals(4f, data.getTouchY(), 0f);
        assertEquals(0L, data.getFrameTimeMillis());
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        assertTrue(InternalUtils.getDisplayListeners(displays).isEmpty());
    }

    @Test
    public void dartEntrypointComparesBundleAndFunctionOnly() {
        DartEntrypoint main = new DartEntrypoint("app.so", "lib/a.dart", "main");
        // The library path plays no part in equals or hashCode. The hash is the function's hash
        // plus 31 times the bundle path's hash.
        assertEquals(main, new DartEntrypoint("app.so", "main"));
        assertNotEquals(main, new DartEntrypoint("app.so", "other"));
        assertEquals("main".hashCode() + "app.so".hashCode() * 31, main.hashCode());
        assertEquals("DartEntrypoint( bundle path: app.so, function: main )", main.toString());
    }

    @Test
    public void selectedSuggestionBecomesTheQuery() {
        SearchView view = new SearchView(RuntimeEnvironment.getApplication());
        view.suggestions.addAll(Arrays.asList("Raja", "Wydad"));
        // Selecting position 1 sets the query to the second suggestion, even with a null parent
        // and view.
        new SearchSuggestionSelectionListener(view).onItemSelected(null, null, 1, 40L);
        assertEquals("Wydad", view.getQuery());
    }
}
