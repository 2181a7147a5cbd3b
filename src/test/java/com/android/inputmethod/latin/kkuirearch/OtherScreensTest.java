package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v4.content.LocalBroadcastManager;
import com.android.inputmethod.latin.kkuirearch.extras.ArtReceiver;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingActivity;
import com.sydarex.emoji.keyboard.lockscreen.LockScreenService;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The screens and receivers no drawer page opens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The local broadcast singleton keeps the main looper of the test that made it.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Clicks the switch or check box with this key in the activity's platform preference fragment. */
    private static void click(android.app.Activity activity, int container, String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(container);
        Preference pref = fragment.findPreference(key);
        ReflectionHelpers.callInstanceMethod(pref, "onClick");
    }

    @Test
    public void chargingLockerSwitchTurnsOffWhatTheLockScreenReads() {
        ChargingLockerSettingsActivity activity = Robolectric.setupActivity(ChargingLockerSettingsActivity.class);
        idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        assertTrue(((TwoStatePreference) fragment.findPreference(LockScreenService.lockScreenEnableKey)).isChecked());
        click(activity, R.id.content, LockScreenService.lockScreenEnableKey);
        assertFalse(prefs.getBoolean(LockScreenService.lockScreenEnableKey, true));
    }

    @Test
    public void topBarSettingsSaveWhatTheTopBarReads() {
        TopBarSettingsActivity activity = Robolectric.setupActivity(TopBarSettingsActivity.class);
        idle();
        click(activity, R.id.contents, "top_bar_gif");
        assertFalse(prefs.getBoolean("top_bar_gif", true));
    }

    @Test
    public void freeTopBarSettingsButtonOpensBilling() {
        TopBarSettingsFreeActivity activity = Robolectric.setupActivity(TopBarSettingsFreeActivity.class);
        idle();
        activity.findViewById(R.id.prem_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void messengerReplyRequestOpensSetupWhenTheKeyboardIsOff() {
        Intent pick = new Intent(Intent.ACTION_PICK)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .setPackage(app.getPackageName());
        Intent resolved = new Intent(pick).setComponent(
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.getComponentName());
        FBMessengerLoadingActivity activity =
                Robolectric.buildActivity(FBMessengerLoadingActivity.class, resolved).setup().get();
        assertEquals(KeyboardSetupDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void referrerBroadcastReachesTheMainScreen() {
        ActivityController<KKEmojiSetupActivity> main = Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        idle();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "invitation_id=abc&deep_link_id=x");
        app.sendBroadcast(referrer);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        boolean reached = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(KKEmojiSetupActivity.class.getSimpleName())) {
            reached |= item.msg.equals("registerDeepLinkReceiver");
        }
        assertTrue(reached);
        main.pause().stop().destroy();
    }

    @Test
    public void artPackagesAreKeptInSyncOnAddAndRemove() {
        String pkg = "com.emojifamily.emoji.keyboard.art.cats";
        new ArtReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
        String stored = prefs.getString("pref_art_pacakge_collection", "");
        assertTrue(stored, stored.contains(pkg) && stored.contains("\"cats\""));
        new ArtReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        idle();
        assertFalse(prefs.getString("pref_art_pacakge_collection", "").contains(pkg));
    }

    @Test
    public void imojiSearchShowsItsCategoryWithoutAServer() {
        Intent intent = new Intent(app, ImojiSearchActivity.class).putExtra("category", "cats").putExtra("search", "cats");
        ImojiSearchActivity activity = Robolectric.buildActivity(ImojiSearchActivity.class, intent).setup().get();
        idle();
        assertEquals("cats", ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content).isAdded());
    }

    @Test
    public void googleInviteSendsNothingWithoutPlayServices() {
        Intent intent = new Intent(app, com.android.inputmethod.latin.kkuirearch.views.invite.InviteActivity.class)
                .putExtra("invite_type", "google");
        android.app.Activity activity = Robolectric.buildActivity(
                com.android.inputmethod.latin.kkuirearch.views.invite.InviteActivity.class, intent).setup().get();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
