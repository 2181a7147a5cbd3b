/*
 * Runs the keyboard app's main settings screen: a navigation drawer built from the drawerItemIds
 * table, a content area whose page fragment is swapped through a pausable handler, and an account
 * header that signs in for cloud backup. Drawer taps and launch-intent extras both end in
 * onDrawerItemSelected, which either starts a separate activity or calls navigateToFragment.
 * navigateToFragment reads and clears one-shot request flags to choose a sub-page number, then
 * posts a message. The handler for that message hides every added page fragment and adds or shows
 * the chosen one. The handler is paused in onPause and drained in onResume, so a switch requested
 * while the screen is hidden runs once it is visible again. Launch intents are routed in
 * onPostCreate and onNewIntent, after onCreate has built the drawer rows; onResume also decides
 * when the rating, translation-language and premium-thanks prompts appear.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.StoragePermissions;
import com.android.inputmethod.latin.backup.BackupRestoreFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.BaseFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.CreateThemeFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.GifGalleryFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.LayoutSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.SoundSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.TranslationFragment;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.CustomImageView;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.kkuirearch.wrapper.PausableHandler;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.android.service.UmengPushHandleService;
import com.brinefen.keyboard.app.setting.AboutActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.firebase.config.RemoteConfigManager;
import com.common.firebase.messaging.PushNotifier;
import com.common.google.DriveAuthActivity;
import com.common.google.GoogleRevokeListener;
import com.common.google.SignInManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.messaging.RemoteMessage;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.miriria.ads.AdController;
import com.miriria.ads.MopubAdController;
import com.miriria.billing.BillingActivity;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.MarketLauncher;
import com.miriria.promotion.util.PromotionUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import emoji.keyboard.emoticonkeyboard.cool.CoolService;
import emoji.keyboard.emoticonkeyboard.lockscreen.LockScreenService;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.searchbox.ui.trending.GoogleData;
import emoji.keyboard.searchbox.util.HashApiResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Storage-permission results arrive through the PermissionHelper callbacks implemented below. The
 * drawer, the page fragments and the sign-in header are all held in fields of this one activity
 * instance.
 */
public class KKEmojiSetupActivity extends DriveAuthActivity implements PermissionHelper.PermissionCallbacks {
    private static final String LOG_TAG = "KKEmojiSetupActivity";

    /**
     * Fragment-manager tags picked by index in navigateToFragment: 0 theme manager, 1 create
     * theme, 2 GIF gallery, 3 layout, 4 backup/restore, 6 translation and 7 sound.
     * currentFragmentTag holds the chosen one, and processMessage and onBackPressed look the
     * visible fragment up through it.
     */
    private static final String[] fragmentTags = {
            "ThemeManagerFragment", "CreateThemeFragment", "GifGalleryFragment",
            "LayoutSettingFragment", "BackupRestoreFragment", "DictionaryFragment",
            "TranslationFragment", "SoundSettingFragment"
    };

    /**
     * Parallel to newFeatureNavIds, entry for entry. Entry i records whether the "new" badge of
     * drawer id newFeatureNavIds[i] has been seen, so id 13 pairs with the backup/restore key and
     * id 14 with the translation key.
     */
    private static final String[] newFeaturePrefKeys = {
            "pref_setting_new_shown_backup_restore", "pref_setting_new_shown_translation"
    };

    /**
     * Parallel to newFeatureNavIdsWithBackup and used in place of newFeaturePrefKeys when
     * EventTracker.isExtendedMenuEnabled returns true. Ids 12, 3, 13 and 14 map to these four keys
     * in that order.
     */
    private static final String[] newFeaturePrefKeysWithStickers = {
            "pref_setting_new_shown_stickers_gallery",
            "pref_setting_new_shown_layout",
            "pref_setting_new_shown_backup_restore",
            "pref_setting_new_shown_translation"
    };

    /**
     * Created in onCreate as a MopubAdController. showAd and onDestroy both check it for null
     * before using it.
     */
    public AdController lifecycleHelper;
    public Toolbar toolbar;
    public int navPositionIndex;
    /**
     * Links the toolbar's home button to the drawer. syncState in onCreate draws the indicator
     * that matches the drawer's starting state.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Sub-page index that processMessage hands to the current fragment through setCurrentItem.
     * navigateToFragment derives it from the request flags: a from_TopMenu_font intent sets
     * fontRequested, so position 1 yields 2.
     */
    private int navItemNumber;
    /**
     * Built by showThemePreviewDialog. onPause and onNewIntent dismiss it if it is still showing,
     * and onPause also hides the soft keyboard.
     */
    private MaterialDialog previewDialog;
    /**
     * Hidden together with bottomSectionContainer while the account section is expanded. Shown
     * again when the header collapses it or after sign-out.
     */
    private LinearLayout topSectionContainer;
    private LinearLayout bottomSectionContainer;
    private LinearLayout googleLoginSuccessSection;
    private RelativeLayout navHeaderLayout;
    private CustomImageView navHeaderLoginPhoto;
    private ImageView navHeaderDefaultPhoto;
    private TextView navHeaderLoginText;
    private ImageView navHeaderPromptIcon;
    /**
     * Same length and order as drawerItemIds, separators included, because viewIndex advances in
     * every branch of the onCreate loop. Slot i therefore always belongs to id drawerItemIds[i],
     * and updateDrawerItemColors and hideNewFeatureIndicators walk both arrays with one index.
     */
    private View[] drawerItemViews;
    /**
     * Starts empty, so onBackPressed finds no fragment under it and falls through to the default
     * back handling until the first navigation sets a real tag.
     */
    private String currentFragmentTag = "";
    private BaseFragment currentFragment;
    private DrawerLayout drawerLayout;
    private TextView titleView;
    private ImageView shuffleView;
    /**
     * Each page fragment is created lazily on its first visit and reused afterwards. A non-null
     * field makes navigateToFragment clear isNewFragment, so later visits only show the fragment.
     */
    private ThemeManagerFragment themeManagerFragment;
    private CreateThemeFragment createThemeFragment;
    private GifGalleryFragment gifGalleryFragment;
    private LayoutSettingFragment layoutSettingFragment;
    private BackupRestoreFragment backupRestoreFragment;
    private TranslationFragment translationFragment;
    private SoundSettingFragment soundSettingFragment;
    /**
     * True only when navigateToFragment has just created the fragment. processMessage adds the
     * fragment only if this is true, the fragment is unattached and no fragment holds its tag;
     * otherwise it shows the fragment.
     */
    private boolean isNewFragment;
    /**
     * Created in onCreate. navigateToFragment posts messages to it, onPause sets its paused flag,
     * and onResume clears the flag and re-sends the queued messages.
     */
    private PausableHandler navHandler;
    /**
     * Copied from a translation launch intent into the TranslationFragment arguments. They are
     * read only when that fragment is first created, and navigateToFragment resets them to empty
     * strings right after.
     */
    private String translateFrom;
    private String translateTo;
    private String translateOriginText;
    private String translateTargetText;
    /**
     * Position most recently navigated to. -1 means none yet, so the equality check in
     * selectNavItem cannot skip the first selection.
     */
    private int currentNavPosition = -1;
    // -1 is a separator, the other values index the drawer icons and titles.
    private int[] drawerItemIds = {0, 2, 7, 12, -1, 1, 11, 3, 14, 13, 4, 5, -1, 8, 6, 9, 10};
    /**
     * One-shot request flags. Drawer taps, launch extras and onBackPressed set them, and
     * navigateToFragment clears each one as it uses it to pick navItemNumber.
     */
    boolean themeManagerRequested = false;
    private boolean artRequested = false;
    /**
     * Makes navigateToFragment reopen the drawer after the page switch has been posted. It is set
     * for the default launch and for the top-menu setting entry.
     */
    private boolean reopenDrawerRequested = false;
    private boolean fontRequested = false;
    private boolean wallpaperRequested = false;
    private boolean colorRequested = false;
    private boolean oneHandRequested = false;
    private boolean topRowEmojiRequested = false;
    private boolean arrowKeysRequested = false;
    private boolean emojiViewRequested = false;
    private boolean stickerRequested = false;
    public boolean pendingFlag = false;
    /**
     * Set when onPostCreate starts the keyboard setup dialog. The next onResume opens the drawer
     * once and clears it.
     */
    private boolean keyboardSetupStarted = false;

