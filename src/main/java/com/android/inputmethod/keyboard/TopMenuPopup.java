/*
 * Shows the keyboard's top menu as a grid of shortcut tiles, ordered by the settings array, and
 * turns each tap into a preference change, a simulated key event or the launch of a setup or
 * invite screen. The top row, key size and resize tiles swap the grid for a three-option panel,
 * and the shared mode field tells the panel's listeners which preference to write. Each attach
 * takes the next unclicked promotion from a shared queue and may schedule a refresh of the stored
 * invite URL. That refresh runs as a chain of messages on a main-thread handler: request, HTTP
 * GET, then JSON parsing and storing. Most actions end with dismiss, which detaches the popup
 * through the view pager given to setTopMenuPopupViewpager.
 */
package com.android.inputmethod.keyboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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

import com.android.inputmethod.latin.KeyCodeDispatcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.TopMenuPromotionCache;
import com.android.inputmethod.latin.kkuirearch.views.invite.InviteActivity;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.entity.AppInviteData;
import com.miriria.promotion.entity.TopMenuPromotionItem;
import com.miriria.promotion.util.PromotionUtils;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Built from XML in three stages: the constructor builds the menu items, onFinishInflate binds the
 * child views and wires the fixed listeners, and each attach or detach refreshes the state for one
 * showing.
 */
public class TopMenuPopup extends FrameLayout {
    /**
     * Receives the simulated key events of the edit tile, and most tiles cast it to LatinIME to
     * hide the keyboard, so it must be set and be a LatinIME before the grid is tapped.
     */
    private KeyboardActionListener keyboardActionListener;
    private TopMenuPopupViewPager viewPager;
    /**
     * Ad source for the current showing: onAttachedToWindow sets start_app when it picks a
     * promotion item and normal when it finds none, and onDetachedFromWindow recomputes it from
     * adIconUrl after releasing a native ad.
     */
    private AdShownType adShownType = AdShownType.normal;

    /**
     * Holds one entry per element of settings, in the same order, so a grid position is also an
     * index into settings and selects the branch of the click switch in getView.
     */
    private List<MenuItem2> menuItems = new ArrayList();
    private TopMenuAdapter adapter;
    private GridView gridView;

    /**
     * Panel of three options that replaces the grid while a top row, resize or key size choice is
     * open; showGridView brings the grid back.
     */
    private LinearLayout optionLayout;
    private RelativeLayout optionOneLayout, optionTwoLayout, optionThreeLayout;
    private ImageView optionOneIcon, optionTwoIcon, optionThreeIcon;
    private TextView optionOneTitle, optionTwoTitle, optionThreeTitle;

    /**
     * Tells the option panel which choice it shows: 0 is the top row, 1 is keyboard resize and 2
     * is key size. The grid tiles at positions 4, 10 and 8 set it before the panel becomes
     * visible, and all three option listeners read it.
     */
    private int mode = 0;
    
    private InviteClickListener inviteClickListener = new InviteClickListener();

    private Handler handler;

    private static final String LOG_TAG = "TopMenuPopup";
    /**
     * Stored as the invite URL when the server reply can't be parsed or repeats the URL already
     * stored.
     */
    private static final String DEFAULT_INVITE_URL = "http://banner.example/site_resources/banner.jpg";
    /**
     * Message codes for TopMenuHandler. A refresh runs MSG_POST_REQUEST, then MSG_REQUEST_INVITE,
     * then one of three: MSG_GET_REQUEST_DATA on a reply, MSG_REQUEST_FAILED on an HTTP failure,
     * or MSG_NETWORK_ERROR when there is no network.
     */
    private static final int MSG_INIT = 7;
    private static final int MSG_POST_REQUEST = 0;
    private static final int MSG_REQUEST_INVITE = 2;
    private static final int MSG_NETWORK_ERROR = 3;
    private static final int MSG_REQUEST_FAILED = 4;
    private static final int MSG_GET_REQUEST_DATA = 5;

    private boolean showGiftAd = false;
    /**
     * Icon URL of the promotion item picked for this showing, or null when the queue held none; it
     * is reset to null at the start of each attach.
     */
    private String adIconUrl = null;

    private Point giftIconSize;
    private NativeAd nativeAd; // facebook ad
    /**
     * Promotion item taken out of TopMenuPromotionCache for the current showing; the next attach
     * returns it to the end of that queue.
     */
    private TopMenuPromotionItem promotionItem; // startapp ad
    private Context context;
    private SharedPreferences preferences;

