/*
 * Shows trending search keywords in a swipeable, paged grid under one title or two tab titles, and
 * feeds a rotating current keyword to a TrendingSearchListener. Nearly all work runs as messages
 * on the inner MessageHandler: after inflation it requests tab images, replays the cached keyword
 * JSON from shared preferences, then fetches the server copy and, if it differs from the cache,
 * fetches again and parses it. parseTrendingWords stores valid JSON, fills titles, per-list
 * intervals and the search-engine preference, then either selects a tab or merges the lists. Timed
 * messages rotate the keyword every 2000 ms, flip grid pages, switch titles and pulse an
 * invitation image.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.AppInviteData;
import com.miriria.promotion.entity.TrendingSearchData;
import com.miriria.promotion.entity.TrendingSearchImageUrlData;
import com.miriria.promotion.entity.TrendingSearchSingleData;
import com.miriria.promotion.entity.TrendingSearchSingleImageUrlData;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.searchbox.ui.WebViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import com.miriria.promotion.util.ServiceAddress;

public class TrendingSearchView extends LinearLayout {

    private static final String TAG = "TrendingSearchView";

    private GridView gridView;

    /**
     * Bound to the same keywords and imageUrls list objects as this view (see onFinishInflate), so
     * changing those lists and calling notifyDataSetChanged is how the grid is refreshed.
     */
    private TrendingAdapter adapter;

    private ImageView refreshIcon;

    /**
     * Rotation played on the refresh icon; it is cancelled and restarted on each refresh click, so
     * rapid taps restart it from the beginning.
     */
    private Animation refreshAnimation;

    private TextView title1View;
    private FrameLayout title1Layout;
    private TextView title2View;
    private ImageView title2RedPoint;
    private ImageView title2Image;
    private FrameLayout title2Layout;
    /**
     * Light font from assets; selectTitle gives it to the unselected tab title while the selected
     * one uses Typeface.DEFAULT.
     */
    private Typeface typeface;

    /**
     * Holds MSG_LOAD_FIRST_LIST_KEY_TITLE (0) or MSG_LOAD_SECOND_LIST_KEY_TITLE (1); the value is
     * both the selected tab and the index into titleList used when the title text rotates.
     */
    private int currentTitleIndex = 0;
    /**
     * switchInterval indicates how long time to change title and keywords
     */
    private int switchInterval = Integer.MAX_VALUE;
    /**
     * Per-list display time in ms, set in parseTrendingWords to keyword count times 2000; e.g. 5
     * keywords give 10000 ms. Integer.MAX_VALUE until data arrives.
     */
    private int firstInterval = Integer.MAX_VALUE;
    private int secondInterval = Integer.MAX_VALUE;
    /**
     * Titles of the first and, if present, second keyword list; more than one entry enables title
     * switching and dual-tab mode.
     */
    private List<String> titleList = new ArrayList<String>();

    /**
     * Keywords currently shown; the adapter reads this exact list as its words, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<String> keywords = new ArrayList<String>();

    private TrendingSearchListener searchListener;
    private WebViewListener webViewListener;
    /**
     * Created with the view, so its messages run on the looper of the thread that builds the view.
     */
    private MessageHandler handler = new MessageHandler();

    private String searchEngine;
    /**
     * Parsed from the server's displaystyle; 2 with two titles gives tabbed mode, any other value
     * merges both lists under one rotating title.
     */
    private int displayStyle;

    /**
     * Count of keywords emitted by showNextKeyword; taken modulo keywords.size() to pick the next
     * one and reset to 0 whenever the list changes.
     */
    private int keywordIndex = 0;

    public TrendingSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TrendingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by the refresh button and both title layouts; onClick dispatches on the view id.
     */
    private TitleClickListener titleClickListener = new TitleClickListener();
    /**
     * Image URLs for the selected tab, shared by reference with adapter.images and refilled from
     * firstImageData or secondImageData.
     */
    private List<String> imageUrls = new ArrayList<String>();
    /**
     * Entries 0 and 1 of the parsed keyword list; secondData is set to null when the server sends
     * only one list.
     */
    private TrendingSearchSingleData firstData;
    private TrendingSearchSingleData secondData;
    /**
     * Package-visible so ScaleAnimationListener can restart it; playScaleAnimation replaces it
     * with a new set each time. Null until the first invitation image loads.
     */
    AnimatorSet scaleAnimatorSet;

    /**
     * Run counter read and bumped by ScaleAnimationListener; starting at 1, the first pulse
     * sequence runs three times before the listener stops it.
     */
    int animationRepeatCount = 1;
    /**
     * Image URL lists for tab 1 and tab 2, from entries 0 and 1 of the image response.
     */
    private TrendingSearchSingleImageUrlData firstImageData;
    private TrendingSearchSingleImageUrlData secondImageData;

    /**
     * Wires views and listeners once the layout is inflated, then queues the two startup messages;
     * everything after that is driven from MessageHandler.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The refresh area gets both listeners: onTouch only repaints the background and returns
        // false, so the click still reaches onClick.
        findViewById(R.id.trending_refresh).setOnClickListener(titleClickListener);
        findViewById(R.id.trending_refresh).setOnTouchListener(titleClickListener);
        refreshIcon = (ImageView) findViewById(R.id.trending_refresh_icon);
        title1View = (TextView) findViewById(R.id.trending_title1);
        title1Layout = (FrameLayout) findViewById(R.id.trending_title1_layout);
        title2View = (TextView) findViewById(R.id.trending_title2);
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/robotolight.ttf");
        title1View.setTypeface(Typeface.DEFAULT);
        title2View.setTypeface(typeface);
        title2RedPoint = (ImageView) findViewById(R.id.trending_title2_red_point);
        title2Image = (ImageView) findViewById(R.id.trending_title2_image);
        title2Layout = (FrameLayout) findViewById(R.id.trending_title2_layout);
        adapter = new TrendingAdapter(getContext());
        adapter.words = keywords;
        adapter.images = imageUrls;
        gridView = (GridView) findViewById(R.id.trending_search_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new KeywordItemClickListener());
        // Grid touches go through gestureDetector so horizontal flings page the grid; the detector
        // is created on the next line, before any touch can arrive.
        gridView.setOnTouchListener(new GridTouchListener());
        gestureDetector = new GestureDetector(this.getContext(), gestureListener);
        refreshAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_rotate);
        // Messages run in send order: the image request is issued before cached keywords are
        // replayed and the server is checked.
        handler.sendEmptyMessage(MessageHandler.MSG_REQUEST_TRENDING_IMAGE);
        handler.sendEmptyMessage(MessageHandler.MSG_LOAD_LAST_RESULT);
    }

    /**
     * Paging by swipe: a horizontal move of at least a third of the grid width counts, e.g. 300 px
     * on a 900 px grid; left swipes go forward, right swipes go back.
     */
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() >= gridView.getWidth() / 3) {
                adapter.nextPage();
                // track slide to next page
                EventTracker.logEvent(getContext(), "Search_trending_view_slide_to_the_next_page");
            }
            if (e2.getX() - e1.getX() >= gridView.getWidth() / 3) {
                // go back one page, wrapping around to the last page
                adapter.page--;
                // Clamping to [-1, pageCount] and then mapping -1 to the last page gives the wrap;
                // e.g. page 0 with pageCount 3 becomes -1, then 2.
                adapter.page = Math.max(-1, adapter.page);
                adapter.page = Math.min(adapter.page, adapter.pageCount);
                if (adapter.page == -1) {
                    adapter.page = adapter.pageCount - 1;
                }
                adapter.notifyDataSetChanged();
                // track slide to previous page
                EventTracker.logEvent(getContext(), "Search_trending_view_slide_to_the_previous_page");

            }
            // Returns true for every fling, including ones shorter than the threshold that change
            // nothing.
            return true;
        }
    };
    private GestureDetector gestureDetector;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (gridView.getWidth() > 0) {
            // Each grid item gets half the grid width left after the text padding, twice the
            // divider padding and one item space; e.g. 720 - 10 - 2*8 - 6 = 688, halved to 344.
            int minWidth = gridView.getWidth() - (int) getResources().getDimension(R.dimen.suggestion_icon_text_padding)
                    - (int) getResources().getDimension(R.dimen.suggestion_deliver_padding)
                    * 2 - (int) getResources().getDimension(R.dimen.trending_item_space);
            minWidth = minWidth / 2;
            minWidth = Math.max(0, minWidth);
            // item sizes are only computed once
            if (adapter.minWidth == 0 && adapter.maxWidth == 0) {
                adapter.minWidth = minWidth;
                int itemSpace = (int) adapter.context.getResources().getDimension(R.dimen.trending_item_space);
                int textPadding = (int) adapter.context.getResources()
                        .getDimension(R.dimen.suggestion_icon_text_padding);
                int hotIconHeight = (int) adapter.context.getResources()
                        .getDimension(R.dimen.trending_hot_icon_height);
                // Text width is the item width minus the item space, padding on both sides and the
                // hot icon; continuing the example with 10 px padding and a 24 px icon: 344 - 6 -
                // 2*10 - 24 = 294.
                adapter.maxWidth = Math.max(0, adapter.minWidth - itemSpace - textPadding * 2 - hotIconHeight);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts keyword rotation on attach, since detaching drops the pending message and
        // MSG_NEXT_KEYWORD stops rescheduling itself without a window token.
        super.onAttachedToWindow();
        if (keywords.size() > 0) {
            handler.removeMessages(MessageHandler.MSG_NEXT_KEYWORD);
            handler.sendEmptyMessage(MessageHandler.MSG_NEXT_KEYWORD);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the keyword and title timers while the view is off screen.
        handler.removeMessages(MessageHandler.MSG_NEXT_KEYWORD);
        handler.removeMessages(MessageHandler.MSG_TITLE_SWITCH);
        super.onDetachedFromWindow();
    }

    public void setTrendingSearchListener(TrendingSearchListener l) {
        this.searchListener = l;
    }

    public void setWebViewListener(WebViewListener l) {
        this.webViewListener = l;
    }

    public static String getTrendingLink() {
        // Trending-words endpoint passed through ServiceAddress.of, with
        // GoogleData.getCountryCode() appended as the key parameter.
        String link = ServiceAddress.of("http://www.trendsource.example:7080/trend/keywords.php?key=")
                + GoogleData.getCountryCode();
        return link;
    }

    /**
     * Showing needs at least one keyword; hiding still advances the rotation and reports a null
     * selection to the listener.
     */
    public final void updateVisibility(boolean isShow) {
        if (isShow && keywords.size() > 0) {
            showNextKeyword(true);
            setVisibility(View.VISIBLE);
        } else {
            showNextKeyword(false);
            setVisibility(View.GONE);
        }
    }

    /**
     * Picks keywordIndex modulo the list size (e.g. index 4 of 3 keywords gives entry 1), takes
     * part 0 of that word from the adapter and advances the index; with no keywords nothing is
     * sent.
     */
    private void showNextKeyword(boolean selected) {
        String keyword = null;
        if (keywords.size() > 0) {
            keyword = adapter.getWordPart(keywordIndex % keywords.size(), 0);
            keywordIndex++;
        }
        if (keyword != null && searchListener != null) {
            // selected false still consumes a keyword but reports null instead of the word.
            if (selected) {
                searchListener.onKeywordSelected(keyword);
            } else {
                searchListener.onKeywordSelected(null);
            }
        }
    }

    class GridTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Forwards every grid touch to gestureDetector and returns its result as the consumed
            // flag.
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Red point marks an unvisited second tab: it hides only when the stored title equals the
     * current tab-2 text and the used flag is set; otherwise it shows and stores the current text.
     */
    private void updateRedPoint() {
        if (isDualTitleMode()) {
            // show red point on title view if this title view not has been clicked.
            String cache = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                    "pref_trending_title2_cache", null);
            String current = title2View.getText().toString();

            boolean used = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("pref_trending_title2_used", false);
            if (cache != null && used && current.equals(cache)) {
                title2RedPoint.setVisibility(View.GONE);
            } else {
                title2RedPoint.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putString("pref_trending_title2_cache", current).apply();
            }
        } else {
            // Outside dual mode both stored values are reset, so the next time tab 2 appears the
            // point is shown.
            title2RedPoint.setVisibility(View.GONE);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putString("pref_trending_title2_cache", null).apply();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putBoolean("pref_trending_title2_used", false).apply();
        }
    }

    /**
     * Tabbed layout requires displayStyle 2 and more than one title; style 2 with a single list
     * falls back to the merged mode in parseTrendingWords.
     */
    private boolean isDualTitleMode() {
        return displayStyle == 2 && hasMultipleTitles();
    }

    private boolean hasMultipleTitles() {
        if (titleList.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Concatenates the non-empty lists in order, e.g. 4 and 6 keywords give 10, and installs the
     * result only if it has any entry, so empty input keeps the old keywords.
     */
    private void loadKeywordLists(List<String>... keywordList) {
        if (keywordList.length > 0) {
            List<String> allKeywords = new ArrayList<String>();
            for (List<String> keywords : keywordList) {
                if (hasItems(keywords)) {
                    allKeywords.addAll(keywords);
                }
            }
            if (hasItems(allKeywords)) {
                setKeywords(allKeywords);
            }

            // With two titles the first one is marked current and MSG_TITLE_SWITCH is scheduled
            // after firstInterval, e.g. 8000 ms for 4 keywords in the first list.
            if (hasMultipleTitles()) {
                currentTitleIndex = MessageHandler.MSG_LOAD_FIRST_LIST_KEY_TITLE;
                switchInterval = firstInterval;
                handler.removeMessages(MessageHandler.MSG_TITLE_SWITCH);
                handler.sendEmptyMessageDelayed(MessageHandler.MSG_TITLE_SWITCH, switchInterval);
            }
        }
    }

    /**
     * onClick handles refresh and tab taps by view id; onTouch only gives pressed feedback by
     * painting the background.
     */
    class TitleClickListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.trending_refresh:
                    if (refreshAnimation != null) {
                        refreshAnimation.cancel();
                        refreshIcon.startAnimation(refreshAnimation);
                    }
                    // Refresh only advances the grid page; no network request is made.
                    adapter.nextPage();
                    break;
                case R.id.trending_title1_layout:
                    selectTitle(MessageHandler.MSG_LOAD_FIRST_LIST_KEY_TITLE);
                    break;
                case R.id.trending_title2_layout:
                    selectTitle(MessageHandler.MSG_LOAD_SECOND_LIST_KEY_TITLE);
                    // The used flag is written before updateRedPoint so that call sees it and
                    // hides the point for the stored tab-2 title.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putBoolean("pref_trending_title2_used", true).apply();
                    updateRedPoint();
                    // track trending event.
                    EventTracker.logEvent(getContext(), "Search_trending_tab2");
                    break;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundColor(getResources().getColor(R.color.search_main_background));
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(getResources().getColor(R.color.search_null_transparent_bg));
                    v.invalidate();
                    break;
            }
            // Returning false lets the event continue to onClick.
            return false;
        }
    }

    /**
     * Resets both tabs to unhighlighted, then loads the chosen tab's image URLs and keywords,
     * highlights it in dual mode and records it with its interval; any index other than the second
     * falls back to the first.
     */
    private void selectTitle(int selectIndex) {
        findViewById(R.id.trending_title1_highlight_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.trending_title2_highlight_line).setVisibility(View.INVISIBLE);
        title1View.setTypeface(Typeface.DEFAULT);
        title2View.setTypeface(typeface);

        if (null != title1View) {
            title1View.setTextColor(getResources().getColor(R.color.title_item_view_text_color));
        }
        if (null != title2View) {
            title2View.setTextColor(getResources().getColor(R.color.title_item_view_text_color));
        }

        List<String> selectKeyword = null;
        switch (selectIndex) {
            case MessageHandler.MSG_LOAD_FIRST_LIST_KEY_TITLE:
            default:
                if (firstImageData != null) {
                    imageUrls.clear();
                    imageUrls.addAll(firstImageData.imgUrl);
                }
                // Missing data leaves selectKeyword null, which setKeywords ignores, so the
                // previous keywords stay shown.
                if (firstData != null) {
                    selectKeyword = firstData.keywords;
                }

                // The selected tab keeps the DEFAULT typeface and normal color while the other tab
                // is dimmed with the subtitle color and the light font.
                if (isDualTitleMode() && null != title2View) {
                    findViewById(R.id.trending_title1_highlight_line)
                            .setVisibility(View.VISIBLE);
                    title2View
                            .setTextColor(getResources().getColor(R.color.search_trending_subtitle_text_color));
                    title1View.setTypeface(Typeface.DEFAULT);
                    title2View.setTypeface(typeface);
                }

                currentTitleIndex = MessageHandler.MSG_LOAD_FIRST_LIST_KEY_TITLE;
                switchInterval = firstInterval;
                break;
            case MessageHandler.MSG_LOAD_SECOND_LIST_KEY_TITLE:
                if (secondImageData != null) {
                    imageUrls.clear();
                    imageUrls.addAll(secondImageData.imgUrl);
                }
                if (secondData != null) {
                    selectKeyword = secondData.keywords;
                }

                if (isDualTitleMode() && null != title1View) {
                    findViewById(R.id.trending_title2_highlight_line)
                            .setVisibility(View.VISIBLE);
                    title1View
                            .setTextColor(getResources().getColor(R.color.search_trending_subtitle_text_color));
                    title1View.setTypeface(typeface);
                    title2View.setTypeface(Typeface.DEFAULT);
                }

                currentTitleIndex = MessageHandler.MSG_LOAD_SECOND_LIST_KEY_TITLE;
                switchInterval = secondInterval;
                break;
        }
        setKeywords(selectKeyword);
    }

    /**
     * null is ignored. Otherwise the list is refilled in place, pages recomputed, rotation
     * restarted from index 0 at once, and the page-flip timer restarted after adapter.getCount() *
     * 2000 ms, e.g. 12000 ms for 6 items.
     */
    private void setKeywords(List<String> list) {
        if (list != null) {
            keywords.clear();
            keywords.addAll(list);
            adapter.updatePageCount();
            adapter.notifyDataSetChanged();
            keywordIndex = 0;
            handler.removeMessages(MessageHandler.MSG_NEXT_KEYWORD);
            handler.sendEmptyMessage(MessageHandler.MSG_NEXT_KEYWORD);
            handler.removeMessages(MessageHandler.MSG_NEXT_GALLERY_PAGE);
            handler.sendEmptyMessageDelayed(MessageHandler.MSG_NEXT_GALLERY_PAGE, adapter.getCount() * 2000);

            // Tells the web view side after every keyword change.
            if (null != webViewListener) {
                webViewListener.onTrendingUpdated(this);
            }
        }
    }

    private static boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * The clicked position is passed straight to the adapter for the word and its source; only
     * words whose source is define are logged, with the word in the event name.
     */
    class KeywordItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String keyword = adapter.getWordPart(position, 0);

            if (adapter.getWordSource(position) == TrendingAdapter.TrendingWordSource.define) {
                // track define word click
                EventTracker.logEvent(getContext(), "Search_trending_word_" + keyword);
            }

            if (searchListener != null) {
                searchListener.onKeywordClicked(keyword);
            }

        }

    }

    /**
     * Logs the keyword last sent by showNextKeyword if it is a define word. The index is
     * (keywordIndex - 1) mod size made non-negative: keywordIndex 0 with 5 keywords gives (-1 + 5)
     * % 5 = 4, keywordIndex 7 gives 1.
     */
    public final void reportDefineWord() {
        int index = keywords.size() > 0 ? ((keywordIndex - 1) % keywords.size() + keywords.size()) % keywords.size() : 0;
        if (adapter != null && keywords.size() > 0
                && adapter.getWordSource(index) == TrendingAdapter.TrendingWordSource.define) {
            String keyword = adapter.getWordPart(index, 0);

            // track define word
            EventTracker.logEvent(getContext(), "Search_trending_word_"
                    + keyword);
        }
    }

    /**
     * Every network call, parse, timer and UI change of the view passes through this handler; its
     * cases call back into the outer view's fields and methods.
     */
    class MessageHandler extends Handler {

        private static final int MSG_NEXT_GALLERY_PAGE = 8;

        private static final int MSG_ERROR_MESSAGE = 4;

        private static final int MSG_NO_NETWORK = 3;

        private static final int MSG_REQUEST_TRENDING_WORDS = 2;

        private static final int MSG_CHECK_TRENDING_WORDS = 1;

        private static final int MSG_LOAD_LAST_RESULT = 0;

        private static final int MSG_NEXT_KEYWORD = 7;

        private static final int MSG_PARSE_REMOTE_TREDING_WORDS = 5;
        
        private static final int MSG_PARSE_CACHE_TREDING_WORDS = 6;

        private static final int MSG_SHOW_INVITATION = 10;

        private static final int MSG_REQUEST_TRENDING_IMAGE = 11;

        private static final int MSG_PUSH_TO_SEARCH_TAB2 = 12;

        /**
         * The title-index constants share values 0 and 1 with MSG_LOAD_LAST_RESULT and
         * MSG_CHECK_TRENDING_WORDS; here they are only used as currentTitleIndex values and
         * selectTitle arguments, never as message codes.
         */
        private static final int MSG_LOAD_FIRST_LIST_KEY_TITLE = 0;

        private static final int MSG_LOAD_SECOND_LIST_KEY_TITLE = 1;

        private static final int MSG_TITLE_SWITCH = 9;

        /**
         * Created on first use by any request case and reused for all later requests.
         */
        private AsyncHttpClient httpClient;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cached JSON is parsed first so the view has content without waiting for the
                // network; the server check follows in every case.
                case MSG_LOAD_LAST_RESULT: {
                    String lastResult = PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("pref_trending_words_cache", "");
                    if (!TextUtils.isEmpty(lastResult)) {
                        parseTrendingWords(TrendingSearchView.this, lastResult);
                    }
                    sendEmptyMessage(MSG_CHECK_TRENDING_WORDS);
                    break;
                }
                // Fetches the current words only to compare them with the cache; a difference
                // leads to MSG_REQUEST_TRENDING_WORDS, which fetches again and parses.
                case MSG_CHECK_TRENDING_WORDS: {
                    boolean network = PromotionUtils.isNetworkAvailable(getContext());
                    if (network) {
                        if (null == httpClient) {
                            httpClient = new AsyncHttpClient();
                        }
                        httpClient.get(getTrendingLink(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, byte[] binaryData) {
                                // The body is decoded with new String(byte[]), using the platform
                                // default charset, and handed back as a message so the comparison
                                // runs in handleMessage.
                                MessageHandler.this.sendMessage(MessageHandler.this.obtainMessage(
                                        MSG_PARSE_CACHE_TREDING_WORDS, new String(binaryData)));
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, byte[] binaryData, Throwable error) {
                                // Sent without an obj, so the MSG_ERROR_MESSAGE case shows no
                                // toast for it.
                                handler.sendEmptyMessage(MSG_ERROR_MESSAGE);
                            }
                        });
                    } else {
                        sendEmptyMessage(MSG_NO_NETWORK);
                    }
                    break;
                }
                // Full reload: tells the listener loading started, then fetches and parses the
                // body.
                case MSG_REQUEST_TRENDING_WORDS: {
                    boolean network = PromotionUtils.isNetworkAvailable(getContext());
                    if (network) {
                        if (null == httpClient) {
                            httpClient = new AsyncHttpClient();
                        }
                        if (searchListener != null) {
                            searchListener.onLoadStarted();
                        }
                        httpClient.get(getTrendingLink(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, byte[] binaryData) {
                                MessageHandler.this.sendMessage(MessageHandler.this.obtainMessage(
                                        MSG_PARSE_REMOTE_TREDING_WORDS, new String(binaryData)));
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, byte[] binaryData, Throwable error) {
                                handler.sendEmptyMessage(MSG_ERROR_MESSAGE);
                            }
                        });
                    } else {
                        sendEmptyMessage(MSG_NO_NETWORK);
                    }
                    break;
                }
                case MSG_NO_NETWORK: {
                    Toast.makeText(getContext(), R.string.net_unavailable, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                // Toasts only when the message carries an object, using its toString() as the
                // text.
                case MSG_ERROR_MESSAGE: {
                    if (msg.obj != null) {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // parseTrendingWords also overwrites the cache, but only when the body passes its
                // validity checks.
                case MSG_PARSE_REMOTE_TREDING_WORDS: {
                    parseTrendingWords(TrendingSearchView.this, msg.obj.toString());
                    break;
                }
                // Equal strings mean no second request is made; an empty cache differs from any
                // non-empty body and so always triggers one.
                case MSG_PARSE_CACHE_TREDING_WORDS: {
                    String cacheString = msg.obj.toString();
                    String prevString = PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("pref_trending_words_cache", "");
                    // reload only when the remote words differ from the cached ones
                    if (!cacheString.equals(prevString)) {
                        sendEmptyMessage(MSG_REQUEST_TRENDING_WORDS);
                    }
                    break;
                }
                // Sends the next keyword, then keeps exactly one pending MSG_NEXT_KEYWORD,
                // rescheduling every 2000 ms only while the view has a window token.
                case MSG_NEXT_KEYWORD: {
                    showNextKeyword(true);
                    handler.removeMessages(MSG_NEXT_KEYWORD);
                    if (getWindowToken() != null) {
                        sendEmptyMessageDelayed(MSG_NEXT_KEYWORD, 2000);
                    }
                    break;
                }
                // Flips the grid page only while there are more keywords than adapter.getCount(),
                // rescheduling after getCount() * 2000 ms; e.g. 10 keywords and 6 items flip every
                // 12000 ms, while 4 keywords and 4 items stop.
                case MSG_NEXT_GALLERY_PAGE: {
                    removeMessages(MSG_NEXT_GALLERY_PAGE);
                    if (adapter.getCount() > 0 && keywords.size() > adapter.getCount()) {
                        adapter.nextPage();
                        sendEmptyMessageDelayed(MSG_NEXT_GALLERY_PAGE, adapter.getCount() * 2000);
                    }
                    break;
                }
                // Toggles between index 0 and 1 and loads that list's interval. Dual style selects
                // the tab; otherwise title1 shows titleList at that index and the switch repeats
                // after switchInterval as long as the index exists in titleList.
                case MSG_TITLE_SWITCH:
                    if (currentTitleIndex == MSG_LOAD_FIRST_LIST_KEY_TITLE) {
                        currentTitleIndex = MSG_LOAD_SECOND_LIST_KEY_TITLE;
                        switchInterval = secondInterval;
                    } else if (currentTitleIndex == MSG_LOAD_SECOND_LIST_KEY_TITLE) {
                        currentTitleIndex = MSG_LOAD_FIRST_LIST_KEY_TITLE;
                        switchInterval = firstInterval;
                    }
                    if (displayStyle == 2) {
                        selectTitle(currentTitleIndex);
                    } else {
                        if (currentTitleIndex < titleList.size()) {
                            removeMessages(MSG_TITLE_SWITCH);
                            title1View.setText(titleList.get(currentTitleIndex));
                            sendEmptyMessageDelayed(MSG_TITLE_SWITCH, switchInterval);
                        }
                    }
                    break;
                // Fetches invitation JSON, loads its url as a bitmap sized to the scaled tab-2
                // image width in both dimensions, shows it in title2Image and starts the scale
                // pulse. Bad JSON is only logged; a failed request hides the image.
                case MSG_SHOW_INVITATION:
                    handler.removeMessages(MSG_SHOW_INVITATION);
                    boolean connected = PromotionUtils.isNetworkAvailable(getContext());
                    if (connected) {
                        if (null == httpClient) {
                            httpClient = new AsyncHttpClient();
                        }
                        String url = ServiceAddress.of("http://www.trendsource.example:7080/app_invite/getinvite2.php");
                        httpClient.get(url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                try {
                                    AppInviteData assetInAppData = new Gson().fromJson(
                                            new String(binaryData),
                                            new TypeToken<AppInviteData>() {
                                            }.getType());
                                    if (assetInAppData != null) {
                                        String url = assetInAppData.url;
                                        Glide.with(getContext())
                                                .load(url)
                                                .asBitmap()
                                                .into(new SimpleTarget(
                                                PromotionUtils.getScaledSize(getContext().getResources(), (int) getResources().getDimension(R.dimen.search_trending_title2_image_width)),
                                                PromotionUtils.getScaledSize(getContext().getResources(), (int) getResources().getDimension(R.dimen.search_trending_title2_image_width))) {
                                                    @Override
                                                    public void onResourceReady(Object resource,
                                                            com.bumptech.glide.request.animation.GlideAnimation transition) {
                                                        Bitmap bitmap = (Bitmap) resource;
                                                        title2Image.setImageBitmap(bitmap);
                                                        title2Image.setVisibility(View.VISIBLE);
                                                        playScaleAnimation(TrendingSearchView.this,title2Image);
                                                    }
                                                });
                                    }
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                } catch (JsonSyntaxException ex) {
                                    ex.printStackTrace();
                                } catch (IllegalStateException ex) {
                                    ex.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                    Throwable error) {
                                title2Image.setVisibility(GONE);
                            }
                        });
                        break;
                    }
                    break;
                // Fetches per-tab image URL lists: entry 0 belongs to tab 1, entry 1 if present to
                // tab 2, then imageUrls is refilled for the currently selected tab.
                case MSG_REQUEST_TRENDING_IMAGE:
                    handler.removeMessages(MSG_REQUEST_TRENDING_IMAGE);
                    connected = PromotionUtils.isNetworkAvailable(getContext());
                    if (connected) {
                        if (null == httpClient) {
                            httpClient = new AsyncHttpClient();
                        }
                        String url = getTrendingImageLink();
                        httpClient.get(url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                TrendingSearchImageUrlData trendingImageUrlData = null;
                                try {
                                    trendingImageUrlData = new Gson().fromJson(
                                            new String(binaryData),
                                            new TypeToken<TrendingSearchImageUrlData>() {
                                            }.getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A parse failure leaves trendingImageUrlData null, so the
                                // response is dropped after logging.
                                if (trendingImageUrlData == null
                                        || trendingImageUrlData.keylist == null) {
                                    Log.e(TAG, "trendingImageUrlData is null");
                                    return;
                                }
                                firstImageData = trendingImageUrlData.keylist.get(0);
                                if (trendingImageUrlData.keylist.size() > 1) {
                                    secondImageData = trendingImageUrlData.keylist.get(1);
                                }
                                imageUrls.clear();
                                if (currentTitleIndex == MSG_LOAD_FIRST_LIST_KEY_TITLE) {
                                    imageUrls.addAll(firstImageData.imgUrl);
                                } else if (currentTitleIndex == MSG_LOAD_SECOND_LIST_KEY_TITLE && secondImageData != null) {
                                    imageUrls.addAll(secondImageData.imgUrl);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                    Throwable error) {
                            }
                        });
                        break;
                    }
                    break;
                // Same steps as a tab-2 click, then the push flag is cleared so the next parse
                // does not repeat it.
                case MSG_PUSH_TO_SEARCH_TAB2:
                    selectTitle(MSG_LOAD_SECOND_LIST_KEY_TITLE);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putBoolean("pref_trending_title2_used", true).apply();
                    updateRedPoint();
                    // track trending event.
                    EventTracker.logEvent(getContext(), "Search_trending_tab2");
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putBoolean("push_to_search_tab2", false).apply();
                    break;
                default:
                    break;
            }
        }


    }

    private String getTrendingImageLink() {
        // Image-list endpoint, passed through ServiceAddress.of like the other addresses.
        return ServiceAddress.of("http://www.trendsource.example:7080/trend/imags.php");
    }

    /**
     * Callbacks: onLoadStarted before a full remote reload, onKeywordSelected on each rotation
     * step (null while hiding), onKeywordClicked on a grid tap.
     */
    public static interface TrendingSearchListener {
        void onLoadStarted();

        void onKeywordSelected(String keyword);

        void onKeywordClicked(String keyword);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // No effect if called before inflation has set gridView.
        if (gridView != null) {
            gridView.setOnScrollListener(listener);
        }
    }

    public int getTrendingSearchViewTabIndex() {
        return 1;
    }

    /**
     * Null until an invitation image has loaded and playScaleAnimation has built the set.
     */
    public AnimatorSet getAnimatorSet() {
        return scaleAnimatorSet;
    }

    public FrameLayout getTrendingTitle2Layout() {
        return title2Layout;
    }

    public TextView getTrendingTitle2() {
        return title2View;
    }

    /**
     * Decodes the trending JSON and applies it to the view. A body that fails to parse, has no
     * keylist entries or lacks displaystyle is ignored whole, so the stored cache is only replaced
     * by data that passed these checks.
     */
    static void parseTrendingWords(TrendingSearchView view, String data) {
        TrendingSearchData trendingData = null;
        try {
            trendingData = new Gson().fromJson(data,
                    new TrendingSearchDataTypeToken(view).getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (trendingData == null || trendingData.keylist == null || trendingData.keylist.isEmpty()
                || trendingData.displaystyle == null) {
            return;
        }

        // Stored as the cache that MSG_PARSE_CACHE_TREDING_WORDS compares against and
        // MSG_LOAD_LAST_RESULT replays; commit() writes to disk before returning.
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                .putString("pref_trending_words_cache", data).commit();
        // Each accepted parse requests the invitation image again, keeping a single pending
        // message.
        view.handler.removeMessages(MessageHandler.MSG_SHOW_INVITATION);
        view.handler.sendEmptyMessage(MessageHandler.MSG_SHOW_INVITATION);
        // titleList is rebuilt from scratch so titles from earlier data do not remain.
        view.titleList.clear();
        
        view.displayStyle = Integer.parseInt(trendingData.displaystyle);
        // Maps the server's search value to the search-engine preference: "2" and "3" are stored
        // as given, "4" only with a searchurl, which is stored too, and anything else, including
        // "4" without a url, becomes "1". A missing search field leaves the preference unchanged.
        if (trendingData.search != null) {
            view.searchEngine = trendingData.search;
            if (view.searchEngine.equals("2")) {
                PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                        .putString("pref_search_engine", "2").apply();
            } else if (view.searchEngine.equals("3")) {
                PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                        .putString("pref_search_engine", "3").apply();
            } else if (view.searchEngine.equals("4") && trendingData.searchurl != null) {
                PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                        .putString("pref_search_engine", "4").apply();
                PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                        .putString("pref_search_engine_url", trendingData.searchurl).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                        .putString("pref_search_engine", "1").apply();
            }
        }
        
        // Entry 0 is always the first title; its interval is keyword count times 2000 ms, e.g. 6
        // keywords give 12000 ms.
        view.firstData = trendingData.keylist.get(0);
        view.titleList.add(view.firstData.title);
        view.title1View.setText(view.firstData.title);
        view.firstInterval = view.firstData.keywords.size() * 2000;
        Log.d(TAG, " key list size " + trendingData.keylist.size());
        // A second entry fills tab 2; otherwise secondData is cleared so an older second list is
        // not reused.
        if (1 < trendingData.keylist.size()) {
            view.secondData = trendingData.keylist.get(1);
            view.titleList.add(view.secondData.title);
            view.title2View.setText(view.secondData.title);
            view.secondInterval = view.secondData.keywords.size() * 2000;
        } else {
            view.secondData = null;
        }

        // Tabbed mode wires the tab clicks and reselects the current tab, which reloads its images
        // and keywords; other modes merge the lists and hide tab 2.
        if (view.isDualTitleMode()) {
            if (view.firstData != null) {
                view.title1Layout.setOnClickListener(view.titleClickListener);
            }
            if (view.secondData != null) {
                view.title2Layout.setVisibility(View.VISIBLE);
                view.title2Layout.setOnClickListener(view.titleClickListener);
            }

            view.selectTitle(view.currentTitleIndex);
        } else {
            if (view.firstData != null && view.secondData != null) {
                view.loadKeywordLists(view.firstData.keywords,view.secondData.keywords);
            } else if (view.firstData != null) {
                view.loadKeywordLists(view.firstData.keywords);
            } else if (view.secondData != null) {
                view.loadKeywordLists(view.secondData.keywords);
            }
            view.title2Layout.setVisibility(View.GONE);
        }

        view.updateRedPoint();

        // A pending push flag switches to tab 2 through the handler after this parse.
        if (PreferenceManager.getDefaultSharedPreferences(view.getContext())
                .getBoolean("push_to_search_tab2", false)) {
            view.handler.sendEmptyMessage(MessageHandler.MSG_PUSH_TO_SEARCH_TAB2);
        }
    }

    /**
     * Builds a fresh set that scales the view up to 1.2 and back twice on both axes over 1200 ms
     * after a 500 ms delay; ScaleAnimationListener replays it.
     */
    static void playScaleAnimation(TrendingSearchView view, View title2Image) {
        view.scaleAnimatorSet = new AnimatorSet();
        view.scaleAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(title2Image, "scaleY", 1.0f, 1.2f, 1.0f, 1.2f, 1.0f),
                ObjectAnimator.ofFloat(title2Image, "scaleX", 1.0f, 1.2f, 1.0f, 1.2f, 1.0f));
        view.scaleAnimatorSet.addListener(new ScaleAnimationListener(view));
        view.scaleAnimatorSet.setDuration(1200);
        view.scaleAnimatorSet.setStartDelay(500);
        view.scaleAnimatorSet.start();
    }
}
