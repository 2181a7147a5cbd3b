/*
 * Robolectric tests that drive the keyboard app's screens, services and broadcast receivers and
 * check what they leave behind: started intents, stored preferences, view visibility and enabled
 * state, and sent broadcasts. Before each test, setUp pauses the choreographer, caches the
 * application and its default preferences, and clears the LocalBroadcastManager singleton. Many
 * tests post work to the main looper and then call idle() to run it before asserting. The package
 * tests first register a fake package with installPackage, then feed the matching broadcast
 * straight to ArtReceiver through packageBroadcast. The helpers click, picture and pick build the
 * interactions that several tests share.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import com.android.inputmethod.latin.LatinIME;
import com.brinefen.keyboard.TestUtil;
import com.android.inputmethod.latin.kkuirearch.extras.ArtReceiver;
import com.android.inputmethod.latin.kkuirearch.views.emojicion.EmojiconTextView;
import com.android.inputmethod.latin.kkuirearch.views.invite.InviteActivity;
import com.facebook.share.widget.AppInviteDialog;
import com.ixbenex.common.receiver.InstallReferrerReceiver;
import com.brinefen.keyboard.R;
import com.miriria.billing.BillingActivity;
import emoji.keyboard.emoticonkeyboard.cool.CoolNewActivity;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.lockscreen.LockScreenService;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The screens and receivers no drawer page opens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private Application app;
    /**
     * The receivers under test write their state to these default preferences, and the tests read
     * it back from here.
     */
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
        // Advances the main looper clock by 100 ms and runs every task due in that window; longer
        // chains are idled explicitly, as in the referrer and feedback tests.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Clicks the switch or check box with this key in the activity's platform preference fragment. */
    private static void click(android.app.Activity activity, int container, String key) {
        // The container id is the view the preference fragment was added to, and it differs
        // between activities, for example R.id.content versus R.id.contents.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(container);
        Preference pref = fragment.findPreference(key);
        // Calling Preference.onClick toggles a TwoStatePreference as a tap would, running its
        // change listener and persisting the value, with no need for the list to be laid out.
        ReflectionHelpers.callInstanceMethod(pref, "onClick");
    }

    @Test
    public void chargingLockerSwitchTurnsOffWhatTheLockScreenReads() {
        // The service is created and started before the power broadcast, so it is already running
        // when the plug-in event arrives.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // With the lock screen enabled, connecting power makes the service start CoolNewActivity.
        assertEquals(CoolNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ChargingLockerSettingsActivity activity = Robolectric.setupActivity(ChargingLockerSettingsActivity.class);
        idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        // The switch starts checked, so the single click below turns the lock screen off.
        assertTrue(((TwoStatePreference) fragment.findPreference(LockScreenService.LOCK_SCREEN_ENABLED_KEY)).isChecked());
        click(activity, R.id.content, LockScreenService.LOCK_SCREEN_ENABLED_KEY);
        // Plugged in again, the service opens no lock screen.
        shadowOf(app).clearNextStartedActivities();
        // Because the queue was cleared, the null asserted below means nothing new was started,
        // not that an older start was left unread.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    @Test
    public void topBarSettingsRuleTheOptionsAndTheKeyboardsTopBar() {
        // The keyboard's input view as LatinIME builds it; its top bar follows the saved switches.
        View input = Robolectric.buildService(LatinIME.class).create().get().onCreateInputView();
        // These views are taken before any setting changes, which proves the existing input view
        // reacts to the saved switches rather than a newly built one.
        View gif = input.findViewById(R.id.top_gif_view), theme = input.findViewById(R.id.theme_view);
        TopBarSettingsActivity activity = Robolectric.setupActivity(TopBarSettingsActivity.class);
        idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.contents);
        // Flipping the gif switch from its default hides only the gif button; the theme button
        // stays visible.
        click(activity, R.id.contents, "top_bar_gif");
        idle();
        assertEquals(View.INVISIBLE, gif.getVisibility());
        assertEquals(View.VISIBLE, theme.getVisibility());
        // Hide all disables the other options and hides every button; turning it back enables them.
        click(activity, R.id.contents, "top_bar_hide_all");
        idle();
        assertFalse(fragment.findPreference("top_bar_theme").isEnabled());
        assertEquals(View.INVISIBLE, theme.getVisibility());
        click(activity, R.id.contents, "top_bar_hide_all");
        idle();
        assertTrue(fragment.findPreference("top_bar_theme").isEnabled());
        assertEquals(View.VISIBLE, theme.getVisibility());
        // The gif button stays invisible after un-hiding all because its own switch is still off
        // from the first click.
        assertEquals(View.INVISIBLE, gif.getVisibility());
        // Hiding the top bar disables hide all too.
        click(activity, R.id.contents, "top_bar_hide_top_bar");
        // The dependent preference is disabled during the click itself, so it is asserted without
        // idling.
        assertFalse(fragment.findPreference("top_bar_hide_all").isEnabled());
    }

    @Test
    public void freeTopBarSettingsButtonOpensBilling() {
        TopBarSettingsFreeActivity activity = Robolectric.setupActivity(TopBarSettingsFreeActivity.class);
        idle();
        // The premium button starts BillingActivity from the activity's own context.
        activity.findViewById(R.id.prem_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void messengerReplyRequestOpensSetupWhenTheKeyboardIsOffElseTheKeyboardsStickerPanel() {
        // A pick request in the Messenger platform thread category, restricted to this app's
        // package.
        Intent pick = new Intent(Intent.ACTION_PICK)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest filter matches, and the
        // copy with the resolved component is what launches the loading activity.
        Intent resolved = new Intent(pick).setComponent(
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.getComponentName());
        FBMessengerLoadingActivity activity =
                Robolectric.buildActivity(FBMessengerLoadingActivity.class, resolved).setup().get();
        // Secure settings name no enabled input method yet, so the activity sends the user to
        // keyboard setup and finishes.
        assertEquals(KeyboardSetupDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Enabled and shown over Messenger's field: the request opens its sticker panel.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ENABLED_INPUT_METHODS,
                app.getPackageName() + "/" + LatinIME.class.getName());
        ActivityController<android.app.Activity> host = Robolectric.buildActivity(android.app.Activity.class).setup();
        android.widget.EditText field = new android.widget.EditText(host.get());
        host.get().setContentView(field);
        // The keyboard is shown for the field, passing Messenger's package name to
        // TestUtil.showKeyboard.
        LatinIME ime = TestUtil.showKeyboard(host, field, "com.facebook.orca");
        // This second launch finds the keyboard enabled and shown, so it opens the sticker panel
        // instead of setup.
        Robolectric.buildActivity(FBMessengerLoadingActivity.class, resolved).setup();
        idle();
        assertTrue(ime.getWindow().getWindow().getDecorView().findViewById(R.id.sticker_view).isShown());
    }

    @Test
    public void referrerBroadcastReachesTheMainScreen() {
        // The main screen is set up first so its deep link receiver can be registered when the
        // referrer arrives.
        ActivityController<KKEmojiSetupActivity> main = Robolectric.buildActivity(KKEmojiSetupActivity.class).setup();
        idle();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "invitation_id=abc&deep_link_id=x");
        app.sendBroadcast(referrer);
        // Twenty 16 ms steps advance the clock 320 ms one frame at a time, so each post in the
        // chain from the receiver to the activity runs in turn.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        boolean reached = false;
        // The activity logs "registerDeepLinkReceiver" under its simple class name, and that log
        // entry is the evidence that the broadcast reached it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(KKEmojiSetupActivity.class.getSimpleName())) {
            reached |= item.msg.equals("registerDeepLinkReceiver");
        }
        assertTrue(reached);
        // Running the rest of the lifecycle ends the activity before the next test.
        main.pause().stop().destroy();
    }

    @Test
    public void artPackagesAreKeptInSyncOnAddAndRemove() {
        String pkg = "com.emojifamily.emoji.keyboard.art.cats";
        // No package is installed yet, so there is no label to read; the stored JSON still names
        // the entry "cats".
        new ArtReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
        String stored = prefs.getString("pref_art_pacakge_collection", "");
        // The first argument is the failure message, so a failing run prints the stored value.
        assertTrue(stored, stored.contains(pkg) && stored.contains("\"cats\""));
        // A replace takes the label of the installed package.
        installPackage(pkg, 1, "Cats Art");
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, pkg);
        assertTrue(prefs.getString("pref_art_pacakge_collection", "").contains("\"Cats Art\""));
        new ArtReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        idle();
        // Removal drops every trace of the package from the stored collection.
        assertFalse(prefs.getString("pref_art_pacakge_collection", "").contains(pkg));
    }

    /**
     * Registers a fake installed package with the shadow package manager so receivers see this
     * versionCode and label; loadLabel returns nonLocalizedLabel when it is set.
     */
    private void installPackage(String pkg, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The package broadcast as Android sends it (Robolectric delivers none with data to the manifest). */
    private void packageBroadcast(String action, String pkg) {
        // The receiver is called directly, and idle() then runs whatever it posted.
        new ArtReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void emojiStyleVersionFollowsItsPackageAndItsRemovalResetsTheStyle() {
        String pkg = "com.emojifamily.emoji.keyboard.style.coloremoji";
        installPackage(pkg, 17, "One");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        // Version codes 17 and then 18 show that the stored style version follows the installed
        // package's versionCode on add and on replace.
        assertEquals(17, prefs.getInt("kbd_emoji_one_style_version", 0));
        installPackage(pkg, 18, "One");
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, pkg);
        assertEquals(18, prefs.getInt("kbd_emoji_one_style_version", 0));
        // Style "5" is set first so the reset to "2" can be seen; apply() updates memory at once,
        // so the receiver reads the new value.
        prefs.edit().putString("kbd_emoji_style", "5").apply();
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        assertEquals("2", prefs.getString("kbd_emoji_style", ""));
        // Removal deletes the version key outright rather than storing zero.
        assertFalse(prefs.contains("kbd_emoji_one_style_version"));
    }

    @Test
    public void stickerPackagesAreListedAndAnnounced() {
        String pkg = "com.emojifamily.emoji.keyboard.sticker.cats";
        installPackage(pkg, 1, "Cat Stickers");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        String stored = prefs.getString("pref_sticker_installed_list", "");
        assertTrue(stored, stored.contains(pkg) && stored.contains("Cat Stickers"));
        Intent changed = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last action_sticker_changed broadcast seen, so changed ends as the newest
            // one; it stays null if none was sent.
            changed = sent.getAction().equals("action_sticker_changed") ? sent : changed;
        }
        // The extra's key is the value of a string resource, not a literal.
        assertEquals(pkg, changed.getStringExtra(app.getString(R.string.sticker_pkg)));
        // A replace keeps the one entry; a removal drops it.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, pkg);
        // After the replace the stored list is identical to the one after the add, so no second
        // entry was appended.
        assertEquals(stored, prefs.getString("pref_sticker_installed_list", ""));
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        // The null default proves the key still exists and holds an empty string rather than being
        // removed.
        assertEquals("", prefs.getString("pref_sticker_installed_list", null));
    }

    @Test
    public void replyPackagesAreListedOnAddAndDroppedOnRemove() {
        String pkg = "love.messages.sms.quotes";
        // No package is installed here: the reply list stores only the package name, as a JSON
        // array of strings.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        assertEquals("[\"" + pkg + "\"]", prefs.getString("pref_qr_package_collection", ""));
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        assertEquals("", prefs.getString("pref_qr_package_collection", null));
    }

    @Test
    public void installReferrerStoresTheAudienceTheAdsRead() {
        // The referrer is URL-encoded as the Play store sends it (%3D is =, %26 is &), and
        // google-play with organic maps to the organic audience.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dgoogle-play%26utm_medium%3Dorganic"));
        idle();
        assertEquals(InstallReferrerReceiver.AUDIENCES_TYPE_GP_ORGANIC, InstallReferrerReceiver.getAudiencesType(app));
        // The keyboard's own receiver keeps it in the default preferences.
        assertEquals(InstallReferrerReceiver.AUDIENCES_TYPE_GP_ORGANIC, prefs.getInt(InstallReferrerReceiver.PREFS_AUDIENCES_TYPE, 0));
        // Campaign id and type parameters reclassify the install as the AdWords audience,
        // replacing the organic value stored before.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "campaignid=7&campaigntype=search"));
        idle();
        assertEquals(InstallReferrerReceiver.AUDIENCES_TYPE_ADWORDS, InstallReferrerReceiver.getAudiencesType(app));
    }

    @Test
    public void facebookInviteSendsTheAppLinkAndClosesOnItsResult() {
        // The invite image URL comes from preferences and is passed on unchanged as the preview
        // image extra.
        prefs.edit().putString("pref_top_menu_app_invite_url", "http://127.0.0.1/invite.png").apply();
        Intent intent = new Intent("android.intent.action.MAIN")
                .setClassName(app.getPackageName(), InviteActivity.class.getName())
                .putExtra("invite_type", "facebook");
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        // The activity starts a chooser for result; the chooser's EXTRA_INTENT is the share intent
        // it wraps.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.face_book_app_invite_link), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://127.0.0.1/invite.png", sent.getStringExtra(AppInviteDialog.EXTRA_PREVIEW_IMAGE_URL));
        assertFalse(activity.isFinishing());
        // Delivering RESULT_OK for the chooser request is what makes the activity finish.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emojiconTextKeepsItsEmojiAsTextWithoutTheirImages() {
        EmojiconTextView view = (EmojiconTextView) LayoutInflater.from(app)
                .inflate(R.layout.art_icon, null).findViewById(R.id.articon);
        // The style is set before the text so that the text is rendered under style "3".
        view.setmEmojiStyle("3");
        view.setText("hi \ud83d\ude00 5\u20e3");
        assertEquals("hi \ud83d\ude00 5\u20e3", view.getText().toString());
        // No DynamicDrawableSpan means no emoji was swapped for an image, so both sequences stay
        // plain characters.
        assertEquals(0, ((Spanned) view.getText()).getSpans(0, view.length(), DynamicDrawableSpan.class).length);
    }

    @Test
    public void imojiSearchListsItsCategoryAndSharesAPickedImoji() throws Exception {
        // The keyboard's folders (Glide's cache among them) are fixed when their class is first loaded; keep that storage.
        String root = com.android.inputmethod.latin.settings.KeyToneSettings.ROOT_DIR;
        // The root is cut at /EmojiKeyboard/, so a ROOT_DIR of X/EmojiKeyboard/... sets external
        // storage to X and the preloaded folders stay valid.
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(root.substring(0, root.indexOf("/EmojiKeyboard/"))));
        Intent intent = new Intent(app, ImojiSearchActivity.class).putExtra("category", "Cats").putExtra("search", "cats");
        ImojiSearchActivity activity = Robolectric.buildActivity(ImojiSearchActivity.class, intent).setup().visible().get();
        assertEquals("Cats", ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        GridView grid = activity.findViewById(R.id.gv_imoji_grid);
        // Polls up to 100 times, 20 ms apart, idling the looper after each sleep, for about two
        // seconds in all; it stops as soon as the grid has children.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the first item leads to a share, which is polled the same way because it does
        // not appear within a single idle.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent share = null;
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(20);
            idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        // The started intent is a chooser, and the real send intent is its EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", sent.getType());
        assertTrue(String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(".png"));
    }

    @Test
    public void googleInviteSendsTheMessageAndDeepLinkAndClosesOnItsResult() {
        Intent intent = new Intent(app, InviteActivity.class).putExtra("invite_type", "google");
        org.robolectric.android.controller.ActivityController<InviteActivity> c = Robolectric.buildActivity(InviteActivity.class, intent).setup();
        // Unlike the Facebook path, the invite intent is started directly rather than through a
        // chooser.
        Intent sent = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", sent.getAction());
        assertEquals(app.getString(R.string.google_invitation_message), sent.getStringExtra("com.google.android.gms.appinvite.MESSAGE"));
        assertFalse(c.get().isFinishing());
        // An OK result for the invite request, even with an empty data intent, makes the activity
        // finish.
        shadowOf(c.get()).receiveResult(sent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(c.get().isFinishing());
    }

    /**
     * Writes a blank 40x40 ARGB PNG to the cache directory and returns its file Uri; each name
     * gives a distinct Uri, so the submitted list can be checked member by member.
     */
    private Uri picture(android.content.Context context, String name) throws Exception {
        java.io.File shot = new java.io.File(context.getCacheDir(), name);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        return Uri.fromFile(shot);
    }

    /**
     * Taps the add button, takes the request it started for result, and answers it with OK and the
     * given Uri as data, as a gallery would.
     */
    private static void pick(FeedbackActivity feedback, Uri shot) {
        feedback.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        shadowOf(feedback).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(shot));
    }

    @Test
    public void feedbackKeepsEveryScreenshotLeftAfterADelete() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().visible().get();
        // The 300 ms lets the screen's delayed startup posts run before any clicks.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ((android.widget.CheckBox) feedback.findViewById(R.id.cb_agree)).setChecked(false);
        Uri first = picture(feedback, "first.png"), second = picture(feedback, "second.png"), third = picture(feedback, "third.png");
        pick(feedback, first);
        pick(feedback, second);
        // Deleting slot 1 after two picks removes the first screenshot, and the third pick must
        // then fill a free slot without losing the second.
        feedback.findViewById(R.id.iv_delete1).performClick();
        pick(feedback, third);
        shadowOf(feedback).clearNextStartedActivities();
        feedback.findViewById(R.id.tv_submit).performClick();
        // Submitting starts a chooser whose wrapped intent carries the screenshots as an
        // EXTRA_STREAM list.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        java.util.List<Uri> sent = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, sent.size());
        // Of the three picks, only second and third survive, so exactly two Uris are sent.
        assertTrue(sent.contains(second) && sent.contains(third));
    }

    @Test
    public void themeRowShowsAOneWordTitle() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.miriria.promotion.entity.OnlineThemeInfo theme = new com.miriria.promotion.entity.OnlineThemeInfo();
        theme.title = "Neon";
        theme.icon = "http://127.0.0.1/neon.png";
        // The adapter gets a one-item list and a fragment tag string, and row 0 is rendered into a
        // ListView parent.
        View row = new com.android.inputmethod.latin.kkuirearch.adapter.ThemeAdapter(host,
                new java.util.ArrayList<>(java.util.Collections.singletonList(theme)), "onlineThemeFragment")
                .getView(0, null, new android.widget.ListView(host));
        // The one-word title appears unchanged in the left name view.
        assertEquals("Neon", ((android.widget.TextView) row.findViewById(R.id.name_left_item)).getText().toString());
    }

    @Test
    public void stickerBannerPagesAreReplacedWhenItsListShrinks() {
        java.util.List<android.widget.ImageView> pages = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new android.widget.ImageView(app));
        }
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(host);
        host.setContentView(pager);
        com.android.inputmethod.latin.kkuirearch.adapter.ImagePagerAdapter adapter =
                new com.android.inputmethod.latin.kkuirearch.adapter.ImagePagerAdapter(host, pages);
        pager.setAdapter(adapter);
        idle();
        // With three pages and the default offscreen limit of 1, the pager builds the current page
        // 0 and its neighbour 1, so there are 2 children.
        assertEquals(2, pager.getChildCount());
        // What StickerGalleryFragment does with a new list: refill the same list and notify.
        pages.clear();
        pages.add(new android.widget.ImageView(app));
        // The same list is refilled in place, so after this notify the adapter must drop its old
        // views and leave only the new page.
        adapter.notifyDataSetChanged();
        assertEquals(1, pager.getChildCount());
        // An identity check: the pager's only child must be the exact new ImageView, not a
        // leftover view.
        assertTrue(pager.getChildAt(0) == pages.get(0));
    }
}
