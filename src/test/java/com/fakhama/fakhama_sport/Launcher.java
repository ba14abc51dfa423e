/*
 * A Robolectric test that starts MainActivity from a launcher intent and prints every notification
 * channel the activity has created, with whether it has a sound. When the system property match
 * names a JSON file, it also starts a MatchServer on that file. The server's URL, the file's first
 * match key and that match's team names go to the activity as intent extras. The test then builds
 * ScoreBubbleService from the service intent the activity started and prints the bubble and
 * notification 7311 over three refresh rounds.
 */
package com.fakhama.fakhama_sport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import com.fakhama.bubble.ScoreBubbleService;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import matchserver.MatchServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The start: launches MainActivity as Android would; -Dmatch=FILE also runs the bubble on that match file. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String file = System.getProperty("match");
        HttpServer server = null;
        if (file != null) {
            Path path = Paths.get(file);
            JSONObject matches = new JSONObject(new String(Files.readAllBytes(path), "UTF-8"));
            // Only the first key of the top-level object is used; an empty object makes next()
            // throw NoSuchElementException.
            String key = matches.keys().next();
            JSONObject match = matches.getJSONObject(key);
            server = MatchServer.start(0, path, "launcher-app-key");
            // The URL is built from the port the server reports, and the same app key string goes
            // to both the server and the activity.
            launch.putExtra("api", "http://127.0.0.1:" + server.getAddress().getPort() + "/").putExtra("key", key)
                    .putExtra("appKey", "launcher-app-key").putExtra("device", "launcher").putExtra("version", "1.0")
                    .putExtra("home", match.getJSONObject("home").getString("name"))
                    .putExtra("away", match.getJSONObject("away").getString("name"));
        }
        // setup() takes the activity through create, start and resume, as a real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + "  " + channel.getName() + "  sound: " + (channel.getSound() != null ? "set" : "none"));
        }
        // Without a match file no server exists, so the run ends after listing the channels.
        if (server == null) {
            return;
        }
        ShadowSettings.setCanDrawOverlays(true); // the user's leave to draw over other apps
        // This is the intent the activity passed when it started a service, or null if it started
        // none.
        Intent started = shadowOf(activity).getNextStartedService();
        ServiceController<ScoreBubbleService> bubble = Robolectric.buildService(ScoreBubbleService.class, started).create().startCommand(0, 1);
        ScoreBubbleService service = bubble.get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each round sleeps in 50 ms steps while the main looper reports idle, for at most
        // REFRESH_MS plus 20 s. It then runs the queued tasks, so each round waits for the
        // service's next refresh.
        for (int refresh = 1; refresh <= 3; refresh++) {
            long end = System.currentTimeMillis() + ScoreBubbleService.REFRESH_MS + 20000;
            while (main.isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            main.idle();
            // The notification is read again each round, so every printout shows what the service
            // posted at that point.
            Notification shown = shadowOf(manager).getNotification(7311);
            System.out.println("refresh " + refresh + "  bubble" + (service.bubbleView.isAttachedToWindow() ? "" : " (not shown)") + ": [" + service.scoreView.getText() + "] [" + service.statusView.getText()
                    + "]  notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        bubble.destroy();
        // stop(0) closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
