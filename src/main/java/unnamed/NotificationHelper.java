/*
 * Android notification utilities: sets up one high-importance channel per sound entry plus a
 * silent channel, and wraps builder setters, receiver registration, foreground-service start and
 * file moves. Channel setup runs only on API 26 and later and skips any channel id that already
 * exists, so repeated calls leave earlier channels and their settings as they were. The static
 * mediaPlayer and ringtone hold whatever sound is playing, and stopSound releases them and clears
 * both slots.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;

import com.fakhama.fakhama_sport.MainActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class NotificationHelper {
    /**
     * Each row is {channel id, display label}; the id is also the name of the raw sound resource
     * that createChannels looks up for that channel.
     */
    public static final String[][] soundChannels = {new String[]{"fk_goal", "⚽ جول: جمهور + بوق"}, new String[]{"fk_horn", "📯 بوق الملعب"}, new String[]{"fk_crowd", "🏟️ هتاف الجمهور"}, new String[]{"fk_ding", "🔔 نغمة سريعة"}, new String[]{"fk_whistle", "🏁 صفارة الحكم"}, new String[]{"fk_whistle1", "📣 صفارة طويلة"}, new String[]{"fk_chime", "🎵 نغمة هادية"}, new String[]{"fk_goal_soft", "✨ جول هادي"}, new String[]{"fk_soft", "🎶 ماريمبا ناعمة"}, new String[]{"fk_glass", "💎 كريستال"}, new String[]{"fk_pluck", "🎸 نقرة جيتار"}, new String[]{"fk_bell", "🛎️ جرس دافي"}, new String[]{"fk_pop", "🫧 فقاعة"}, new String[]{"fk_whistle_soft", "🌬️ صفارة خفيفة"}};
    public static MediaPlayer mediaPlayer;
    public static Ringtone ringtone;

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    /**
     * Any exception, including one from a single channel, is swallowed, which stops creating the
     * rest of the channels for that call.
     */
    public static void createChannels(MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The manager can be null, and in that case nothing is created.
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                if (notificationManager != null) {
                    for (String[] channel : soundChannels) {
                        createSoundChannel(activity, notificationManager, channel[0], channel[1], channel[0]);
                    }
                    // Created only once; a channel that already exists keeps the settings it was
                    // first given.
                    if (notificationManager.getNotificationChannel("fk_silent") == null) {
                        ChannelSupport.ensureAvailable();
                        NotificationChannel silentChannel = new NotificationChannel("fk_silent", "🔕 من غير صوت", NotificationManager.IMPORTANCE_HIGH);
                        // Passing null as the sound URI makes the channel silent while vibration
                        // stays on.
                        silentChannel.setSound(null, null);
                        silentChannel.enableVibration(true);
                        // Waits 0 ms, then vibrates for 120 ms.
                        silentChannel.setVibrationPattern(new long[]{0, 120});
                        notificationManager.createNotificationChannel(silentChannel);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void createSoundChannel(MainActivity activity, NotificationManager notificationManager, String channelId, String channelName, String soundName) {
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // getIdentifier returns 0 when no raw resource has this name, and the channel then
            // keeps the system default sound.
            int identifier = activity.getResources().getIdentifier(soundName, "raw", activity.getPackageName());
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("إشعارات تطبيق المثال بالصوت ده");
            notificationChannel.enableVibration(true);
            // Starts at once: vibrate 250 ms, pause 120 ms, vibrate 250 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 250, 120, 250});
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(-2349530);
            if (identifier != 0) {
                notificationChannel.setSound(Uri.parse("android.resource://" + activity.getPackageName() + "/" + identifier), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Overwrites any existing target; only an IOException becomes false, and other exceptions
     * propagate to the caller.
     */
    public static boolean moveFile(File source, File target) {
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Registers with no flags; registerExportedReceiver passes RECEIVER_EXPORTED instead.
     */
    public static Intent registerReceiver(WebViewActivity webViewActivity, ReceiverHandler receiver, IntentFilter intentFilter) {
        // The null permission means any app may send broadcasts to it, and the null scheduler
        // delivers them on the main thread.
        return webViewActivity.registerReceiver(receiver, intentFilter, null, null, 0);
    }

    public static Intent registerExportedReceiver(WebViewActivity webViewActivity, ReceiverHandler receiver, IntentFilter intentFilter) {
        return webViewActivity.registerReceiver(receiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
    }

    public static void hideBadgeIcon(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder, int behavior) {
        builder.setGroupAlertBehavior(behavior);
    }

    public static void clearSettingsText(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void clearShortcutId(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void clearTimeoutAfter(Notification.Builder builder) {
        builder.setTimeoutAfter(0L);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * Each sound gets its own try block, so a failure releasing the player still lets the ringtone
     * be stopped; a slot is nulled only after its release or stop succeeds.
     */
    public static void stopSound() {
        try {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                player.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
        try {
            Ringtone currentRingtone = ringtone;
            if (currentRingtone != null) {
                currentRingtone.stop();
                ringtone = null;
            }
        } catch (Exception ignored) {
        }
    }
}
