/*
 * Runnable that dispatches on an integer action code to one of many unrelated deferred tasks,
 * reading its two arguments from target and payload and casting them to the types each case
 * expects. The cases cover callback dispatch, one-time provider setup, lazy set filling, observer
 * notification, future completion, thread setup, job and work stopping, and a score bubble fed by
 * an HTTP fetch. Action 13 performs the fetch and posts a new instance with action 15 to the
 * service's handler, which updates the bubble views and a notification. Any code not matched by
 * cases 0 to 16, including negatives, takes the default worker-cancellation branch.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.fakhama.bubble.ScoreBubbleService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Runs one of several small deferred actions; {@link #action} selects which one
 * and {@link #target} / {@link #payload} carry its two arguments.
 */
public final class SwitchRunnable implements Runnable {
    /**
     * Selects the branch in run and fixes the runtime types target and payload must have; each
     * case casts without checking, so a mismatch throws ClassCastException.
     */
    public final int action;
    public final Object target;
    public final Object payload;

    public SwitchRunnable(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    CallbackDispatcher dispatcher = (CallbackDispatcher) this.target;
                    ResultListener listener = (ResultListener) this.payload;
                    // The listener is not called here; a new runnable carrying it and the
                    // dispatcher goes to the dispatcher's own executor, so the callback runs
                    // wherever that executor runs it.
                    dispatcher.executor.execute(new DispatchCallbackRunnable(listener, dispatcher));
                    return;
                }
            case 1:
                {
                    DeferredProvider provider = (DeferredProvider) this.target;
                    ValueProvider delegate = (ValueProvider) this.payload;
                    // Only a provider still holding NOT_PROVIDED accepts a delegate; once delegate
                    // has been set, any further call reaches the illegal-state report.
                    if (provider.delegate == DeferredProvider.NOT_PROVIDED) {
                        MergedCallback handler;
                        // The pending handler is read and cleared in the same locked step that
                        // stores the delegate, so it is taken exactly once.
                        synchronized (provider) {
                            handler = provider.handler;
                            provider.handler = null;
                            provider.delegate = delegate;
                        }
                        // the pending handler must still have been present
                        handler.getClass();
                    } else {
                        ErrorReporter.illegalState("provide() can be called only once.");
                    }
                    return;
                }
            case 2:
                {
                    LazyValueSet set = (LazyValueSet) this.target;
                    ValueProvider provider = (ValueProvider) this.payload;
                    // Locking on the set makes the null check and the add one step for any other
                    // code that also locks the set.
                    synchronized (set) {
                        // values are collected lazily until the real set exists
                        if (set.actualSet == null) {
                            set.providers.add(provider);
                        } else {
                            // Once the real set exists, the provider's value is fetched right away
                            // and added directly instead of being queued.
                            set.actualSet.add(provider.get());
                        }
                    }
                    return;
                }
            case 3:
                {
                    Iterable<ValueObserver> observers = (Iterable<ValueObserver>) this.target;
                    ValueHolder holder = (ValueHolder) this.payload;
                    for (ValueObserver observer : observers) {
                        // Each observer records the holder's current value before it is notified
                        // with its own key and that value; currentValue is reread for every
                        // observer.
                        Object value = observer.lastValue = holder.currentValue;
                        observer.notifyChanged(observer.key, value);
                    }
                    return;
                }
            case 4:
                {
                    ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                    ListenableResultFuture innerFuture = (ListenableResultFuture) this.payload;
                    // The flag test and the completion of m happen while holding k, so they act as
                    // one step for any other code synchronized on k.
                    synchronized (worker.k) {
                        // retry when the constraints became unmet meanwhile
                        if (worker.l) {
                            worker.m.set(new RetryResult());
                        } else {
                            // Otherwise m follows innerFuture and takes whatever outcome it
                            // reaches.
                            worker.m.setFuture(innerFuture);
                        }
                    }
                    return;
                }
            case 5:
                {
                    PriorityThreadFactory factory = (PriorityThreadFactory) this.target;
                    Runnable runnable = (Runnable) this.payload;
                    // Priority and strict-mode policy are applied to the current thread before the
                    // wrapped runnable runs; a null policy leaves the existing policy in place.
                    android.os.Process.setThreadPriority(factory.threadPriority);
                    StrictMode.ThreadPolicy threadPolicy = factory.threadPolicy;
                    if (threadPolicy != null) {
                        StrictMode.setThreadPolicy(threadPolicy);
                    }
                    runnable.run();
                    return;
                }
            case 6:
                {
                    Callable callable = (Callable) this.target;
                    FutureCompleter completer = (FutureCompleter) this.payload;
                    try {
                        Object result = callable.call();
                        ResolvableFuture future = completer.future;
                        // A null result is stored as the NULL_VALUE marker, because the
                        // compare-and-set below treats a null value field as not yet completed.
                        Object value = result == null ? BaseFuture.NULL_VALUE : result;
                        // The compare-and-set succeeds only while the value is still null; if
                        // something already set the future, this result is dropped and complete is
                        // not called.
                        if (BaseFuture.ATOMIC_HELPER.casValue(future, null, value)) {
                            BaseFuture.complete(future);
                        }
                    } catch (Exception e) {
                        // Any exception from call, including checked ones, goes to the completer
                        // instead of propagating out of run.
                        completer.setException(e);
                    }
                    return;
                }
            case 7:
                {
                    FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                    TaskCompleter completer = (TaskCompleter) this.payload;
                    try {
                        // Whatever a() returns completes the task; an exception from a() or from
                        // setResult fails the task instead.
                        completer.setResult(messaging.a());
                    } catch (Exception e) {
                        completer.task.setException(e);
                    }
                    return;
                }
            case 8:
                {
                    ResultSource source = (ResultSource) this.target;
                    TaskCompleter completer = (TaskCompleter) this.payload;
                    try {
                        // Same pattern as action 7, with source.compute() supplying the result.
                        completer.setResult(source.compute());
                    } catch (Exception e) {
                        completer.task.setException(e);
                    }
                    return;
                }
            case 9:
                {
                    JavaScriptMessageChannel channel = (JavaScriptMessageChannel) this.target;
                    String message = (String) this.payload;
                    ChannelFlutterApi api = channel.api;
                    MergedFunction callback = new MergedFunction(3);
                    ApiRegistrar registrar = api.registrar;
                    // A message is sent only when the channel instance is registered with the
                    // registrar's instance manager.
                    if (!registrar.instanceManager.containsInstance(channel)) {
                        KotlinHelpers.createFailure(new ChannelError("missing-instance-error",
                                "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                                ""));
                    } else {
                        ChannelMessenger messenger = registrar.binaryMessenger;
                        ChannelCodec codec = registrar.codec();
                        // Messenger and codec come from the registrar; the payload is the
                        // two-element list of the channel and the message text, and the reply goes
                        // to a MergedCallback wrapping callback.
                        new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)
                                .send(CollectionHelpers.listOf(channel, message), new MergedCallback(6, callback));
                    }
                    return;
                }
            case 10:
                {
                    JobInfoSchedulerService service = (JobInfoSchedulerService) this.target;
                    JobParameters parameters = (JobParameters) this.payload;
                    // Passing false to jobFinished tells the system the job does not need to be
                    // rescheduled.
                    service.jobFinished(parameters, false);
                    return;
                }
            case 11:
                ((WorkRunner) this.target).stop((RunToken) this.payload, false);
                return;
            case 12:
                ((TypefaceCallback) this.target).deliver((Typeface) this.payload);
                return;
            case 13:
                {
                    // fetches the current match and hands it to the main thread
                    ScoreBubbleService service = (ScoreBubbleService) this.target;
                    Map<String, String> config = (Map<String, String>) this.payload;
                    try {
                        // The query is joined with & when the api address already has a query
                        // string, else with ?; for example api "h/x?v=1" becomes
                        // "h/x?v=1&a=match&lite=1&key=" followed by the UTF-8 URL-encoded key. A
                        // missing api or key entry throws inside this try and is swallowed below.
                        String url = new StringBuilder().append(config.get("api"))
                                .append(config.get("api").contains("?") ? "&" : "?").append("a=match&lite=1&key=")
                                .append(URLEncoder.encode(config.get("key"), "UTF-8")).toString();
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Connect and read waits are capped at 10 and 15 seconds, so a stalled
                        // server ends in the catch rather than blocking this thread indefinitely.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(15000);
                        // App key, device and version headers are read from the same config map as
                        // the address; the platform header is fixed.
                        connection.setRequestProperty("X-App-Key", config.get("appKey"));
                        connection.setRequestProperty("X-Device", config.get("device"));
                        connection.setRequestProperty("X-Platform", "android");
                        connection.setRequestProperty("X-Version", config.get("version"));
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        // Reads 8 KB chunks until read returns 0 or -1 and decodes only after all
                        // bytes are collected, so a multibyte UTF-8 character split across chunks
                        // still decodes correctly.
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            stream.write(buffer, 0, read);
                        }
                        inputStream.close();
                        String body = stream.toString("UTF-8");
                        connection.disconnect();
                        // optJSONObject gives null when the body has no object under match, so
                        // nothing is posted; a body that is not valid JSON throws and is
                        // swallowed.
                        JSONObject match = new JSONObject(body).optJSONObject("match");
                        if (match != null) {
                            // View changes are left to the action 15 instance posted here, which
                            // receives the service and the parsed match.
                            service.mainHandler.post(new SwitchRunnable(15, service, match));
                        }
                        return;
                    } catch (Exception e) {
                        // a failed refresh leaves the bubble unchanged
                    }
                    return;
                }
            case 14:
                {
                    ImageView imageView = (ImageView) this.target;
                    Bitmap bitmap = (Bitmap) this.payload;
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            case 15:
                {
                    // shows a fetched match in the bubble and in the notification
                    ScoreBubbleService service = (ScoreBubbleService) this.target;
                    JSONObject match = (JSONObject) this.payload;
                    String awayScore = "0";
                    // Without a bubble view the whole update, including the notification, is
                    // skipped.
                    if (service.bubbleView != null) {
                        String state = match.optString("state");
                        String minute = match.optString("minute");
                        // live covers the states live and ht; notStarted is every state other than
                        // live, ht and ft, including a missing state, since optString returns
                        // empty text for a missing key.
                        boolean live = state.equals("live") || state.equals("ht");
                        boolean notStarted = !live && !state.equals("ft");
                        String homeScore;
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either case shows score 0; the same holds for as below.
                        if (match.isNull("hs")) {
                            homeScore = "0";
                        } else {
                            homeScore = match.optString("hs", "0");
                        }
                        if (!match.isNull("as")) {
                            awayScore = match.optString("as", "0");
                        }
                        String scoreText;
                        if (notStarted) {
                            // kick-off time, "ts" is in seconds
                            long kickoff = match.optLong("ts", 0L);
                            Date date = new Date(kickoff * 1000L);
                            // A ts of 0 or less shows a dash instead of a time; both formats use
                            // the device's default time zone.
                            scoreText = kickoff > 0L
                                    ? new StringBuilder()
                                    .append(new SimpleDateFormat("h:mm", Locale.US).format(date))
                                    .append(Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(date)) < 12
                                    ? " \u0635" : " \u0645").toString() : "\u2014";
                        } else {
                            // The score view puts the away score first, for example hs 2 and as 1
                            // give "1 - 2", the reverse of the title order below.
                            scoreText = awayScore + " - " + homeScore;
                        }
                        service.scoreView.setText(scoreText);
                        // The kick-off time uses the smaller size.
                        service.scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, notStarted ? 18.0F : 24.0F);
                        // liveColor is reused below for the card stroke while live.
                        int liveColor = -429290;
                        service.scoreView.setTextColor(live ? liveColor : Color.WHITE);
                        String statusText = match.optString("status_text");
                        String period;
                        // Period label: fixed texts for ht and ft, empty for any state other than
                        // live, and for live a fixed label when status_text contains the given
                        // text, otherwise a label chosen from the minute.
                        if (state.equals("ht")) {
                            period = "\u0628\u064a\u0646 \u0627\u0644\u0634\u0648\u0637\u064a\u0646";
                        } else if (state.equals("ft")) {
                            period = "\u0627\u0646\u062a\u0647\u062a";
                        } else if (!state.equals("live")) {
                            period = "";
                        } else if (statusText.contains("\u062a\u0631\u062c\u064a\u062d")) {
                            period = "\u0631\u0643\u0644\u0627\u062a \u0627\u0644\u062a\u0631\u062c\u064a\u062d";
                        } else {
                            // the period follows from the first number in the minute text
                            Matcher matcher = Pattern.compile("\\d+").matcher(minute);
                            int minuteNumber;
                            if (matcher.find()) {
                                try {
                                    // Digits beyond int range make parseInt throw, and the minute
                                    // then counts as 0.
                                    minuteNumber = Integer.parseInt(matcher.group());
                                } catch (Exception e) {
                                    minuteNumber = 0;
                                }
                            } else {
                                minuteNumber = 0;
                            }
                            // 0 gives the plain live label, 1 to 45 the first band, 46 to 90 the
                            // second, above 90 the third; for example minute "45+2" matches 45 and
                            // lands in the first band.
                            if (minuteNumber == 0) {
                                period = "\u0645\u0628\u0627\u0634\u0631";
                            } else if (minuteNumber <= 45) {
                                period = "\u0627\u0644\u0634\u0648\u0637 \u0627\u0644\u0623\u0648\u0644";
                            } else if (minuteNumber <= 90) {
                                period = "\u0627\u0644\u0634\u0648\u0637 \u0627\u0644\u062b\u0627\u0646\u064a";
                            } else {
                                period = "\u0634\u0648\u0637 \u0625\u0636\u0627\u0641\u064a";
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        // The minute with an apostrophe leads only during live play, not at ht;
                        // for example state live and minute 67 give "67'", then the bullet
                        // separator and the second-band label.
                        if (live && !minute.isEmpty() && !state.equals("ht")) {
                            builder.append(minute);
                            builder.append("'");
                        }
                        if (!period.isEmpty()) {
                            // The separator is added only when something already precedes the
                            // period.
                            if (builder.length() > 0) {
                                builder.append(" \u2022 ");
                            }
                            builder.append(period);
                        }
                        if (notStarted) {
                            // countdown to kick-off when it is less than a day away
                            long secondsLeft = match.optLong("ts", 0L) - System.currentTimeMillis() / 1000L;
                            if (secondsLeft > 0L && secondsLeft < 86400L) {
                                long hours = secondsLeft / 3600L;
                                long minutes = secondsLeft % 3600L / 60L;
                                builder.append("\u064a\u0628\u062f\u0623 \u0628\u0639\u062f ");
                                builder.append(hours > 0L ? hours + " \u0633 " : "");
                                builder.append(minutes);
                                builder.append(" \u062f");
                            } else {
                                builder.append("\u0644\u0633\u0647 \u0645\u0627\u0628\u062f\u0623\u0634");
                            }
                        }
                        service.statusView.setText(builder.toString());
                        ((GradientDrawable) service.statusView.getBackground()).setColor(live ? -4645860 : -14277074);
                        // The first child of the bubble view is the card whose stroke color
                        // changes with live.
                        View card = service.bubbleView.getChildAt(0);
                        if (card.getBackground() instanceof GradientDrawable) {
                            ((GradientDrawable) card.getBackground()).setStroke(service.dp(1.6F), !live ? -6611940 : liveColor);
                        }
                        JSONObject home = match.optJSONObject("home");
                        JSONObject away = match.optJSONObject("away");
                        // Team names fall back to the service's stored home and away names when
                        // the match lacks a team object or its name.
                        String homeName = service.teamNames.get("home");
                        if (home != null) {
                            homeName = home.optString("name", homeName);
                        }
                        String awayName;
                        if (away != null) {
                            awayName = away.optString("name", service.teamNames.get("away"));
                        } else {
                            awayName = service.teamNames.get("away");
                        }
                        // Not-started matches are titled home × away; otherwise the title is the
                        // home name, two spaces, home score, " - " and away score, followed by the
                        // two-space separator and away name passed to appendAll.
                        String title = notStarted ? homeName + " \u00d7 " + awayName
                                : KotlinHelpers.appendAll(new StringBuilder().append(homeName).append("  ").append(homeScore).append(" - ").append(awayScore),
                                "  ", awayName);
                        // Any failure getting the manager or building or posting notification 7311
                        // is swallowed, leaving the view updates already applied.
                        try {
                            ((NotificationManager) service.getSystemService("notification")).notify(7311, service.buildNotification(title, builder.toString()));
                        } catch (Exception e) {
                            // the notification is optional
                        }
                    }
                    return;
                }
            case 16:
                {
                    WorkerLauncher launcher = (WorkerLauncher) this.target;
                    SettableResultFuture future = (SettableResultFuture) this.payload;
                    // The worker starts only if the launcher's own result future is not cancelled,
                    // and the given future then follows startWork's result; otherwise the given
                    // future is cancelled with interruption allowed.
                    if (!(launcher.resultFuture.value instanceof CancelledState)) {
                        future.setFuture(launcher.worker.startWork());
                    } else {
                        future.cancel(true);
                    }
                    return;
                }
            default:
                {
                    WorkerRunner runner = (WorkerRunner) this.target;
                    AbstractResultFuture future = (SettableResultFuture) this.payload;
                    // Only propagates cancellation: when the runner's future is cancelled the
                    // given future is cancelled too, otherwise nothing happens.
                    if (runner.resultFuture.value instanceof CancelledState) {
                        future.cancel(true);
                    }
                    return;
                }
        }
    }
}
