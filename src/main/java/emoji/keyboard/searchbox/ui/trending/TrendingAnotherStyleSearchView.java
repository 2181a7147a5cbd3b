/*
 * Shows a paged grid of trending search keywords under one or two titles, fed by a JSON feed that
 * is cached in shared preferences. All work runs through MessageHandler message codes. Inflation
 * sends 0, which applies the cached feed and then sends 1; 1 fetches a hash, and 6 compares it
 * with the stored hash and sends 2 only when it differs; 2 downloads the full feed, which 5
 * parses, caches and applies. Applying a feed hands a keyword list to setKeywords, which refills
 * keywordItems, the list the adapter reads, and restarts code 7 (a 2-second keyword rotation
 * reported to the listener) and code 8 (automatic paging). Code 9 loads an image shown beside the
 * second title and pulses it.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.AppInviteData;
import com.miriria.promotion.entity.TrendingAnotherStyleSearchData;
import com.miriria.promotion.entity.TrendingAnotherStyleSearchKeywordItem;
import com.miriria.promotion.entity.TrendingAnotherStyleSearchSingleData;
import com.miriria.promotion.util.PromotionUtils;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.searchbox.ui.WebViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import com.miriria.promotion.util.ServiceAddress;

public class TrendingAnotherStyleSearchView extends LinearLayout {

    private static final String TAG = "TrendingAnotherStyleSearchView";
    private ImageView refreshIcon;
    private TextView title1View;

    private ImageView title2RedPoint;
    private FrameLayout title1Layout;
    private TextView title2View;
    private FrameLayout title2Layout;
    private GridView gridView;
    /**
     * Index of the tab whose keywords are shown; selectTab and loadKeywordLists set it, and a
     * reloaded feed reselects it in tab mode.
     */
    private int currentTab = FIRST_TAB;
    private int currentTabDuration = Integer.MAX_VALUE;
    /**
     * Counts every keyword reported by notifyKeyword; taken modulo keywordItems.size() it picks
     * the item, and setKeywords resets it to 0.
     */
    private int keywordIndex = 0;
    /**
     * Milliseconds for the first title's keywords, 2000 per keyword, so 5 keywords give 10000.
     */
    private int title1Duration = Integer.MAX_VALUE;
    private int title2Duration = Integer.MAX_VALUE;
    /**
     * Titles of the applied feed, one per tab; a size above 1 is what hasMultipleTitles and
     * isTabMode test.
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * The same list object is assigned to adapter.items in onFinishInflate, so setKeywords refills
     * it in place and never replaces it.
     */
    private List<TrendingAnotherStyleSearchKeywordItem> keywordItems = new ArrayList<TrendingAnotherStyleSearchKeywordItem>();
    private TrendingAnotherStyleAdapter adapter;

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the view;
     * the HTTP callbacks post results back to it rather than touching views directly.
     */
    private MessageHandler handler = new MessageHandler();
    private ClickTouchListener clickListener = new ClickTouchListener();
    private TrendingSearchListener searchListener;
    private GestureDetector gestureDetector;
    private TrendingAnotherStyleSearchSingleData firstTitleData;
    private TrendingAnotherStyleSearchSingleData secondTitleData;
    private Animation refreshAnimation;
    /**
     * Created only after the image from code 9 has loaded, so getAnimatorSet returns null until
     * then.
     */
    AnimatorSet animatorSet;
    /**
     * Counts runs of the image pulse; it starts at 1 and is not reset anywhere in this class, so
     * the count carries over to later image loads.
     */
    int animationRepeat =1;
    /**
     * Layout mode from the feed's displaystyle field; only the value 2, together with two titles,
     * turns on tab mode.
     */
    private int displayStyle;
    private String searchEngine;

    /**
     * One instance serves the refresh button, through both click and touch, and the two title
     * layouts, through click.
     */
    final class ClickTouchListener implements View.OnClickListener, View.OnTouchListener {

        /**
         * The refresh button restarts its rotate animation and moves the grid to its next page; it
         * does not fetch the feed again.
         */
        @Override
        public void onClick( View v ) {
            switch ( v.getId() ) {
                case R.id.trending_another_style_refresh:
                    if ( refreshAnimation != null ) {
                        refreshAnimation.cancel();
                        refreshIcon.startAnimation(refreshAnimation);
                    }
                    adapter.nextPage();

                    break;
                case R.id.trending_another_style_title1_layout:
                    selectTab(0);

                    break;
                // Opening the second tab stores the used flag before updateTitle2RedPoint runs, so
                // the red point can hide straight away when the title matches the cached one.
                case R.id.trending_another_style_title2_layout:
                    selectTab(1);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                            putBoolean( "pref_trending_another_style_title2_used", true).apply();
                    updateTitle2RedPoint();
                    EventTracker.trackEvent(getContext(), "Search_trending_another_style_tab2");
                    break;
            }
        }

        /**
         * Tints the pressed view while a finger is down and clears the tint on move, up or cancel.
         */
        @Override
        public boolean onTouch( View v, MotionEvent event ) {
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor( getResources().getColor( R.color.search_main_background ) );
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor( getResources().getColor( R.color.search_null_transparent_bg ) );
                    v.invalidate();
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires.
            return false;
        }
    }

    final class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The keyword is the first string of the tapped item's data. Only words whose source is
         * define are tracked, each under an event name that ends in the word itself.
         */
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            String keyword = adapter.getItemData( position ).get( 0 );
            if ( adapter != null ) {
                TrendingAnotherStyleAdapter.TrendingAnotherStyleWordSource source = adapter.getWordSource( position );
                if ( source == TrendingAnotherStyleAdapter.TrendingAnotherStyleWordSource.define ) {
                    EventTracker.trackEvent(getContext(), "Search_trending_another_style_word_" + keyword);
                }
            }
            if ( searchListener != null ) {
                searchListener.onKeywordClicked( keyword );
            }
        }

    }

    /**
     * Hands every touch on the grid to the gesture detector, so a horizontal fling turns the page;
     * the detector's result is returned as this listener's result.
     */
    final class GridTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch( View v, MotionEvent event ) {
            return gestureDetector.onTouchEvent( event );
        }
    }

    private String getTrendingAnotherStyleHashLink(){
        return ServiceAddress.of("http://www.trending-feed.example:7080/trend/trendall.php?hash=true");
    }

    private String getTrendingAnotherStyleLink(){
        return ServiceAddress.of("http://www.trending-feed.example:7080/trend/trendall.php");
    }

    /**
     * Message codes: 0 applies the cache, 1 fetches the hash, 2 fetches the feed, 3 and 4 show
     * toasts, 5 applies a downloaded feed, 6 compares hashes, 7 rotates the keyword, 8 turns the
     * page, 9 loads the title image and 10 opens the second tab.
     */
    final class MessageHandler extends Handler {

        /**
         * Created lazily by whichever of codes 1, 2 or 9 runs first, then reused.
         */
        private AsyncHttpClient httpClient;
        /**
         * Holds the server hash between code 6 and code 5. It is written to preferences only after
         * the matching feed parses, so a failed download is retried on the next check.
         */
        private String pendingHash;

        @Override
        public void handleMessage( Message msg ) {
            String result;
            TrendingAnotherStyleSearchData responseData;
            switch ( msg.what ) {
                // Applies the stored feed the same way code 5 applies a fresh one, except that
                // secondTitleData is not reset first. Whether or not a cache exists, it ends by
                // sending 1 to check for an update.
                case 0:
                    // load cache words
                    String cacheWords = PreferenceManager.getDefaultSharedPreferences( getContext() ).getString(
                            "pref_trending_another_style_words_cache", "" );
                    if ( !TextUtils.isEmpty( cacheWords ) ) {
                        responseData = null;
                        try {
                            responseData = new Gson().fromJson( cacheWords,
                                    new TypeToken<TrendingAnotherStyleSearchData>() {
                                    }.getType() );
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }

                        PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().putString( "pref_trending_another_style_words_cache", cacheWords ).apply();
                        // A feed is applied only if it parsed and has both a keyword list and a
                        // display style; anything else leaves the view as it was.
                        if ( responseData != null && responseData.keylist != null && responseData.displaystyle != null ) {
                            handler.removeMessages( 9 );
                            handler.sendEmptyMessage( 9 );

                        	titles.clear();
                            displayStyle = Integer.parseInt( responseData.displaystyle );
                            // Values 2 and 3 are stored as they are; 4 is stored, together with
                            // its search URL, only when a URL is present; anything else, including
                            // 4 without a URL, stores 1. A missing search field leaves the stored
                            // engine untouched.
                            if ( responseData.search != null ) {
                                searchEngine = responseData.search;
                                if ( searchEngine.equals("2") ) {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "2").apply();
                                } else if ( searchEngine.equals("3") ) {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "3").apply();
                                } else if ( searchEngine.equals("4") && responseData.searchurl != null ) {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine_url", responseData.searchurl).apply();
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "4").apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "1").apply();
                                }
                            }

                            // The first entry is read without a size check; a second tab exists
                            // only when the list has at least two entries.
                            firstTitleData = responseData.keylist.get( FIRST_TAB );
                            titles.add( firstTitleData.title );
                            title1View.setText( firstTitleData.title );
                            title1Duration = firstTitleData.keywords.size() * 2000;
                            if ( SECOND_TAB < responseData.keylist.size() ) {
                                secondTitleData = responseData.keylist.get(SECOND_TAB);
                                titles.add(secondTitleData.title);
                                title2View.setText( secondTitleData.title );
                                title2Duration = secondTitleData.keywords.size() * 2000;
                            }

                            // In tab mode the titles become clickable and the current tab is shown
                            // again. Otherwise every list is merged into one grid and the second
                            // title is hidden.
                            if ( isTabMode() ) {
                                if ( firstTitleData != null ) {
                                    title1Layout.setOnClickListener( clickListener );
                                }
                                if ( secondTitleData != null ) {
                                    title2Layout.setVisibility(View.VISIBLE);
                                    title2Layout.setOnClickListener( clickListener );
                                }
                                selectTab(currentTab);
                            }
                            else {
                                if ( firstTitleData != null && secondTitleData != null ) {
                                    loadKeywordLists( firstTitleData.keywords, secondTitleData.keywords );
                                }
                                else if ( firstTitleData != null ) {
                                    loadKeywordLists(firstTitleData.keywords);
                                }
                                else if (secondTitleData != null) {
                                    loadKeywordLists(secondTitleData.keywords);
                                }
                                // not in tab mode: hide the second title
                                title2Layout.setVisibility(View.GONE);
                            }

                            updateTitle2RedPoint();
                            // A stored push flag asks for the second tab; code 10 opens it and
                            // clears the flag.
                            boolean gotoTab2 = PreferenceManager.getDefaultSharedPreferences(getContext()).
                                    getBoolean("push_to_search_another_style_tab2", false);
                            if (gotoTab2) {
                                handler.sendEmptyMessage(10);
                            }
                        }
                    }
                    sendEmptyMessage( 1 );
                    break;
                case 1:
                    if ( PromotionUtils.isNetworkAvailable(getContext() ) ) {
                        if ( httpClient == null ) {
                            httpClient = new AsyncHttpClient();
                        }
                        // A successful response body goes to code 6 as the hash. On failure code 4
                        // gets no object, so no toast appears.
                        httpClient.get( getTrendingAnotherStyleHashLink(), new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess( int statusCode, Header[] headers, byte[] responseBody ) {
                                handler.sendMessage( handler.obtainMessage( 6, new String( responseBody ) ) );
                            }

                            @Override
                            public void onFailure( int statusCode, Header[] headers, byte[] responseBody,
                                    Throwable error ) {
                                handler.sendEmptyMessage( 4 );
                            }
                        } );
                    } else {
                        sendEmptyMessage( 3 );
                    }
                    break;
                // Downloads the full feed; it is reached only from code 6 after the hashes differ.
                // The listener hears onRefresh before the request is sent.
                case 2:
                    if ( PromotionUtils.isNetworkAvailable(getContext() ) ) {
                        if ( httpClient == null ) {
                            httpClient = new AsyncHttpClient();
                        }
                        if ( searchListener != null ) {
                            searchListener.onRefresh();
                        }
                        httpClient.get( getTrendingAnotherStyleLink(), new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess( int statusCode, Header[] headers, byte[] responseBody ) {
                                handler.sendMessage( handler.obtainMessage( 5, new String( responseBody ) ) );
                            }

                            @Override
                            public void onFailure( int statusCode, Header[] headers, byte[] responseBody,
                                    Throwable error ) {
                                handler.sendEmptyMessage( 4 );
                            }
                        } );
                    } else {
                        sendEmptyMessage( 3 );
                    }
                    break;
                case 3:
                    Toast.makeText( getContext(), R.string.net_unavailable, Toast.LENGTH_SHORT ).show();
                    break;
                // Shows a toast only when the message carries an object; the HTTP failure paths
                // send none.
                case 4:
                    if ( msg.obj != null ) {
                        Toast.makeText( getContext(), msg.obj.toString(), Toast.LENGTH_SHORT ).show();
                    }
                    break;
                // Mirrors code 0 for a fresh download. It also stores the raw body as the new
                // cache and commits pendingHash, and it clears secondTitleData so a feed with one
                // entry drops the old second tab.
                case 5:
                    result = msg.obj.toString();
                    responseData = null;
                    try {
                        responseData = new Gson().fromJson( result,
                                new TypeToken<TrendingAnotherStyleSearchData>() {
                                }.getType() );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }

                    if ( responseData != null && responseData.keylist != null && responseData.displaystyle != null ) {
                            PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().putString( "pref_trending_another_style_words_cache", result ).apply();
                            if ( pendingHash != null ) {
                                PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().putString(
                                        "pref_trending_another_style_words_hash", pendingHash ).apply();
                                pendingHash = null;
                            }

                            handler.removeMessages( 9 );
                            handler.sendEmptyMessage( 9 );

                            titles.clear();
                            secondTitleData = null;
                            displayStyle = Integer.parseInt( responseData.displaystyle );
                            if ( responseData.search != null ) {
                                searchEngine = responseData.search;
                                if ( searchEngine.equals("2") ) {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "2").apply();
                                } else if ( searchEngine.equals("3") ) {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "3").apply();
                                } else if ( searchEngine.equals("4") && responseData.searchurl != null ) {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine_url", responseData.searchurl).apply();
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "4").apply();
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().
                                            putString( "pref_another_style_search_engine", "1").apply();
                                }
                            }

                            firstTitleData = responseData.keylist.get( FIRST_TAB );
                            titles.add( firstTitleData.title );
                            title1View.setText( firstTitleData.title );
                            title1Duration = firstTitleData.keywords.size() * 2000;
                            if ( SECOND_TAB < responseData.keylist.size() ) {
                                secondTitleData = responseData.keylist.get(SECOND_TAB);
                                titles.add(secondTitleData.title);
                                title2View.setText( secondTitleData.title );
                                title2Duration = secondTitleData.keywords.size() * 2000;
                            }

                            if ( isTabMode() ) {
                                if ( firstTitleData != null ) {
                                    title1Layout.setOnClickListener( clickListener );
                                }
                                if ( secondTitleData != null ) {
                                    title2Layout.setVisibility(View.VISIBLE);
                                    title2Layout.setOnClickListener( clickListener );
                                }
                                selectTab(currentTab);
                            }
                            else {
                                if ( firstTitleData != null && secondTitleData != null ) {
                                    loadKeywordLists( firstTitleData.keywords, secondTitleData.keywords );
                                }
                                else if ( firstTitleData != null ) {
                                    loadKeywordLists(firstTitleData.keywords);
                                }
                                else if (secondTitleData != null) {
                                    loadKeywordLists(secondTitleData.keywords);
                                }
                                // not in tab mode: hide the second title
                                title2Layout.setVisibility(View.GONE);
                            }

                            updateTitle2RedPoint();
                            boolean gotoTab2 = PreferenceManager.getDefaultSharedPreferences(getContext()).
                                    getBoolean("push_to_search_another_style_tab2", false);
                            if (gotoTab2) {
                                handler.sendEmptyMessage(10);
                            }
                        }

                    break;
                // Starts a full download only when the fetched hash differs from the stored one.
                // The stored default is an empty string, so the first check always downloads.
                case 6:
                    String resultHash = msg.obj.toString();
                    if ( !resultHash.equals( PreferenceManager.getDefaultSharedPreferences( getContext() ).getString(
                            "pref_trending_another_style_words_hash", "" ) ) ) {
                        pendingHash = resultHash;
                        sendEmptyMessage( 2 );
                    }
                    break;
                // Stops rotating while the view is hidden or detached; onAttachedToWindow and
                // updateVisibility start it again.
                case 7:
                    if ( getVisibility() != View.VISIBLE || getWindowToken() == null ) {
                        break;
                    }
                    notifyKeyword( true );
                    // Clearing pending 7s first keeps a single rotation chain, firing every 2000
                    // ms.
                    handler.removeMessages( 7 );
                    sendEmptyMessageDelayed( 7, 2000 );
                    break;
                // Turns the page only when there are more keywords than one page holds. The next
                // turn waits 2000 ms per item on the page, for example 18000 ms for 9 items. Once
                // nothing is left to page, the chain stops.
                case 8:
                    removeMessages( 8 );
                    if ( adapter.getCount() > 0 ) {
                        if ( keywordItems.size() > adapter.getCount() ) {
                            adapter.nextPage();
                            sendEmptyMessageDelayed( 8, adapter.getCount() * 2000 );
                        }
                    }
                    break;
                // Requests the image data afresh each time a feed is applied; with no network it
                // does nothing, and the image keeps its current state.
                case 9:
                    handler.removeMessages(9);

                    if (PromotionUtils.isNetworkAvailable(getContext())) {
                        if (httpClient == null) {
                            httpClient = new AsyncHttpClient();
                        }
                        httpClient.get(ServiceAddress.of("http://www.trending-feed.example:7080/app_invite/getinvite2.php"), new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    AppInviteData responseData;
                                    responseData = new Gson().fromJson(new String(responseBody),
                                            new TypeToken<AppInviteData>() {
                                            }.getType());
                                    if (responseData != null) {
                                        String urlString = responseData.url;
                                        // Decodes the image as a bitmap at the scaled title-image
                                        // width, used for both width and height.
                                        Glide.with( getContext()).load(urlString)
                                                .asBitmap()
                                                .into(
                                                        new SimpleTarget(PromotionUtils.scaleDimension(getContext().getResources(), (int) getResources().getDimension(R.dimen.search_trending_title2_image_width)),
                                                                PromotionUtils.scaleDimension(getContext().getResources(), (int) getResources().getDimension(R.dimen.search_trending_title2_image_width)))
                                                        {
                                                            @Override
                                                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                                                title2Image.setImageBitmap((Bitmap) resource);
                                                                title2Image.setVisibility(View.VISIBLE);
                                                                // Each run scales the image up to 1.2 and back twice
                                                                // in 1200 ms, after a 500 ms delay. The listener
                                                                // restarts the set while the counter is below 3:
                                                                // starting at 1, that gives three runs, after which
                                                                // the listeners are removed and the set is stopped.
                                                                animatorSet = new AnimatorSet();
                                                                animatorSet.playTogether(
                                                                        ObjectAnimator.ofFloat(title2Image, "scaleY", 1f, 1.2f, 1f, 1.2f, 1f),
                                                                        ObjectAnimator.ofFloat(title2Image, "scaleX", 1f, 1.2f, 1f, 1.2f, 1f)
                                                                );

                                                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        super.onAnimationEnd(animation);
                                                                        //重复不无限次
                                                                        if (animationRepeat < 3) {
                                                                            animatorSet.start();
                                                                            animationRepeat ++;
                                                                        }
                                                                        else
                                                                        {
                                                                            animatorSet.removeAllListeners();
                                                                            animatorSet.end();
                                                                            animatorSet.cancel();
                                                                        }
                                                                    }
                                                                });
                                                                animatorSet.setDuration(1200);
                                                                animatorSet.setStartDelay(500);
                                                                animatorSet.start();
                                                            }
                                                        });
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers,
                                                  byte[] responseBody,
                                                  Throwable error)
                            {
                                // A failed image request hides the image beside the second title.
                                title2Image.setVisibility(View.GONE);
                            }
                        });
                    }
                    break;
                // Opens the second tab as a title click would, then clears the push flag so later
                // feed loads do not open it again.
                case 10:
                    // set tab2
                    selectTab(TrendingAnotherStyleSearchView.SECOND_TAB);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                            putBoolean( "pref_trending_another_style_title2_used", true).apply();
                    updateTitle2RedPoint();
                    EventTracker.trackEvent(getContext(), "Search_trending_another_style_tab2");

                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                            putBoolean( "push_to_search_another_style_tab2", false).apply();
                    break;
            }
        }
    }

    /**
     * Implemented by the owner of this view: onKeywordChanged gets the rotating keyword, or null
     * when the view hides; onKeywordClicked gets a tapped word; onRefresh fires before the full
     * feed is downloaded.
     */
    public interface TrendingSearchListener {
        public void onKeywordChanged( String word );

        public void onKeywordClicked( String word );

        public void onRefresh();
    }

    GestureListener gestureListener = new GestureListener();

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
            super();
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {

            if ( ( e1.getX() - e2.getX() ) >= ( gridView.getWidth() / 3 ) ) {
                // 左滑动
                adapter.nextPage();
                EventTracker.trackEvent(getContext(), "Search_trending_another_style_view_slide_to_the_next_page");
            }
            // Rightward steps back a page. Clamping to the range -1 to pageCount and turning -1
            // into the last page wraps it around: page 0 with pageCount 3 becomes page 2.
            if ( ( e2.getX() - e1.getX() ) >= ( gridView.getWidth() / 3 ) ) {
                // 右滑动
                adapter.page--;
                adapter.page = Math.max( -1, adapter.page );
                adapter.page = Math.min( adapter.page, adapter.pageCount );
                // wrap around to the last page
                if ( adapter.page == -1 ) {
                    adapter.page = adapter.pageCount - 1;
                }
                adapter.notifyDataSetChanged();
                EventTracker.trackEvent(getContext(), "Search_trending_another_style_view_slide_to_the_previous_page");
            }
            // Returns true for every fling, even one too short to turn a page.
            return true;
        }
    }

    public TrendingAnotherStyleSearchView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public TrendingAnotherStyleSearchView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.trending_another_style_refresh).setOnClickListener(clickListener);
        findViewById(R.id.trending_another_style_refresh).setOnTouchListener( clickListener );
        refreshIcon = (ImageView) findViewById( R.id.trending_another_style_refresh_icon );
        title1View = (TextView) findViewById( R.id.trending_another_style_title1 );
        title1Layout = (FrameLayout) findViewById( R.id.trending_another_style_title1_layout );
        title2View = (TextView) findViewById( R.id.trending_another_style_title2 );

        title2RedPoint = (ImageView) findViewById( R.id.trending_another_style_title2_red_point );
        title2Image = (ImageView) findViewById( R.id.trending_another_style_title2_image );
        title2Layout = (FrameLayout) findViewById( R.id.trending_another_style_title2_layout );

        adapter = new TrendingAnotherStyleAdapter( getContext() );
        // Shares the list object with the adapter, so later changes made by setKeywords are seen
        // without assigning it again.
        adapter.items = keywordItems;

        gridView = (GridView) findViewById( R.id.trending_another_style_search_grid );
        gridView.setAdapter( adapter );
        gridView.setOnItemClickListener( new ItemClickListener() );

        gridView.setOnTouchListener( new GridTouchListener());

        gestureDetector = new GestureDetector( getContext(), gestureListener );

        refreshAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.refresh_rotate );

        handler.sendEmptyMessage( 0 );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        super.onLayout( changed, l, t, r, b );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( keywordItems.size() > 0 ) {
            handler.removeMessages( 7 );
            handler.sendEmptyMessage( 7 );
        }
    }

    public void setTrendingAnotherStyleSearchListener( TrendingSearchListener listener ) {
        searchListener = listener;
    }

    public void setWebViewListener(WebViewListener webViewListener ) {
        this.webViewListener = webViewListener;
    }
    private WebViewListener webViewListener;
    /**
     * Showing reports a keyword at once and schedules the next one 2000 ms later. Hiding, or
     * showing with no keywords, reports null to the listener and hides the view.
     */
    public void updateVisibility( boolean isShow ) {
        if ( isShow && keywordItems.size() > 0 ) {
            notifyKeyword( true );
            setVisibility( View.VISIBLE );
            handler.removeMessages( 7 );
            handler.sendEmptyMessageDelayed( 7, 2000 );
        } else {
            notifyKeyword( false );
            setVisibility( View.GONE );
        }
    }

    /**
     * Picks the item at keywordIndex modulo the list size and advances the index even when
     * isNotify is false. With 9 items and keywordIndex 10, item 1 is used. With an empty list
     * nothing is reported.
     */
    private void notifyKeyword( boolean isNotify ) {
        List<String> data = null;
        String currentWord = null;
        if ( keywordItems.size() > 0 ) {
            data = adapter.getItemData( keywordIndex % keywordItems.size() );
            currentWord = data.get( 0 );
            keywordIndex++;
        }
        if ( currentWord != null ) {
            if ( searchListener != null ) {
                if ( isNotify ) {
                    searchListener.onKeywordChanged( currentWord );
                } else {
                    searchListener.onKeywordChanged( null );
                }

            }
        }
    }

    private static final int FIRST_TAB = 0;
    private static final int SECOND_TAB = 1;

    /**
     * In tab mode the red point hides only when the second tab has been opened and its title
     * equals the cached title. Otherwise it shows, and the current title is cached, so a new title
     * brings the point back. Outside tab mode it hides and both preferences are reset.
     */
    private void updateTitle2RedPoint() {
        if ( isTabMode() ) {
            //判断缓存的内容跟现在展示的内容是否一致
            String cacheTitle = PreferenceManager.getDefaultSharedPreferences( getContext() ).getString(
                    "pref_trending_another_style_title2_cache", null );
            String title2 = title2View.getText().toString();
            boolean tabUsedMark = PreferenceManager.getDefaultSharedPreferences( getContext() ).getBoolean(
                    "pref_trending_another_style_title2_used", false );
            if ( cacheTitle != null && tabUsedMark && title2.equals( cacheTitle ) ) {
                title2RedPoint.setVisibility( View.GONE );
            } else {
                title2RedPoint.setVisibility( View.VISIBLE );
                PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().putString(
                        "pref_trending_another_style_title2_cache", title2 ).apply();
            }
        } else {
            title2RedPoint.setVisibility( View.GONE );
            PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().putString(
                    "pref_trending_another_style_title2_cache", null ).apply();
            PreferenceManager.getDefaultSharedPreferences( getContext() ).edit().putBoolean(
                    "pref_trending_another_style_title2_used", false ).apply();
        }
    }

    /**
     * Needs both display style 2 and at least two titles; a one-title feed with style 2 is laid
     * out as a single grid.
     */
    private boolean isTabMode() {
        return displayStyle == 2 && hasMultipleTitles();
    }

    private boolean hasMultipleTitles() {
        return titles.size() > 1;
    }

    /**
     * Joins the given lists in order, skipping null or empty ones. It sets the keywords only when
     * the result is not empty, and with several titles it marks the first tab as current.
     */
    private void loadKeywordLists(List<TrendingAnotherStyleSearchKeywordItem>... lists) {
        if (lists.length > 0) {
            List<TrendingAnotherStyleSearchKeywordItem> list = new ArrayList<TrendingAnotherStyleSearchKeywordItem>();

            for (List<TrendingAnotherStyleSearchKeywordItem> items : lists) {
                if (hasItems(items)) {
                    list.addAll(items);
                }
            }

            if (hasItems(list)) {
                setKeywords(list);
            }

            if (hasMultipleTitles()) {
                currentTab = FIRST_TAB;
                currentTabDuration = title1Duration;
            }

        }
    }
    private ImageView title2Image;
    /**
     * Clears both highlights and title colours and then marks only the chosen tab, highlighting it
     * only in tab mode. Any value other than SECOND_TAB falls through to the first tab.
     */
    private void selectTab(int tab) {

        List<TrendingAnotherStyleSearchKeywordItem> data = new ArrayList<TrendingAnotherStyleSearchKeywordItem>();
        findViewById(R.id.trending_another_style_title1_highlight_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.trending_another_style_title2_highlight_line).setVisibility(View.INVISIBLE);
        if ( title1View != null )
            title1View.setTextColor( getResources().getColor( R.color.title_item_another_style_view_text_color ) );
        if ( title2View != null )
            title2View.setTextColor( getResources().getColor( R.color.title_item_another_style_view_text_color ) );
        switch ( tab ) {
            case SECOND_TAB:
                if (secondTitleData != null) {
                    // The second tab shows at most its first 9 keywords, while the first tab
                    // passes its whole list.
                    for (int i = 0; i < 9 && i < secondTitleData.keywords.size(); i ++)
                        data.add( secondTitleData.keywords.get( i ) );
                }
                if (isTabMode()) {
                    if ( title1View != null ) {
                        findViewById(R.id.trending_another_style_title2_highlight_line).setVisibility(View.VISIBLE);
                        title1View.setTextColor( getResources().getColor( R.color.title_item_another_style_view_text_color_default ) );
                    }
                }
                currentTab = SECOND_TAB;
                currentTabDuration = title2Duration;
                break;
            case FIRST_TAB:
            default:
                if (firstTitleData != null) {
                    data = firstTitleData.keywords;
                }
                if (isTabMode()) {
                    if ( title2View != null ) {
                        findViewById(R.id.trending_another_style_title1_highlight_line).setVisibility(View.VISIBLE);
                        title2View.setTextColor( getResources().getColor( R.color.title_item_another_style_view_text_color_default ) );
                    }
                }
                currentTab = FIRST_TAB;
                currentTabDuration = title1Duration;
                break;
        }


        setKeywords(data);
    }

    /**
     * A null list is ignored, but an empty one clears the grid. It copies into the shared list,
     * recomputes the adapter's pages, resets the rotation index and restarts code 7 at once and
     * code 8 after 2000 ms per item on the page.
     */
    private void setKeywords( List<TrendingAnotherStyleSearchKeywordItem> items ) {
        if ( items != null ) {
            keywordItems.clear();
            keywordItems.addAll( items );
            adapter.updatePageCount();
            adapter.notifyDataSetChanged();
            keywordIndex = 0;
            handler.removeMessages( 7 );
            handler.sendEmptyMessage( 7 );
            handler.removeMessages( 8 );
            handler.sendEmptyMessageDelayed( 8, adapter.getCount() * 2000 );
            // Tells the web view listener that the content changed after each new keyword set.
            if (webViewListener != null){
                webViewListener.onContentChanged(this);
            }
        }
    }

    private static boolean hasItems( List keywords ) {
        return keywords != null && keywords.size() > 0;
    }

    /**
     * Looks back one step because notifyKeyword advances the index after reporting. With
     * keywordIndex 10 and 9 items, index 0 is the word on screen. Only words whose source is
     * define are tracked.
     */
    public void reportCurrentWord() {
        if ( adapter != null && keywordIndex > 0 && keywordItems.size() > 0 ) {
            int index = ( keywordIndex - 1 ) % keywordItems.size();
            TrendingAnotherStyleAdapter.TrendingAnotherStyleWordSource source = adapter.getWordSource( index );
            if ( source == TrendingAnotherStyleAdapter.TrendingAnotherStyleWordSource.define ) {
                String keyword = adapter.getItemData( index ).get( 0 );
                EventTracker.trackEvent(getContext(), "Search_trending_another_style_word_" + keyword);
            }
        }
    }

    /**
     * Returns null until an image from code 9 has loaded, and a new set each time one loads.
     */
    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }
}
