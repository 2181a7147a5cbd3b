/*
 * Shows the keyboard's sticker panel: a paged view with a tab strip, plus a separate Imoji page
 * view that is hidden whenever this view's visibility changes. onFinishInflate fills three lists
 * in a fixed order (recents, trending, local stickers, installed package stickers), builds the
 * pager adapter over them and wires the indicator. Page changes flush pending recent picks and
 * refresh the page being shown. StickerRecentsManager is shared by every sticker page and keeps a
 * bounded, most-recent-first list that is saved in the default shared preferences.
 * setKeyboardActionListener reads views found during inflation, so it has to be called after
 * onFinishInflate.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.brinefen.keyboard.Util.CollectionFactory;
import com.brinefen.keyboard.Util.StickerHelper;
import com.brinefen.keyboard.entity.StickerInfo;
import com.brinefen.keyboard.entity.StickerTabInFo;
import com.brinefen.keyboard.views.pageindicator.ExpandedTabPageIndicator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles tab changes from the indicator and clicks on views whose tag carries an integer key
 * code.
 */
public class StickerView extends FrameLayout
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private StickerPagerAdapter mStickerPagerAdapter;
    private ExpandedTabPageIndicator mPageIndicator;
    /**
     * Indexed by page position: 0 is recents, 1 is trending, then local stickers, then package
     * stickers. mStickerTabIcons must stay aligned with this list, because getIcon looks icons up
     * by the same position.
     */
    private List<StickerInfo> mStickerInfos;
    /**
     * Backs the online pages that follow the mStickerInfos pages. updateStickers clears it and
     * never adds to it, so getCount gets nothing from it here.
     */
    private List<StickerTabInFo> mStickerTabInFos;
    private List<Drawable> mStickerTabIcons;
    private KeyboardActionListener mKeyboardActionListener;
    /**
     * Created in the constructor so it exists before inflation finishes, and handed to every
     * StickerPageView and to the Imoji page.
     */
    private final StickerRecentsManager mRecentsManager;
    private ImojiPageView mImojiPageView;
    private View mStickerView;


    private Context mContext;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.stickerViewStyle);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mRecentsManager = new StickerRecentsManager(context);
    }

    /**
     * Adds the entry at position 1. instantiateItem inflates the trending category page for that
     * position and never reads this entry's title or package.
     */
    private void initImojiTrending() {
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setTitle(getContext().getString(R.string.stickers_tab_trending_icon_desc));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_keybaord_stickers_tab_trending);
        mStickerTabIcons.add(drawable);
        stickerInfo.setPackage_name("");
        mStickerInfos.add(stickerInfo);
    }

    /**
     * Appends local stickers and their icons as separate lists, so both helper calls must return
     * the same number of items to keep positions aligned.
     */
    private void initLocal() {
        List<StickerInfo> localSticker = StickerHelper.getLocalStickers(getContext());
        mStickerInfos.addAll(localSticker);
        List<Drawable> tabIcons = StickerHelper.getLocalStickerIcons(getContext());
        mStickerTabIcons.addAll(tabIcons);
    }

    /**
     * Placeholder for position 0, the recents page, with an empty title and package name.
     */
    private void initRecent() {
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_stickers_recents_holo_dark);
        mStickerTabIcons.add(drawable);
        stickerInfo.setPackage_name("");
        mStickerInfos.add(stickerInfo);
    }

    /**
     * Sends a full key event sequence to the listener in this order: press, code input, release.
     */
    private void registerCode(int code) {
        mKeyboardActionListener.onPressKey(code, 0, true);
        mKeyboardActionListener.onCodeInput(code, -1, -1, false);
        mKeyboardActionListener.onReleaseKey(code, false);
    }

    /**
     * Reuses the same list objects and clears them. Any adapter already built over mStickerInfos
     * therefore sees the new contents. The init calls must stay in this order, because page
     * positions 0 and 1 are fixed by it.
     */
    private void updateStickers() {
        if (mStickerInfos == null) {
            mStickerInfos = new ArrayList<>();
        }
        if (mStickerTabIcons == null) {
            mStickerTabIcons = new ArrayList<>();
        }
        if (mStickerTabInFos == null) {
            mStickerTabInFos = new ArrayList<>();
        }
        mStickerInfos.clear();
        mStickerTabIcons.clear();
        mStickerTabInFos.clear();

        initRecent();
        initImojiTrending();
        initLocal();
        List<StickerInfo> googleSticker = StickerHelper.getPackageStickers(getContext());
        mStickerInfos.addAll(googleSticker);
        List<Drawable> stickerImageUrl = StickerHelper.getPackageStickerIcons(getContext(), googleSticker);
        mStickerTabIcons.addAll(stickerImageUrl);
    }

    @Override
    public void onClick(View v) {

        // Views without an Integer tag are ignored.
        Object object = v.getTag();
        if (object instanceof Integer) {
            registerCode((Integer) object);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateStickers();

        mViewPager = findViewById(R.id.stickerpager_view_pager);
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // created.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setPersistentDrawingCache(0);
        // The adapter holds a reference to mStickerInfos rather than a copy, so later refills in
        // updateStickers affect it directly.
        mStickerPagerAdapter = new StickerPagerAdapter(mStickerInfos);
        mViewPager.setAdapter(mStickerPagerAdapter);
        mPageIndicator = findViewById(R.id.stickerpager_pager_indicator);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(this);

        // Without recent stickers, start on the first sticker tab after recents and trending
        if (mRecentsManager.getKeyList().isEmpty()) {
            mViewPager.setCurrentItem(2);
        }
        mStickerView = findViewById(R.id.stickerview);
        mImojiPageView = findViewById(R.id.stickerview_imojipager);
        mImojiPageView.setRecentManager(mRecentsManager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Commits stickers picked on the previous page and saves them, so a recents page created
        // or refreshed afterwards shows them.
        final StickerRecentsManager recentsManager = mRecentsManager;
        if (recentsManager != null) {
            recentsManager.flushPendingRecentKeys();
        }
        // Works because instantiateItem gives each StickerPageView an id equal to its position.
        // Pages that are not yet created return null and are skipped.
        StickerPageView pageView = mViewPager.findViewById(position);
        if (pageView != null) {
            pageView.updateStickers();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps up to MAX_SIZE sticker keys without duplicates, newest first. Picks are queued as
     * pending and only enter the list when flushed.
     */
    public static class StickerRecentsManager {

        public static final String PREF_RECENTS_STICKERS = "prefs_recent_stickers";

        private static final String DELIMITER = ",";

        private static final int MAX_SIZE = 18;

        /**
         * The committed list, which is what gets saved and returned by getKeyList.
         */
        private final ArrayDeque<String> mKeys = CollectionFactory.newArrayDeque();

        /**
         * Picks waiting for flushPendingRecentKeys, kept in the order they arrived.
         */
        private final ArrayDeque<String> mPendingKeys = CollectionFactory.newArrayDeque();

        private final Context mContext;

        /**
         * Guards both deques. Java monitors are reentrant, so flushPendingRecentKeys can call
         * addKey while already holding it.
         */
        private final Object LOCK = new Object();

        public StickerRecentsManager(Context context) {
            mContext = context.getApplicationContext();
            loadRecents();
        }

        /**
         * Removes every existing copy first, so a key appears at most once, then trims from the
         * tail. Example: [a,b,c] with addKey("c", true) becomes [c,a,b]. A 19th distinct key
         * pushes the oldest tail entry out.
         */
        private void addKey(String keyCode, boolean addFirst) {
            if (keyCode == null) {
                return;
            }
            synchronized (LOCK) {

                while (mKeys.remove(keyCode)) {
                }

                if (addFirst) {
                    mKeys.addFirst(keyCode);
                } else {
                    mKeys.addLast(keyCode);
                }

                while (mKeys.size() > MAX_SIZE) {
                    mKeys.removeLast();
                }
            }
        }

        /**
         * Joins keys with commas and no trailing delimiter, e.g. [b,a] gives "b,a". apply() writes
         * to disk asynchronously.
         */
        private void saveRecentKeys() {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            final int size = mKeys.size();
            for (String keyCode : mKeys) {
                sb.append(keyCode);
                if (i < size - 1) {
                    sb.append(DELIMITER);
                }
                i++;
            }
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString(PREF_RECENTS_STICKERS, sb.toString())
                    .apply();
        }

        public void addKeyFirst(String keyCode) {
            addKey(keyCode, true);
        }

        /**
         * Not visible in getKeyList or saved until the next flush.
         */
        public void addPendingKey(String keyCode) {
            synchronized (LOCK) {
                mPendingKeys.addLast(keyCode);
            }
        }

        /**
         * Each pending key is moved to the front in arrival order, so the last one queued ends up
         * first. Example: pending [x,y] and keys [a] give [y,x,a]. Prefs are written even when
         * nothing was pending.
         */
        public void flushPendingRecentKeys() {
            synchronized (LOCK) {
                while (!mPendingKeys.isEmpty()) {
                    String keyCode = mPendingKeys.pollFirst();
                    addKey(keyCode, true);
                }
                saveRecentKeys();
            }
        }

        /**
         * Flushes first, which also saves to prefs, then returns a separate list so callers cannot
         * change mKeys.
         */
        public ArrayList<String> getKeyList() {
            flushPendingRecentKeys();
            final ArrayList<String> recents = CollectionFactory.newArrayList();
            for (String s : mKeys) {
                recents.add(s);
            }
            return recents;
        }

        /**
         * Appends with addFirst false so the saved order is kept. StringTokenizer skips empty
         * tokens, so "" or ",," loads nothing. A repeated key keeps its later position: "a,b,a"
         * loads as [b,a].
         */
        public void loadRecents() {
            if (!mKeys.isEmpty()) {
                mKeys.clear();
            }
            String recentsString = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString(PREF_RECENTS_STICKERS, "");
            StringTokenizer stringTokenizer = new StringTokenizer(recentsString, DELIMITER);
            while (stringTokenizer.hasMoreTokens()) {
                addKey(stringTokenizer.nextToken(), false);
            }
        }
    }

    /**
     * Inner class that reads the outer mStickerTabInFos, mStickerTabIcons, listener and recents
     * manager when pages are created.
     */
    final class StickerPagerAdapter extends PagerAdapter
            implements ExpandedTabPageIndicator.TabIconProvider {

        private final List<StickerInfo> mStickerInfos;

        public StickerPagerAdapter(List<StickerInfo> stickerInfos) {
            this.mStickerInfos = stickerInfos;
        }

        @Override
        public int getCount() {
            // Returns zero when there are no sticker infos, even if online tab entries exist.
            // Example: recents, trending, three local and two package entries with no tab infos
            // gives 7 pages.
            if (mStickerInfos == null || mStickerInfos.isEmpty()) {
                return 0;
            }
            return mStickerInfos.size() + mStickerTabInFos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Page 1 is the trending Imoji category page
            if (position == 1) {
                ImojiCategoryPageView imojiCategoryPageView = (ImojiCategoryPageView) LayoutInflater
                        .from(getContext()).inflate(R.layout.stickerpage_imojicategory_view, container, false);
                imojiCategoryPageView.setImojiPageView(mImojiPageView);
                imojiCategoryPageView.setStickerView(mStickerView);
                container.addView(imojiCategoryPageView);
                return imojiCategoryPageView;
            }

            // getCount minus the tab-info count equals mStickerInfos.size(), so positions below it
            // are sticker pages, starting with recents at 0.
            if (position < getCount() - mStickerTabInFos.size()) {
                StickerPageView stickerPageView = (StickerPageView) LayoutInflater
                        .from(getContext()).inflate(R.layout.sticker_layout, container, false);

                // onPageSelected relies on this id to find the page again.
                stickerPageView.setId(position);
                stickerPageView.setKeyboardActionListener(mKeyboardActionListener);
                stickerPageView.setRecentManager(mRecentsManager);

                StickerInfo stickerInfo = mStickerInfos.get(position);
                stickerPageView.setStickerTab(stickerInfo.getTitle());
                stickerPageView.setStickerPkg(stickerInfo.getPackage_name());
                stickerPageView.setAssetsFilePath(stickerInfo.getAssertsFilePath());

                container.addView(stickerPageView);

                return stickerPageView;
            } else {
                StickerOnlinePageView onlinePageView = (StickerOnlinePageView)
                        LayoutInflater.from(getContext()).inflate(R.layout.sticker_online_layout, container, false);

                // Online pages are numbered after the sticker infos. With 7 infos, position 7 maps
                // to tab info 0.
                int index = position - mStickerInfos.size();
                StickerTabInFo tabInFo = mStickerTabInFos.get(index);

                onlinePageView.setPlayUrl(tabInFo.getPlay_url());
                onlinePageView.setImageUrl(tabInFo.getImg_url());
                onlinePageView.setPackageName(tabInFo.getPackage_name());
                onlinePageView.setmDownloads(tabInFo.getDownloads());
                onlinePageView.setmTopImageUrl(tabInFo.getTop_img_url());
                onlinePageView.setmBottomImageUrl(tabInFo.getBottom_img_url());
                onlinePageView.setmIsInstall(tabInFo.isInstalled());
                onlinePageView.setDirectGooglePlay(tabInFo.getDirect_google_play());

                container.addView(onlinePageView);

                return onlinePageView;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes ViewPager discard and recreate every page on notifyDataSetChanged instead of
            // keeping old ones.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Drawable getIcon(int position) {
            // Needs an icon for every page position, including online pages, or the list lookup
            // throws.
            return mStickerTabIcons.get(position);
        }

    }

    /**
     * Any visibility change, of this view or of an ancestor, resets the panel to show the sticker
     * pager with the Imoji page hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mImojiPageView.setVisibility(GONE);
        mStickerView.setVisibility(VISIBLE);
    }

    /**
     * Sticker pages copy the listener when they are created, so pages instantiated before this
     * call keep the earlier value. Only the first three tab icons are tinted.
     */
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener, int color) {
        mKeyboardActionListener = keyboardActionListener;
        mPageIndicator.setIndicatorColor(color);
        mPageIndicator.notifyDataSetChanged();
        mPageIndicator.setTabIconColor(0, color);
        mPageIndicator.setTabIconColor(1, color);
        mPageIndicator.setTabIconColor(2, color);
        mImojiPageView.setColor(color);
        mImojiPageView.setKeyboardActionListener(keyboardActionListener);
    }

    /**
     * Refills the lists and installs a fresh adapter. This rebuilds every page and resets the
     * pager. The indicator is refreshed afterwards so its tabs match the new count and icons.
     */
    public void updateStickerView() {
        updateStickers();
        mStickerPagerAdapter = new StickerPagerAdapter(mStickerInfos);
        mViewPager.setAdapter(mStickerPagerAdapter);
        mPageIndicator.notifyDataSetChanged();
    }
}