    /**
     * Shared instance from SignInManager.getInstance. Its listener field is set to null on
     * sign-out, after a successful googleLoginCallback and in onDestroy, which detaches this
     * activity's callback at each of those points.
     */
    private SignInManager googleLoginManager;
    /**
     * Filled by googleLoginCallback from the restored account. The header reads its email and
     * photo.
     */
    private SignInManager.PersonInfo googleUserInfo;

    /**
     * Indexed by drawer id 0 to 14, not by row position. onCreate, selectNavItem and
     * navigateToFragment use the same id to index R.array.nav_drawer_item_title, so the two arrays
     * must stay in the same order.
     */
    private final int[] drawerIcons = {
            R.drawable.left_menu_theme,
            R.drawable.left_menu_create_theme,
            R.drawable.left_menu_emoji,
            R.drawable.left_menu_layout,
            R.drawable.left_menu_sound,
            R.drawable.left_menu_setting,
            R.drawable.left_menu_faq,
            R.drawable.left_menu_art,
            R.drawable.left_menu_upgrade,
            R.drawable.left_menu_help_us,
            R.drawable.left_menu_about,
            R.drawable.left_menu_gif,
            R.drawable.left_menu_sticker,
            R.drawable.ic_google_drive_backup,
            R.drawable.ic_left_menu_translation
    };

    /**
     * Not final: hideNewFeatureIndicators overwrites a matched entry with -100 once its badge is
     * cleared. After that, no drawer id matches the entry again for the life of this activity.
     */
    private int[] newFeatureNavIds = {13, 14};

    /**
     * final fixes only the array reference. hideNewFeatureIndicators still writes -100 into
     * matched entries, just as it does in newFeatureNavIds.
     */
    private final int[] newFeatureNavIdsWithBackup = {12, 3, 13, 14};

    private BroadcastReceiver deepLinkReceiver = null;

