/*
 * Robolectric tests for the floating score bubble service, run against a local match server that
 * serves a JSON file from a temporary folder. Setup writes one live match, starts the server with
 * an app key, and starts the service with extras pointing at that server. It then polls until the
 * score view leaves its placeholder. Each test rewrites the file and drives a refresh through
 * SwitchRunnable case 13 with the config map. It then reads the score and status views, the
 * foreground notification title and the window manager's attached views.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.TextView;

import com.fakhama.bubble.ScoreBubbleService;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import matchserver.MatchServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    final HashMap<String, String> config = new HashMap<>();
    Path file;
    HttpServer server;
    ServiceController<ScoreBubbleService> controller;
    ScoreBubbleService service;

    @Before public void start() throws Exception {
        // Kick-off times are formatted in the default zone, so UTC pins the expected clock
        // strings.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Grants overlay permission in the sandbox so the service can add its bubble view to the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
        file = dir.newFile().toPath();
        write("{\"state\":\"live\",\"minute\":\"12\",\"hs\":1,\"as\":0}");
        // Port 0 lets the system choose a free port, which is read back from the server address to
        // build the api URL.
        server = MatchServer.start(0, file, "k1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreBubbleService.class);
        String[] extras = {"api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api", "key", "m 1",
                "appKey", "k1", "device", "d1", "version", "1.0", "home", "Ahly", "away", "Zamalek"};
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
            // Only pairs at indexes 0 to 8 go into config: api, key, appKey, device and version.
            // The home and away names reach the service only through the intent.
            if (i < 10) config.put(extras[i], extras[i + 1]);
        }
        controller = Robolectric.buildService(ScoreBubbleService.class, intent).create().startCommand(0, 0);
        service = controller.get();
        // Waits up to 1000 rounds of a 10 ms sleep plus a main-looper idle, about ten seconds in
        // all, for the first fetch to replace the dash placeholder.
        for (int i = 0; i < 1000 && text(service.scoreView).equals("—"); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @After public void stop() {
        controller.destroy();
        server.stop(0);
    }

    void write(String match) throws Exception {
        // Puts the match under key "m 1" beside an unrelated finished match, so the refresh must
        // pick out the configured key.
        Files.writeString(file, "{\"other\": {\"state\":\"ft\"}, \"m 1\": " + match + "}");
    }

    void show(String match) throws Exception {
        write(match);
        // Refreshes with the current config, then idles the main looper so any posted view updates
        // land before the assertions.
        new SwitchRunnable(13, service, config).run();
        shadowOf(getMainLooper()).idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    String title() {
        // 7311 is the foreground notification id, as the first test checks.
        Notification n = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(7311);
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    ShadowWindowManagerImpl windows() {
        return Shadow.extract(service.getSystemService(WindowManager.class));
    }

    @Test public void showsTheMatchAndFollowsTheFile() throws Exception {
        // The score view puts the away score first: hs 1 and as 0 render "0 - 1". The notification
        // title keeps home-first order.
        assertEquals(List.of(service.bubbleView), windows().getViews());
        assertEquals(7311, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("0 - 1", text(service.scoreView));
        assertEquals("12' • الشوط الأول", text(service.statusView));
        assertEquals("Ahly  1 - 0  Zamalek", title());
        // The api URL with an added query string must still reach the server and refresh the
        // bubble.
        config.put("api", config.get("api") + "?v=2");
        show("{\"state\":\"live\",\"minute\":\"50\",\"hs\":1,\"as\":2}");
        assertEquals("2 - 1", text(service.scoreView));
        assertEquals("Ahly  1 - 2  Zamalek", title());
    }

    @Test public void notStartedShowsKickOffAndCountdown() throws Exception {
        // A match with only a timestamp counts as not started. The score view shows the kick-off
        // clock in white at size 18 instead of goals.
        show("{\"ts\":1700000000}");
        assertEquals("10:13 م", text(service.scoreView));
        assertEquals(18F, service.scoreView.getTextSize(), 0F);
        assertEquals(Color.WHITE, service.scoreView.getCurrentTextColor());
        assertEquals("لسه مابدأش", text(service.statusView));
        assertEquals("Ahly × Zamalek", title());
        // State soon behaves the same. This timestamp is 43200 s earlier, so the same clock time
        // shows with the other half-day marker.
        show("{\"state\":\"soon\",\"ts\":1699956800}");
        assertEquals("10:13 ص", text(service.scoreView));
        long now = System.currentTimeMillis() / 1000;
        // Offsets from now: 5430 s (1 h 30 min 30 s) and 630 s (10 min 30 s) show whole hours and
        // minutes only. 90000 s (25 h) falls back to the not-started label.
        String[][] cases = {{"5430", "يبدأ بعد 1 س 30 د"}, {"630", "يبدأ بعد 10 د"}, {"90000", "لسه مابدأش"}};
        for (String[] c : cases) {
            show("{\"ts\":" + (now + Long.parseLong(c[0])) + "}");
            assertEquals(c[1], text(service.statusView));
        }
    }

    @Test public void liveShowsMinutePeriodAndScores() throws Exception {
        // Each case pairs a state and minute field with the expected status label. An empty minute
        // drops the minute prefix, and status_text can override the period label; ht and ft show
        // fixed labels.
        String[][] cases = {{"live", "\"minute\":\"\"", "مباشر"}, {"live", "\"minute\":\"0\"", "0' • مباشر"},
                {"live", "\"minute\":\"45+2\"", "45+2' • الشوط الأول"}, {"live", "\"minute\":\"90\"", "90' • الشوط الثاني"},
                {"live", "\"minute\":\"91\"", "91' • شوط إضافي"},
                {"live", "\"minute\":\"120\",\"status_text\":\"ركلات ترجيح\"", "120' • ركلات الترجيح"},
                {"ht", "\"minute\":\"45\"", "بين الشوطين"}, {"ft", "\"minute\":\"90\"", "انتهت"}};
        for (String[] c : cases) {
            show("{\"state\":\"" + c[0] + "\"," + c[1] + ",\"hs\":2,\"as\":1}");
            assertEquals(c[2], text(service.statusView));
            assertEquals("1 - 2", text(service.scoreView));
            assertEquals(24F, service.scoreView.getTextSize(), 0F);
            // Every case uses size 24. Only ft is white; live and ht use one other colour.
            assertEquals(c[0].equals("ft") ? Color.WHITE : -429290, service.scoreView.getCurrentTextColor());
        }
        // A null home score renders as 0, and a home object's name replaces the intent's home name
        // in the title. An empty away object keeps the intent's away name.
        show("{\"state\":\"ft\",\"hs\":null,\"as\":3,\"home\":{\"name\":\"Ittihad\"},\"away\":{}}");
        assertEquals("3 - 0", text(service.scoreView));
        assertEquals("Ittihad  0 - 3  Zamalek", title());
    }

    @Test public void failedRefreshLeavesTheBubble() throws Exception {
        // A wrong match key or app key makes the refresh fail, and the bubble keeps its previous
        // score and title.
        String[][] configs = {{"key", "none"}, {"appKey", "wrong"}};
        for (String[] c : configs) {
            String old = config.put(c[0], c[1]);
            show("{\"state\":\"ft\",\"hs\":4,\"as\":4}");
            assertEquals("0 - 1", text(service.scoreView));
            assertEquals("Ahly  1 - 0  Zamalek", title());
            // Restores the original value so the next case changes only one setting.
            config.put(c[0], old);
        }
    }

    @Test public void nothingUpdatesAfterStop() throws Exception {
        // After destroy, the bubble view is null and no window views remain. Case 15 with a match
        // object must then leave the score view as it was.
        controller.destroy();
        shadowOf(getMainLooper()).idle();
        assertNull(service.bubbleView);
        assertTrue(windows().getViews().isEmpty());
        new SwitchRunnable(15, service, new JSONObject("{\"state\":\"ft\",\"hs\":5}")).run();
        assertEquals("0 - 1", text(service.scoreView));
    }
}
