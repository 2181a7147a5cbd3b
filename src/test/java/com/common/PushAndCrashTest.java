/*
 * These tests cover push messages, remote config, crash handling, tips, the promotion and premium
 * screens and the clipboard translation bubble. Each push is built by message as a flat string map
 * from a row of the payloads table. It is sent either as extras of the Firebase messaging event or
 * wrapped as JSON for the Umeng service. The tests then poll the notification manager with await,
 * which moves the main looper clock in 16 ms steps while picture loads from the loopback
 * LocalServices server finish on other threads. A notification's content intent is unpacked by
 * opened to check which screen it opens, and the crash tests drive the installed default
 * uncaught-exception handler and read its log under CrashHandler.crashLogDir.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.ClearCacheResultActivity;
import com.android.inputmethod.latin.kkuirearch.CrashDialogActivity;
import com.android.inputmethod.latin.kkuirearch.FeedbackActivity;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.NativeAppPromotionActivity;
import com.android.inputmethod.latin.kkuirearch.PremiumActivity;
import com.android.inputmethod.latin.kkuirearch.PrimeRemindActivity;
import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.TipsActivity;
import com.android.inputmethod.latin.kkuirearch.TranslationSettingsActivity;
import com.android.inputmethod.latin.kkuirearch.wrapper.ReportBugActivity;
import com.android.inputmethod.latin.translate.TranslateFloatWindowActivity;
import com.android.service.UmengPushHandleService;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.TestUtil;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.common.crash.CrashHandler;
import com.common.firebase.config.RemoteConfigManager;
import com.common.firebase.messaging.MyFirebaseMessagingService;
import com.common.views.floatwindow.FloatWindowManager2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.entity.NativeAppPromotion;
import com.miriria.umeng.NewVersionNotifier;
import com.miriria.widget.AdPopupManager;

import emoji.keyboard.searchbox.SearchActivity;

import services.LocalServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Push messages, remote config, crash reports, tips, promotion screens and the floating translator. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndCrashTest {
    /**
     * Set up again before each test; the application's shadows record the started activities,
     * broadcasts and notifications that the tests read.
     */
    private Application app;
    /**
     * The notification service whose shadow the tests poll for posted notifications by id.
     */
    private NotificationManager notifications;
    /**
     * URL of the picture served by the loopback services; the tests use it as the pushes' icon and
     * picture, and as the promotion's image.
     */
    private String icon;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pushes' pictures are on the web, here on the loopback replacement of the web services.
        icon = LocalServices.start() + "/media/tip.png";
    }

    @After
    public void tearDown() throws Exception {
        // The purchase flag and the remote-config value are held by static or singleton objects
        // that outlive one test's application, so what a test sets is undone here.
        BillingHelper.setPurchased(false);
        RemoteConfigManager.getInstance().remoteConfig.setValue("bool_enable_crash_dialog", null);
    }

    /** Each payload type, its own fields, the screen its notification opens and the extra that screen reads. */
    private static Object[][] payloads(String playUrlKey) {
        // Each row holds {msg_type, a flat key/value array, the activity its notification should
        // open, the extra that screen should carry or null}. Tests pick rows by index: 0 theme, 1
        // featured_theme, 4 sticker_gallery, 10 tips, 11 premium, so reordering the rows changes
        // what they send. The theme's store-URL key is passed in because the Firebase tests use
        // "play_url" and the Umeng tests use "google_play_url". The holiday row has a null extra,
        // so only its target screen is checked.
        return new Object[][] {
                {"theme", new String[] {"theme_name", "Neon", "package_name", "com.example.theme.neon", playUrlKey, "market://details?id=com.example.theme.neon"}, ThemeDetailsActivity.class, "title"},
                {"featured_theme", new String[0], KKEmojiSetupActivity.class, "from_FeaturedThemePush"},
                {"art", new String[0], KKEmojiSetupActivity.class, "from_ArtPush"},
                {"sticker", new String[] {"sticker_name", "Cats", "package_name", "com.example.sticker.cats"}, StickersGalleryDetailActivity.class, "from_sticker_push"},
                {"sticker_gallery", new String[0], KKEmojiSetupActivity.class, "from_sticker_gallery_push"},
                {"holiday", new String[0], KKEmojiSetupActivity.class, null},
                {"emoji", new String[0], KKEmojiSetupActivity.class, "from_emoji_push"},
                {"search", new String[0], SearchActivity.class, "from_search_push"},
                {"search_tab2", new String[0], SearchActivity.class, "from_search_tab2_push"},
                {"gif", new String[] {"gif_keyword", "cat"}, KKEmojiSetupActivity.class, "gif_keyword"},
                {"tips", new String[] {"sub_tip", "top_row_emoji"}, TipsActivity.class, "sub_tip"},
                {"premium", new String[0], KKEmojiSetupActivity.class, "from_search_ad_close"},
        };
    }

    /**
     * Keeps insertion order and puts msg_type first, then the row's pairs taken two at a time; an
     * odd-length array would index past its end. Title, text and ticker are derived from the type,
     * so "theme" gives "Title theme", which the assertions compare against.
     */
    private Map<String, String> message(Object[] payload) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("msg_type", (String) payload[0]);
        String[] fields = (String[]) payload[1];
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        data.put("notification_title", "Title " + payload[0]);
        data.put("notification_text", "Text " + payload[0]);
        data.put("notification_ticker", "Ticker " + payload[0]);
        data.put("notification_icon", icon);
        return data;
    }

    /**
     * Every entry becomes a string extra of the messaging event, and the service's create and
     * start command run on the test thread. A picture load can still be running afterwards, which
     * is why callers wait for the notification.
     */
    private void sendFirebase(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds the Umeng form, a "body" extra holding {"extra":{...the map...}}.
     */
    private static Intent umengIntent(Map<String, String> data) throws Exception {
        JSONObject body = new JSONObject().put("extra", new JSONObject(data));
        return new Intent().putExtra("body", body.toString());
    }

    private void sendUmeng(Map<String, String> data) throws Exception {
        Robolectric.buildService(UmengPushHandleService.class, umengIntent(data)).create().startCommand(0, 1);
    }

    /** Runs the main looper; the clock moves a little so that frames (and what waits behind them) run. */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds: pictures and web answers come on other threads. */
    private static <T> T await(Callable<T> condition, long millis) throws Exception {
        // Advances the looper 16 ms, about one frame, checks the condition, then sleeps 10 ms of
        // real time so other threads can work. It stops as soon as the value is neither null nor
        // Boolean.FALSE. On timeout it returns the last value, null or false, instead of throwing,
        // so callers assert on the result; a 500 ms limit allows about fifty rounds.
        long end = System.currentTimeMillis() + millis;
        T value;
        do {
            // frames (layout, and with it the picture loads that wait for a view's size) run as the clock moves
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return value;
    }

    /**
     * Polls for the notification posted with the given id; null after the limit means none was
     * posted.
     */
    private Notification awaitNotification(final int id, long millis) throws Exception {
        return await(new Callable<Notification>() {
            @Override
            public Notification call() {
                return shadowOf(notifications).getNotification(id);
            }
        }, millis);
    }

    /**
     * Waits up to 5 s for a notification that should appear; the 500 ms form is used where a test
     * expects none, so that a passing test does not wait long.
     */
    private Notification awaitNotification(int id) throws Exception {
        return awaitNotification(id, 5000);
    }

    /** The picture a Glide load put into the view, once it is there. */
    private static Drawable awaitPicture(final ImageView view) throws Exception {
        // During a crossfade the view holds a TransitionDrawable, and its second layer is the
        // incoming picture. Only a GlideBitmapDrawable counts as loaded, so a placeholder or an
        // empty view keeps the wait going.
        return await(new Callable<Drawable>() {
            @Override
            public Drawable call() {
                Drawable d = view.getDrawable();
                if (d instanceof TransitionDrawable) {
                    d = ((TransitionDrawable) d).getDrawable(1);
                }
                return d instanceof GlideBitmapDrawable ? d : null;
            }
        }, 5000);
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** All activities started since the last look, the latest last. */
    private List<Intent> startedActivities() {
        // Drains the application's started-activity queue; this consumes the entries, so a later
        // call sees only activities started after this one.
        List<Intent> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i);
        }
        return started;
    }

    /**
     * Returns the first intent whose explicit component is that class; implicit intents, such as a
     * chooser, have no component and are skipped.
     */
    private static Intent startedFor(List<Intent> started, Class<?> activity) {
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The screen a notification's tap opens (the last of its task stack). */
    private static Intent opened(Notification n) {
        // A notification may open a stack of screens; the last saved intent is the one on top. A
        // PendingIntent with no saved intents would make the index -1 and throw.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private void assertEachPayloadNotifies(boolean umeng) throws Exception {
        // The Umeng run passes its own store-URL key, so the theme row carries the key that path
        // reads.
        for (Object[] payload : payloads(umeng ? "google_play_url" : "play_url")) {
            // Clearing before each payload ensures that notification id 0 belongs to the payload
            // just sent and not to the previous one.
            notifications.cancelAll();
            if (umeng) {
                sendUmeng(message(payload));
            } else {
                sendFirebase(message(payload));
            }
            // Each payload type is expected to post under id 0.
            Notification n = awaitNotification(0);
            assertNotNull("notification for " + payload[0], n);
            assertEquals("Title " + payload[0], shadowOf(n).getContentTitle().toString());
            Intent target = opened(n);
            // The message names the payload type, so a failure shows which row went to the wrong
            // screen.
            assertEquals(payload[0].toString(), ((Class<?>) payload[2]).getName(), target.getComponent().getClassName());
            if (payload[3] != null) {
                assertTrue(payload[0] + " extra", target.hasExtra((String) payload[3]));
            }
        }
    }

    @Test
    public void eachFirebasePushEndsInItsNotification() throws Exception {
        assertEachPayloadNotifies(false);
    }

    @Test
    public void eachUmengPushEndsInItsNotification() throws Exception {
        assertEachPayloadNotifies(true);
    }

    @Test
    public void aUmengPushWithAPictureKeepsItsOwnContentWhenAnotherPushFollows() throws Exception {
        // The first push is featured_theme with a picture added; the next is sticker_gallery
        // without an icon.
        Map<String, String> first = message(payloads("google_play_url")[1]);
        first.put("notification_picture", icon);
        // the next push has no icon, so it shows nothing of its own
        Map<String, String> next = message(payloads("google_play_url")[4]);
        next.remove("notification_icon");
        // One service instance takes both messages through onMessage directly, so the second
        // arrives while the first's picture may still be loading.
        UmengPushHandleService service = Robolectric.buildService(UmengPushHandleService.class).create().get();
        service.onMessage(app, umengIntent(first));
        service.onMessage(app, umengIntent(next));
        Notification n = awaitNotification(0);
        assertNotNull(n);
        assertEquals("Title featured_theme", shadowOf(n).getContentTitle().toString());
        assertTrue(opened(n).hasExtra("from_FeaturedThemePush"));
    }

    @Test
    public void aPushWhosePicturesCannotBeLoadedIsStillShown() throws Exception {
        Map<String, String> push = message(payloads("play_url")[1]);
        // Both pictures point at a path the local server does not have, so both loads fail.
        push.put("notification_picture", icon.replace("tip.png", "gone.png"));
        push.put("notification_icon", icon.replace("tip.png", "gone.png"));
        sendFirebase(push);
        Notification n = awaitNotification(0);
        assertNotNull(n);
        assertEquals("Title featured_theme", shadowOf(n).getContentTitle().toString());
    }

    @Test
    public void aTipsPushOpensTheTipWithItsTextPictureAndTryButton() throws Exception {
        // Row 10 is the tips push for the "top_row_emoji" sub-tip.
        sendFirebase(message(payloads("play_url")[10]));
        Notification n = awaitNotification(0);
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, opened(n)).setup().visible().get();
        final TextView title = tips.findViewById(R.id.tips_title);
        // The tip text arrives from the local tips service on another thread, so the title is
        // awaited before it is read.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().length() > 0;
            }
        }, 5000);
        // the tip the tips service gives today
        assertTrue(read(new File("stubs/services/data/tips.json")).contains("\"title\": \"" + title.getText() + "\""));
        assertTrue(((TextView) tips.findViewById(R.id.tips_content)).getText().length() > 0);
        // The picture only counts once Glide has put a bitmap into the view.
        assertNotNull(awaitPicture((ImageView) tips.findViewById(R.id.tips_img)));

        // Try-it opens the keyboard setup screen flagged for that tip and closes the tip.
        tips.findViewById(R.id.btn_try_it).performClick();
        Intent next = shadowOf(tips).getNextStartedActivity();
        assertEquals(KKEmojiSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("tips_top_row_emoji", false));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void aPushThatOpensTheAppGoesStraightToItsPage() throws Exception {
        // A push tapped while the app is away arrives as the main screen's start intent's extras.
        Intent launch = new Intent(app, KKEmojiSetupActivity.class).putExtra("msg_type", "sticker")
                .putExtra("sticker_name", "Cats").putExtra("package_name", "com.example.sticker.cats");
        // Setup runs the launch, and the main screen has to pass the push's extras on to the
        // sticker detail page as its title and package name.
        Robolectric.buildActivity(KKEmojiSetupActivity.class, launch).setup();
        Intent page = startedFor(startedActivities(), StickersGalleryDetailActivity.class);
        assertNotNull(page);
        assertEquals("Cats", page.getStringExtra("title"));
        assertEquals("com.example.sticker.cats", page.getStringExtra("package_name"));
    }

    @Test
    public void theStartSubscribesTheTopicsAndFetchesTheRemoteConfig() throws Exception {
        // One idle lets the startup work queued on the main looper run before topics and config
        // are checked.
        idle();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList("normal_topic", "prime_topic")));
        // the defaults come from res/xml/firebase_remote_config_defaults.xml
        assertTrue(RemoteConfigManager.getInstance().remoteConfig.getString("json_lock_ad_policy").contains("\"str_ad_layout\":\"up\""));
        assertTrue("the fetched config is announced", TestUtil.sent("com.common.config.ACTION_UPDATE_CONFIG"));
    }

    private Intent crash(String what) {
        // The handler writes its log only to mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The log's folder is fixed when CrashHandler loads; this run's storage is where an earlier run put it.
        ShadowEnvironment.setExternalStorageDirectory(new File(CrashHandler.crashLogDir).getParentFile().getParentFile().getParentFile().toPath());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application must have installed CrashHandler as the default handler; the exception
        // is passed to it directly on the test thread.
        assertTrue(handler instanceof CrashHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException(what));
        // The handler has to end the process, which the shadow records by pid. The return is the
        // crash-dialog intent among the started activities, or null when none was started.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        return startedFor(startedActivities(), CrashDialogActivity.class);
    }

    @Test
    public void aCrashIsLoggedAndItsReportStoredByTheServer() throws Exception {
        // The config flag turns on the crash dialog for this test; tearDown clears it.
        RemoteConfigManager.getInstance().remoteConfig.setValue("bool_enable_crash_dialog", "true");
        Intent offer = crash("keyboard broke");
        File log = new File(CrashHandler.crashLogDir, "kk_crash.log");
        assertTrue(read(log).contains("java.lang.IllegalStateException: keyboard broke"));
        assertNotNull("the crash dialog is offered", offer);

        CrashDialogActivity dialog = Robolectric.buildActivity(CrashDialogActivity.class, offer).setup().get();
        dialog.findViewById(R.id.btn_report).performClick();
        // Reporting starts the bug-report screen for a result, so it is read from the for-result
        // queue.
        ShadowActivity.IntentForResult toReport = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(ReportBugActivity.class.getName(), toReport.intent.getComponent().getClassName());
        final ReportBugActivity report = Robolectric.buildActivity(ReportBugActivity.class, toReport.intent).setup().get();
        assertTrue(((TextView) report.findViewById(R.id.tv_detail)).getText().toString().contains("keyboard broke"));
        report.findViewById(R.id.btn_send).performClick();
        // Sending goes to the local server on another thread; the report screen finishes once that
        // is done.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.isFinishing();
            }
        }, 5000);
        // A finished report answers RESULT_FIRST_USER, and the same code handed back to the crash
        // dialog makes it finish.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(report).getResultCode());
        // The newest report the local server received has to carry the exception's text.
        String received = LocalServices.reports.get(LocalServices.reports.size() - 1);
        assertTrue(received.contains("java.lang.IllegalStateException: keyboard broke"));
        shadowOf(dialog).receiveResult(toReport.intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(dialog.isFinishing());

        // Feedback attaches the log when the user agrees.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The agree box is ticked before submitting, so the log is attached.
        feedback.findViewById(R.id.cb_agree).performClick();
        feedback.findViewById(R.id.tv_submit).performClick();
        Intent chooser = null;
        // Keeps the last chooser started, then reads the mail intent wrapped in it.
        for (Intent i : startedActivities()) {
            chooser = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : chooser;
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one stream is attached, and it is the crash log.
        assertEquals(1, attached.size());
        assertTrue(attached.get(0).toString().endsWith("kk_crash.log"));
    }

    @Test
    public void copiedTextShowsTheBubbleWhoseTapTranslatesIt() throws Exception {
        TranslationSettingsActivity settings = Robolectric.buildActivity(TranslationSettingsActivity.class).setup().get();
        // Turns on copy-to-translate in the settings before the input method service is created.
        settings.findViewById(R.id.rl_enable_copy).performClick();
        Robolectric.buildService(LatinIME.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "hola amigo"));
        // One idle lets the clipboard change reach its listener and the bubble window be added.
        idle();
        assertTrue(FloatWindowManager2.isShowing());

        View bubble = null;
        // Looks through the views added to the window manager by simple class name, keeping the
        // last match.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.getClass().getSimpleName().equals("FloatWindowView")) {
                bubble = v;
            }
        }
        assertNotNull(bubble);
        long now = SystemClock.uptimeMillis();
        // A down and up at the same point 50 ms apart make a tap; it has to close the bubble and
        // open the translate window.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertFalse(FloatWindowManager2.isShowing());
        Intent open = startedFor(startedActivities(), TranslateFloatWindowActivity.class);
        assertNotNull(open);

        // The system's sticky connectivity broadcast tells the window it may translate.
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sent before the window is built, so the sticky connectivity state is delivered as soon
        // as the window registers for it.
        app.sendStickyBroadcast(connectivity);
        TranslateFloatWindowActivity window = Robolectric.buildActivity(TranslateFloatWindowActivity.class, open).setup().visible().get();
        idle();
        assertEquals("hola amigo", ((TextView) window.findViewById(R.id.tv_dialog_origin_language_text)).getText().toString());
        final TextView translation = window.findViewById(R.id.tv_dialog_target_language_text);
        // The translation comes from the local services on another thread, so it is awaited before
        // the exact text is compared.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return translation.getText().length() > 0;
            }
        }, 5000);
        assertEquals("hello friend", translation.getText().toString());
    }

    @Test
    public void promotionAndPremiumScreens() throws Exception {
        // The promotion is parsed with Gson from the same JSON form a server would send, with the
        // loopback picture as its only image.
        NativeAppPromotion promotion = new Gson().fromJson("{\"toggle\":\"on\",\"apppkg\":\"com.example.messages\",\"imageurls\":[\"" + icon + "\"]}", NativeAppPromotion.class);
        AdPopupManager.getInstance(app).showAd(AdPopupManager.MEDIUM_AD, promotion);
        Intent shown = startedFor(startedActivities(), NativeAppPromotionActivity.class);
        NativeAppPromotionActivity promo = Robolectric.buildActivity(NativeAppPromotionActivity.class, shown).setup().visible().get();
        assertNotNull(awaitPicture((ImageView) promo.findViewById(R.id.iv_app_prom_ad)));
        promo.findViewById(R.id.iv_app_prom_ad).performClick();
        // A tap on the image opens the store page for the promoted package with a referrer
        // parameter, then closes the promotion.
        assertTrue(shadowOf(promo).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.messages&referrer="));
        assertTrue(promo.isFinishing());

        // The premium reminder's texts come from the remote config; its button leads to the upgrade offer.
        RemoteConfigManager.getInstance().remoteConfig.setValue("config_key_premium_remind_title", "No ads, all themes");
        PrimeRemindActivity remind = Robolectric.buildActivity(PrimeRemindActivity.class).setup().get();
        assertEquals("No ads, all themes", ((TextView) remind.findViewById(R.id.tv_title)).getText().toString());
        remind.findViewById(R.id.tv_action_btn).performClick();
        Intent offer = shadowOf(remind).getNextStartedActivity();
        assertEquals(KKEmojiSetupActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("from_search_ad_close", false));
        RemoteConfigManager.getInstance().remoteConfig.setValue("config_key_premium_remind_title", null);

        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // The premium page's second child, next to the toolbar's parent, is tapped; it has to open
        // the store page of the premium package.
        ViewGroup page = (ViewGroup) premium.findViewById(R.id.toolbar).getParent();
        page.getChildAt(1).performClick();
        assertEquals("market://details?id=emoji.keyboard.emoticonkeyboard.premium", shadowOf(premium).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearCacheResultClosesItselfAndANewVersionIsAnnounced() throws Exception {
        Intent result = new Intent(app, ClearCacheResultActivity.class).putExtra("clear_cache_size", "12 MB");
        final ClearCacheResultActivity cleared = Robolectric.buildActivity(ClearCacheResultActivity.class, result).setup().get();
        // The message has to begin with the size passed in the extra.
        assertTrue(((TextView) cleared.findViewById(R.id.tv_msg)).getText().toString().startsWith("12 MB"));
        // With no tap, the result screen has to finish within 3 s of looper-driven time.
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cleared.isFinishing();
            }
        }, 3000));

        // The new-version notice is posted synchronously under id 1 and opens this package's store
        // page.
        NewVersionNotifier.showNewVersionNotification(app, "google_play", null);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("market://details?id=" + app.getPackageName(), opened(n).getDataString());
    }

    // Rules the jobs rest on.

    @Test
    public void theUsersPushSwitchHoldsUnlessThePushForcesItself() throws Exception {
        // The push switch is off in the default preferences, so an ordinary push posts nothing
        // within 500 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_enable_push_notification", false).apply();
        Map<String, String> push = message(payloads("play_url")[1]);
        sendFirebase(push);
        assertNull(awaitNotification(0, 500));
        // The same message with the force flag has to be shown despite the switch.
        push.put("forcetoreceive", "true");
        sendFirebase(push);
        assertNotNull(awaitNotification(0));
    }

    @Test
    public void premiumUsersGetNoPremiumPushAndInstalledThemesAreNotOffered() throws Exception {
        // A paid user gets no premium push through Firebase and no push at all through Umeng; the
        // flag is reset before the theme check.
        BillingHelper.setPurchased(true);
        sendFirebase(message(payloads("play_url")[11]));
        assertNull(awaitNotification(0, 500));
        sendUmeng(message(payloads("google_play_url")[1]));
        assertNull("a paid user's Umeng pushes are blocked", awaitNotification(0, 500));
        BillingHelper.setPurchased(false);

        // Installing the theme's package makes the theme push for that same package post nothing.
        android.content.pm.PackageInfo theme = new android.content.pm.PackageInfo();
        theme.packageName = "com.example.theme.neon";
        shadowOf(app.getPackageManager()).installPackage(theme);
        sendFirebase(message(payloads("play_url")[0]));
        assertNull(awaitNotification(0, 500));
    }

    @Test
    public void aCrashTheUserSilencedIsOnlyLogged() throws Exception {
        RemoteConfigManager.getInstance().remoteConfig.setValue("bool_enable_crash_dialog", "true");
        // The dialog is built from an earlier crash's detail, and its checkbox turns off later
        // dialogs.
        CrashDialogActivity dialog = Robolectric.buildActivity(CrashDialogActivity.class,
                new Intent(app, CrashDialogActivity.class).putExtra("bug_detail", "earlier crash")).setup().get();
        dialog.findViewById(R.id.chb_show_dialog).performClick();
        // The silenced crash still ends the process and logs its text, but starts no dialog.
        assertNull(crash("quiet crash"));
        assertTrue(read(new File(CrashHandler.crashLogDir, "kk_crash.log")).contains("quiet crash"));
    }

    @Test
    public void aCrashWhoseLogCannotBeWrittenStillEndsTheProcess() throws Exception {
        RemoteConfigManager.getInstance().remoteConfig.setValue("bool_enable_crash_dialog", "true");
        // The storage refuses the log file (here a folder holds its name).
        File log = new File(CrashHandler.crashLogDir, "kk_crash.log");
        File kept = new File(CrashHandler.crashLogDir, "kk_crash.log.kept");
        // Moves any existing log aside and puts a folder with the log's name in its place, so the
        // log file cannot be opened for writing. When no log existed yet, the rename does nothing;
        // the finally block then removes the folder and puts back whatever was moved aside.
        log.renameTo(kept);
        log.mkdirs();
        try {
            assertNotNull("the crash dialog is offered", crash("no log"));
        } finally {
            log.delete();
            kept.renameTo(log);
        }
    }

    @Test
    public void copyingWithCopyToTranslateOffShowsNoBubble() {
        // The input method service is created without turning on copy-to-translate.
        Robolectric.buildService(LatinIME.class).create();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", "hola"));
        idle();
        // The copied text is still recorded as the first entry of the keyboard's clip list, while
        // no bubble is shown.
        assertEquals("hola", LatinIME.mClipArray.get(0).mText);
        assertFalse(FloatWindowManager2.isShowing());
    }
}
