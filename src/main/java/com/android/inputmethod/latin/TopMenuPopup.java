/*
 * Runs the keyboard's top menu panel: a grid of setting tiles and a three-button option row that
 * replaces the grid when a setting needs a choice. The constructor builds the tile data, and
 * onFinishInflate finds the child views and wires the option buttons, so the panel must be
 * inflated from a layout that has those ids. Tapping a tile runs an action chosen by its grid
 * position: it either launches KKEmojiSetupActivity with a marker extra, toggles a default shared
 * preference, or shows the option row after setting mClickWhich, which the option buttons then
 * read. Closing goes through the view pager passed to setTopMenuPopupViewpager, and attaching or
 * detaching the view puts the grid back on screen.
 */
package com.android.inputmethod.latin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.brinefen.keyboard.Util.ClickLogger;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Created by layout inflation, through the Context plus AttributeSet constructor, and filled in by
 * onFinishInflate.
 */
public class TopMenuPopup extends FrameLayout {
    public static final String FREE_APPS_SHOWN = "free_apps_shown";
    public static final String SOLO_LAUNCHER_SHOWN = "solo_launcher_shown";
    public static final String THEME_SETTING_SHOWN = "theme_setting_shown";
    public static final String APP_INVITE_TYPE = "invite_type";
    public static final String APP_INVITE_TYPE_GOOGLE = "google";
    public static final String APP_INVITE_TYPE_FACEBOOK = "facebook";

    private static final String EMOJI_KEYBOARD_PRIME_PKG_NAME = "emoji.keyboard.emoticonkeyboard.premium";
    private static final String COLORFUL_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.font.colorful";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";

    private static final String TAG = "TopMenuPopup";

    private static final String PREF_TOP_MENU_APP_INVITE_SHOWN = "pref_top_menu_app_invite_shown";
    private static final String PREF_COLORFUL_EMOJI_APP_SHOWN = "pref_colorful_emoji_app_shown";
    private static final String PREF_TOP_MENU_APP_INVITE_URL = "pref_top_menu_app_invite_url";
    private static final String PREF_TOP_MENU_UPDATE_APP_INVITE_URL_TIME = "pref_top_menu_update_app_invite_url";

    private static final String PREF_TOP_MENU_SHUFFLE_SHOW_TIME = "pref_top_menu_shuffle_show_time";
    private static final String PREF_TOP_BAR_SET_GUIDE_HINT = "pref_top_bar_set_guide_hint";
    private static final String PREF_TOP_BAR_UPGRADE_HINT = "pref_top_bar_upgrade_hint";


    /**
     * Set to true when the color tile (grid position 5) is tapped, just before the color screen
     * opens.
     */
    private static final String PREF_TOP_MENU_COLOR_CLICKED = "IS_TOPPOPUPCOLOR_CLICKED_ONCE";


    private static final int MSG_START = 0;
    private static final int MSG_NET_REQUEST_HASH = 1;
    private static final int MSG_NET_REQUEST_INFO = 2;
    private static final int MSG_NET_ERROR = 3;
    private static final int MSG_ERROR = 4;
    private static final int MSG_NET_SUC = 5;
    private static final int MSG_NET_HANDLE_HASH = 6;
    private static final int MSG_GET_NORMAL_ICON_SIZE = 7;

    private static final int TOTAL_COUNT = 1;
    private static final int DURATION_TO_SHOW_SHUFFLE_NOTIFICATION = 2 * 60 * 60 * 1000;

    private enum AdShownType {
        normal, start_app, facebook
    };

    private AdShownType mCurrentAdShownType = AdShownType.normal;
    private GridView mTopMenuGridView;
    private TopMenuAdapter mTopMenuAdapter;
    private LinearLayout mOptionLayout;
    /**
     * Filled once in the constructor, with one item per entry of mFreeSettingArray in the same
     * order, so a grid position is also an index into this list.
     */
    private List<TopMenuItemData> mDataList = new ArrayList<TopMenuItemData>();
    private RelativeLayout mOptionOneLayout;
    private RelativeLayout mOptionTwoLayout;
    private RelativeLayout mOptionThreeLayout;
    private ImageView mOptionOneIcon;
    private ImageView mOptionTwoIcon;
    private ImageView mOptionThreeIcon;
    private TextView mOptionOneText;
    private TextView mOptionTwoText;
    private TextView mOptionThreeText;

