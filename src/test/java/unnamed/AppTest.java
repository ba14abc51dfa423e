/*
 * Robolectric tests for how the app sets up notifications and starts its score bubble. They cover
 * the main activity's channel setup and its hand-off to ScoreBubbleService. They also cover the
 * static NotificationHelper helpers that stop sounds, patch Notification.Builder fields, move
 * files and register receivers, plus a receiver that finishes a WebView activity. Each test builds
 * real framework objects in the sandbox and checks results through shadows. Both fields share one
 * Application and its NotificationManager, so channels made by one activity launch stay visible to
 * later launches in the same test.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Looper;
import com.fakhama.bubble.ScoreBubbleService;
import com.fakhama.fakhama_sport.MainActivity;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A fresh directory per test gives the move test real files on disk that are removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void startCreatesChannelsOnceAndHandsMatchSettingsToBubble() {
        // Pre-creating fk_horn under another name shows that setup keeps an existing channel: it
        // still has the name "old" afterwards.
        manager.createNotificationChannel(new NotificationChannel("fk_horn", "old", NotificationManager.IMPORTANCE_LOW));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second launch must not add channels, so the count stays at 15 and channel creation is
        // idempotent across activity starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(15, manager.getNotificationChannels().size());
        // Every soundChannels entry except the pre-created one needs a raw resource of the same
        // name, and its channel sound URI is the package URI followed by that resource's numeric
        // id.
        for (String[] entry : NotificationHelper.soundChannels) {
            NotificationChannel channel = manager.getNotificationChannel(entry[0]);
            if (entry[0].equals("fk_horn")) {
                assertEquals("old", channel.getName());
                continue;
            }
            int raw = app.getResources().getIdentifier(entry[0], "raw", app.getPackageName());
            assertNotEquals(0, raw);
            assertEquals("android.resource://com.fakhama.fakhama_sport/" + raw, channel.getSound().toString());
        }
        // The silent channel has no sound and a vibration pattern of no initial delay followed by
        // 120 ms of vibration.
        NotificationChannel silent = manager.getNotificationChannel("fk_silent");
        assertNull(silent.getSound());
        assertArrayEquals(new long[]{0, 120}, silent.getVibrationPattern());
        // Without launch extras the activity starts no bubble service.
        assertNull(shadowOf(activity).getNextStartedService());

        // With api, key and home extras, the activity starts ScoreBubbleService and copies those
        // extras onto the service intent.
        Intent launch = new Intent().putExtra("api", "http://127.0.0.1:1/").putExtra("key", "k").putExtra("home", "A");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ScoreBubbleService.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/", started.getStringExtra("api"));
        assertEquals("A", started.getStringExtra("home"));
    }

    @Test
    public void stopSoundReleasesBothEvenWhenOneFails() {
        // This player's release always throws, yet stopSound must still clear the ringtone; the
        // test expects the player reference to stay set afterwards.
        NotificationHelper.mediaPlayer = new MediaPlayer() {
            @Override
            public void release() {
                throw new IllegalStateException();
            }
        };
        NotificationHelper.ringtone = new Ringtone(app, false);
        NotificationHelper.stopSound();
        assertNotNull(NotificationHelper.mediaPlayer);
        assertNull(NotificationHelper.ringtone);
        // With a player whose release succeeds, stopSound clears the reference.
        NotificationHelper.mediaPlayer = new MediaPlayer();
        NotificationHelper.stopSound();
        assertNull(NotificationHelper.mediaPlayer);
    }

    @Test
    public void compatCallsSetWhatTheyName() {
        // Each helper must override what the builder set: badge type becomes none, settings text
        // and shortcut id become null, and the timeout goes back to 0.
        Notification.Builder builder = NotificationHelper.newBuilder(app, "fk_goal").setBadgeIconType(Notification.BADGE_ICON_SMALL).setSettingsText("s")
                .setShortcutId("x").setTimeoutAfter(5);
        NotificationHelper.hideBadgeIcon(builder);
        NotificationHelper.setGroupAlertBehavior(builder, Notification.GROUP_ALERT_CHILDREN);
        NotificationHelper.clearSettingsText(builder);
        NotificationHelper.clearShortcutId(builder);
        NotificationHelper.clearTimeoutAfter(builder);
        Notification notification = builder.build();
        assertEquals("fk_goal", notification.getChannelId());
        assertEquals(Notification.BADGE_ICON_NONE, notification.getBadgeIconType());
        assertEquals(Notification.GROUP_ALERT_CHILDREN, notification.getGroupAlertBehavior());
        assertNull(notification.getSettingsText());
        assertNull(notification.getShortcutId());
        assertEquals(0, notification.getTimeoutAfter());
        Icon icon = NotificationHelper.createAdaptiveIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(Icon.TYPE_ADAPTIVE_BITMAP, icon.getType());
        Intent intent = new Intent(app, ScoreBubbleService.class);
        // The shadow records the intent passed to startForegroundService as the next started
        // service.
        NotificationHelper.startForegroundService(app, intent);
        assertEquals(intent, shadowOf(app).getNextStartedService());
    }

    @Test
    public void moveReplacesTargetOrFailsOnMissingSource() throws Exception {
        // The target already exists, so moveFile must replace its content. A second move after the
        // source is gone returns false instead of throwing.
        File source = dir.newFile(), target = dir.newFile();
        Files.write(source.toPath(), "new".getBytes());
        assertTrue(NotificationHelper.moveFile(source, target));
        assertEquals("new", new String(Files.readAllBytes(target.toPath())));
        assertFalse(source.exists());
        assertFalse(NotificationHelper.moveFile(source, target));
    }

    @Test
    public void receiverOnWebViewActivityClosesIt() {
        // Runs once with flags 0 and once with RECEIVER_EXPORTED. Each helper must register with
        // exactly that flag value, read back from the shadow's receiver list.
        for (int flags : new int[] {0, Context.RECEIVER_EXPORTED}) {
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            IntentFilter filter = new IntentFilter("close action");
            ReceiverHandler receiver = new ReceiverHandler(activity);
            if (flags == 0) {
                NotificationHelper.registerReceiver(activity, receiver, filter);
            } else {
                NotificationHelper.registerExportedReceiver(activity, receiver, filter);
            }
            // Stays -1 if the receiver is not found, which fails the check for either flag value.
            int registered = -1;
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver == receiver) {
                    registered = wrapper.flags;
                }
            }
            assertEquals(flags, registered);
            // An unrelated action must not finish the activity. Idling the main looper delivers
            // each queued broadcast before the check runs.
            app.sendBroadcast(new Intent("other"));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());
            app.sendBroadcast(new Intent("close action"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }
}
