/*
 * Builds a keyboard panel of sticker pages shown in a ViewPager with an icon tab strip.
 * refreshTabs fills the shared stickers list with recent, trending and local tabs, then with
 * installed packs parsed from JSON in shared preferences. Online packs that are not installed are
 * added later, one at a time, as Glide finishes loading each tab icon. tabIcons holds one icon per
 * page, in the order of stickers followed by onlineTabs, and the adapter maps page positions into
 * those lists. RecentStickers keeps up to 18 sticker ids in a deque, which is merged on page
 * changes and persisted as a comma-separated preference string.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.miriria.promotion.entity.StickerInfo;
import com.miriria.promotion.entity.StickerList;
import com.miriria.promotion.entity.StickerTabInFo;
import com.miriria.promotion.util.PromotionUtils;
import com.miriria.widget.pageindicator.ExpandedTabPageIndicator;
import emoji.keyboard.emoticonkeyboard.util.StickerPackageChecker;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keyboard panel with sticker tabs: recent, trending, local, installed and online sticker packs.
 */
public class StickerView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "StickerView";
    public ViewPager pager;
    public ExpandedTabPageIndicator tabIndicator;
    public StickerPagerAdapter adapter;
    /**
     * Fixed tabs plus installed packs, in page order. The adapter is given this same list
     * instance, so refreshTabs refills what the adapter reads.
     */
    public List<StickerInfo> stickers;
    KeyboardActionListener keyboardListener;
    private RecentStickers recentManager;
    /**
     * Holds one icon per page, in the order of stickers followed by onlineTabs, because getIcon
     * indexes it directly by page position.
     */
    private List<Drawable> tabIcons;
    /**
     * Filled only from the Glide callbacks, so it can grow after refreshTabs has returned.
     */
    private List<StickerTabInFo> onlineTabs;
    private View addLayout;
    private ImageView addPoint;
    private ImageView addButton;
    ImojiPageView imojiPageView;
    private View stickerLayout;
    private Context context;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // RecentStickers loads its saved ids here, so they are ready before onFinishInflate checks
        // whether any exist.
        recentManager = new RecentStickers(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs before the adapter is built, so the adapter starts with the populated stickers
        // list.
        refreshTabs();

        pager = (ViewPager) findViewById(R.id.sticker_pager);
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still created.
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(PERSISTENT_NO_CACHE);
        adapter = new StickerPagerAdapter(stickers);
        pager.setAdapter(adapter);

        tabIndicator = (ExpandedTabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(this);

        // With no recent stickers, the pager opens on position 2, the local tab, instead of the
        // empty recent page at 0.
        if (recentManager.getRecent().isEmpty()) {
            pager.setCurrentItem(2);
        }

        addLayout = findViewById(R.id.relative_add_layout);
        addPoint = (ImageView) findViewById(R.id.btn_add_point);
        addButton = (ImageView) findViewById(R.id.add_btn);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        addLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LatinIME)keyboardListener).requestHideSelf(0);
                Intent intent = new Intent(getContext(), KKEmojiSetupActivity.class);
                // NEW_TASK is needed because this context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_sticker_view", true);
                getContext().startActivity(intent);
                addPoint.setVisibility(INVISIBLE);
                // Clearing the flag makes the next onVisibilityChanged hide the red dot instead of
                // showing it again.
                prefs.edit().putBoolean("pref_online_sticker_updated", false).apply();

                if (keyboardListener != null) {
                    EventTracker.logEvent(context, "Sticker_View_Add_Btn");
                }
            }
        });

        stickerLayout = findViewById(R.id.ll_sticker_page);
        imojiPageView = (ImojiPageView) findViewById(R.id.imoji_page_view);
        // Shares the one RecentStickers instance, so the imoji page and the sticker pages record
        // into the same store.
        imojiPageView.setRecentManager(recentManager);
    }

    /**
     * Rebuilds the tab lists in place, in this order: recent (0), trending (1), local (2),
     * installed packs, then online tabs as they arrive. It calls no adapter notification for the
     * synchronous tabs.
     */
    public final void refreshTabs() {
        if (null == stickers) {
            stickers = new ArrayList<StickerInfo>();
        }

        if (null == tabIcons) {
            tabIcons = new ArrayList<Drawable>();
        }

        if (null == onlineTabs) {
            onlineTabs = new ArrayList<StickerTabInFo>();
        }

        // The lists are cleared rather than replaced, so the adapter's reference to stickers stays
        // valid.
        stickers.clear();
        tabIcons.clear();
        onlineTabs.clear();

        addRecentTab();

        addTrendingTab();

        addLocalTab();

        // installed sticker tab.
        final List<StickerInfo> installedStickers = getStickers();
        if (null != installedStickers) {
            for (StickerInfo sticker : installedStickers) {
                // Each installed pack adds exactly one icon, using this app's default drawable
                // when the pack has none. This keeps tabIcons index-aligned with stickers.
                final Drawable icon = StickerPackageChecker.loadDrawable(getContext(), sticker.getPackage_name(), "ic_keyboard_sticker_tab_light");
                if (null != icon) {
                    tabIcons.add(icon);
                } else {
                    tabIcons.add(StickerPackageChecker.loadDrawable(getContext(), getContext().getPackageName(), "ic_keyboard_default_sticker_tab_light"));
                }
            }
            stickers.addAll(installedStickers);
        }

        // online sticker tab.
        final List<StickerTabInFo> onlineStickerTabs = getStickerTabList();
        if (null != onlineStickerTabs) {
            for (final StickerTabInFo tab : onlineStickerTabs) {
                // Only packs that are not installed get an online tab.
                if (!PromotionUtils.isAppInstalled(getContext(), tab.getPackage_name())) {
                    final Drawable placeholder = getResources().getDrawable(R.drawable.ic_keyboard_default_sticker_download_tab_light);
                    // The placeholder also serves as the error image, and its intrinsic size sets
                    // the size requested from Glide.
                    Glide.with(getContext()).load(tab.getIcon_url()).placeholder(placeholder).error(placeholder).dontAnimate().into(
                                new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight()) {

                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                        // The icon and the tab are appended together, so they stay
                                        // paired even though loads finish in any order. A result
                                        // that arrives before the adapter or indicator exists is
                                        // dropped.
                                        if (tabIcons != null && onlineTabs != null && adapter != null && tabIndicator != null) {
                                            tabIcons.add(resource);
                                            onlineTabs.add(tab);
                                            // Both the pager adapter and the tab strip must be
                                            // notified, or the page count and the icons diverge.
                                            adapter.notifyDataSetChanged();
                                            tabIndicator.notifyDataSetChanged();
                                        }
                                    }
                                });
                }
            }
        }
    }

    /**
     * Position 0, with an empty title and package. The adapter renders it as a StickerPageView
     * like the local and installed tabs.
     */
    private void addRecentTab() {
        final StickerInfo recent = new StickerInfo();
        recent.setTitle("");
        tabIcons.add(getResources().getDrawable(R.drawable.ic_emoji_recent_light));
        recent.setPackage_name("");
        stickers.add(recent);
    }

    /**
     * Position 1. Its entry only fills the slot, because instantiateItem builds an
     * ImojiCategoryPageView for position 1 regardless of its content.
     */
    private void addTrendingTab() {
        final StickerInfo trendingTab = new StickerInfo();
        trendingTab.setTitle(getContext().getString(R.string.imoji_category_trending));
        tabIcons.add(getResources().getDrawable(R.drawable.ic_sticker_trending_light));
        trendingTab.setPackage_name("");
        stickers.add(trendingTab);
    }

    /**
     * The local tab uses this app's own package name as its sticker source.
     */
    private void addLocalTab() {
        final StickerInfo localTab = new StickerInfo();
        localTab.setTitle(getContext().getString(R.string.local_sticker_name));
        tabIcons.add(StickerPackageChecker.loadDrawable(getContext(), getContext().getPackageName(), "ic_keyboard_sticker_tab_light"));
        localTab.setPackage_name(getContext().getPackageName());
        stickers.add(localTab);
    }

    /**
     * Returns null when the preference is empty or the JSON fails to parse. refreshTabs then adds
     * no installed tabs.
     */
    private List<StickerInfo> getStickers() {
        List<StickerInfo> stickers = null;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String cache = prefs.getString("pref_sticker_installed_list", "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                final Gson gson = new Gson();
                stickers = gson.fromJson(cache, new TypeToken<List<StickerInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stickers;
    }

    /**
     * Reads the tab list out of a StickerList wrapper. Parse failures are swallowed and yield
     * null, so no online tabs are added.
     */
    private List<StickerTabInFo> getStickerTabList() {
        List<StickerTabInFo> stickerTabInFos = null;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String cache = prefs.getString("pref_online_sticker_info_cache", "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                final Gson gson = new Gson();
                final StickerList list = gson.fromJson(cache, new TypeToken<StickerList>() {
                }.getType());
                if (null != list) {
                    stickerTabInFos = list.getSticker_tab_list();
                }
            } catch (Exception e) {
            }
        }
        return stickerTabInFos;
    }

    public final class StickerPagerAdapter extends PagerAdapter implements ExpandedTabPageIndicator.IconPagerAdapter {
        private List<StickerInfo> stickers;

        public StickerPagerAdapter(List<StickerInfo> stickers) {
            this.stickers = stickers;
        }

        @Override
        public Drawable getIcon(int position) {
            return tabIcons.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 only while stickers is empty. After refreshTabs there are at least 3
            // pages, plus one per online tab received so far.
            int count = 0;
            if (null != stickers && !stickers.isEmpty()) {
                count = stickers.size() + onlineTabs.size();
            }
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The trending page gets imojiPageView and stickerLayout so it can swap between them.
            // onVisibilityChanged swaps them back.
            if (position == 1) {
                final ImojiCategoryPageView view = (ImojiCategoryPageView) LayoutInflater.from(getContext()).inflate(
                        R.layout.imoji_catefory_page, container, false);
                view.setImojiPageView(imojiPageView);
                view.setStickerView(stickerLayout);
                container.addView(view);
                return view;
            } else if (position < getCount() - onlineTabs.size()) {
                final StickerPageView view = (StickerPageView) LayoutInflater.from(getContext()).inflate(
                        R.layout.sticker_page, container, false);
                // The page id equals its position, which lets onPageSelected find the page with
                // pager.findViewById(i).
                view.setId(position);
                view.setKeyboardActionListener(keyboardListener);
                view.setRecentManager(recentManager);
                view.setStickerTab(stickers.get(position).getTitle());
                view.setStickerPkg(stickers.get(position).getPackage_name());
                container.addView(view);
                return view;
            } else {
                final StickerOnlinePageView view = (StickerOnlinePageView) LayoutInflater.from(getContext()).inflate(R.layout.sticker_online_page,
                        container, false);
                // Converts the pager position into an onlineTabs index; in the example above,
                // positions 5 and 6 become indices 0 and 1.
                position -= stickers.size();
                view.setPlayUrl(onlineTabs.get(position).getPlay_url());
                view.setImageUrl(onlineTabs.get(position).getImg_url());
                view.setPackageName(onlineTabs.get(position).getPackage_name());
                view.setmDownloads(onlineTabs.get(position).getDownloads());
                view.setmTopImageUrl(onlineTabs.get(position).getTop_img_url());
                view.setmBottomImageUrl(onlineTabs.get(position).getBottom_img_url());
                view.setmIsInstall(onlineTabs.get(position).isInstalled());
                view.setDirectGooglePlay(onlineTabs.get(position).getDirect_google_play());
                container.addView(view);
                return view;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object item) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages,
            // so pages follow tabs that arrive later.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs are shown by icon only, through getIcon.
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs on every visibility change of this view or an ancestor. A pending online-sticker
        // update shows the dot and shakes the add button.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean updated = prefs.getBoolean("pref_online_sticker_updated", false);
        if (updated) {
            addPoint.setVisibility(VISIBLE);
            Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x_slow);
            if (shakeAnim != null) {
                addButton.startAnimation(shakeAnim);
            }
        } else {
            addPoint.setVisibility(INVISIBLE);
        }

        // Restores the sticker layout as the visible panel, undoing any switch made by the
        // trending page.
        imojiPageView.setVisibility(GONE);
        stickerLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        if (null != recentManager) {
            // Merges stickers queued since the last flush, so a freshly created recent page shows
            // them.
            recentManager.flushPending();
        }
        // Returns null when the page at i has not been created yet; in that case nothing is
        // loaded.
        StickerPageView stickerPageView = (StickerPageView) pager.findViewById(i);
        if (null != stickerPageView) {
            stickerPageView.loadStickers();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        // The view's tag carries the key code to send.
        if (view.getTag() instanceof Integer) {
            // Sends press, code input and release in sequence, as a real key tap would, using the
            // tag value as the code.
            int pos = (Integer) view.getTag();
            keyboardListener.onPressKey(pos, 0, true);
            keyboardListener.onCodeInput(pos, -1, -1);
            keyboardListener.onReleaseKey(pos, false);
        }
    }

    /**
     * Most-recent-first list of sticker ids. Ids queued under lock stay apart from the visible
     * list until flushPending merges them.
     */
    public static final class RecentStickers {
        /**
         * Caps both the in-memory deque and the persisted string at 18 ids.
         */
        private static final int MAX_RECENT = 18;
        private final ArrayDeque<String> recentStickers = new ArrayDeque<String>();
        /**
         * Holds ids queued by enqueueRecent. Writers and flushPending synchronize on lock.
         */
        private final ArrayDeque<String> pendingRecent = new ArrayDeque<String>();
        private final Object lock = new Object();
        private Context context;


        public RecentStickers(Context context) {
            // Keeps the application context, which outlives this view, for preference access.
            this.context = context.getApplicationContext();
            reload();
        }

        /**
         * Rebuilds the deque from the persisted string, appending in saved order so the front
         * stays most recent. Appending with trimming keeps only the first 18 tokens: the 19th is
         * added and then removed at once.
         */
        public final void reload() {
            if (!recentStickers.isEmpty()) {
                recentStickers.clear();
            }
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String array = prefs.getString("prefs_recent_stickers", "");
            final StringTokenizer tokenizer = new StringTokenizer(array, ",");
            while (tokenizer.hasMoreTokens()) {
                addRecent(tokenizer.nextToken(), false);
            }
        }

        public final ArrayList<String> getRecent() {
            // Flushing first means the returned copy includes queued ids. It also triggers a
            // preference write.
            flushPending();
            final ArrayList<String> recent = new ArrayList<String>();
            for (String e : recentStickers) {
                recent.add(e);
            }
            return recent;
        }

        public final void enqueueRecent(final String stickerId) {
            synchronized (lock) {
                pendingRecent.addLast(stickerId);
            }
        }

        /**
         * Moves each pending id to the front in queue order, so the last one queued ends up first.
         * Example: pending [a, b] and recent [c] become [b, a, c]. The list is persisted even when
         * nothing was pending.
         */
        public final void flushPending() {
            synchronized (lock) {
                while (!pendingRecent.isEmpty()) {
                    addRecent(pendingRecent.pollFirst(), true /* toFront */);
                }
                persist();
            }
        }

        private void persist() {
            final StringBuilder builder = new StringBuilder();
            final int size = recentStickers.size();
            int index = 0;
            // Writes the ids front first, comma-separated, which reload reads back with addLast so
            // the order survives.
            for (String e : recentStickers) {
                builder.append(e);
                if (index < size - 1) {
                    builder.append(",");
                }
                ++index;
            }
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString("prefs_recent_stickers", builder.toString()).apply();
        }

        /**
         * Null ids are ignored. Every earlier copy of the id is removed before it is re-added, so
         * each id appears once.
         */
        final void addRecent(final String stickerId, final boolean toFront) {
            if (stickerId == null) {
                return;
            }
            synchronized (lock) {
                // Remove duplicates
                while (recentStickers.remove(stickerId)) ;
                if (toFront) {
                    recentStickers.addFirst(stickerId);
                } else {
                    recentStickers.addLast(stickerId);
                }
                // Trim to max
                while (recentStickers.size() > MAX_RECENT) {
                    recentStickers.removeLast();
                }
            }
        }

    }
}