    /**
     * Changed only when the number row, resize or key size tile is tapped, and left as it is
     * afterwards; the three option buttons branch on whichever value was set last.
     */
    private int mClickWhich = 0;//0: number row, 1: resize, 2: key size

    private ViewClickListener mViewClickListener = new ViewClickListener();
    private Context mContext;
    private SharedPreferences mPref;
    private boolean mNeedStartAnimation = false;
    private Point mNormalImageViewSize;
    private KeyboardActionListener mKeyboardActionListener;
    private String mADUrl = null;
    private TopMenuPopupViewPager mTopMenuPopupViewPager;
    /**
     * The order here fixes each tile's grid position, and the click switch in getView matches on
     * that position: 0 setting, 1 wallpaper, 2 theme, 3 emoji, 4 layout, 5 color, 6 font, 7 copy,
     * 8 keysize, 9 arrow_key, 10 resize, 11 vibrate, 12 key_tone. Reordering or inserting entries
     * moves the labels but not the actions, so the switch must be changed to match.
     */
    private TopMenuSetting[] mFreeSettingArray = {TopMenuSetting.setting, TopMenuSetting.wallpaper, TopMenuSetting.theme, TopMenuSetting.emoji, TopMenuSetting.layout, TopMenuSetting.color, TopMenuSetting.font, TopMenuSetting.copy, TopMenuSetting.keysize, TopMenuSetting.arrow_key, TopMenuSetting.resize, TopMenuSetting.vibrate, TopMenuSetting.key_tone};

