/*
 * Runs a foreground service that follows one match. onStartCommand copies the match settings and
 * team names out of the start intent, posts the ongoing notification and builds the bubble the
 * first time. It then replaces any earlier scheduler with a single-thread one, which runs a
 * SwitchRunnable holding this service and the settings at once and again after each run ends. The
 * views made by addBubble and the teamNames map are public fields, so that task can reach them
 * through the service. onDestroy stops the scheduler before it takes the overlay off the screen
 * and clears bubbleView.
 */
package com.fakhama.bubble;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.NotificationHelper;
import unnamed.SwitchRunnable;

/**
 * Shows the current match in a floating bubble and keeps notification 7311 in step with it. The match settings come
 * as the start intent's extras; SwitchRunnable 13 fetches the match off the main thread and posts SwitchRunnable 15,
 * which fills the views held here.
 */
public class ScoreBubbleService extends Service {
    /**
     * The gap between the end of one refresh run and the start of the next: 30000 ms is 30
     * seconds.
     */
    public static final long REFRESH_MS = 30000L;
    /**
     * The extras copied into the settings map handed to each refresh; the team names are read
     * separately into teamNames.
     */
    private static final String[] CONFIG_KEYS = {"api", "key", "appKey", "device", "version"};
    /**
     * Bound to the main looper, so work posted here runs on the thread that owns the views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds "home" and "away"; each start overwrites both, with null for an extra the intent
     * lacks.
     */
    public final HashMap<String, String> teamNames = new HashMap<>();
    /**
     * The overlay; child 0 is the card holding scoreView and statusView. Null once the service is destroyed.
     */
    public FrameLayout bubbleView;
    public TextView scoreView;
    public TextView statusView;
    /**
     * Null until the first start, then replaced on every start.
     */
    private ScheduledExecutorService refresher;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh map on each start, so a task built from an earlier start keeps its own settings.
        HashMap<String, String> config = new HashMap<>();
        for (String name : CONFIG_KEYS) {
            config.put(name, intent.getStringExtra(name));
        }
        teamNames.put("home", intent.getStringExtra("home"));
        teamNames.put("away", intent.getStringExtra("away"));
        // The title joins the two names with a multiplication sign, e.g. "A × B"; a missing name
        // shows as "null", and the text starts out empty.
        startForeground(7311, buildNotification(teamNames.get("home") + " \u00d7 " + teamNames.get("away"), ""));
        // Repeated starts reuse the existing bubble and views rather than adding a second overlay.
        if (bubbleView == null) {
            addBubble();
        }
        // A new start replaces the match being followed.
        if (refresher != null) {
            // shutdownNow interrupts a run in progress, and the periodic task is not run again on
            // the old executor.
            refresher.shutdownNow();
        }
        refresher = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 runs the first refresh at once; with a fixed delay, a run that
        // takes 5 s is followed 35 s after it began.
        refresher.scheduleWithFixedDelay(new SwitchRunnable(13, this, config), 0L, REFRESH_MS, TimeUnit.MILLISECONDS);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (refresher != null) {
            // Stopped before the overlay is removed, so no new run is scheduled after that point.
            refresher.shutdownNow();
        }
        // The window manager makes itself the parent of the views it shows.
        if (bubbleView != null && bubbleView.getParent() != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(bubbleView);
        }
        bubbleView = null;
        super.onDestroy();
    }

    public int dp(float value) {
        // Converts dp to whole pixels by the display density: 12 dp at density 2.75 is 33 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The ongoing match notification, on the silent channel that MainActivity creates.
     */
    public Notification buildNotification(String title, String text) {
        // Ongoing and alert-once, so posting again under the same id updates the notification in
        // place without sounding again.
        return NotificationHelper.newBuilder(this, "fk_silent")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Builds the card with the score above a status pill and wraps it in bubbleView; the views are
     * made even when the overlay cannot be shown, so scoreView and statusView are set after any
     * start.
     */
    private void addBubble() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(dp(12F), dp(8F), dp(12F), dp(8F));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(0xF0101018);
        cardBackground.setCornerRadius(dp(18F));
        cardBackground.setStroke(dp(1.6F), -6611940);
        card.setBackground(cardBackground);
        scoreView = new TextView(this);
        // An em dash as placeholder text until something else is set.
        scoreView.setText("\u2014");
        scoreView.setTextColor(Color.WHITE);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        scoreView.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(scoreView);
        statusView = new TextView(this);
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        statusView.setPadding(dp(8F), dp(2F), dp(8F), dp(2F));
        GradientDrawable statusBackground = new GradientDrawable();
        statusBackground.setColor(-14277074);
        statusBackground.setCornerRadius(dp(10F));
        statusView.setBackground(statusBackground);
        card.addView(statusView);
        bubbleView = new FrameLayout(this);
        bubbleView.addView(card);
        // Without the user's leave to draw over other apps only the notification shows the match.
        if (Settings.canDrawOverlays(this)) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Pinned to the top end corner, 80 dp down from the top.
            params.gravity = Gravity.TOP | Gravity.END;
            params.y = dp(80F);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(bubbleView, params);
        }
    }
}
