/*
 * Hosts the GIF keyboard panel: a ViewPager of category tabs driven by a TabPageIndicator, a
 * search button, and a dismissible cover with a pull-to-refresh hint. TabPagerAdapter inflates one
 * GifPageView per TAB_TITLES entry and gives it the title as its query key, its position as its
 * view id, the keyboard listener and the shared RecentGifs store. onPageSelected finds the page by
 * that id, flushes queued recents and tells the page to load. RecentGifs keeps up to 18 recently
 * used GIF strings, newest first, saved as one comma-joined preference.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.brinefen.keyboard.R;
import com.miriria.widget.pageindicator.IconPagerAdapter;
import com.miriria.widget.pageindicator.TabPageIndicator;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class GifView extends RelativeLayout implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Starts as the empty listener. The search button casts it to LatinIME, so it must be the IME
     * by the time that button is tapped.
     */
    KeyboardActionListener keyboardListener = KeyboardActionListener.EMPTY_LISTENER;
    TabPagerAdapter pagerAdapter;
    ViewPager pager;
    int tabIndex = 0;
    TabPageIndicator tabIndicator;
    public static final String[] TAB_TITLES;
    private int currentPage;
    private RecentGifs recentGifs = null;
    private ImageView searchButton;
    private RelativeLayout hintLayout;
    /**
     * Message 0 hides the cover layout; the cover's close button runs the same steps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // hide the cover layout
                if (hintLayout != null) {
                    // While the pull hint is showing, showHint runs again and restarts its shake;
                    // it does nothing once the hint has been tapped away.
                    View hint = findViewById(R.id.gif_hint);
                    if (hint.getVisibility() == VISIBLE) {
                        showHint();
                    }
                    // Drops any other queued hide so it cannot run later.
                    handler.removeMessages(0);
                    hintLayout.setVisibility(GONE);
                }
            }
        }
    };
    private Context context;

    static {
        // The index is the tab position and the title is passed to the page as its query key.
        // Position 0 has an empty title and is the only tab given an icon.
        TAB_TITLES = new String[]{
                "",
                "Trend",
                "Emotions",
                "Actions",
                "Memes",
                "Sticker",
                "Gaming",
                "Decades",
                "Music",
                "Fashion",
                "Animals",
                "Food"
        };
    }


    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Built in the constructor because onFinishInflate reads the stored recents to choose the
        // starting tab.
        recentGifs = new RecentGifs(context);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hintLayout = (RelativeLayout) findViewById(R.id.gif_cover_facebook_layout);
        pager = (ViewPager) findViewById(R.id.gif_pager);

        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(0);

        pagerAdapter = new TabPagerAdapter();
        pager.setAdapter(pagerAdapter);

        findViewById(R.id.gif_cover_facebook_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintLayout != null) {
                    View hint = findViewById(R.id.gif_hint);
                    if (hint.getVisibility() == VISIBLE) {
                        showHint();
                    }
                    handler.removeMessages(0);
                    hintLayout.setVisibility(GONE);
                }
            }
        });

        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(this);

        // True when no recents are stored; the panel then opens on tab 1 instead of tab 0.
        final boolean areUsingRecents = recentGifs.getRecentGifs().isEmpty();
        if (areUsingRecents) {
            currentPage = 1;
            pager.setCurrentItem(currentPage);
        }

        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LatinIME) keyboardListener).requestHideSelf(0);
                Intent intent = new Intent(getContext(), KKEmojiSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_gifview_search", true);
                getContext().startActivity(intent);

                // The first tap marks the search as visited, which switches the icon from its
                // "new" variant to the plain one for good; commit() writes the flag synchronously.
                searchButton.setImageResource(R.drawable.ic_search_white_02);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                pref.edit().putBoolean("pref_search_to_gif_gallery", true).commit();

                EventTracker.logEvent(context, "Search_to_Gif_Gallery");
            }
        });
        boolean visited = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("pref_search_to_gif_gallery", false);
        if (!visited) {
            searchButton.setImageResource(R.drawable.ic_search_new_white_02);
        } else {
            searchButton.setImageResource(R.drawable.ic_search_white_02);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views tagged with an Integer act as keys: the tag is the key code, sent as press, input
        // and release in that order, like a real key tap.
        if (tag instanceof Integer) {
            int code = ((Integer) tag).intValue();
            keyboardListener.onPressKey(code, 0, true);
            keyboardListener.onCodeInput(code, -1, -1);
            keyboardListener.onReleaseKey(code, false);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Flushing first moves GIFs queued since the last page change into the saved list before
        // the new page loads.
        if (recentGifs != null) recentGifs.flushPending();
        // This lookup works because instantiateItem sets each page's id to its position. A page
        // not yet built gives null, and currentPage then stays as it was.
        GifPageView gifPageView = (GifPageView) pager.findViewById(i);
        if (gifPageView != null) {
            currentPage = i;
            gifPageView.loadGifs();
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            showHint();
        }
        if (pager != null) {
            // Each time the panel is shown with no recents, the pager jumps to 0 and then to 1, so
            // selecting tab 1 is a real page change even when it was already current.
            boolean areUsingRecents = recentGifs != null && recentGifs.getRecentGifs().isEmpty();
            if (areUsingRecents) {
                pager.setCurrentItem(0);
                currentPage = 1;
                pager.setCurrentItem(currentPage);
            }
        }
    }

    /**
     * show the pull-to-refresh hint until the user has dismissed it
     */
    private void showHint() {
        // The hint is shown until it is tapped; the tap stores the preference, and after that
        // showHint does nothing.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("pref_gif_pull_to_refresh_loading_hint", false)) {
            final View view = findViewById(R.id.gif_hint);
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y_slow);
            view.setVisibility(VISIBLE);
            view.startAnimation(shake);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                            .edit()
                            .putBoolean("pref_gif_pull_to_refresh_loading_hint", true)
                            .apply();
                    view.setVisibility(GONE);
                }
            });
        }
    }

    public final class RecentGifs {
        /**
         * Newest first, without duplicates, at most 18 entries.
         */
        private final ArrayDeque<String> recentQueue = new ArrayDeque<String>();
        /**
         * GIFs waiting to go to the front of recentQueue; they join it only in flushPending.
         */
        final ArrayDeque<String> pendingGifs = new ArrayDeque<String>();
        /**
         * Guards both deques. addRecent takes it again while flushPending already holds it, which
         * works because Java monitors are reentrant.
         */
        final Object lock = new Object();
        private Context context;

        public RecentGifs(Context context) {
            // Keeps the application context, so the store does not hold on to the view's context.
            this.context = context.getApplicationContext();
            loadRecent();
        }

        private void loadRecent() {
            final String prefGifs = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("prefs_recent_gifs", "");
            // Saved entries are comma-separated, so an entry containing a comma would come back
            // split. StringTokenizer skips empty tokens, so the empty default yields no entries.
            final StringTokenizer tokenizer = new StringTokenizer(prefGifs, ",");
            while (tokenizer.hasMoreTokens()) {
                // Appended in saved order, which keeps the newest-first order that saveRecent
                // wrote.
                addRecent(tokenizer.nextToken(), false);
            }
        }

        /**
         * Flushes, and so saves, on every call, and returns a new list, so callers cannot change
         * the queue through it.
         */
        public final ArrayList<String> getRecentGifs() {
            flushPending();
            final ArrayList<String> recentGifs = new ArrayList<String>();
            for (String s : recentQueue) {
                recentGifs.add(s);
            }
            return recentGifs;
        }


        public final void flushPending() {
            synchronized (lock) {
                // Each polled entry goes to the front, so the last pending entry ends up newest:
                // pending [a, b] gives b, a, then the older entries.
                while (!pendingGifs.isEmpty()) {
                    addRecent(pendingGifs.pollFirst(), true); // pollFirst will remove the element from the list
                }
                // Saves even when nothing was pending.
                saveRecent();
            }
        }

        private void saveRecent() {
            final StringBuilder builder = new StringBuilder();
            final int last = recentQueue.size() - 1;
            int i = 0;
            for (String recent : recentQueue) {
                builder.append(recent);
                if (i < last) {
                    builder.append(",");
                }
                i++;
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("prefs_recent_gifs", builder.toString()).apply();
        }

        final void addRecent(final String str, boolean addFirst) {
            if (str == null) {
                return;
            }
            synchronized (lock) {
                // Removes every copy of str, so it appears exactly once after the insert below.
                while (recentQueue.remove(str)) {
                    /* NO-OP */
                }
                if (addFirst) {
                    recentQueue.addFirst(str);
                } else {
                    recentQueue.addLast(str);
                }
                // Trims from the oldest end; e.g. when a 19th entry is added at the front, the
                // last one is dropped.
                while (recentQueue.size() > 18) {
                    recentQueue.removeLast(); // keep at most 18 GIFs
                }
            }
        }
    }

    final class TabPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so a page matches its key object by
            // identity.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return TAB_TITLES[i];
        }

        @Override
        public int getIconResId(int position) {
            int emojiCategoryResId = 0;
            switch (position) {
                case 0:
                    emojiCategoryResId = R.drawable.ic_emoji_recent_light;
                    break;
                default:
                    break;
            }
            return emojiCategoryResId;
        }

        @Override
        public Object instantiateItem(ViewGroup viewgroup, int i) {
            final LayoutInflater inflater = LayoutInflater.from(viewgroup.getContext());
            // Inflated without attaching and then added to the pager explicitly, because the pager
            // expects the returned object to be its child.
            GifPageView gifPageView = (GifPageView) inflater.inflate(R.layout.gif_page, viewgroup, false);
            gifPageView.setKeyboardActionListener(keyboardListener);
            gifPageView.setGifKey(TAB_TITLES[i]);
            // The id is the tab position, which onPageSelected uses to find this page again.
            gifPageView.setId(i);

            gifPageView.setRecentManager(recentGifs);
            viewgroup.addView(gifPageView);
            return gifPageView;
        }

        @Override
        public void destroyItem(ViewGroup viewgroup, int i, Object obj) {
            if (obj instanceof View) {
                // Removes the page view; a page is inflated from scratch when it is instantiated
                // again, so it keeps no state across this.
                viewgroup.removeView((View) obj);
            }
        }
    }
}