    public TopMenuPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Opens the preferences file named after the app package; the menu actions below read and
        // write the default shared preferences instead.
        mPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);

        // Runs before onFinishInflate creates the adapter, so the list is already full the first
        // time the grid asks for its count.
        initialContentList();
        upwardCompatible();
    }

    /**
     * Makes one item per setting in mFreeSettingArray, thirteen in all, with its drawable id, its
     * label resolved to a String at this moment, and the red-dot flag off.
     */
    private void initialContentList() {
        TopMenuItemData itemData;
        for (TopMenuSetting tms : mFreeSettingArray) {
                itemData = new TopMenuItemData(tms, tms.getImageId(), getContext().getString(tms.getStringId()), false);
                mDataList.add(itemData);
        }
    }


    private void upwardCompatible() {
    }


    /**
     * Shows the grid and hides the option row. The null check makes it do nothing if it runs
     * before onFinishInflate has found both views.
     */
    private void resetLayout() {
        if (mTopMenuGridView != null && mOptionLayout != null) {
            mTopMenuGridView.setVisibility(View.VISIBLE);
            mOptionLayout.setVisibility(View.GONE);
        }
    }

    public void destroy() {

    }

    /**
     * Closing is delegated to the view pager; if none has been set, nothing happens.
     */
    public void hide() {
        if (mTopMenuPopupViewPager != null) {
            mTopMenuPopupViewPager.hide();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetLayout();
        // A missing key gives "", which TextUtils.isEmpty treats as empty, so a fresh install
        // always takes the MSG_START branch.
        String pref_top_menu_app_invite_url_value = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_TOP_MENU_APP_INVITE_URL, "");
        if (needUpdateImageUrl() || TextUtils.isEmpty(pref_top_menu_app_invite_url_value)) {
            sendMessage(MSG_START);
        }
        mADUrl = null;
        if (null == mADUrl) {
            mCurrentAdShownType = AdShownType.normal;
        }
        mTopMenuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting here means the next time the panel is shown it opens on the grid, even if the
        // option row was left open.
        resetLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTopMenuGridView = (GridView) findViewById(R.id.gridview);
        mTopMenuAdapter = new TopMenuAdapter();
        mTopMenuGridView.setAdapter(mTopMenuAdapter);
        mOptionLayout = (LinearLayout) findViewById(R.id.option_button_layout);
        mOptionOneLayout = (RelativeLayout) findViewById(R.id.option_button_one);
        mOptionTwoLayout = (RelativeLayout) findViewById(R.id.option_button_two);
        mOptionThreeLayout = (RelativeLayout) findViewById(R.id.option_button_three);

        mOptionOneIcon = (ImageView) findViewById(R.id.option_one_icon);
        mOptionTwoIcon = (ImageView) findViewById(R.id.option_two_icon);
        mOptionThreeIcon = (ImageView) findViewById(R.id.option_three_icon);

        mOptionOneText = (TextView) findViewById(R.id.option_one_text);
        mOptionTwoText = (TextView) findViewById(R.id.option_two_text);
        mOptionThreeText = (TextView) findViewById(R.id.option_three_text);

        mOptionOneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // First button: for the number row it stores "1"; for resize it stores a size
                // factor of 0.8; for key size it stores a portrait font size of 75.
                if (mClickWhich == 0) {
                    // This key holds a string: "0" means off (the default the number row tile
                    // compares against), and "1" or "2" come from these buttons.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("show_top_number_row_emoji", "1").apply();
                } else if (mClickWhich == 1) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat("keyboard_layout_size", (float) 0.8).apply();
                } else if (mClickWhich == 2) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("pref_key_font_size_portrait", 75).apply();
                }
                // Refreshes before closing so the grid is up to date when it is next shown.
                mTopMenuAdapter.notifyDataSetChanged();
                hide();
            }
        });
        mOptionTwoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Second button: number row "2", size factor 1, font size 100.
                if (mClickWhich == 0) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("show_top_number_row_emoji", "2").apply();
                } else if (mClickWhich == 1) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat("keyboard_layout_size", (float) 1).apply();
                } else if (mClickWhich == 2) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("pref_key_font_size_portrait", 100).apply();
                }
                mTopMenuAdapter.notifyDataSetChanged();
                hide();
            }
        });
        mOptionThreeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Third button: for the number row it stores nothing and opens the custom top row
                // screen instead; for resize it stores factor 1.1, and for key size it stores 125.
                if (mClickWhich == 0) {
                    launchTopRpw();
                } else if (mClickWhich == 1) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat("keyboard_layout_size", (float) 1.1).apply();
                } else if (mClickWhich == 2) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("pref_key_font_size_portrait", 125).apply();
                }
                mTopMenuAdapter.notifyDataSetChanged();
                hide();
            }
        });
    }

    /**
     * Opens the setup activity with a font marker extra. The view's context need not be an
     * Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it.
     */
    private void launchFont(){

        Intent intent = new Intent(mContext, KKEmojiSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_TopMenu_font", true);
        startActivityLogged(mContext, intent);
    }
    /**
     * Same as launchFont, but with the marker for the custom emoji top row; it is reached from the
     * third option button when mClickWhich is 0.
     */
    private void launchTopRpw(){

        Intent intent = new Intent(mContext, KKEmojiSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_TopMenu_top_row_custom_emoji", true);
        startActivityLogged(mContext, intent);
    }

    private class ViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }

    private void launchInvite(String invite_url) {

    }

    private void launchOneHand() {

    }

    /**
     * Shorthand for sendMessageDelay with a delay of zero.
     */
    private void sendMessage(int what) {
        sendMessageDelay(what, 0);
    }

    private void sendMessageDelay(int what, int delayTime) {

    }

    /**
     * getPackageInfo throws when the package is not installed; any exception is printed and gives
     * false, and only a normal return gives true.
     */
    private boolean isInstalled(Context context, String pkgName) {

        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, 0);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Grid actions call requestHideSelf after casting this listener to LatinIME, and the copy tile
     * sends key events to it. It must be set, and must be a LatinIME for the hiding tiles, before
     * any tile is tapped.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    /**
     * Returns true only when more than 7,200,000 ms (two hours) have passed since the saved
     * timestamp. A missing timestamp reads as 0, so it returns true. Example: saved 1,000,000 and
     * now 8,300,000 gives a gap of 7,300,000, so true; a gap of exactly 7,200,000 gives false,
     * because the test is strict.
     */
    private boolean needUpdateImageUrl() {
        long lastTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(PREF_TOP_MENU_UPDATE_APP_INVITE_URL_TIME, 0);
        if (System.currentTimeMillis() - lastTime > 2 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    private void updateFBInviteImageURL(String img_url) {
    }


    /**
     * Each constant pairs a drawable with a label string. Only the constants listed in
     * mFreeSettingArray appear in the grid, and a tile's action is chosen by its grid position,
     * not by its constant.
     */
    enum TopMenuSetting {
        setting(R.drawable.menu_setting, R.string.menu_setting),
        wallpaper(R.drawable.menu_wallpaper, R.string.menu_wallpaper),
        copy(R.drawable.copy1, R.string.others_copy),
        emoji(R.drawable.menu_emoji, R.string.menu_emoji),
        gift(R.drawable.menu_invite, R.string.menu_invite),
        layout(R.drawable.switchkeyboard, R.string.menu_number_row),
        one_hand(R.drawable.menu_one_hand, R.string.menu_one_hand),
        font(R.drawable.menu_font, R.string.menu_font),
        color(R.drawable.menu_color, R.string.menu_color),
        key_tone(R.drawable.menu_key_tone, R.string.menu_key_tone),
        vibrate(R.drawable.vibrator,R.string.vibrate),
        arrow_key(R.drawable.arrow_keys,R.string.arrow_switch),
        resize(R.drawable.resize,R.string.keyboard_layout_size),
        keysize(R.drawable.key_size,R.string.menu_key_size),
        theme(R.drawable.topmenu_theme,R.string.theme);

        TopMenuSetting(int imageId, int stringId) {
            this.imageId = imageId;
            this.stringId = stringId;
        }

        private int imageId;

        public int getImageId() {
            return imageId;
        }

        public int getStringId() {
            return stringId;
        }

        private int stringId;

    }

    /**
     * index names the setting the tile shows; recommendNew controls the red dot and is reset to
     * false on every adapter refresh.
     */
    private class TopMenuItemData {
        final TopMenuSetting index;
        int iconResId;
        String textString;
        boolean recommendNew;

        TopMenuItemData(TopMenuSetting itemIndex, int resId, String string, boolean isNew) {
            index = itemIndex;
            iconResId = resId;
            textString = string;
            recommendNew = isNew;
        }
    }

    /**
     * Serves mDataList to the grid and routes tile taps by position; its notifyDataSetChanged
     * override clears the red-dot flags before each redraw.
     */
    private class TopMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the icon's resource id as the item id, so ids differ as long as no two listed
            // settings share a drawable.
            return mDataList.get(position).iconResId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.top_button_menu, null, false);
                holder = new ViewHolder();
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
                holder.redPoint = (ImageView) convertView.findViewById(R.id.red_point);
                holder.switchBtn = (ImageView) convertView.findViewById(R.id.button_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(mDataList.get(position).textString);
            holder.imageView.setImageResource(mDataList.get(position).iconResId);
            // A new listener is made for each bind and captures the current position, so a
            // recycled row always runs the action for the tile it now shows.
            holder.layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tiles that leave the keyboard first close the IME window through
                    // requestHideSelf(0) and the panel through hide(). They then start
                    // KKEmojiSetupActivity in a new task with a boolean extra naming the screen to
                    // open, and finally log the tap under a tile-specific name.
                    switch (position) {
                        // Position 0, the setting tile, opens the settings screen.
                        case 0:
                            ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                            hide();
                            Intent intentSetting = new Intent(mContext, KKEmojiSetupActivity.class);
                            intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentSetting.putExtra("from_TopMenu_setting", true);
                            startActivityLogged(mContext, intentSetting);
                            ClickLogger.logClick(mContext, "top_panel_setting");
                            break;
                            // Position 1, the wallpaper tile.
                            case 1:
                                ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                                hide();
                                Intent intentWallpaper = new Intent(mContext, KKEmojiSetupActivity.class);
                                intentWallpaper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentWallpaper.putExtra("from_TopMenu_wallpaper", true);
                                startActivityLogged(mContext, intentWallpaper);
                                ClickLogger.logClick(mContext, "top_panel_wallpaper");
                            break;
                            // Position 2, the theme tile; its marker extra is the plain
                            // "from_TopMenu" key.
                            case 2:
                                ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                                hide();
                                Intent intentTheme = new Intent(mContext, KKEmojiSetupActivity.class);
                                intentTheme.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentTheme.putExtra("from_TopMenu", true);
                                startActivityLogged(mContext, intentTheme);
                                ClickLogger.logClick(mContext, "top_panel_theme");
                            break;

                            // Position 3, the emoji tile.
                            case 3:
                                ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                                hide();
                                Intent intentEmoji = new Intent(mContext, KKEmojiSetupActivity.class);
                                intentEmoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentEmoji.putExtra("from_TopMenu_emoji", true);
                                startActivityLogged(mContext, intentEmoji);
                                ClickLogger.logClick(mContext, "top_panel_emoji");
                            break;
                            case 4:              // Number Row
                                ClickLogger.logClick(mContext, "top_panel_layout");
                                // A missing value counts as "0". If the number row is on ("1" or
                                // "2"), one tap turns it off at once; otherwise the option row
                                // opens with disable, enable and emoji choices.
                                if(!(PreferenceManager.getDefaultSharedPreferences(mContext).getString("show_top_number_row_emoji","0").equals("0"))){
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("show_top_number_row_emoji","0").apply();
                                    mTopMenuAdapter.notifyDataSetChanged();
                                    hide();
                                }else{
                                    // Must be set before the option row is shown, so the option
                                    // buttons write the number row setting and not the one from
                                    // the previous choice.
                                    mClickWhich = 0;
                                    mTopMenuGridView.setVisibility(View.GONE);
                                    mOptionLayout.setVisibility(View.VISIBLE);
                                    mOptionOneIcon.setImageDrawable(getResources().getDrawable(R.drawable.old_row));
                                    mOptionTwoIcon.setImageDrawable(getResources().getDrawable(R.drawable.number_row));
                                    mOptionThreeIcon.setImageDrawable(getResources().getDrawable(R.drawable.row_icon));
                                    mOptionOneText.setText(getResources().getString(R.string.disable));
                                    mOptionTwoText.setText(getResources().getString(R.string.enable));
                                    mOptionThreeText.setText(getResources().getString(R.string.emoji));
                                }
                            break;
                            // Position 5, the color tile, records the tap in the preference before
                            // opening the color screen.
                            case 5:
                            ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                            hide();
                            // remember that the color item was clicked
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_TOP_MENU_COLOR_CLICKED,true).apply();
                            Intent intentColor = new Intent(mContext, KKEmojiSetupActivity.class);
                            intentColor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentColor.putExtra("from_TopMenu_color", true);
                            startActivityLogged(mContext, intentColor);
                            ClickLogger.logClick(mContext, "top_panel_color");
                            break;
                            // Position 6 hides the IME and the panel, then opens the font screen
                            // through launchFont.
                            case 6:
                                    ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                                    hide();
                                    launchFont();
                                    ClickLogger.logClick(mContext, "top_panel_font");
                                break;
                            // Position 7, the copy tile, keeps the keyboard open and only closes
                            // the panel.
                            case 7:
                            hide();
                            // Sends a full press, code input and release for key code -28, in the
                            // same order as a real key tap, so the IME handles it like one of its
                            // own keys.
                            mKeyboardActionListener.onPressKey(-28, 0, true);
                            mKeyboardActionListener.onCodeInput(-28, -1, -1, false /* isKeyRepeat */);
                            mKeyboardActionListener.onReleaseKey(-28, false);
                            ClickLogger.logClick(mContext, "top_panel_copy");
                            break;
                            // Position 8 opens the option row with the key size choices 75, 100
                            // and 125, which are also the values the option buttons store.
                            case 8:
                                ClickLogger.logClick(mContext, "top_panel_keysize");
                                mClickWhich = 2;
                                mTopMenuGridView.setVisibility(View.GONE);
                                mOptionLayout.setVisibility(View.VISIBLE);
                                mOptionOneIcon.setImageDrawable(getResources().getDrawable(R.drawable.key_size_75));
                                mOptionTwoIcon.setImageDrawable(getResources().getDrawable(R.drawable.key_size_100));
                                mOptionThreeIcon.setImageDrawable(getResources().getDrawable(R.drawable.key_size_125));
                                mOptionOneText.setText(getResources().getString(R.string._75));
                                mOptionTwoText.setText(getResources().getString(R.string._100));
                                mOptionThreeText.setText(getResources().getString(R.string._125));
                            break;
                            case 9:
                                ClickLogger.logClick(mContext, "top_panel_arror_key");
                                // Flips the arrow row flag, which counts as off when missing, then
                                // refreshes and closes the panel.
                                if(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("show_bottom_arrows_row",false)){
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("show_bottom_arrows_row",false).apply();
                                }else{
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("show_bottom_arrows_row",true).apply();
                                }
                                mTopMenuAdapter.notifyDataSetChanged();
                                hide();
                            break;
                            // Position 10 opens the option row for keyboard size. Its labels read
                            // 75, default and 125, while the buttons store factors of 0.8, 1 and
                            // 1.1.
                            case 10:
                                ClickLogger.logClick(mContext, "top_panel_resize");
                                mClickWhich = 1;
                                mTopMenuGridView.setVisibility(View.GONE);
                                mOptionLayout.setVisibility(View.VISIBLE);
                                mOptionOneIcon.setImageDrawable(getResources().getDrawable(R.drawable.resize_80));
                                mOptionTwoIcon.setImageDrawable(getResources().getDrawable(R.drawable.resize_100));
                                mOptionThreeIcon.setImageDrawable(getResources().getDrawable(R.drawable.resize_120));
                                mOptionOneText.setText(getResources().getString(R.string._75));
                                mOptionTwoText.setText(getResources().getString(R.string.default_size));
                                mOptionThreeText.setText(getResources().getString(R.string._125));
                            break;
                            case 11:
                                ClickLogger.logClick(mContext, "top_panel_vibrate");
                                // A missing value counts as on, so the first tap turns vibration
                                // off. Turning it back on also vibrates for 200 ms to confirm the
                                // change.
                                if(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("vibrate_on",true)){
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("vibrate_on",false).apply();
                                }else{
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("vibrate_on",true).apply();
                                    AudioAndHapticFeedbackManager.getInstance().vibrate(200);
                                }
                                mTopMenuAdapter.notifyDataSetChanged();
                                hide();
                            break;
                            // Position 12 opens the key tone screen.
                            case 12:
                                ((LatinIME) mKeyboardActionListener).requestHideSelf(0);
                                hide();
                                Intent intentSound = new Intent(mContext, KKEmojiSetupActivity.class);
                                intentSound.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentSound.putExtra("from_TopMenu_key_tone", true);
                                startActivityLogged(mContext,intentSound);
                                ClickLogger.logClick(mContext, "top_panel_keytone");
                            break;

                            default:
                            break;
                    }
                }
            });
            if (mDataList.get(position).index == TopMenuSetting.gift && mNeedStartAnimation) {
                notifyToUserWithAnimation(holder.imageView);
                mNeedStartAnimation = false;
            }
            if (mDataList.get(position).index == TopMenuSetting.gift) {
                resizeView(holder.imageView, mNormalImageViewSize);
            }

            // Both branches set the dot's visibility, because a recycled row would otherwise keep
            // the dot of its previous position.
            if (mDataList.get(position).recommendNew) {
                holder.redPoint.setVisibility(View.VISIBLE);
            } else {
                holder.redPoint.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            updateRedPoint();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views in its tag so a recycled row does not need findViewById calls on
     * every bind.
     */
    private static class ViewHolder {
        RelativeLayout layout;
        TextView textView;
        ImageView imageView;
        ImageView redPoint;
        ImageView switchBtn;
    }

    /**
     * The switch has only a default branch, so each item ends up with recommendNew set to false.
     */
    private void updateRedPoint() {
        for (TopMenuItemData data : mDataList) {
                   switch (data.index) {

                        default:
                            break;
                   }
                data.recommendNew = false;
        }
    }

    /**
     * Does nothing when the size or the view is null; otherwise it writes the point's x and y into
     * the view's current layout params as width and height in pixels.
     */
    private void resizeView(View view, Point point) {
        if (point == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = point.x;
        params.height = point.y;
        view.setLayoutParams(params);
    }

    /**
     * Runs one alpha cycle on the view after a 500 ms delay: it fades from 1.0 down to 0.0 in
     * steps of 0.2 and back up to 1.0, over 1000 ms in total.
     */
    private void notifyToUserWithAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f);
        animatorSet.playTogether(objectAnimator);
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(500);
        animatorSet.start();
    }

    /**
     * The pager set here receives every hide() call; until one is set, hiding the panel does
     * nothing.
     */
    public void setTopMenuPopupViewpager(TopMenuPopupViewPager topMenuPopupViewpager) {
        mTopMenuPopupViewPager = topMenuPopupViewpager;
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void startActivityLogged(Context context, Intent intent) {
        // The fixed log message is written before the null check, so even a null intent is logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
