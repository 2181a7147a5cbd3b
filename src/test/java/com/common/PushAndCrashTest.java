package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.TipsActivity;
import com.android.service.UmengPushHandleService;
import com.common.firebase.messaging.MyFirebaseMessagingService;

import emoji.keyboard.searchbox.SearchActivity;

import local.reportserver.ReportServer;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Push messages, crash reports and the floating translator, through the program's own classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndCrashTest {
    private Application app;
    private NotificationManager notifications;
    private String icon;
    private ReportServer server;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        server = ReportServer.start(folder.newFolder("reports"));
        // The push's notification icon: a picture on the web, here the one the loopback service serves.
        icon = "http://127.0.0.1:" + ReportServer.PORT + "/tips/tip.png";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Each payload type, its own fields, the screen its notification opens and the extra that screen reads. */
    private static Object[][] payloads(String playUrlKey) {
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

    private void sendFirebase(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private void sendUmeng(Map<String, String> data) throws Exception {
        JSONObject body = new JSONObject().put("extra", new JSONObject(data));
        Intent intent = new Intent().putExtra("body", body.toString());
        Robolectric.buildService(UmengPushHandleService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the push's notification is posted (the icon loads on Glide's threads). */
    private Notification awaitNotification(int id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Notification n = shadowOf(notifications).getNotification(id);
            if (n != null) {
                return n;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private Intent opened(Notification n) {
        List<Intent> intents = shadowOf(n.contentIntent).getSavedIntents() != null
                ? java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents())
                : java.util.Collections.singletonList(shadowOf(n.contentIntent).getSavedIntent());
        return intents.get(intents.size() - 1);
    }

    private void assertEachPayloadNotifies(boolean umeng) throws Exception {
        for (Object[] payload : payloads(umeng ? "google_play_url" : "play_url")) {
            notifications.cancelAll();
            if (umeng) {
                sendUmeng(message(payload));
            } else {
                sendFirebase(message(payload));
            }
            Notification n = awaitNotification(0);
            assertNotNull("notification for " + payload[0], n);
            assertEquals("Title " + payload[0], shadowOf(n).getContentTitle().toString());
            Intent target = opened(n);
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
}