    enum AdShownType {
        normal,
        start_app,
        facebook
    }

    /**
     * Field initializers, including settings and menuItems, run before this constructor body even
     * though settings is declared at the end of the class, so buildMenuItems can already read it
     * here.
     */
    public TopMenuPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Bound to the main looper so that the HTTP callbacks, which only post messages here, have
        // their results handled on the UI thread that owns the views and preferences.
        handler = new TopMenuHandler(Looper.getMainLooper());
        preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_MULTI_PROCESS);

        buildMenuItems();
        
        // For purchased users this copies IS_TOPPOPUPOTHERCOLOR_CLICKED_ONCE into
        // IS_TOPPOPUPCOLOR_CLICKED_ONCE whenever the two differ. For example, other=false and
        // color=true becomes color=false. Users without a purchase keep their own color flag,
        // which the color tile sets to true.
        if (BillingHelper.isPurchased(this.context)) {
            boolean oldVal = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("IS_TOPPOPUPOTHERCOLOR_CLICKED_ONCE", false);
            boolean curVal = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("IS_TOPPOPUPCOLOR_CLICKED_ONCE", false);
            if (oldVal != curVal)
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("IS_TOPPOPUPCOLOR_CLICKED_ONCE", oldVal).apply();
        }
    }

    /**
     * Closes the popup by detaching it through the view pager; until setTopMenuPopupViewpager has
     * supplied a pager this does nothing.
     */
    public final void dismiss() {
        if (this.viewPager != null) {
            this.viewPager.detachFromParent();
        }
    }

    public void setTopMenuPopupViewpager(TopMenuPopupViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Appends one MenuItem2 per setting and resolves each title string once, here. It adds to the
     * existing list, so a second call would show every tile twice.
     */
    private void buildMenuItems() {
        for (TopMenuSetting setting : settings) {
            MenuItem2 menuItem = new MenuItem2(setting, setting.iconRes,
                    getContext().getString(setting.titleRes));
            menuItems.add(menuItem);
        }
    }

    /**
     * Runs after the XML children exist, so each lookup below depends on the inflated layout
     * containing these ids. The grid adapter, the option listeners and the invite listeners are
     * wired here once for the life of the view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.gridView = (GridView) findViewById(R.id.top_menu_grid_view);
        this.adapter = new TopMenuAdapter();
        gridView.setAdapter(adapter);

        optionLayout = (LinearLayout) findViewById(R.id.linear_top_menu_option_layout);
        optionOneLayout = (RelativeLayout) findViewById(R.id.relative_top_menu_option_one);
        optionTwoLayout = (RelativeLayout) findViewById(R.id.relative_top_menu_option_two);
        optionThreeLayout = (RelativeLayout) findViewById(R.id.relative_top_menu_option_three);

        optionOneIcon = (ImageView) findViewById(R.id.iv_top_menu_option_one_icon);
        optionTwoIcon = (ImageView) findViewById(R.id.iv_top_menu_option_two_icon);
        optionThreeIcon = (ImageView) findViewById(R.id.iv_top_menu_option_three_icon);

        optionOneTitle = (TextView) findViewById(R.id.iv_top_menu_option_one_title);
        optionTwoTitle = (TextView) findViewById(R.id.iv_top_menu_option_two_title);
        optionThreeTitle = (TextView) findViewById(R.id.iv_top_menu_option_three_title);

        // Left option: in mode 0 it shows the number row (value "1"), in mode 1 it sets keyboard
        // size 0.8, and in mode 2 it sets portrait key font size 75.
        optionOneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mode == 0) {
                    EventTracker.logEvent(context, "TopMenu_TopEmoij_NumberRow");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("show_top_number_row_emoji", "1").apply();
                } else if (mode == 1) {
                    EventTracker.logEvent(context, "TopMenu_Resize_Small");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putFloat("keyboard_layout_size", 0.8f).apply();
                } else if (mode == 2) {
                    EventTracker.logEvent(context, "TopMenu_KeySize_Small");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putInt("pref_key_font_size_portrait", 75).apply();
                }
                // Refreshing before dismiss recomputes the red dots and redraws the switch icons,
                // so the tiles match the new preference the next time the grid is shown.
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        // Middle option: in mode 0 it shows the emoji row (value "2"), in mode 1 it restores size
        // 1.0, and in mode 2 it sets font size 100.
        optionTwoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mode == 0) {
                    EventTracker.logEvent(context, "TopMenu_TopEmoij_EmojiRow");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("show_top_number_row_emoji", "2").apply();
                } else if (mode == 1) {
                    EventTracker.logEvent(context, "TopMenu_Resize_Normal");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putFloat("keyboard_layout_size", 1.0f).apply();
                } else if (mode == 2) {
                    EventTracker.logEvent(context, "TopMenu_KeySize_Default");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putInt("pref_key_font_size_portrait", 100).apply();
                }
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        // Right option: in mode 0 it opens the custom emoji setup screen instead of writing a
        // preference, in mode 1 it sets size 1.1, and in mode 2 it sets font size 125.
        optionThreeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (mode == 0) {
                    EventTracker.logEvent(context, "TopMenu_TopEmoij_CustomEmoji");
                    Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_TopMenu_top_row_custom_emoji",
                            true);
                    context.startActivity(intent);
                } else if (mode == 1) {
                    EventTracker.logEvent(context, "TopMenu_Resize_Large");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putFloat("keyboard_layout_size", 1.1f).apply();
                } else if (mode == 2) {
                    EventTracker.logEvent(context, "TopMenu_KeySize_Large");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putInt("pref_key_font_size_portrait", 125).apply();
                }
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });

        // The two invite buttons and the close button hide the invite layout. The layout itself
        // shares the same listener, but its id matches no case in onClick, so taps on it are
        // consumed without any action.
        this.findViewById(R.id.top_menu_popup_invite_google_layout).setOnClickListener(
                inviteClickListener);
        this.findViewById(R.id.top_menu_popup_invite_facebook_layout).setOnClickListener(
                inviteClickListener);
        this.findViewById(R.id.top_menu_app_invite_layout).setOnClickListener(inviteClickListener);
        this.findViewById(R.id.top_menu_popup_invite_close).setOnClickListener(inviteClickListener);

        handler.sendEmptyMessage(MSG_INIT);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardActionListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the grid in case the popup was last closed with the option panel open.
        showGridView();

        String appInviteUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                "pref_top_menu_app_invite_url", "");
        long last_update_time = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(
                "pref_top_menu_update_app_invite_url", 0);
        long cur = System.currentTimeMillis();
        boolean needUpdate = false;

        // A refresh is due when more than 3600 * 2 * 1000 = 7,200,000 ms (two hours) have passed
        // since the stored update time. With nothing stored, the default of 0 makes any current
        // clock value due.
        if (cur - last_update_time > 3600 * 2 * 1000) {
            needUpdate = true;
        }
        
        if (needUpdate || TextUtils.isEmpty(appInviteUrl)) {
            // Removing any pending MSG_POST_REQUEST first leaves at most one of them queued when
            // the popup is attached repeatedly.
            handler.removeMessages(MSG_POST_REQUEST);
            handler.sendEmptyMessageDelayed(MSG_POST_REQUEST, 0);
        }

        TopMenuPromotionItem nextItem = null;
        TopMenuPopup.this.adIconUrl = null;

        // put the previously shown item back at the end of the queue
        if (TopMenuPopup.this.promotionItem != null) {
            // Appending at size() is the same as a plain add. The queue is a static list on
            // TopMenuPromotionCache, so this rotation is shared by every popup instance.
            TopMenuPromotionCache.promotionItems
                    .add(TopMenuPromotionCache.promotionItems.size(), promotionItem);
        }

        // Takes the first item not yet clicked out of the queue. Example: queue [A clicked, B, C]
        // after appending the previous item P becomes [A, B, C, P]; B at index 1 is removed and
        // shown, leaving [A, C, P]. Removing inside the for-each raises no
        // ConcurrentModificationException because break ends the loop before the iterator is used
        // again. When every item is clicked, nextItem stays null.
        if (TopMenuPromotionCache.promotionItems != null
                && !TopMenuPromotionCache.promotionItems.isEmpty()) {
            int index = 0;
            for (TopMenuPromotionItem item : TopMenuPromotionCache.promotionItems) {
                if (!item.isClicked) {
                    nextItem = TopMenuPromotionCache.promotionItems
                            .remove(index);
                    break;
                }
                index++;
            }
        }

        TopMenuPopup.this.promotionItem = nextItem;

        // A chosen item supplies the icon URL and marks this showing as start_app. When none was
        // found, adIconUrl stays null and the type falls back to normal.
        if (TopMenuPopup.this.promotionItem != null) {
            TopMenuPopup.this.adIconUrl = promotionItem.icon;
            TopMenuPopup.this.adShownType = AdShownType.start_app;
        }

        if (TopMenuPopup.this.adIconUrl == null) {
            TopMenuPopup.this.adShownType = AdShownType.normal;
        }

        if (!BillingHelper.isPurchased(this.context)) {
            showGiftAd = true;
        }

        // Recomputes the red dots and redraws the grid with the state chosen above.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Returns the popup to grid view so the next showing starts there, and releases a held
        // native ad.
        super.onDetachedFromWindow();
        showGridView();

        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            // After the native ad is destroyed, the type falls back to start_app while a promotion
            // icon is still set and to normal otherwise.
            adShownType = adIconUrl == null ? AdShownType.normal : AdShownType.start_app;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The null checks cover calls made before onFinishInflate has looked up the views.
     */
    private void showGridView() {
        if (gridView != null && optionLayout != null) {
            gridView.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Grid adapter over menuItems; notifyDataSetChanged is overridden to recompute each item's red
     * dot before the grid redraws.
     */
    final class TopMenuAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return menuItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Uses the tile's drawable resource id as its item id.
            return menuItems.get(position).iconRes;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // View holder reuse: a row is inflated and its child views cached in the tag only when
            // the grid passes no recycled view. Because rows are reused, every field bound below
            // must be set on each call, which is why the red dot and switch icon visibility are
            // set in both branches.
            MenuItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.top_menu_item, null,
                        false);
                holder = new MenuItemHolder();
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.relative_top_menu_item);
                holder.title = (TextView)convertView.findViewById(R.id.top_menu_title);
                holder.icon = (ImageView)convertView.findViewById(R.id.top_menu_icon);
                holder.redDot = (ImageView)convertView.findViewById(R.id.top_menu_red_point);
                holder.switchIcon = (ImageView)convertView.findViewById(R.id.top_menu_switch_icon);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder)convertView.getTag();
            }

            holder.title.setText(menuItems.get(position).title);
            holder.icon.setImageResource(menuItems.get(position).iconRes);

            // A new listener is set on every bind so the captured position matches the row's
            // current position. Positions index the settings array, so reordering that array
            // changes what each case does.
            holder.rowLayout.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    switch (position) {
                        // Positions 0, 1, 2, 3, 5, 6 and 13 share one pattern. Each hides the
                        // keyboard with requestHideSelf(0), dismisses the popup and opens
                        // KKEmojiSetupActivity with a boolean extra naming the section: settings,
                        // wallpaper, theme, emoji, color, font or key tone.
                        case 0:
                            ((LatinIME) TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            Intent intent = new Intent(TopMenuPopup.this.context, KKEmojiSetupActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from_TopMenu_setting", true);
                            TopMenuPopup.this.context.startActivity(intent);
                            // Analytics events are sent only when the listener is a LatinIME.
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Setting");
                            }
                            break;
                        case 1:
                            ((LatinIME) TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            Intent intent0 = new Intent(TopMenuPopup.this.context, KKEmojiSetupActivity.class);
                            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent0.putExtra("from_TopMenu_wallpaper", true);
                            TopMenuPopup.this.context.startActivity(intent0);
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Wallpaper");
                            }
                            break;
                        case 2:
                            // Unlike the rest of its group, the theme tile logs its event before
                            // hiding the keyboard.
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Theme");
                            }
                            ((LatinIME)TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            Intent intent2 = new Intent(TopMenuPopup.this.context, KKEmojiSetupActivity.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.putExtra("from_TopMenu", true);
                            TopMenuPopup.this.context.startActivity(intent2);
                            break;
                        case 3:
                            ((LatinIME)TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            Intent intent3 = new Intent(TopMenuPopup.this.context, KKEmojiSetupActivity.class);
                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent3.putExtra("from_TopMenu_emoji", true);
                            TopMenuPopup.this.context.startActivity(intent3);
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Emoji");
                            }
                            break;
                        case 5:
                            ((LatinIME) TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            // Marks the color tile as clicked; for purchased users the constructor
                            // may later overwrite this flag from the other color flag.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_TOPPOPUPCOLOR_CLICKED_ONCE", true).apply();
                            Intent intent5 = new Intent(context, KKEmojiSetupActivity.class);
                            intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent5.putExtra("from_TopMenu_color", true);
                            context.startActivity(intent5);
                            if (keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent(context, "TopMenu_color");
                            }
                            break;
                        case 6:
                            ((LatinIME) TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            Intent fontIntent = new Intent(TopMenuPopup.this.context, KKEmojiSetupActivity.class);
                            fontIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fontIntent.putExtra("from_TopMenu_font", true);
                            TopMenuPopup.this.context.startActivity(fontIntent);
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_font");
                            }
                            break;
                        case 4:
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_TopEmoij");
                            }
                            // The top row tile toggles. When the stored value is "0" (also the
                            // default, drawn as switch off), it opens the option panel in mode 0
                            // to pick a row. Otherwise it writes "0", refreshes and closes without
                            // showing the panel.
                            if (PreferenceManager.getDefaultSharedPreferences(TopMenuPopup.this.context).getString("show_top_number_row_emoji", "0").equals("0")) {
                                mode = 0;
                                gridView.setVisibility(View.GONE);
                                optionLayout.setVisibility(View.VISIBLE);
                                optionOneIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_row));
                                optionTwoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_emoji_row));
                                optionThreeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_custom_emoji_row));
                                optionOneTitle.setText(getResources().getString(R.string.title_number_row));
                                optionTwoTitle.setText(getResources().getString(R.string.title_emoji_row));
                                optionThreeTitle.setText(getResources().getString(R.string.title_custom_emoji_row));
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putString("show_top_number_row_emoji", "0").apply();
                                adapter.notifyDataSetChanged();
                                dismiss();
                            }
                            break;
                        case 8:
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Keysize");
                            }

                            // Opens the option panel in mode 2 for key size; the panel's listeners
                            // write the chosen font size and dismiss.
                            mode = 2;
                            gridView.setVisibility(View.GONE);
                            optionLayout.setVisibility(View.VISIBLE);
                            optionOneIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_key_size_small_selector));
                            optionTwoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_key_size_normal_selector));
                            optionThreeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_key_size_large_selector));
                            optionOneTitle.setText(getResources().getString(R.string.title_small));
                            optionTwoTitle.setText(getResources().getString(R.string.title_default));
                            optionThreeTitle.setText(getResources().getString(R.string.title_large));
                            break;
                        case 10:
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Resize");
                            }

                            // Opens the option panel in mode 1 for keyboard resize.
                            mode = 1;
                            gridView.setVisibility(View.GONE);
                            optionLayout.setVisibility(View.VISIBLE);
                            optionOneIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_resize_small_selector));
                            optionTwoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_resize_normal_selector));
                            optionThreeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_resize_large_selector));
                            optionOneTitle.setText(getResources().getString(R.string.title_small));
                            optionTwoTitle.setText(getResources().getString(R.string.title_normal));
                            optionThreeTitle.setText(getResources().getString(R.string.title_large));
                            break;
                        case 9:
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Arrowkey");
                            }

                            // Flips show_bottom_arrows_row. Its default of false matches the
                            // default getView reads, so the switch icon and this toggle agree
                            // before the preference is ever written.
                            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_bottom_arrows_row", false)) {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putBoolean("show_bottom_arrows_row", false).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putBoolean("show_bottom_arrows_row", true).apply();
                            }
                            adapter.notifyDataSetChanged();
                            dismiss();
                            break;
                        case 7:
                            // Dismisses first, then feeds key code -28 through the listener as
                            // press, code input and release, in that order.
                            TopMenuPopup.this.dismiss();
                            keyboardActionListener.onPressKey(-28, 0, true);
                            keyboardActionListener.onCodeInput(-28, -1, -1);
                            keyboardActionListener.onReleaseKey(-28, false);
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Edit");
                            }
                            break;
                        case 11:
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_one_hand");
                            }
                            // Records that the one-hand tile was used and stores layout style id
                            // 1; this tile shows no switch icon, so no adapter refresh is needed.
                            PreferenceManager.getDefaultSharedPreferences(TopMenuPopup.this.context).edit().putBoolean("pref_top_menu_one_hand_clicked", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(TopMenuPopup.this.context).edit().putInt("keyboard_layout_style_id", 1).apply();
                            TopMenuPopup.this.dismiss();
                            break;
                        case 12:
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Vibrate");
                            }
                            // Flips vibrate_on, whose default is true here and in getView. It
                            // calls vibrate(200) only when turning vibration on, so the user feels
                            // the new setting.
                            if (PreferenceManager.getDefaultSharedPreferences(TopMenuPopup.this.context).getBoolean("vibrate_on", true)) {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putBoolean("vibrate_on", false).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putBoolean("vibrate_on", true).apply();
                                KeyCodeDispatcher.getInstance().vibrate(200);
                            }
                            adapter.notifyDataSetChanged();
                            dismiss();
                            break;
                        case 13:
                            ((LatinIME)TopMenuPopup.this.keyboardActionListener).requestHideSelf(0);
                            TopMenuPopup.this.dismiss();
                            Intent keyToneIntent = new Intent(TopMenuPopup.this.context, KKEmojiSetupActivity.class);
                            keyToneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            keyToneIntent.putExtra("from_TopMenu_key_tone", true);
                            TopMenuPopup.this.context.startActivity(keyToneIntent);
                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_key_tone");
                            }
                            break;
                        case 14:
                            // Marks the like tile as shown and refreshes the grid, then tries to
                            // open the page in the Facebook app. startActivity throws
                            // ActivityNotFoundException when no app handles the fb scheme, and the
                            // catch sends the user to the web page instead.
                            PreferenceManager.getDefaultSharedPreferences(TopMenuPopup.this.context).edit().putBoolean("pref_top_menu_like_shown", true).apply();
                            adapter.notifyDataSetChanged();

                            if (TopMenuPopup.this.keyboardActionListener instanceof LatinIME) {
                                EventTracker.logEvent((Context) TopMenuPopup.this.context, "TopMenu_Like");
                            }

                            // View.getContext returns the context passed to the constructor, so
                            // this is the same object as the context field.
                            Context viewContext = TopMenuPopup.this.getContext();

                            // open the page in the Facebook app, fall back to the browser
                            try {
                                Intent likeIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("fb://page/100000000000001"));
                                // 268435456 is 0x10000000, the value of
                                // Intent.FLAG_ACTIVITY_NEW_TASK.
                                likeIntent.addFlags(268435456);
                                viewContext.startActivity(likeIntent);
                                break;
                            } catch (ActivityNotFoundException e) {
                                Intent webIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("http://facebook.com/examplepage"));
                                webIntent.addFlags(268435456);
                                viewContext.startActivity(webIntent);
                                break;
                            }

                    }
                }
            });

            if (menuItems.get(position).setting == TopMenuSetting.gift && showGiftAd) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(holder.icon, "alpha", 1, 0.8f, 0.6f, 0.4f, 0.2f, 0,
                                0.2f, 0.4f, 0.6f, 0.8f, 1));

                set.setDuration(1000);
                set.setStartDelay(500);
                set.start();

                showGiftAd = false;
            }

            if (menuItems.get(position).setting == TopMenuSetting.gift) {
                long cur = EventTracker.getElapsedTime(context, "pref_top_menu_shuffle_show_time");
                if (cur >= 3600 * 2 * 1000) {
                    holder.icon.setImageResource(R.drawable.ic_gift);
                }
                String uri = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "pref_top_panel_shuffle_icon_info", "");
                if (!TextUtils.isEmpty(uri)) {
                    PromotionUtils.loadIcon(getContext(), holder.icon, uri);
                }
                if (holder.icon != null && giftIconSize != null) {
                    ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                    params.width = giftIconSize.x;
                    params.height = giftIconSize.y;
                    holder.icon.setLayoutParams(params);
                }
            }

            // The red dot comes from showRedDot, which only notifyDataSetChanged sets.
            if (menuItems.get(position).showRedDot) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }

            // Only the layout, vibrate and arrow key tiles show a switch, drawn pressed when their
            // feature is on. The read defaults here ("0", true, false) must stay equal to those in
            // the click cases, or the icon and the toggle would disagree on a fresh install.
            if (menuItems.get(position).setting == TopMenuSetting.layout) {
                holder.switchIcon.setVisibility(View.VISIBLE);

                if (!PreferenceManager.getDefaultSharedPreferences(context).getString("show_top_number_row_emoji", "0").equals("0")) {
                    holder.switchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_pressed));
                } else {
                    holder.switchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch));
                }
            } else if (menuItems.get(position).setting == TopMenuSetting.vibrate) {
                holder.switchIcon.setVisibility(View.VISIBLE);
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate_on", true)) {
                    holder.switchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_pressed));
                } else {
                    holder.switchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch));
                }
            } else if (menuItems.get(position).setting == TopMenuSetting.arrow_key) {
                holder.switchIcon.setVisibility(View.VISIBLE);
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_bottom_arrows_row", false)) {
                    holder.switchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_pressed));
                } else {
                    holder.switchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch));
                }
            } else {
                holder.switchIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            for (final MenuItem2 item : menuItems) {
                boolean showRedDot = false;
                switch (item.setting) {
                    case emoji:
                        showRedDot = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_twitter_emoji_prompt", false);
                        if (!EventTracker.isEmojiPromptHandled(context) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_old_user_upgrade_emoji_prompt", false))
                            showRedDot = true;
                }
                item.showRedDot = showRedDot;
            }
            super.notifyDataSetChanged();
        }
    }

    
    /**
     * Runs the invite URL refresh as a chain of messages on the main looper. The HTTP client is
     * created on first use and reused for later requests.
     */
    final class TopMenuHandler extends Handler {
        private AsyncHttpClient httpClient;

        public TopMenuHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_REQUEST:
                    // Turns the scheduled request into an immediate MSG_REQUEST_INVITE.
                    this.sendEmptyMessage(MSG_REQUEST_INVITE);
                    break;
                case MSG_INIT:
                    if (giftIconSize == null && gridView != null && gridView.getChildCount() > 0
                            && menuItems.size() > 0) {
                        for (int i = 0; i < getChildCount(); i++) {
                            if (i < gridView.getChildCount()) {
                                gridView.getChildCount();
                            }
                        }
                    }
                    break;
                case MSG_REQUEST_INVITE:
                    // Without a network, the chain ends with a logged MSG_NETWORK_ERROR and no
                    // update time is stored, so the next due attach tries again; an HTTP failure
                    // ends the same way.
                    if (PromotionUtils.isNetworkAvailable(TopMenuPopup.this.getContext())) {
                        if (httpClient == null) {
                            httpClient = new AsyncHttpClient();
                        }
                        httpClient.get(
                                "http://update.example:7080/app_invite/getinvite.php",
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public final void onSuccess(int statusCode, Header[] headers,
                                            byte[] responseBody) {
                                        // The body is decoded with the platform default charset
                                        // and handed back through the handler as
                                        // MSG_GET_REQUEST_DATA, so parsing runs on the main
                                        // thread.
                                        Message msg = handler.obtainMessage(MSG_GET_REQUEST_DATA,
                                                new String(responseBody));
                                        handler.sendMessage(msg);
                                    }

                                    @Override
                                    public final void onFailure(int statusCode, Header[] headers,
                                            byte[] responseBody, Throwable error) {
                                        handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                                    }
                                });
                    } else {
                        this.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }
                    break;
                case MSG_NETWORK_ERROR:
                    Log.w(LOG_TAG, "Net work error");
                    break;
                case MSG_REQUEST_FAILED:
                    Log.w(LOG_TAG, "Get http request failed.");
                    break;
                case MSG_GET_REQUEST_DATA:
                    String resp = msg.obj.toString();
                    String last_url = PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("pref_top_menu_app_invite_url", "");
                    String cur_url = null;
                    try {
                        // Parses the body as AppInviteData. Any exception leaves cur_url null,
                        // including a malformed body or an empty one, for which Gson returns null
                        // and reading url throws.
                        Gson gson = new Gson();
                        Type type = new TypeToken<AppInviteData>() {
                        }.getType();
                        AppInviteData urlData = gson.fromJson(resp, type);
                        cur_url = urlData.url;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The update time is stamped in both branches, so the next refresh waits
                    // another two hours. A missing or unchanged URL stores DEFAULT_INVITE_URL; a
                    // new URL is stored as it is.
                    if (cur_url == null || last_url.equals(cur_url)) {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                                putString("pref_top_menu_app_invite_url", DEFAULT_INVITE_URL).apply();

                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                                putLong("pref_top_menu_update_app_invite_url", System.currentTimeMillis()).apply();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                                putString("pref_top_menu_app_invite_url", cur_url).apply();

                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                                putLong("pref_top_menu_update_app_invite_url", System.currentTimeMillis()).apply();
                    }

                    break;
            }
        }
    }

    
    /**
     * Child views of one grid row, cached in the row's tag by getView.
     */
    static final class MenuItemHolder {
        RelativeLayout rowLayout;
        TextView title;
        ImageView icon;
        ImageView redDot;
        ImageView switchIcon;
    }

    /**
     * Handles the invite banner: the Google and Facebook buttons launch the invite screen with
     * that type and then hide the banner, and the close button only hides it.
     */
    final class InviteClickListener implements OnClickListener {
        @Override
        public final void onClick(View v) {
            int shouldHide = 0;
            switch (v.getId()) {
                case R.id.top_menu_popup_invite_google_layout:
                    startInvite("google");
                    shouldHide = 1;
                    break;
                case R.id.top_menu_popup_invite_facebook_layout:
                    startInvite("facebook");
                    shouldHide = 1;
                    break;
                case R.id.top_menu_popup_invite_close:
                    shouldHide = 1;
                    break;
            }

            if (shouldHide != 0) {
                findViewById(R.id.top_menu_app_invite_layout).setVisibility(View.GONE);
            }
        }

        /**
         * Starts InviteActivity by explicit class name within this app's package and passes the
         * parameter as the invite_type extra, "google" or "facebook" from onClick.
         */
        private void startInvite(String ablumName) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(getContext().getPackageName(), InviteActivity.class.getName());
            intent.putExtra("invite_type", ablumName);
            if (keyboardActionListener instanceof LatinIME) {
                EventTracker.logEvent(TopMenuPopup.this.context, "AppInvite_" + ablumName);
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * Icon and title resources for each tile kind; the order declared here does not decide the
     * menu, the settings array does.
     */
    enum TopMenuSetting {
        setting(R.drawable.ic_setting_color, R.string.top_menu_setting_title),
        wallpaper(R.drawable.ic_wallpaper_color, R.string.top_menu_theme_title),
        copy(R.drawable.ic_edit_color, R.string.top_menu_edit_title),
        emoji(R.drawable.ic_emoji_color, R.string.top_menu_emoji_title),
        gift(R.drawable.ic_gift, R.string.top_menu_shuffle_title),
        layout(R.drawable.ic_numberrow_color, R.string.top_menu_layout_title),
        one_hand(R.drawable.ic_onehand_color,R.string.top_menu_one_hand_title),
        font(R.drawable.ic_fancyfont_color, R.string.top_menu_font_title),
        color(R.drawable.ic_color_color, R.string.top_menu_color_title),
        key_tone(R.drawable.ic_keytone_color, R.string.top_menu_key_tone_title),
        like(R.drawable.ic_like_color, R.string.top_menu_like_title),
        vibrate(R.drawable.ic_vibrate_color, R.string.title_vibrate),
        arrow_key(R.drawable.ic_arrowkey_color, R.string.title_arrow_key),
        resize(R.drawable.ic_resize_color, R.string.title_resize),
        keysize(R.drawable.ic_keysize_color, R.string.title_keysize),
        theme(R.drawable.ic_themes_color, R.string.top_menu_theme_style_title);


        int iconRes;
        int titleRes;

        private TopMenuSetting(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * Display state of one tile: icon and title are fixed at construction, while showRedDot is
     * rewritten on every adapter refresh.
     */
    final class MenuItem2 {
        int iconRes;
        String title;
        boolean showRedDot;
        final TopMenuSetting setting;

        MenuItem2(TopMenuSetting setting, int iconRes, String title) {
            this.setting = setting;
            this.iconRes = iconRes;
            this.title = title;
            this.showRedDot = false;
        }
    }

    /**
     * Menu order. Index i is grid position i and the case i in getView's click switch; for
     * example, 7 is copy, handled as the -28 key event, and 14 is like, which opens the page.
     */
    private TopMenuSetting[] settings = new TopMenuSetting[] {
            TopMenuSetting.setting, TopMenuSetting.wallpaper, TopMenuSetting.theme,
            TopMenuSetting.emoji, TopMenuSetting.layout, TopMenuSetting.color,
            TopMenuSetting.font, TopMenuSetting.copy, TopMenuSetting.keysize,
            TopMenuSetting.arrow_key, TopMenuSetting.resize,
            TopMenuSetting.one_hand,
            TopMenuSetting.vibrate,
            TopMenuSetting.key_tone, TopMenuSetting.like,
    };
}