    /**
     * Builds the whole screen once: views and account header, the fragment-switch handler, drawer
     * rows from drawerItemIds, and then push, config, update and service startup. It does not
     * choose a page; onPostCreate passes the launch intent to handleLaunchIntent afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_emoji_navigation_layout);
        // Fragments reach this controller through showAd, and onDestroy destroys it.
        lifecycleHelper = new MopubAdController(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        topSectionContainer = (LinearLayout) findViewById(R.id.top_section_container);
        bottomSectionContainer = (LinearLayout) findViewById(R.id.bottom_section_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.action_bar_custom_view, null);

        googleLoginSuccessSection = (LinearLayout) findViewById(R.id.google_login_success_section_container);
        navHeaderLayout = (RelativeLayout) findViewById(R.id.nav_header_layout);
        LinearLayout googleLoginBackupEntrance = (LinearLayout) findViewById(R.id.google_login_backup_entrance);
        final ImageView backupIcon = (ImageView) googleLoginBackupEntrance.findViewById(R.id.item_icon);
        final TextView backupTitle = (TextView) googleLoginBackupEntrance.findViewById(R.id.item_title);
        LinearLayout googleLoginLogoutEntrance = (LinearLayout) findViewById(R.id.google_login_logout_entrance);
        final ImageView logoutIcon = (ImageView) googleLoginLogoutEntrance.findViewById(R.id.item_icon);
        final TextView logoutTitle = (TextView) googleLoginLogoutEntrance.findViewById(R.id.item_title);

        navHeaderLoginPhoto = (CustomImageView) findViewById(R.id.nav_header_login_photo);
        navHeaderDefaultPhoto = (ImageView) findViewById(R.id.nav_header_default_photo);
        navHeaderLoginText = (TextView) findViewById(R.id.nav_header_login_text);
        navHeaderPromptIcon = (ImageView) findViewById(R.id.nav_header_icon_prompt);

        // The account section starts collapsed with a down arrow. The header click listener below
        // switches between it and the two normal drawer sections.
        googleLoginSuccessSection.setVisibility(View.GONE);
        navHeaderPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_header_arrow_down));
        googleLoginManager = SignInManager.getInstance(getApplicationContext());
        // With cloud consent stored, a silent restoreAccount is tried first. An interactive
        // sign-in with no listener follows only if the restore fails. Without consent, the header
        // shows the login prompt and the default photo instead.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_user_has_allow_to_cloud", false)) {
            if (googleLoginManager != null) {
                boolean signInResult = googleLoginManager.restoreAccount();
                if (!signInResult) {
                    googleLoginManager.signInFromActivity(this, null);
                }
            }
        } else {
            navHeaderLoginText.setText(getResources().getString(R.string.user_login_text));
            navHeaderLoginPhoto.setVisibility(View.INVISIBLE);
            navHeaderDefaultPhoto.setVisibility(View.VISIBLE);
        }

        navHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restoreAccount decides what a tap does. With a restorable account, the tap
                // toggles between the account section (backup and sign-out rows) and the normal
                // drawer sections, flipping the arrow icon. Without one, it starts sign-in with
                // googleLoginCallback, which stores consent and fills in the header.
                if (googleLoginManager != null && googleLoginManager.restoreAccount()) {
                    if (googleLoginSuccessSection.getVisibility() == View.VISIBLE) {
                        googleLoginSuccessSection.setVisibility(View.GONE);
                        topSectionContainer.setVisibility(View.VISIBLE);
                        bottomSectionContainer.setVisibility(View.VISIBLE);
                        navHeaderPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_header_arrow_down));
                    } else {
                        EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_account_slidedown");
                        googleLoginSuccessSection.setVisibility(View.VISIBLE);
                        backupIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_google_drive_backup));
                        backupTitle.setText(getResources().getString(R.string.user_backup_prompt));
                        logoutIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_google_sign_out));
                        logoutTitle.setText(getResources().getString(R.string.user_logout_prompt));
                        topSectionContainer.setVisibility(View.GONE);
                        bottomSectionContainer.setVisibility(View.GONE);
                        navHeaderPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_header_arrow_up));
                    }
                    // After the toggle, sign-in is run again with a null listener, so
                    // googleLoginCallback is not passed in on this path.
                    googleLoginManager.signInFromActivity(KKEmojiSetupActivity.this, null);
                } else {
                    EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_login_google");
                    if (googleLoginManager != null) {
                        googleLoginManager.signInFromActivity(KKEmojiSetupActivity.this,
                                googleLoginCallback);
                    }
                }
            }
        });
        googleLoginBackupEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_account_backup");
                // Drawer id 13 is the backup/restore page. Calling navigateToFragment directly
                // skips onDrawerItemSelected, so the "new" indicator bookkeeping in
                // hideNewFeatureIndicators is not run for this entry.
                navigateToFragment(13);
            }
        });
        googleLoginLogoutEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless an account can be restored, so the sign-out confirmation
                // appears only for a signed-in account.
                if (googleLoginManager == null || !googleLoginManager.restoreAccount()) {
                    return;
                }
                EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_account_signout");
                AlertDialog.Builder builder = new AlertDialog.Builder(KKEmojiSetupActivity.this);
                builder.setTitle(getResources().getString(R.string.google_drive_setting_logout_message))
                        .setCancelable(true)
                        .setNegativeButton(getResources().getString(
                                R.string.google_drive_setting_logout_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(getResources().getString(
                                R.string.google_drive_setting_logout_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Sign out and revoke access of the Google account.
                                        SignInManager signInManager = googleLoginManager;
                                        // The manager's listener is cleared before signOut and
                                        // revokeAccess run, which detaches googleLoginCallback.
                                        // GoogleRevokeListener receives the revocation's
                                        // completion.
                                        signInManager.listener = null;
                                        GoogleSignInClient client = signInManager.getSignInClient();
                                        client.signOut();
                                        client.revokeAccess().addOnCompleteListener(
                                                new GoogleRevokeListener(signInManager));
                                        // Clearing the consent flag makes the next onCreate skip
                                        // the silent restore. The header then returns to its
                                        // logged-out layout, and the same action_update_status
                                        // broadcast used after a successful sign-in is sent.
                                        PreferenceManager.getDefaultSharedPreferences(
                                                KKEmojiSetupActivity.this).edit()
                                                .putBoolean("pref_user_has_allow_to_cloud", false)
                                                .apply();
                                        navHeaderLoginText.setText(getResources().getString(
                                                R.string.user_login_text));
                                        navHeaderLoginPhoto.setVisibility(View.INVISIBLE);
                                        navHeaderDefaultPhoto.setVisibility(View.VISIBLE);
                                        googleLoginSuccessSection.setVisibility(View.GONE);
                                        topSectionContainer.setVisibility(View.VISIBLE);
                                        bottomSectionContainer.setVisibility(View.VISIBLE);
                                        navHeaderPromptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_header_arrow_down));
                                        Intent intent = new Intent("action_update_status");
                                        sendBroadcast(intent);
                                    }
                                });
                builder.create().show();
            }
        });

        // The toolbar shows the inflated action_bar_custom_view instead of the default title. Its
        // text view becomes titleView, which navigateToFragment and selectNavItem update.
        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        titleView = (TextView) customView.findViewById(R.id.custom_view);
        // Tapping the title toggles the drawer, in addition to the toggle button on the toolbar.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // processMessage runs for each posted navigation message and sets visibility in a single
        // transaction. It hides every added page fragment, then adds or shows currentFragment and
        // passes navItemNumber through setCurrentItem. The fields are read when the message runs,
        // not when it was posted, so a delayed or queued message applies the latest navigation.
        navHandler = new PausableHandler() {
            @Override
            public void processMessage() {
                // Skips all work while the activity is finishing, or before any navigation has set
                // currentFragment.
                if (isFinishing() || currentFragment == null) {
                    return;
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (themeManagerFragment != null && themeManagerFragment.isAdded()) {
                    ft.hide(themeManagerFragment);
                }
                if (createThemeFragment != null && createThemeFragment.isAdded()) {
                    ft.hide(createThemeFragment);
                }
                if (layoutSettingFragment != null && layoutSettingFragment.isAdded()) {
                    ft.hide(layoutSettingFragment);
                }
                if (soundSettingFragment != null && soundSettingFragment.isAdded()) {
                    ft.hide(soundSettingFragment);
                }
                if (gifGalleryFragment != null && gifGalleryFragment.isAdded()) {
                    ft.hide(gifGalleryFragment);
                }
                if (backupRestoreFragment != null && backupRestoreFragment.isAdded()) {
                    ft.hide(backupRestoreFragment);
                }
                if (translationFragment != null && translationFragment.isAdded()) {
                    ft.hide(translationFragment);
                }
                // Adding requires three things: the fragment is not attached, no fragment holds
                // its tag, and navigateToFragment has just created it. If any check fails, the
                // existing fragment is shown instead, which keeps the same tag from being added
                // twice.
                if (!currentFragment.isAdded()
                        && getSupportFragmentManager().findFragmentByTag(currentFragmentTag) == null
                        && isNewFragment) {
                    ft.add(R.id.main_contents, currentFragment, currentFragmentTag);
                } else {
                    ft.show(currentFragment);
                }
                currentFragment.setCurrentItem(navItemNumber);

                // executePendingTransactions runs the commit right away, so the fragment is
                // attached or visible by the time processMessage returns.
                ft.commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        };

        // When EventTracker asks for a reset, the badge keys for ids 13 and 14 are set back to
        // unseen. The loop bound comes from newFeatureNavIds while the keys come from
        // newFeaturePrefKeys, so the two arrays must keep equal lengths.
        if (EventTracker.shouldResetNewFeatureFlags(this)) {
            for (int i = 0; i < newFeatureNavIds.length; ++i) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
                        newFeaturePrefKeys[i], false).apply();
            }
            EventTracker.markNewFeatureFlagsReset(this);
        }

        // The toggle and DrawerInputListener are both registered with drawerLayout, so both
        // receive drawer open and close events.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new DrawerInputListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Sync the drawer indicator with the current drawer state.
        drawerToggle.syncState();

        LayoutInflater li = getLayoutInflater();
        ViewGroup container = this.topSectionContainer;
        // Each id in drawerItemIds produces exactly one slot in drawerItemViews. The table as
        // declared has 17 ids: two separators and 15 item rows.
        drawerItemViews = new View[drawerItemIds.length];

        int viewIndex = 0;
        for (int navId : drawerItemIds) {
            if (navId == -2) {
                // Items after this marker go into the bottom section.
                container = bottomSectionContainer;
                drawerItemViews[viewIndex] = null;
                ++viewIndex;
            } else if (navId == -1) {
                // Separator line.
                View separator = li.inflate(R.layout.nav_drawer_separator, container, false);
                drawerItemViews[viewIndex] = separator;
                ++viewIndex;
                container.addView(separator);
            } else {
                View item = li.inflate(R.layout.kk_left_drawer_item, container, false);
                ImageView iconView = (ImageView) item.findViewById(R.id.item_icon);
                // Both drawerIcons and the title array are indexed by the id, not the row. Row 5
                // of the table holds id 1, so it shows drawerIcons[1] and title 1.
                iconView.setImageResource(drawerIcons[navId]);
                iconView.setColorFilter(getResources().getColor(R.color.navdrawer_icon_tint));

                TextView titleView = (TextView) item.findViewById(R.id.item_title);
                String title = getResources().getStringArray(R.array.nav_drawer_item_title)[navId];
                titleView.setText(title);

                // A row shows the "new" badge when its id is in the active id list and the
                // matching preference is still false. The extended-menu setting chooses which pair
                // of parallel arrays applies. For example, with it off, id 14 matches
                // newFeatureNavIds[1] and reads newFeaturePrefKeys[1].
                if (!EventTracker.isExtendedMenuEnabled(this)) {
                    for (int i = 0; i < newFeatureNavIds.length; ++i) {
                        if (navId == newFeatureNavIds[i]) {
                            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                                    newFeaturePrefKeys[i], false)) {
                                //not shown
                                ((TextView) item.findViewById(R.id.new_feature_indicator))
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < newFeatureNavIdsWithBackup.length; ++i) {
                        if (navId == newFeatureNavIdsWithBackup[i]) {
                            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                                    newFeaturePrefKeysWithStickers[i], false)) {
                                //not shown
                                ((TextView)item.findViewById(R.id.new_feature_indicator)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Id 8 opens BillingActivity. Its row is hidden whenever BillingHelper reports a
                // purchase.
                if (navId == 8) {
                    if (BillingHelper.isPurchased(this)
                            || PromotionUtils.isPackageInstalled(this, "emoji.keyboard.emoticonkeyboard.premium")
                            && "emoji.keyboard.emoticonkeyboard".equals("com.brinefen.keyboard")) {
                        item.setVisibility(View.GONE);
                    }
                }

                // The translation row (id 14) is hidden during an active promotion or when the
                // remote flag translate_in_main_page_shown is false, so it appears only when the
                // flag is true and no promotion is running. A hidden row is still added and
                // stored, which keeps drawerItemViews aligned with drawerItemIds.
                boolean translationMenuHidden = RemoteConfigManager.getInstance().remoteConfig.getBoolean(
                        "translate_in_main_page_shown");
                if (navId == 14
                        && (PromotionUtils.isPromotionActive(this) || !translationMenuHidden)) {
                    item.setVisibility(View.GONE);
                }

                drawerItemViews[viewIndex] = item;
                ++viewIndex;
                // navId is copied to a final local for the listener. Tapping the theme row first
                // sets themeManagerRequested from the promotion setting. Unless another request
                // flag is pending, the theme manager then opens on sub-page 1 with promotions
                // enabled and on sub-page 0 otherwise.
                final int navId1 = navId;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (navId1 == 0) {
                            if (PromotionUtils.isPromotionEnabled(getApplicationContext())) {
                                themeManagerRequested = true;
                            } else {
                                themeManagerRequested = false;
                            }
                        }
                        onDrawerItemSelected(navId1);
                    }
                });
                container.addView(item);
            }
        }

        // The update check, the online config refresh and push registration run on every onCreate.
        // The push enable callbacks ignore both success and failure, and UmengPushHandleService is
        // registered as the push intent service.
        UmengUpdateAgent.forceUpdate(this);
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        // Register push agent
        PushAgent mPushAgent = PushAgent.getInstance(this);

        //- Enable UMeng push service.
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(String s, String s1) {
            }
        });

        //- Custom handler.
        mPushAgent.setPushIntentServiceClass(UmengPushHandleService.class);

        // UmEng push service start
        mPushAgent.onAppStart();

        // Referral intents are logged only when savedInstanceState is null, so a recreated
        // activity does not log its launch intent a second time.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (AppInviteReferral.hasReferral(intent)) {
                Log.d("TAG", " receive from intent: " + intent.getAction());
                logDeepLink(intent);
            }
        }

        // With promotions enabled, a GET request goes to the hash API address with the key from
        // GoogleData. HashApiResponseHandler handles the response.
        if (PromotionUtils.isPromotionEnabled(this)) {
            RequestParams params = new RequestParams();
            params.put("key", GoogleData.getApiKey());
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(ServiceAddress.of(getString(R.string.all_hash_api)), params, new HashApiResponseHandler(this));
        }

        // The remote config fetch starts here, after the drawer loop has already read
        // remoteConfig. Those reads, and the ones in onResume, use whatever values are held at
        // that moment.
        EventTracker.onSetupActivityCreated(this);
        RemoteConfigManager.getInstance().fetchConfig();
        if (Utils.isUpdateAvailable(this)) {
            Utils.showUpdateDialog(this);
        }
        // Push data carried in the launch intent is forwarded to PushNotifier. onNewIntent repeats
        // this for each later intent.
        sendRemoteMessageExtras();

        CoolService.startUnlessPurchased(this);
        LockScreenService.startLockScreenService(this);
    }

    /**
     * PermissionHelper reports the result back through onPermissionsGranted and
     * onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]permissions, int[]grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only storage requests are logged, and only once every storage permission is held.
        // Request codes 101 to 104 choose the event name; 103 and 104 come from the sticker and
        // GIF paths in handleLaunchIntent.
        if (perms.contains(StoragePermissions.PERMISSIONS[0])) {
            if (PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
                if (requestCode == 101) {
                    EventTracker.logEvent(this, "sd_enter_grant_to_allow");
                } else if (requestCode == 102) {
                    EventTracker.logEvent(this, "sd_gif_gallery_grant_to_allow");
                } else if (requestCode == 104) {
                    EventTracker.logEvent(this, "sd_gif_view_grant_to_allow");
                } else if (requestCode == 103) {
                    EventTracker.logEvent(this, "sd_sticker_view_grant_to_allow");
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Mirrors onPermissionsGranted: a deny event is logged only for a storage request that
        // leaves some storage permission missing, with the same code-to-name mapping.
        if (perms.contains(StoragePermissions.PERMISSIONS[0])) {
            if (!PermissionHelper.hasPermissions(this,
                    StoragePermissions.PERMISSIONS)) {
                if (requestCode == 101) {
                    EventTracker.logEvent(this, "sd_enter_grant_to_deny");
                } else if (requestCode == 102) {
                    EventTracker.logEvent(this, "sd_gif_gallery_grant_to_deny");
                } else if (requestCode == 104) {
                    EventTracker.logEvent(this, "sd_gif_view_grant_to_deny");
                } else if (requestCode == 103) {
                    EventTracker.logEvent(this, "sd_sticker_view_grant_to_deny");
                }
            }
        }
        // boolean_storage_denied is set only when the rationale check passes and storage is still
        // missing. handleLaunchIntent reads it to open the app settings screen instead of asking
        // again, and this class never sets it back to false.
        if (PermissionHelper.shouldShowRationale(this, perms)) {
            if (!PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean("boolean_storage_denied", true)
                        .apply();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created and registered on each onStart and unregistered in onStop.
        // Referral broadcasts on the deep-link action are therefore received only while the
        // activity is started.
        deepLinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppInviteReferral.hasReferral(intent)) {
                    Log.d(KKEmojiSetupActivity.class.getSimpleName(), "registerDeepLinkReceiver");
                    logDeepLink(intent);
                }
            }
        };
        IntentFilter deepLinkIntentFilter = new IntentFilter(getString(R.string.google_action_deep_link));
        LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver, deepLinkIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (deepLinkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
        }
    }

    /**
     * Only writes the intent to the debug log; no navigation follows from a referral.
     */
    private static void logDeepLink(Intent intent) {
        Log.d("launchDeepLinkActivity", "launchDeepLinkActivity:" + intent);
    }

