/*
 * Shows a grid of emoji styles built from a remote config JSON value and lets the user pick one,
 * storing the choice in default shared preferences under kbd_emoji_style and kbd_emoji_pkg.
 * getData parses the JSON with Gson into EmojiStyles and keeps only entries that have every
 * required field. It then fills the footer text and, when the kept count matches plugin_size,
 * reveals the grid and runs initDialog. EmojiGridViewAdapter draws a text-based preview for the
 * native style and a Glide-loaded image for the others, and EmojiStyleOnClickListener either
 * applies a style or opens EmojiDetailsActivity when the style's package is missing. Data loading
 * is triggered from onActivityCreated and again through setUserVisibleHint and lazyLoad, and a
 * preference listener registered in onResume redraws rows when the selected style changes.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.keyboard.internal.EmojiCodes;
import com.android.inputmethod.latin.kkuirearch.EmojiDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.PagingGridView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.common.firebase.config.RemoteConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.ads.CampaignUtils;
import com.miriria.promotion.entity.EmojiStyles;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;
import com.miriria.promotion.util.ServiceAddress;

public class EmojiSettingFragment extends BaseFragment {
    /**
     * Preference keys for one-time prompt flags; setUserVisibleHint sets the twitter, emojione
     * color, puppy, emojidex and android8 flags to true whenever the page becomes visible, and
     * initDialog sets the old-user upgrade flag.
     */
    public static final String PREFS_POPUP_PROMPT_RECENT_TIME = "prefs_popup_prompt_recent_time";
    public static final String PREFS_PUPPY_EMOJI_PROMPT = "prefs_puppy_emoji_prompt";
    public static final String PREFS_EMOJIDEX_EMOJI_PROMPT = "prefs_emojidex_emoji_prompt";
    public static final String PREFS_ANDROID8_EMOJI_PROMPT = "prefs_android8_emoji_prompt";
    public static final String PREFS_EMOJIONE_COLOR_EMOJI_PROMPT = "prefs_emojione_color_emoji_prompt";
    public static final String PREFS_TWITTER_EMOJI_PROMPT = "prefs_twitter_emoji_prompt";
    public static final String PREFS_OLD_USER_UPGRADE_EMOJI_PROMPT = "prefs_old_user_upgrade_emoji_prompt";

    public static final String EMOJI_CONFIG_CATEGORY_ICON_RESOURCE_NAME = "emoji_category_icons";
    public static final String EMOJI_CONFIG_CATEGORY_ARRAY_RESOURCE_NAME = "emoji_category_name";

    /**
     * Package names are checked with isInstalled; initDialog compares
     * EMOJIONE_COLOR_EMOJI_PACKAGE_NAME against EMOJIONE_EMOJI_PACKAGE_NAME to decide whether to
     * show the upgrade prompt.
     */
    public static final String TWITTER_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.font.twitteremoji";
    public static final String EMOJIONE_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.happyemoji";
    public static final String GALAXY_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.galaxyemoji";
    public static final String ANDROID7_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.android7emoji";
    public static final String ANDROID8_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.androidemoji";
    public static final String EMOJIONE_COLOR_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.coloremoji";
    public static final String PUPPY_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.font.puppyemoji";
    public static final String EMOJIDEX_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.style.emojidex";
    public static final String COLORFUL_EMOJI_PACKAGE_NAME = "com.emojifamily.emoji.keyboard.font.colorful";

    /**
     * Written as true the first time isShowFontPrompt returns true, so the font dialog is offered
     * at most once per preference store.
     */
    private static final String PREFS_FONT_PROMPT_SHOWN = "emoji_font_download_prompt_shown";
    /**
     * Package whose presence suppresses the font prompt and whose store page the dialog's positive
     * button opens.
     */
    public static final String EMOJI_FONT_PACKAGE_NAME = "com.monotype.android.font.kakaFont";

    public static final int REMOVE_COLORFUL_AND_ANDROID7_VERSION = 407;

    /**
     * Style ids are stored as strings in kbd_emoji_style and compared with EmojiStyle.id from the
     * remote JSON; EMOJI_STYLE_NATIVE is the default when the key is unset and the id that selects
     * the text-based row layout.
     */
    public static final String EMOJI_STYLE_TWITTER = "3";
    public static final String EMOJI_STYLE_NATIVE = "2";
    public static final String EMOJI_STYLE_COLORFUL = "1";
    public static final String EMOJI_STYLE_ANDROID = "0";
    public static final String EMOJI_STYLE_EMOJI_ONE_COLOR = "5";
    public static final String EMOJI_STYLE_PUPPY = "6";
    public static final String EMOJI_STYLE_EMOJIDEX = "7";
    public static final String EMOJI_STYLE_ANDROID8 = "8";
    public static final String EMOJI_STYLE_GALAXY = "9";

    private static final String TAG = EmojiSettingFragment.class.getSimpleName();

    /**
     * Matched as a substring of the lower-cased Build.MANUFACTURER in isShowFontPrompt.
     */
    private static final String VENDOR_SAMSUNG = "samsung";

    private PagingGridView mGridView;
    private EmojiGridViewAdapter mGridViewAdapter;
    /**
     * Holds only entries that passed getData's field checks; getCount, getItemViewType, getView
     * and the click listener all index into it, so row positions map one to one onto this list.
     */
    private ArrayList<EmojiStyles.EmojiStyle> mEmojiStyleList = new ArrayList<>(); // store
                                                                                   // emojistyle
                                                                                   // list
    private ProgressBar mLoading;
    private View mNativeEmojiPreview;
    private TextView mTextTitle;
    private TextView mTextContent;
    /**
     * Captured in onAttach; setUserVisibleHint and lazyLoad read null here as not yet attached and
     * return without acting.
     */
    private Activity mActivity;

    /**
     * Set after the first successful call from lazyLoad so later visibility changes do not reload
     * the data.
     */
    private boolean isLazyLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid starts hidden behind the progress bar; only getData reveals it, and only when
        // the parsed list size equals plugin_size, so an empty or mismatched config leaves the
        // spinner showing.
        View view = inflater.inflate(R.layout.fragment_emoji_style_setting, container, false);
        mLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        mLoading.setVisibility(View.VISIBLE);

        mGridView = (PagingGridView) view.findViewById(R.id.emoji_gridview);
        mGridView.setVisibility(View.INVISIBLE);

        View footerView = LayoutInflater.from(mActivity).inflate(R.layout.emoji_style_footer_view, null);
        mTextTitle = (TextView) footerView.findViewById(R.id.text_title);
        mTextContent = (TextView) footerView.findViewById(R.id.text_content);

        // The footer carries the description title and content from the JSON; because it follows
        // the style rows, the click listener treats the position equal to the list size as this
        // footer.
        mGridView.addFooterView(footerView);
        mGridView.setHasMoreItems(false);
        mGridViewAdapter = new EmojiGridViewAdapter();
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new EmojiStyleOnClickListener());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load attempt; lazyLoad may call getData again later, and getData clears the list
        // before refilling it, so entries are not doubled.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return so the installed or uninstalled preview images and the selection
        // mark follow packages added or removed while the page was away.
        if (mGridViewAdapter != null) mGridViewAdapter.notifyDataSetChanged();
        // The listener is active only between onResume and onPause; changes made while paused are
        // picked up by the redraw above instead.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        MobclickAgent.onPageStart("Emoji Style");
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        MobclickAgent.onPageEnd("Emoji Style");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEmojiStyleList != null) mEmojiStyleList.clear();
        if (mGridView != null) mGridView.setAdapter(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        super.onSharedPreferenceChanged(prefs, key);
        // Any change to the selected style, including the one written by the click listener,
        // redraws rows so the selection indicator moves to the new row.
        if ("kbd_emoji_style".equals(key)) {
            if (mGridViewAdapter != null) mGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles taps on grid rows: the footer is ignored, a style shipped with this app is applied
     * directly, a style whose package is absent opens the details screen, and an installed plugin
     * style is applied.
     */
    final class EmojiStyleOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int index, long p4) {
                // Style rows occupy positions 0 to size minus one and the footer comes next; with
                // 4 styles, positions 0 to 3 are styles and position 4 is the footer.
                if (index==mEmojiStyleList.size()){ // footer row
                    return;
                }else if (index<=mEmojiStyleList.size()){
                EventTracker.logEvent(mActivity, "EMOJI_STYLE_SET");

                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String eventKeyFirst = "EmojiSettingFragment_";

                EmojiStyles.EmojiStyle emojiStyle = mEmojiStyleList.get(index);
                String id = emojiStyle.id;
                String packageName = emojiStyle.package_name;
                String utm = emojiStyle.utm;
                String uninstall_img = emojiStyle.uninstall_img;
                String install_img = emojiStyle.install_img;
                String detail_img = emojiStyle.detail_img;
                String title = emojiStyle.title;

                // detail_img is needed only to open the details screen, so it is checked there.
                if (TextUtils.isEmpty(id) ||
                        TextUtils.isEmpty(packageName) ||
                        TextUtils.isEmpty(utm) ||
                        TextUtils.isEmpty(uninstall_img) ||
                        TextUtils.isEmpty(install_img) ||
                        TextUtils.isEmpty(title)) {
                    return;
                }

                String eventKeyLast;
                // A style whose package_name equals this app's own package is bundled with the
                // app, so no install lookup is made before storing its id.
                if (packageName.equals(EmojiSettingFragment.this.getActivity().getPackageName())) {
                    // native emoji is shipped with our IME so no further check is required.
                    shared.edit().putString("kbd_emoji_style", id).apply();
                    eventKeyLast = eventKeyFirst + title;
                    // Picking the native style on an API level below 19 also shows a short
                    // reminder toast.
                    if (id.equals(EMOJI_STYLE_NATIVE) && Build.VERSION.SDK_INT < 19) {
                        Toast.makeText(EmojiSettingFragment.this.getActivity(), getString(R.string.native_emoji_reminder_toast), Toast.LENGTH_SHORT).show();
                    }
                } else if (!isInstalled(EmojiSettingFragment.this.getActivity(), packageName)) {
                    // A missing package never changes kbd_emoji_style; the details screen receives
                    // detail_img, utm and title as intent extras instead.
                    if (TextUtils.isEmpty(detail_img)) {
                        return;
                    }
                    eventKeyLast = eventKeyFirst + title + "_detail";
                    Intent intent = new Intent(EmojiSettingFragment.this.getActivity(), EmojiDetailsActivity.class);
                    intent.putExtra("icon", detail_img);
                    intent.putExtra("utm", utm);
                    intent.putExtra("title", title);
                    EmojiSettingFragment.this.getActivity().startActivity(intent);
                } else {
                    shared.edit().putString("kbd_emoji_style", id).apply();
                    eventKeyLast = eventKeyFirst + title + "Applied";
                }
                // Every branch that gets this far records the tapped style's package here, after
                // its own choice of what to store for kbd_emoji_style.
                shared.edit().putString("kbd_emoji_pkg", packageName).apply();

                mGridViewAdapter.notifyDataSetChanged();
                // The event name ends with the plain title for the bundled style, title plus
                // "_detail" when the details screen opened, and title plus "Applied" otherwise; a
                // title "Puppy" applied from an installed package gives
                // "EmojiSettingFragment_PuppyApplied".
                EventTracker.logEvent(mActivity, eventKeyLast);
            }
        }
    }

    /**
     * Serves one row per entry of mEmojiStyleList, using the native layout of 16 text cells for
     * the native id and an image layout for every other id.
     */
    final class EmojiGridViewAdapter extends BaseAdapter {

        @Override
        public final int getViewTypeCount() {
            // Declaring two view types makes the grid hand back only recycled views of the row's
            // own type, so the ViewHolder read from the tag has the fields that layout filled.
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            if (mEmojiStyleList.get(position).id.equals(EMOJI_STYLE_NATIVE)) {
                return 0;
            }
            return 1;
        }

        @Override
        public final int getCount() {
            return mEmojiStyleList.size();
        }

        @Override
        public final Object getItem(int index) {
            // Returns the position itself rather than the entry; callers read mEmojiStyleList
            // directly by index.
            return index;
        }

        @Override
        public final long getItemId(int index) {
            return index;
        }

        @Override
        public final View getView(int index, View view, ViewGroup viewGroup) {
            EmojiStyles.EmojiStyle emojiStyle = mEmojiStyleList.get(index);
            String id = emojiStyle.id;
            String packageName = emojiStyle.package_name;
            String uninstall_img = emojiStyle.uninstall_img;
            String install_img = emojiStyle.install_img;
            String title = emojiStyle.title;

            if (TextUtils.isEmpty(id) ||
                    TextUtils.isEmpty(packageName) ||
                    TextUtils.isEmpty(uninstall_img) ||
                    TextUtils.isEmpty(install_img) ||
                    TextUtils.isEmpty(title)) {
                return null;
            }

            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(EmojiSettingFragment.this.getActivity());
            // An unset key falls back to the native id, so on first run the native row is drawn as
            // selected.
            final String selectedEmojiStyle = shared.getString("kbd_emoji_style", EMOJI_STYLE_NATIVE);

            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                // The layout is picked by view type and its child views are looked up once, then
                // kept in the ViewHolder tag for recycled views.
                if (getItemViewType(index) == 0) {
                    view = LayoutInflater.from(EmojiSettingFragment.this.getActivity())
                            .inflate(R.layout.griditem_native_emoji_style, null);
                    viewHolder.selectedIndicator = (ImageView) view.findViewById(R.id.selected_indicator);
                    viewHolder.emoji0 = (TextView) view.findViewById(R.id.tx0);
                    viewHolder.emoji1 = (TextView) view.findViewById(R.id.tx1);
                    viewHolder.emoji2 = (TextView) view.findViewById(R.id.tx2);
                    viewHolder.emoji3 = (TextView) view.findViewById(R.id.tx3);
                    viewHolder.emoji4 = (TextView) view.findViewById(R.id.tx4);
                    viewHolder.emoji5 = (TextView) view.findViewById(R.id.tx5);
                    viewHolder.emoji6 = (TextView) view.findViewById(R.id.tx6);
                    viewHolder.emoji7 = (TextView) view.findViewById(R.id.tx7);
                    viewHolder.emoji8 = (TextView) view.findViewById(R.id.tx8);
                    viewHolder.emoji9 = (TextView) view.findViewById(R.id.tx9);
                    viewHolder.emoji10 = (TextView) view.findViewById(R.id.tx10);
                    viewHolder.emoji11 = (TextView) view.findViewById(R.id.tx11);
                    viewHolder.emoji12 = (TextView) view.findViewById(R.id.tx12);
                    viewHolder.emoji13 = (TextView) view.findViewById(R.id.tx13);
                    viewHolder.emoji14 = (TextView) view.findViewById(R.id.tx14);
                    viewHolder.emoji15 = (TextView) view.findViewById(R.id.tx15);
                    view.setTag(viewHolder);
                } else if (getItemViewType(index) == 1) {
                    view = LayoutInflater.from(EmojiSettingFragment.this.getActivity())
                            .inflate(R.layout.griditem_emoji_style_setting, null);
                    viewHolder.selectedIndicator = (ImageView) view.findViewById(R.id.selected_indicator);
                    viewHolder.preview_img = (ImageView) view.findViewById(R.id.preview_img);
                    view.setTag(viewHolder);
                }
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // In both branches, drawing the selected row also writes its package to kbd_emoji_pkg,
            // keeping that key in step with kbd_emoji_style whenever the selected row is on
            // screen.
            if (id.equals(EMOJI_STYLE_NATIVE)) {
                if (id.equals(selectedEmojiStyle)) {
                    viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
                    shared.edit().putString("kbd_emoji_pkg", packageName).apply();
                } else {
                    viewHolder.selectedIndicator.setVisibility(View.GONE);
                }
                // Cell txN shows entry N of the emoji_faces array after EmojiCodes.getEmojiText,
                // so the array must hold at least 16 entries for this row to draw.
                viewHolder.emoji0.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[0]));
                viewHolder.emoji1.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[1]));
                viewHolder.emoji2.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[2]));
                viewHolder.emoji3.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[3]));
                viewHolder.emoji4.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[4]));
                viewHolder.emoji5.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[5]));
                viewHolder.emoji6.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[6]));
                viewHolder.emoji7.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[7]));
                viewHolder.emoji8.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[8]));
                viewHolder.emoji9.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[9]));
                viewHolder.emoji10.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[10]));
                viewHolder.emoji11.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[11]));
                viewHolder.emoji12.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[12]));
                viewHolder.emoji13.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[13]));
                viewHolder.emoji14.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[14]));
                viewHolder.emoji15.setText(EmojiCodes.getEmojiText(getResources().getStringArray(R.array.emoji_faces)[15]));
            } else {
                // Installed packages show install_img, with the plugin's own "emoji_preview"
                // drawable as placeholder and error image when ThemeResources returns one and the
                // app default otherwise; absent packages show uninstall_img with the app default.
                if (isInstalled(EmojiSettingFragment.this.getActivity(), packageName)) {
                    Drawable default_select_background = ThemeResources.loadDrawable(mActivity, packageName, "emoji_preview");
                    try{
                        // The image address is built by ServiceAddress.of from the JSON field
                        // before Glide loads it into the row's preview view.
                        DrawableRequestBuilder<String> glideRequestBuilder = Glide.with(getContext()).load(ServiceAddress.of(install_img));

                        if (default_select_background!=null){
                            glideRequestBuilder.placeholder(default_select_background).error(default_select_background).into(viewHolder.preview_img);
                        }else {
                            glideRequestBuilder.placeholder(R.drawable.img_emoji_default).error(R.drawable.img_emoji_default).into(viewHolder.preview_img);;//default
                        }
                    }catch (Exception e){
                        Log.w(TAG, "Exception happens during loading image by glide " + e.getMessage());
                    }

                } else {
                    try{
                        Glide.with(getContext()).load(ServiceAddress.of(uninstall_img)).placeholder(R.drawable.img_emoji_default).error(R.drawable.img_emoji_default).into(viewHolder.preview_img);;//default
                    }catch (Exception e){
                        Log.w(TAG, "Exception happens during loading image by glide " + e.getMessage());
                    }
                }
                if (id.equals(selectedEmojiStyle)) {
                    viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
                    shared.edit().putString("kbd_emoji_pkg", packageName).apply();
                } else {
                    // Image rows hide the indicator with INVISIBLE, which keeps its space in the
                    // layout, while the native row uses GONE, which removes it.
                    viewHolder.selectedIndicator.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * Caches a row's child views; preview_img is filled only for the image layout and emoji0 to
     * emoji15 only for the native layout, so the other fields stay null for each type.
     */
    static class ViewHolder {
        ImageView preview_img;
        ImageView selectedIndicator;
        TextView emoji0;
        TextView emoji1;
        TextView emoji2;
        TextView emoji3;
        TextView emoji4;
        TextView emoji5;
        TextView emoji6;
        TextView emoji7;
        TextView emoji8;
        TextView emoji9;
        TextView emoji10;
        TextView emoji11;
        TextView emoji12;
        TextView emoji13;
        TextView emoji14;
        TextView emoji15;

        private ViewHolder() {}
    }

    // 获取data
    private void getData() {
            //从RemoteConfig获取表情主题数据
            String json = RemoteConfigManager.getInstance().remoteConfig.getString("json_emoji_setting");
            if (!TextUtils.isEmpty(json)){
                final Gson gson = new Gson();
            try{

                EmojiStyles emojiSettings = null;
                // Any parse or view error inside this block is caught below and only printed;
                // nothing retries the load.
                emojiSettings = new Gson().fromJson(json, new TypeToken<EmojiStyles>() {}.getType());
                // The whole payload is rejected unless it has a title, content, a plugins array
                // and a plugin_size value.
                if (emojiSettings != null &&
                    !TextUtils.isEmpty(emojiSettings.description_title) &&
                    !TextUtils.isEmpty(emojiSettings.description_content) &&
                    emojiSettings.plugins != null &&
                    !TextUtils.isEmpty(emojiSettings.plugin_size)){
                    mEmojiStyleList.clear();

                    for (int i=0;i<emojiSettings.plugins.length;i++){
                        EmojiStyles.EmojiStyle emojiStyle = emojiSettings.plugins[i];
                        // Entries missing any required field are dropped, so the kept list can be
                        // shorter than the plugins array, which the size check below then rejects.
                        if (emojiStyle != null &&
                                !TextUtils.isEmpty(emojiStyle.id) &&
                                !TextUtils.isEmpty(emojiStyle.package_name) &&
                                !TextUtils.isEmpty(emojiStyle.utm) &&
                                !TextUtils.isEmpty(emojiStyle.uninstall_img) &&
                                !TextUtils.isEmpty(emojiStyle.install_img) &&
                                !TextUtils.isEmpty(emojiStyle.title)){
                            mEmojiStyleList.add(emojiStyle);
                        }
                    }
                    // Each dash starts a new line and every piece ends with a newline: "a-b-c"
                    // becomes "a\nb\nc\n", and a leading dash gives an empty first piece, so "-a"
                    // becomes "\na\n".
                    if (emojiSettings.description_content.contains("-")){
                        String[] content =  emojiSettings.description_content.split("-");
                        mTextContent.setText("");
                        for (int i=0;i<content.length;i++){
                            mTextContent.append(content[i]);
                            mTextContent.append("\n");
                        }
                    }else {
                        mTextContent.setText(emojiSettings.description_content);
                    }
                    mTextTitle.setText(emojiSettings.description_title);

                    // plugin_size is compared as a decimal string with the kept count; "6" with 5
                    // valid entries clears the list and leaves the grid hidden, while 6 valid
                    // entries reveal it. The footer text is already set in both cases.
                    if (!emojiSettings.plugin_size.equals(mEmojiStyleList.size()+"")){
                        mEmojiStyleList.clear();
                    }else {
                        mGridViewAdapter.notifyDataSetChanged();
                        mLoading.setVisibility(View.GONE);
                        mGridView.setVisibility(View.VISIBLE);
                        // The prompts in initDialog run only after a load that revealed the grid.
                        initDialog();
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void initNativeEmojiPreview(LayoutInflater inflater) {
        mNativeEmojiPreview = inflater.inflate(R.layout.griditem_native_emoji_style, null, false);
        Context context = getActivity();
        String pkgName = context.getPackageName();
        for (int i = 0; i < 24; i++) {
            final int resId = Utils.getResourceId(context, "tx" + String.valueOf(i), "id", pkgName);
            ((TextView) mNativeEmojiPreview.findViewById(resId)).setText(EmojiCodes
                    .getEmojiText(getResources().getStringArray(R.array.emoji_faces)[i]));
        }
    }

    /**
     * getPackageInfo throws when the package is absent; any exception is printed and counted as
     * not installed. This lookup runs for every image row drawn and for every tapped plugin style.
     */
    private boolean isInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isShowFontPrompt() {
        // True only when the font package is absent, the manufacturer string contains the vendor
        // constant, and the API level is 14 to 18 (above 13 and below 19).
        if (!isInstalled(getActivity(), EMOJI_FONT_PACKAGE_NAME)
                && Build.MANUFACTURER.toLowerCase().contains(VENDOR_SAMSUNG) && Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 19) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (!prefs.getBoolean(PREFS_FONT_PROMPT_SHOWN, false)) {
                // The flag is written before returning true, so the prompt is not offered again
                // even if the user cancels the dialog.
                prefs.edit().putBoolean(PREFS_FONT_PROMPT_SHOWN, true).apply();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void initDialog() {
        if (isShowFontPrompt()) {
            new MaterialDialog.Builder(getActivity()).title(R.string.install_samsung_font_title)
                    .titleColorRes(R.color.black_87_alpha).content(R.string.install_samsung_font_prompt)
                    .positiveText(R.string.dialog_ok).applyDefaultStyle().negativeText(R.string.dialog_cancel)
                    .positiveColorRes(R.color.accent_color)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The positive button opens the store page of the font package through
                            // CampaignUtils.openUrl; the negative button only dismisses the
                            // dialog.
                            CampaignUtils.openUrl(mActivity, "market://details?id=com.monotype.android.font.kakaFont");
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    }).build().show();
        }
        // The upgrade prompt appears when the EMOJIONE_EMOJI_PACKAGE_NAME package is installed but
        // the EMOJIONE_COLOR_EMOJI_PACKAGE_NAME package is not.
        if (!isInstalled(getActivity(),EMOJIONE_COLOR_EMOJI_PACKAGE_NAME) && //没有安装彩色插件
                isInstalled(getActivity(),EMOJIONE_EMOJI_PACKAGE_NAME)){
            EventTracker.showUpgradePrompt(getActivity());
        }
        // Set regardless of whether either prompt was shown.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREFS_OLD_USER_UPGRADE_EMOJI_PROMPT, true).apply();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before onAttach; with no activity yet, neither the prompt
        // flags nor the lazy load are touched.
        if (mActivity == null) return;
        if (isVisibleToUser) {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mActivity);
            shared.edit().putBoolean(PREFS_TWITTER_EMOJI_PROMPT, true).apply();
            shared.edit().putBoolean(PREFS_EMOJIONE_COLOR_EMOJI_PROMPT, true).apply();
            shared.edit().putBoolean(PREFS_PUPPY_EMOJI_PROMPT, true).apply();
            shared.edit().putBoolean(PREFS_EMOJIDEX_EMOJI_PROMPT, true).apply();
            shared.edit().putBoolean(PREFS_ANDROID8_EMOJI_PROMPT, true).apply();

        }
        // Called on both show and hide; lazyLoad itself checks the hint and returns while the page
        // is hidden.
        lazyLoad();
    }

    private void lazyLoad() {
        // Loads only when attached, added, visible and not yet loaded; after one such call
        // isLazyLoaded blocks every later attempt from this path.
        if (mActivity == null || !isAdded()){
            return;
        }

        if (!getUserVisibleHint() ||  isLazyLoaded)
            return;
        getData();
        isLazyLoaded = true;

    }
}