    /**
     * Routes a launch intent to a page. A body extra is first reported as a clicked push message.
     * The boolean extras are then tested in a fixed order and the first one set wins; a branch may
     * store emoji-style preferences and set request flags before it calls onDrawerItemSelected. An
     * intent with none of them opens the theme manager and reopens the drawer.
     */
    private void handleLaunchIntent(Intent information) {

        String messageBody = information.getStringExtra("body");
        if (!TextUtils.isEmpty(messageBody)) {
            try {
                // A body that is not valid JSON only prints a stack trace, and the routing below
                // still runs.
                JSONObject jsonObject = new JSONObject(messageBody);
                UMessage message = new UMessage(jsonObject);
                UTrack.getInstance(this).trackMsgClick(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The emoji-apply branches write kbd_emoji_style and, in most cases, kbd_emoji_pkg, then
        // open page 2. Here both depend on whether the android7 style package is installed: if it
        // is, style 0 with that package; otherwise style 2 with this app's own package.
        if (information.getBooleanExtra("colorful_emoji_apply", false)) {
            String style;
            if (PromotionUtils.isPackageInstalled(this, "com.emojifamily.emoji.keyboard.style.android7emoji")) {
                style = "0";
            } else {
                style = "2";
            }
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_style", style).apply();
            String pkg;
            if (PromotionUtils.isPackageInstalled(this, "com.emojifamily.emoji.keyboard.style.android7emoji")) {
                pkg = "com.emojifamily.emoji.keyboard.style.android7emoji";
            } else {
                pkg = getPackageName();
            }
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_pkg", pkg).apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("twitter_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_style", "3").apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_pkg",
                    "com.emojifamily.emoji.keyboard.font.twitteremoji").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("color_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_style", "5").apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_pkg",
                    "com.emojifamily.emoji.keyboard.style.coloremoji").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("puppy_emoji_apply",false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                    "kbd_emoji_style", "6").apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                    "kbd_emoji_pkg",
                    "com.emojifamily.emoji.keyboard.font.puppyemoji").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        }  else if (information.getBooleanExtra("emojidex_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                    "kbd_emoji_style", "7").apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                    "kbd_emoji_pkg",
                    "com.emojifamily.emoji.keyboard.style.emojidex").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("android8_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_style", "8").apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_pkg",
                    "com.emojifamily.emoji.keyboard.style.androidemoji").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("galaxy_emoji_apply", false)) {
            // Only the style is written in this branch, so kbd_emoji_pkg keeps whatever value was
            // stored before.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_style", "9").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("android7_emoji_apply", false)) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_style", "0").apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putString("kbd_emoji_pkg",
                    "com.emojifamily.emoji.keyboard.style.android7emoji").apply();
            currentNavPosition = -1;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("from_TopMenu_emoji",false)) {
            // No request flag is set here, but navigateToFragment's case for position 2 sets
            // emojiViewRequested itself. The page therefore lands on sub-page 2 unless
            // themeManagerRequested is pending.
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("from_emoji_push", false)) {
            //emoji push
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("from_ArtView", false)) {
            // Position 7 also shares ThemeManagerFragment. artRequested selects sub-page 4, and
            // navigateToFragment would set it for position 7 anyway.
            currentNavPosition = -1;
            artRequested = true;
            onDrawerItemSelected(7);
        } else if (information.getBooleanExtra("from_ArtPush", false)) {
            //art push
            currentNavPosition = -1;
            artRequested = true;
            onDrawerItemSelected(7);
        } else if (information.getBooleanExtra("from_TopMenu_wallpaper", false)) {
            // CreateThemeFragment picks its sub-page in the order font 2, wallpaper 0, color 1, so
            // a wallpaper request gives the same sub-page 0 as no request at all.
            wallpaperRequested =true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("emoji_art_apply", false)) {
            currentNavPosition = -1;
            artRequested = true;
            onDrawerItemSelected(7);
        } else if (information.getBooleanExtra("from_FontApply", false)) {
            fontRequested = true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("from_TopMenu_color", false)) {
            colorRequested = true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("from_TopMenu_layout", false)) {
            onDrawerItemSelected(3);
        } else if (information.getBooleanExtra("from_TopMenu", false)) {
            //themes fragment.
            currentNavPosition = -1;
            themeManagerRequested = true;
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("from_local_more_themes", false)) {
            currentNavPosition = -1;
            themeManagerRequested = true;
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("from_TopMenu_setting",false)) {
            //themes fragment and nav drawer open.
            reopenDrawerRequested = true;
            themeManagerRequested = true;
            // A reopened drawer shows the settings rows over the theme manager, which opens on
            // sub-page 1.
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("from_FeaturedThemePush",false)) {
            //theme push notification
            currentNavPosition = -1;
            themeManagerRequested = true;
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("from_TopMenu_key_tone", false)) {
            //key tone
            onDrawerItemSelected(4);
        } else if (information.getBooleanExtra("from_TopMenu_one_hand", false)) {
            //one hand
            oneHandRequested = true;
            onDrawerItemSelected(3);
        } else if (information.getBooleanExtra("from_TopMenu_top_row_custom_emoji", false)) {
            //custom top row emo
            topRowEmojiRequested = true;
            onDrawerItemSelected(3);
        } else if (information.getBooleanExtra("from_TopMenu_font", false)) {
            //font
            fontRequested = true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("from_theme_apply", false)) {
            currentNavPosition = -1;
            // themeManagerRequested is cleared explicitly, so a value left from an earlier tap
            // cannot move the theme manager off sub-page 0.
            themeManagerRequested = false;
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("from_gifview_search", false)) {
            onDrawerItemSelected(11);
        } else if (information.getBooleanExtra("from_sticker_view", false)) {
            stickerRequested = true;
            onDrawerItemSelected(12);
        } else if (information.getBooleanExtra("from_sticker_gallery_push", false)) {
            stickerRequested = true;
            onDrawerItemSelected(12);
        } else if (information.getBooleanExtra("tips_top_row_emoji", false)) {
            topRowEmojiRequested = true;
            onDrawerItemSelected(3);
        } else if (information.getBooleanExtra("tips_emoji_plugin", false)) {
            emojiViewRequested = true;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("tips_online_theme", false)) {
            currentNavPosition = -1;
            themeManagerRequested = true;
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("tips_sticker", false)) {
            stickerRequested = true;
            onDrawerItemSelected(12);
        } else if (information.getBooleanExtra("tips_quick_response", false)) {
            // Starts the quick-response settings screen and also selects the theme manager, which
            // sits underneath it.
            startActivity(new Intent(this, QuickResponseSettingsActivity.class));
            onDrawerItemSelected(0);
        } else if (information.getBooleanExtra("tips_color_setting", false)) {
            colorRequested = true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("tips_wallpaper", false)) {
            wallpaperRequested = true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("tips_font", false)) {
            fontRequested = true;
            onDrawerItemSelected(1);
        } else if (information.getBooleanExtra("tips_key_tone", false)) {
            onDrawerItemSelected(4);
        } else if (information.getBooleanExtra("tips_emoji_art", false)) {
            artRequested = true;
            onDrawerItemSelected(7);
        } else if (information.getBooleanExtra("tips_one_hand", false)) {
            oneHandRequested = true;
            onDrawerItemSelected(3);
        } else if (information.getBooleanExtra("tips_arrow_keys", false)) {
            arrowKeysRequested = true;
            onDrawerItemSelected(3);
        } else if (information.getBooleanExtra("from_emoji_view", false)) {
            emojiViewRequested = true;
            onDrawerItemSelected(2);
        } else if (information.getBooleanExtra("from_gif_push", false)) {
            onDrawerItemSelected(11);
        } else if (information.getBooleanExtra("tips_backup_restore", false)) {
            onDrawerItemSelected(13); //open Backup&Restore page.
        } else if (information.getBooleanExtra("from_translate_popup_window", false)
                || information.getBooleanExtra("from_translation_view", false)) {
            //Google translate
            translateFrom = information.getStringExtra("translate_from");
            translateTo = information.getStringExtra("translate_to");
            translateOriginText = information.getStringExtra("translate_originText");
            translateTargetText = information.getStringExtra("translate_targetText");
            onDrawerItemSelected(14);
        } else if (information.getBooleanExtra("from_search_ad_close", false)) {
            // Shows the theme manager page first, then starts BillingActivity on top of it.
            onDrawerItemSelected(0);
            onDrawerItemSelected(8);
        } else if (information.getBooleanExtra("from_permission_request_sticker_view", false)) {
            // Backup theme & favorite gifs and Sticker view need storage permission.
            stickerRequested = true;
            onDrawerItemSelected(12);
            // If storage permission is missing, an earlier denial stored in boolean_storage_denied
            // sends the user to the app settings screen. Otherwise the permission is requested
            // with code 103, and onPermissionsGranted or onPermissionsDenied logs the outcome.
            if (!PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "boolean_storage_denied", false)) {
                    PermissionHelper.openAppSettings(this);
                } else {
                    PermissionHelper.requestPermissions(this, 103,
                            StoragePermissions.PERMISSIONS);
                }
            }
        } else if (information.getBooleanExtra("from_permission_request_gif_view", false)) {
            // Backup theme & favorite gifs and Sticker view need storage permission.
            onDrawerItemSelected(11);
            // Same flow as the sticker branch, but after opening the GIF gallery (id 11) and
            // requesting with code 104.
            if (!PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "boolean_storage_denied", false)) {
                    PermissionHelper.openAppSettings(this);
                } else {
                    PermissionHelper.requestPermissions(this,
                            104,
                            StoragePermissions.PERMISSIONS);
                }
            }
        } else {
            // No recognised extra: the theme manager opens with its sub-page chosen by the
            // promotion setting, and the drawer is reopened after the switch.
            reopenDrawerRequested = true;
            themeManagerRequested = PromotionUtils.isPromotionEnabled(getApplicationContext());
            onDrawerItemSelected(0);
        }
    }

    /**
     * Runs after onCreate has built the drawer and the handler, so handleLaunchIntent can
     * navigate. The setup dialog is offered at most once, because keyboard_setup_has_shown is
     * stored as soon as the dialog starts, whether or not the keyboard ends up enabled.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasSetUp = sp.getBoolean("keyboard_setup_has_shown", false);
        if (!SetupActivity.isInputMethodEnabled(getApplicationContext(), imm) && !hasSetUp) {
            startActivityForResult(new Intent(this, KeyboardSetupDialogActivity.class),
                    3001);
            keyboardSetupStarted = true;
            sp.edit().putBoolean("keyboard_setup_has_shown", true).apply();
        }
        Intent information = getIntent();
        handleLaunchIntent(information);
    }

    /**
     * Removing the saved fragment state means a recreated activity starts with an empty fragment
     * manager, matching its null fragment fields. processMessage then adds fresh fragments instead
     * of finding stale ones under the same tags.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first: sendRemoteMessageExtras and navigateToFragment read
        // getIntent(), and without this call they would see the original launch intent.
        setIntent(intent);
        if (previewDialog != null && previewDialog.isShowing()) {
            previewDialog.dismiss();
        }
        sendRemoteMessageExtras();
        handleLaunchIntent(intent);
    }

    /**
     * The shuffle item gets a custom action view. It is hidden when a purchase exists or billing
     * is available, so it appears only when neither holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.action_menu, menu);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View actionBarView = inflater.inflate(R.layout.menu_shuffle_action_view, null);
        MenuItem shuffleMenuItem = menu.findItem(R.id.action_application_box);
        if (shuffleMenuItem != null) {
            shuffleMenuItem.setActionView(actionBarView);
            if (BillingHelper.isPurchased(this)
                    || BillingHelper.isBillingAvailable()) {
                shuffleMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // For users without a purchase, the action view gets its own click listener, because taps
        // on a custom action view do not reach onOptionsItemSelected. Both paths log
        // MenuItem_Shuffle and trigger the shuffle.
        if (!BillingHelper.isPurchased(this)) {
            MenuItem shuffleItem = menu.findItem(R.id.action_application_box);
            if (shuffleItem != null) {
                View actionView = shuffleItem.getActionView();
                shuffleView = (ImageView) actionView.findViewById(R.id.shuffle);
                actionView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View actionView) {
                        EventTracker.logEvent(KKEmojiSetupActivity.this, "MenuItem_Shuffle");
                        final Context context = getApplicationContext();
                        PromotionUtils.triggerShuffle(context);
                    }
                });
            }
        }

        // During an active promotion the search item is removed. Otherwise its icon shows the
        // "new" variant until onOptionsItemSelected stores pref_actionbar_search_used.
        if (PromotionUtils.isPromotionActive(this)) {
            menu.removeItem(R.id.menu_search);
        } else {
            MenuItem item = menu.findItem(R.id.menu_search);
            if (item != null) {
                if (!PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("pref_actionbar_search_used", false)) {
                    item.setIcon(R.drawable.ic_search_new_white);
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("pref_actionbar_search_used", false))
                        item.setIcon(R.drawable.ic_search_white);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_search:
                item.setIcon(R.drawable.ic_search_white);
                // commit writes synchronously, so the flag is stored before SearchActivity is
                // started by class name within this package.
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean("pref_actionbar_search_used", true).commit();

                EventTracker.logEvent(this, "MenuItem_Search");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(getPackageName(),"emoji.keyboard.searchbox.SearchActivity");
                startActivity(intent);
                return true;
            case R.id.action_application_box:
                EventTracker.logEvent(this, "MenuItem_Shuffle");
                final Context context = getApplicationContext();
                PromotionUtils.triggerShuffle(context);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Besides analytics, resuming releases paused navigation, runs the rating prompt schedule,
        // reports an enabled keyboard and shows the one-time translation and premium prompts.
        super.onResume();
        AppEventsLogger.activateApp(getApplicationContext());
        MobclickAgent.onResume(this);
        EventTracker.trackScreen(getApplication(), "KKEmojiSetupActivity");

        // Resume the handler and deliver the messages queued while it was paused.
        navHandler.paused = false;
        // Queued navigation messages are re-sent in arrival order. sendMessage posts each one to
        // the looper, so they run after this method returns.
        while (navHandler.queuedMessages.size() > 0) {
            Message message = navHandler.queuedMessages.elementAt(0);
            navHandler.queuedMessages.removeElementAt(0);
            navHandler.sendMessage(message);
        }

        // The rating prompt is skipped for good once kk_keyboard_rate_request is true. The first
        // resume only stores the start time in kk_keyboard_begin; later resumes measure the
        // elapsed time from it. The remote flag bool_rate_us_enable must also be true.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kk_keyboard_rate_request",false)) {
            long keyBoardStartInstallTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("kk_keyboard_begin", 0);
            if (keyBoardStartInstallTime == 0) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("kk_keyboard_begin", System.currentTimeMillis()).apply();
            } else {
                int showCountFlag = sp.getInt("like_dialog_show_count",0);
                long showDialogTime = System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong("kk_keyboard_begin",0);
                boolean isIn1And3 = RemoteConfigManager.getInstance().remoteConfig.getBoolean("bool_rate_us_enable");
                long threeDayTime = 3 * 24 * 60 * 60 * 1000;
                long oneDayTime = 1 * 24 * 60 * 60 * 1000;
                // The schedule allows at most two prompts: one between day 1 and day 3 while the
                // count is 0, and one at day 3 or later while the count is 1. For example, a count
                // of 0 at 2 days shows a prompt and stores 1; a later resume at 4 days shows the
                // second prompt and stores 2, after which neither condition can match.
                if (showDialogTime >= threeDayTime && showCountFlag == 0) {
                    showCountFlag = 1;
                }
                if (((showDialogTime >= oneDayTime && showDialogTime < threeDayTime && showCountFlag == 0)
                        || (showDialogTime >= threeDayTime && showCountFlag == 1))
                        && isIn1And3) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.like_us_dialog, null);
                    final TextView cancle = (TextView) view.findViewById(R.id.like_us_nope);
                    TextView recommend = (TextView) view.findViewById(R.id.like_us_yes);
                    final Dialog dialog = Utils.showCenteredDialog(this, view);
                    recommend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog1 = new Dialog(KKEmojiSetupActivity.this, R.style.rate_us_dialog);
                            LayoutInflater inflater = LayoutInflater.from(KKEmojiSetupActivity.this);
                            View view1 = inflater.inflate(R.layout.rate_us_dialog, null);
                            dialog1.setContentView(view1);
                            Window window = dialog1.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            window.setGravity(Gravity.TOP);
                            // The rate dialog sits near the top, offset by
                            // rate_us_margin_top_value, at 85% of the display width; a 1080-pixel
                            // display gives 918 pixels.
                            lp.y = (int) KKEmojiSetupActivity.this.getApplicationContext().getResources().getDimension(R.dimen.rate_us_margin_top_value);
                            double displayWidth = KKEmojiSetupActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                            lp.width = (int) (displayWidth * 0.85);
                            window.setAttributes(lp);
                            Button cancel = (Button) view1.findViewById(R.id.rate_us_cancel);
                            Button rate = (Button) view1.findViewById(R.id.rate_us_rate);
                            rate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MarketLauncher.openMarket(KKEmojiSetupActivity.this, KKEmojiSetupActivity.this.getPackageName());
                                    EventTracker.logEvent(KKEmojiSetupActivity.this, "CLICK_RATE");
                                    dialog1.dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MobclickAgent.onEvent(KKEmojiSetupActivity.this, "ResponseCancel");
                                    EventTracker.logEvent(KKEmojiSetupActivity.this, "CANCEL_RATE_DIALOG");
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                            // kk_keyboard_rate_request is stored as soon as the user reaches the
                            // rate dialog, rate or cancel alike, which turns off every later
                            // rating prompt.
                            PreferenceManager.getDefaultSharedPreferences(KKEmojiSetupActivity.this).edit().putBoolean("kk_keyboard_rate_request", true).apply();
                            EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_CLICK_LIKE");
                            dialog.dismiss();
                        }
                    });
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_CLICK_UNLIKE");
                            dialog.dismiss();
                        }
                    });
                    // The count is stored only when a prompt is shown. A first check at day 3 or
                    // later raises the count from 0 to 1 above and stores 2 here, so that user
                    // sees a single prompt in total.
                    sp.edit().putInt("like_dialog_show_count", ++showCountFlag).apply();
                }
            }
        }

        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reported on every resume while this keyboard is enabled as an input method.
        if (SetupActivity.isInputMethodEnabled(getApplicationContext(), imm)) {
            // The keyboard is enabled as an input method.
            EventTracker.onKeyboardEnabled(this);
        }

        boolean isTranslateEnabled = RemoteConfigManager.getInstance()
                .remoteConfig.getBoolean("translate_in_main_page_shown");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isTranslateDialogShown = sharedPref
                .getBoolean("bool_translation_dialog_show", false);

        // The translation language dialog appears once, on the first resume where the remote flag
        // translate_in_main_page_shown is true. bool_translation_dialog_show then stays true.
        if (isTranslateEnabled && !isTranslateDialogShown) {
            TranslationLanguageDialog languageDialog = new TranslationLanguageDialog(this);
            languageDialog.show();
            sharedPref.edit().putBoolean("bool_translation_dialog_show", true).apply();
        }
        // Opens the drawer when the user comes back after the setup dialog that onPostCreate
        // started.
        if (keyboardSetupStarted) {
            drawerLayout.openDrawer(GravityCompat.START);
            keyboardSetupStarted = false;
        }

        // Show the "app of the day" thanks toast once for premium users.
        SharedPreferences firstLaunch = PreferenceManager.getDefaultSharedPreferences(this);
        if(BillingHelper.isPremiumUser(this)
                && firstLaunch.getBoolean("IS_FIRST_LAUNCHED", true)) {
            Toast.makeText(this, R.string.thanks_to_app_of_the_day,
                    Toast.LENGTH_LONG).show();
            firstLaunch.edit().putBoolean("IS_FIRST_LAUNCHED", false).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getApplicationContext());
        // From here on, messages posted by navigateToFragment are held until onResume. The preview
        // dialog is closed with the keyboard hidden first, using the same steps as its positive
        // button.
        navHandler.paused = true;
        MobclickAgent.onPause(this);
        if(previewDialog != null && previewDialog.isShowing()) {
            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            imm.hideSoftInputFromWindow(previewDialog.contentView.getWindowToken(),0);
            previewDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The fragment is found through currentFragmentTag. Before any navigation the tag is
            // empty, so no fragment is found.
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                    currentFragmentTag);
            boolean handled = false;
            // The visible fragment gets the first chance to handle back. If it does not, any page
            // other than the theme manager returns to the theme manager, with the sub-page set by
            // the promotion setting. On the theme manager, or with no fragment, the activity's
            // default back handling runs.
            if (fragment != null) {
                handled = fragment.onBackPressed();
            }
            if (!handled) {
                if (fragment != null && !(fragment instanceof ThemeManagerFragment)) {
                    // If we are not showing theme manager fragment, simply back to
                    // previous fragment and do not quit local settings.
                    if (PromotionUtils.isPromotionEnabled(getApplicationContext())) {
                        themeManagerRequested = true;
                    } else {
                        themeManagerRequested = false;
                    }
                    onDrawerItemSelected(0);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Lets the user type with the current keyboard theme. If this keyboard is not enabled,
     * KeyboardSetupDialogActivity is started with a startPreviewComponent extra and no dialog is
     * built. Otherwise the dialog is pinned to the top of the screen and the soft keyboard is
     * forced open over it.
     */
    public final void showThemePreviewDialog() {
        KKEmojiSetupActivity kkEmojiSetupActivity = this;
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (!SetupActivity.isInputMethodEnabled(getApplicationContext(), inputMethodManager)) {
            Intent intent = new Intent(this, KeyboardSetupDialogActivity.class);
            intent.putExtra("startPreviewComponent", "Preview");
            startActivity(intent);
            return;
        }
        previewDialog = new MaterialDialog.MaterialDialogBuilder(kkEmojiSetupActivity)
                .setTitle(R.string.keyboard_theme_preview)
                .setContentLayout(R.layout.text_in_preview_dialog)
                .setPositiveText(R.string.dialog_ok)
                .setTextColor(R.color.black_87_alpha)
                .setCallback(new MaterialDialog.MaterialDialogCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        inputMethodManager.hideSoftInputFromWindow(dialog.contentView.getWindowToken(), 0);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();

        // Cancelling, like the positive button, sets the window to keep the soft input hidden and
        // hides it for the dialog's content view.
        previewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                inputMethodManager.hideSoftInputFromWindow(previewDialog.contentView.getWindowToken(), 0);
            }
        });
        //- Move the dialog to the top so the keyboard doesn't cover it.
        previewDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER;
        previewDialog.show();

        // The keyboard is first toggled with HIDE_NOT_ALWAYS. After 100 ms the dialog window is
        // switched to show soft input and showSoftInput is forced on the text field, so the
        // keyboard opens once the dialog is on screen.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Requires the root of text_in_preview_dialog to be an EditText; any other view makes this
        // cast throw ClassCastException.
        final EditText editText = (EditText)previewDialog.contentView;
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Shows the ad that lifecycleHelper holds; the page fragments call it on page changes.
     */
    public void showAd() {
        if (lifecycleHelper != null) {
            lifecycleHelper.showAd();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the ad controller and detaches the sign-in listener before the activity is torn
        // down.
        if (lifecycleHelper != null) {
            lifecycleHelper.destroy();
        }
        if (googleLoginManager != null) {
            googleLoginManager.listener = null;
        }
        super.onDestroy();
    }

    /**
     * Sign-in result handler passed to signInFromActivity by the header click and by
     * onActivityResult. On success it records cloud consent, fills the header with the account's
     * email and photo, and broadcasts action_update_status.
     */
    private SignInManager.SignInListener googleLoginCallback = new SignInManager.SignInListener() {
        @Override
        public void onSignedIn() {
            boolean allowToCloud = PreferenceManager.getDefaultSharedPreferences(KKEmojiSetupActivity.this).
                    getBoolean("pref_user_has_allow_to_cloud", false);
            // Acts only while consent is not yet stored; once pref_user_has_allow_to_cloud is
            // true, later onSignedIn calls do nothing.
            if (!allowToCloud && googleLoginManager != null) {
                boolean signInResult = googleLoginManager.restoreAccount();
                if (signInResult) {
                    PreferenceManager.getDefaultSharedPreferences(
                            KKEmojiSetupActivity.this).edit()
                            .putBoolean("pref_user_has_allow_to_cloud", true)
                            .apply();
                    Toast.makeText(KKEmojiSetupActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                    EventTracker.logEvent(KKEmojiSetupActivity.this, "KK_login_google_success");

                    if (googleLoginManager != null && googleLoginManager.restoreAccount()) {
                        // The header text becomes the account email. The photo URL is loaded
                        // through Glide with a placeholder and full disk caching, and replaces the
                        // default photo.
                        GoogleSignInAccount account = googleLoginManager.account;
                        if (account != null) {
                            googleUserInfo = new SignInManager.PersonInfo(account.getDisplayName(),
                                    account.getGivenName(), account.getFamilyName(), account.getEmail(),
                                    account.getId(), account.getPhotoUrl());
                        } else {
                            googleUserInfo = null;
                        }
                        if (!TextUtils.isEmpty(googleUserInfo.email)) {
                            if (navHeaderLoginText != null) {
                                navHeaderLoginText.setText(googleUserInfo.email);
                            }
                        }

                        if (googleUserInfo.photo != null && navHeaderLoginPhoto != null) {
                            navHeaderLoginPhoto.setVisibility(View.VISIBLE);
                            navHeaderDefaultPhoto.setVisibility(View.INVISIBLE);
                            Glide.with(getApplicationContext())
                                    .load(googleUserInfo.photo)
                                    .placeholder(R.drawable.ic_nav_header_photo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(navHeaderLoginPhoto);
                        }
                    } else {
                        navHeaderLoginPhoto.setVisibility(View.INVISIBLE);
                        navHeaderDefaultPhoto.setVisibility(View.VISIBLE);
                    }
                    // The listener is detached after success, so this work runs once for each
                    // sign-in started with googleLoginCallback.
                    googleLoginManager.listener = null;
                    Intent intent = new Intent("action_update_status");
                    sendBroadcast(intent);
                }
            }
        }
        @Override
        public void onSignInFailed() {
            Toast.makeText(KKEmojiSetupActivity.this, "Login failed!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 with RESULT_OK retries sign-in with googleLoginCallback. Request 16061 logs a
        // grant once storage permission is held. super is called for every request code.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (googleLoginManager != null) {
                googleLoginManager.signInFromActivity(KKEmojiSetupActivity.this, googleLoginCallback);
            }
        }
        if (requestCode == 16061
                && PermissionHelper.hasPermissions(this, StoragePermissions.PERMISSIONS)) {
            EventTracker.logEvent(this, "sd_grant_to_allow");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only onDrawerOpened does any work: opening the drawer over the GIF gallery hides that
     * fragment's input method.
     */
    final class DrawerInputListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (currentFragment instanceof GifGalleryFragment) {
                ((GifGalleryFragment)(currentFragment)).hideInputMethod();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }

    /**
     * Highlights the row whose id equals navPosition and resets all other rows. With navPosition
     * 2, row index 1 gets the primary color for icon and title, and every other row gets the icon
     * tint and black_87_alpha text. It relies on drawerItemViews having a view at each slot whose
     * id is not -1 or -2.
     */
    private void updateDrawerItemColors(int navPosition) {
        int i = 0;
        for (int navId : drawerItemIds) {
            if (navId != -1 && navId != -2) {
                View v = drawerItemViews[i];
                ImageView iconView = (ImageView) v.findViewById(R.id.item_icon);
                iconView.setColorFilter(getResources().getColor(navPosition == navId ?
                        R.color.primary_color : R.color.navdrawer_icon_tint));

                TextView titleView = (TextView) v.findViewById(R.id.item_title);
                titleView.setTextColor(getResources().getColor(navPosition == navId ?
                        R.color.primary_color : R.color.black_87_alpha));
            }
            ++i;
        }
    }

    /**
     * Updates the highlight, the badge and the title only; it posts no message, so the visible
     * fragment does not change. It returns at once when navPosition equals currentNavPosition.
     */
    public final void selectNavItem(int navPosition) {
        if (navPosition == currentNavPosition) {
            return;
        }
        currentNavPosition = navPosition;
        updateDrawerItemColors(navPosition);
        hideNewFeatureIndicators(navPosition);
        String navItemTitle = getResources().getStringArray(R.array.nav_drawer_item_title)[navPosition];
        titleView.setText(navItemTitle);
    }

    /**
     * Hides the "new feature" indicator of the selected item and remembers that it was shown.
     * @param  navPosition  The given position in the menu.
     */
    private void hideNewFeatureIndicators(int navPosition) {
        int i = 0;
        for (int navId : drawerItemIds) {
            if (navId != -1 && navId != -2) {
                View v = drawerItemViews[i];
                if (!EventTracker.isExtendedMenuEnabled(this)) {
                    for (int j = 0; j < newFeatureNavIds.length; ++j) {
                        if (navId == newFeatureNavIds[j]) {
                            if (navPosition == navId) {
                                ((TextView) v.findViewById(R.id.new_feature_indicator)).
                                        setVisibility(View.GONE);
                                // Example with the extended menu off: navPosition 14 matches j 1,
                                // hides the badge, stores pref_setting_new_shown_translation as
                                // true and writes -100 into newFeatureNavIds[1], so later calls
                                // skip it.
                                newFeatureNavIds[j] = -100;
                                PreferenceManager.getDefaultSharedPreferences(this)
                                        .edit()
                                        .putBoolean(newFeaturePrefKeys[j], true)
                                        .apply();
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < newFeatureNavIdsWithBackup.length; ++j) {
                        if (navId == newFeatureNavIdsWithBackup[j]) {
                            if (navPosition == navId) {
                                ((TextView)v.findViewById(R.id.new_feature_indicator)).
                                        setVisibility(View.GONE);
                                newFeatureNavIdsWithBackup[j] = -100;
                                PreferenceManager.getDefaultSharedPreferences(this).
                                        edit().
                                        putBoolean(newFeaturePrefKeysWithStickers[j], true).
                                        apply();
                            }
                        }
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Picks the fragment and sub-page for a position, updates the highlight and title, and posts
     * the switch to navHandler. Positions 0, 2, 7 and 12 share ThemeManagerFragment and differ
     * only in sub-page. A position with no case here keeps the previous fragment but still updates
     * the title.
     */
    private void navigateToFragment(int position) {
        currentNavPosition = position;
        switch (position) {
            case 0:
            case 2:
            case 7:
            case 12:
                if (position == 2) {
                    emojiViewRequested = true;
                } else if (position == 7) {
                    artRequested = true;
                } else if (position == 12) {
                    stickerRequested = true;
                    EventTracker.logEvent(this, "NavigationDrawer_Sticker_Gallery");
                }
                // Flags are checked in a fixed priority: theme manager 1, emoji 2, sticker 3, art
                // 4, else 0. Only the winning flag is cleared. For example, position 12 with
                // themeManagerRequested still true gives sub-page 1 and leaves stickerRequested
                // set for a later visit.
                if (themeManagerRequested) {
                    navItemNumber = 1;
                    themeManagerRequested = false;
                } else if (emojiViewRequested) {
                    navItemNumber = 2;
                    emojiViewRequested = false;
                } else if (stickerRequested) {
                    navItemNumber = 3;
                    stickerRequested = false;
                } else if (artRequested) {
                    navItemNumber = 4;
                    artRequested = false;
                } else {
                    navItemNumber = 0;
                }
                // The ItemNumber argument is set only at creation. Later visits reach the sub-page
                // through setCurrentItem in processMessage.
                if (this.themeManagerFragment == null) {
                    Bundle args = new Bundle();
                    args.putInt("ItemNumber", navItemNumber);
                    themeManagerFragment = new ThemeManagerFragment();
                    themeManagerFragment.setArguments(args);
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = themeManagerFragment;
                currentFragmentTag = fragmentTags[0];
                break;
            case 1:
                // Font is checked before wallpaper and color; with no flag set the page opens on
                // sub-page 0.
                if (fontRequested) {
                    navItemNumber = 2;
                    fontRequested = false;
                } else if (wallpaperRequested) {
                    navItemNumber = 0;
                    wallpaperRequested = false;
                } else if (colorRequested) {
                    navItemNumber = 1;
                    colorRequested = false;
                } else {
                    navItemNumber = 0;
                }
                if (createThemeFragment == null) {
                    createThemeFragment = new CreateThemeFragment();
                    Bundle args = new Bundle();
                    args.putInt("ItemNumber", navItemNumber);
                    createThemeFragment.setArguments(args);
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = createThemeFragment;
                currentFragmentTag = fragmentTags[1];
                break;
            case 3: {
                // The arguments are built on every visit but attached only when the fragment is
                // created. The emoji_row type goes with the top-row emoji request, which otherwise
                // shares sub-page 0.
                Bundle args = new Bundle();
                if (oneHandRequested) {
                    oneHandRequested = false;
                    navItemNumber = 1;
                } else if (topRowEmojiRequested) {
                    args.putString("type", "emoji_row");
                    topRowEmojiRequested = false;
                    navItemNumber = 0;
                } else if (arrowKeysRequested) {
                    arrowKeysRequested = false;
                    navItemNumber = 2;
                } else {
                    navItemNumber = 0;
                }
                args.putInt("ItemNumber", navItemNumber);
                if (layoutSettingFragment == null) {
                    layoutSettingFragment = new LayoutSettingFragment();
                    layoutSettingFragment.setArguments(args);
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = layoutSettingFragment;
                currentFragmentTag = fragmentTags[3];
                break;
            }
            case 4:
                // Sound settings has no sub-pages; it is tagged with fragmentTags[7].
                EventTracker.logEvent(this, "NavigationDrawer_Keytone");
                if (soundSettingFragment == null) {
                    soundSettingFragment = new SoundSettingFragment();
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = soundSettingFragment;
                currentFragmentTag = fragmentTags[7];
                break;
            case 11:
                EventTracker.logEvent(this, "NavigationDrawer_Gif_Gallery");
                if (gifGalleryFragment == null) {
                    gifGalleryFragment = GifGalleryFragment.newInstance();
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = gifGalleryFragment;
                currentFragmentTag = fragmentTags[2];
                break;
            case 13:
                if (backupRestoreFragment == null) {
                    backupRestoreFragment = BackupRestoreFragment.newInstance();
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = backupRestoreFragment;
                currentFragmentTag = fragmentTags[4];
                break;
            case 14:
                if (translationFragment == null) {
                    translationFragment = TranslationFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("translate_from", translateFrom);
                    bundle.putString("translate_to", translateTo);
                    bundle.putString("translate_originText",
                            translateOriginText);
                    bundle.putString("translate_targetText",
                            translateTargetText);
                    bundle.putBoolean("from_translation_view",
                            getIntent().getBooleanExtra("from_translation_view", false));
                    translateFrom = "";
                    translateTo = "";
                    translateOriginText = "";
                    translateTargetText = "";
                    translationFragment.setArguments(bundle);
                    isNewFragment = true;
                } else {
                    isNewFragment = false;
                }
                currentFragment = translationFragment;
                currentFragmentTag = fragmentTags[6];
                break;
            default:
                break;
        }
        updateDrawerItemColors(position);
        // currentNavPosition equals position at this point, since it was set at the top of the
        // method.
        String navItemTitle =
                getResources().getStringArray(R.array.nav_drawer_item_title)[currentNavPosition];
        titleView.setText(navItemTitle);
        // With the drawer open, the switch is posted 300 ms later and the drawer is closed right
        // after posting. Otherwise it is posted at once.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            navHandler.sendEmptyMessageDelayed(0, 300);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            navHandler.sendEmptyMessage(0);
        }
        // Reopening happens after the switch has been posted, so the drawer stays open over the
        // new page.
        if (reopenDrawerRequested) {
            drawerLayout.openDrawer(GravityCompat.START);
            reopenDrawerRequested = false;
        }
    }

    /**
     * Handle nav item click.
     *
     * @param navPosition The position of the item in navigation drawer.
     */
    final void onDrawerItemSelected(int navPosition) {
        // Ids 0 to 4, 7 and 11 to 14 are pages shown in this activity. Ids 5, 6, 8, 9 and 10 start
        // separate activities after closing the drawer. Any other id only reaches the badge update
        // below.
        switch (navPosition) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
                navigateToFragment(navPosition);
                break;
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                Intent intent = null;
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                switch (navPosition) {
                    case 5:
                        intent = new Intent(this, AdvancedSettingsActivity.class);
                        break;
                    case 6:
                        intent = new Intent(this, FeedbackActivity.class);
                        break;
                    case 8:
                        intent = new Intent(this, BillingActivity.class);
                        break;
                    case 9:
                        intent = new Intent(this, HelpUsActivity.class);
                        break;
                    case 10:
                        intent = new Intent(this, AboutActivity.class);
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        // Runs for every id, including the ones that start activities. This is where a row's "new"
        // badge is cleared, since navigateToFragment does not do it.
        hideNewFeatureIndicators(navPosition);
    }

    /**
     * Rebuilds a RemoteMessage from the current intent's extras, keeping only String values under
     * keys PushNotifier recognises, and hands it over with alreadyShown false. An intent without
     * extras does nothing; one with extras but no known keys still passes a message with no data.
     */
    private void sendRemoteMessageExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        RemoteMessage.Builder builder = new RemoteMessage.Builder("RemoteMessage");
        for (String key : getIntent().getExtras().keySet()) {
            Object value = getIntent().getExtras().get(key);
            if (value instanceof String && PushNotifier.isKnownPushKey(key)) {
                builder.addData(key, (String) value);
            }
        }
        final boolean alreadyShown = false;
        PushNotifier.handlePush(this, builder.build(), alreadyShown);
    }
}
