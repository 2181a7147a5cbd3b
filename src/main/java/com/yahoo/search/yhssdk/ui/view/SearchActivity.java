/*
 * Hosts the search screen: a search bar placed in the toolbar, a suggestion list laid over the
 * content, and a ViewPager with one results fragment per vertical passed in the launch intent.
 * IntentBuilder writes the intent's extras, and onCreate reads them back to set up the suggestion
 * controller, the pager and the tabs. Submitted queries go from the controller into
 * onQuerySubmitted, which stores the query and has the pager adapter push it into each live
 * fragment's arguments. Result clicks from the image and video fragments and from share broadcasts
 * go to a static click listener that IntentBuilder installs.
 */
package com.yahoo.search.yhssdk.ui.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.yahoo.android.logger.Event;
import com.yahoo.android.logger.Logger;
import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.Vertical;
import com.yahoo.search.yhssdk.data.SearchAssistAdapter;
import com.yahoo.search.yhssdk.data.SearchAssistController;
import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.data.share.ImageSearchResult;
import com.yahoo.search.yhssdk.data.share.VideoSearchResult;
import com.yahoo.search.yhssdk.data.share.WebSearchResult;
import com.yahoo.search.yhssdk.interfaces.ISearchResultClickListener;
import com.yahoo.search.yhssdk.interfaces.ISearchViewHolder;
import com.yahoo.search.yhssdk.interfaces.ISuggestionActionListener;
import com.yahoo.search.yhssdk.interfaces.MediaResultClickListener;
import com.yahoo.search.yhssdk.interfaces.SearchQueryListener;
import com.yahoo.search.yhssdk.settings.SdkSettingsStore;
import com.yahoo.search.yhssdk.settings.SearchSDKSettings;
import com.yahoo.search.yhssdk.util.ContactsIntegration;
import com.yahoo.search.yhssdk.util.SdkUtils;
import com.yahoo.search.yhssdk.tasks.SearchLogTask;
import com.yahoo.search.yhssdk.history.TrendingLoader;
import com.yahoo.search.yhssdk.ui.view.results2.ImageResultsFragment;
import com.yahoo.search.yhssdk.ui.view.results2.LocalResultsFragment;
import com.yahoo.search.yhssdk.ui.view.results2.ResultCache;
import com.yahoo.search.yhssdk.ui.view.results2.VideoResultsFragment;
import com.yahoo.search.yhssdk.ui.view.results2.WebResultFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity with search suggestions (web, trending, history, apps, contacts) shown
 * over the content, and a set of tabs with Web, Image, Video etc for displaying search
 * results.
 */
public class SearchActivity extends AppCompatActivity implements ISuggestionActionListener,
        SearchQueryListener, MediaResultClickListener {
    /**
     * Static and shared by all instances, and set only through
     * IntentBuilder.setSearchResultClickListener. openWebResult, onImageSelected and
     * onVideoSelected call it directly, so it must be set before any result click reaches them.
     */
    private static ISearchResultClickListener resultClickListener;
    private View suggestionsView;
    private FrameLayout contentContainer;
    private SearchAssistAdapter suggestionAdapter;
    private SearchAssistController suggestionController;
    private SearchPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * The current query, passed to every results fragment under "search_query". On a fresh launch
     * it starts as an empty query, so the first non-empty submission always differs from it.
     */
    private SuggestionQuery query;
    private String logTag = SearchActivity.class.getSimpleName();
    /**
     * Its order fixes the order of pager pages and tabs. onCreate replaces it with the intent's
     * "verticals" extra.
     */
    private ArrayList<Vertical> verticals = new ArrayList<>();
    private Toolbar toolbar;
    private ISearchViewHolder searchViewHolder;

    private WeakReference<Context> activityRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore state from the bundle
        if (savedInstanceState != null) {
            query = (SuggestionQuery) savedInstanceState.getParcelable("saved_search_query");
            // On recreation the saved query comes back. If the static SDK state is gone, the saved
            // parameter map and locale are loaded into SdkSettingsStore instead of requiring a new
            // Builder.
            if (!SearchSDKSettings.isInitialized()) {
                SdkSettingsStore.setParams((HashMap<String, String>) savedInstanceState.get("search_sdk_settings"));
                Locale locale = (Locale) savedInstanceState.getSerializable("locale_settings");
                if (locale != null) {
                    SdkSettingsStore.setLocale(locale);
                }
            }
        } else {
            // A fresh launch requires SearchSDKSettings to have been built; otherwise
            // checkInitialized throws here.
            query = new SuggestionQuery("");
            // make sure settings are initialized
            SearchSDKSettings.checkInitialized();
        }

        activityRef = new WeakReference<Context>(this);

        setContentView(R.layout.yssdk_activity_search);
        toolbar = (Toolbar) findViewById(R.id.yssdk_toolbar);
        // Set Toolbar in app compat layout
        setSupportActionBar(toolbar);

        int layoutId = R.layout.yssdk_search_bar;
        // A positive layout id in "custom_search_bar" replaces the default bar. The value 0, which
        // is the IntentBuilder default, keeps the default bar, and only in that case is the up
        // arrow shown.
        int customSearchBarLayout = getIntent().getIntExtra("custom_search_bar", 0);
        if (customSearchBarLayout > 0) {
            layoutId = customSearchBarLayout;
        } else {
            // show the back button only in the default case
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        View searchBar = getLayoutInflater().inflate(layoutId, null);
        toolbar.addView(searchBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT));
        // The root view of the inflated bar must implement ISearchViewHolder, because the
        // suggestion controller reads and sets the query text through it; otherwise creation
        // fails.
        if (!(searchBar instanceof ISearchViewHolder)) {
            throw new IllegalArgumentException(searchBar + "does not implement ISearchViewHolder");
        }
        this.searchViewHolder = (ISearchViewHolder) searchBar;

        // onCreate needs this extra to be present, since the list's size sets the offscreen page
        // limit and the tab visibility below.
        verticals = (ArrayList<Vertical>) getIntent().getSerializableExtra("verticals");

        int customSearchAssistLayout = getIntent().getIntExtra("custom_search_assist", 0);
        int suggestionsLayoutId = R.layout.yssdk_assist_item;
        if (customSearchAssistLayout > 0) {
            suggestionsLayoutId = customSearchAssistLayout;
        }

        // The logger gets the application context before any search or click events are fired from
        // this screen.
        Logger.getInstance().initAppContext(getApplicationContext());

        // Recycler adapter for Search suggestions
        this.suggestionAdapter = new SearchAssistAdapter(activityRef.get(), suggestionsLayoutId);
        this.suggestionController = new SearchAssistController(activityRef.get(), searchViewHolder,
                suggestionAdapter);
        // The history limit comes from "num_local_history" and is 5 when the extra is absent,
        // which matches IntentBuilder's default.
        this.suggestionController.resultLimit = getIntent().getIntExtra("num_local_history", 5);

        // Needed for hiding /showing suggestions layer on the content
        contentContainer = (FrameLayout) findViewById(R.id.yssdk_content_container);

        // viewpager + pager adapter
        pager = (ViewPager) findViewById(R.id.vertical_pager);
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        // Keeps every page except the current one alive. With WEB, IMAGE and VIDEO the limit is 2,
        // so all three fragments stay created and can each be refreshed when a new query arrives.
        pager.setOffscreenPageLimit(verticals.size() - 1);
        pager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.yssdk_tab_layout);
        tabLayout.setupWithViewPager(pager);
        // A single vertical needs no tabs. hideSuggestions uses the same size rule when it shows
        // the tabs again.
        if (verticals.size() == 1) {
            hideTabLayout();
        }
        // The controller reports submissions and show/hide requests back to this activity. App and
        // contact suggestions follow the boolean extras, and contacts integration is started only
        // when requested.
        suggestionController.resultListener = this;
        suggestionController.includeApps = isExtraTrue("apps");
        suggestionController.includeContacts = isExtraTrue("contacts");
        if (isExtraTrue("contacts")) {
            ContactsIntegration.init(this);
        }

        // A preset query is put into the search box and submitted at once as a web search.
        String searchQueryText = getIntent().getStringExtra("query_string");
        if (!TextUtils.isEmpty(searchQueryText)) {
            suggestionController.setQueryText(searchQueryText);
            onQuerySubmitted(new SuggestionQuery(searchQueryText), Vertical.WEB.label);
        }
        // The keyboard opens for suggestions only on a fresh launch, not when the activity is
        // restored from saved state.
        if (getIntent().getBooleanExtra("launch_with_suggestions", false) &&
                null == savedInstanceState) {
            suggestionController.showKeyboard();
        }

        // Unregistered in finish() and onDestroy(). Each share broadcast opens its URL through the static click
        // listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(webShareReceiver, new IntentFilter("yssdk_web_share_url"));
    }

    /**
     * Builds a WebSearchResult from the URL extra and sets the title extra on it. It only receives
     * the "yssdk_web_share_url" action registered in onCreate.
     */
    private BroadcastReceiver webShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String urlString = intent.getStringExtra("com.yahoo.search.yhssdk.weburl");
            String title = intent.getStringExtra("com.yahoo.search.yhssdk.webtitle");
            WebSearchResult result = new WebSearchResult(urlString);
            result.setTitle(title);
            openWebResult(result);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the query together with a snapshot of the settings map and the locale, which
        // onCreate reloads if the static SDK state has been lost.
        outState.putParcelable("saved_search_query", query);
        outState.putSerializable("search_sdk_settings", SdkSettingsStore.getParams());
        if (SdkSettingsStore.getLocale() != null) {
            outState.putSerializable("locale_settings", SdkSettingsStore.getLocale());
        }
    }

    /**
     * A missing extra reads as false.
     */
    private boolean isExtraTrue(final String key) {
        return this.getIntent().getBooleanExtra(key, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // hide the keyboard
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(webShareReceiver);
        super.onDestroy();
    }

    /**
     * Tears down on finish as well as in onDestroy: it hides the keyboard, unregisters the share
     * receiver, empties the vertical list and detaches the pager adapter, whose page count then
     * becomes zero.
     */
    @Override
    public void finish() {
        super.finish();
        hideKeyboard();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(webShareReceiver);

        verticals.removeAll(verticals);
        suggestionAdapter.clear();
        pager.setAdapter(null);
    }

    final void hideKeyboard() {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the controller's search field, so it needs the controller built
        // in onCreate.
        imm.hideSoftInputFromWindow(suggestionController.searchEditText.getWindowToken(), 0);
    }

    /* START OF SUGGESTION HANDLING CODE */

    @Override
    public final void onQuerySubmitted(SuggestionQuery qsg, String type) {
        // Every submission hides the suggestions and the keyboard and logs the query with its
        // type, even a repeat. The pager is refreshed only when the text differs from the current
        // query ignoring case. For example, "Cats" after "cats" is logged but loads nothing new.
        suggestionController.clearFocusAndHide();
        hideKeyboard();

        // log the event
        new SearchLogTask(activityRef.get()).execute(qsg.queryText, type);

        // refresh search query
        if (!query.queryText.equalsIgnoreCase(qsg.queryText)) {
            this.query = qsg;
            // A ResultCache is constructed only when the default locale's country is US in any
            // letter case. The object is not kept, so its effect is whatever its constructor does.
            if (Locale.getDefault().getCountry().equalsIgnoreCase("us")) {
                new ResultCache(activityRef.get());
            }
            // This makes the adapter call getItemPosition for each live fragment, and that is
            // where the new query reaches them.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAppendSuggestionItem(SpannableString appendToSearchBox) {
        // Replaces the search box text with the tapped suggestion instead of submitting it.
        suggestionController.setQueryText(appendToSearchBox.toString());
    }

    @Override
    public final void showSuggestions() {
        // hide tab layout and update the toolbar scroll flags
        hideTabLayout();
        // Flags of 0 stop the toolbar from scrolling away while suggestions are shown.
        setScrollFlags(0);

        // inflate and render suggestions
        if (null == suggestionsView) {
            // The suggestion overlay is inflated once and then reused. Any scroll-state change in
            // the list hides the keyboard.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            suggestionsView = inflater.inflate(R.layout.yssdk_suggestions_container, null);
            RecyclerView mResults = (RecyclerView) suggestionsView.findViewById(R.id.yssdk_suggest_container);
            mResults.setAdapter(suggestionAdapter);
            mResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    hideKeyboard();
                }
            });
            mResults.setLayoutManager(new LinearLayoutManager(this));
        }

        // The overlay is added only while it is detached, so repeated show calls never add it
        // twice.
        if (null == suggestionsView.getParent()) {
            contentContainer.addView(suggestionsView);
        }
    }

    private void hideTabLayout() {
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public final void hideSuggestions() {
        contentContainer.removeView(suggestionsView);
        suggestionController.clearFocusAndHide();
        // scroll | enterAlways
        setScrollFlags(5);
        // Tabs return only when there is more than one vertical, matching the rule in onCreate.
        if (verticals.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setScrollFlags(int scrollFlags) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(scrollFlags);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, shown only with the default search bar, closes the screen through finish
        // and its cleanup.
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this Activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private static void logSearchEvent(final int position, final String query,
                                       final String suggestionType) {
        // Each click event is tagged with the stored hsPart and type settings, and carries the
        // list position and the suggestion type name in its extras.
        final Event.Builder builder = new Event.Builder(SdkSettingsStore.getHsPart(),
                SdkSettingsStore.getType(), "click");

        final HashMap<String, String> extras = new HashMap<>();
        extras.put("suggestionType", suggestionType);

        if (suggestionType != "contacts") {
            builder.setQuery(query);
        }

        builder.setPosition(position);
        builder.setExtras(extras);

        // fire event
        Logger.getInstance().fireEvent(builder.build());

    }

    /* Handle WebPreview clicks */
    public static void openWebResult(WebSearchResult result) {
        resultClickListener.onWebResultClicked(result);
    }

    @Override
    public final void onImageSelected(ImageSearchResult result) {
        resultClickListener.onImageResultClicked(result);
    }

    @Override
    public final void onVideoSelected(VideoSearchResult result) {
        resultClickListener.onVideoResultClicked(result);
    }


    /**
     * Dispatches a tapped suggestion by its type code. Code 6 logs and loads local history; code 7
     * logs, clears stored entries and reloads trending; codes 1 and 2 launch an app or a contact;
     * every other code is submitted as a search.
     */
    public void onClickAssistItem(SearchAssistData ssg) {
        final int position, suggestionType;
        position = ssg.getAdapterPosition();
        suggestionType = ssg.getType();

        switch (suggestionType) {

            case 6: // show local history
                final String msg = SdkUtils.getShowHistoryText(this);
                // log search
                logSearchEvent(position, msg, "history");
                ArrayList<String> suggestionsToShow = new ArrayList<String>();
                suggestionsToShow.add("history");
                suggestionController.fetchSuggestions(suggestionsToShow, "history");
                return;

            case 7: // clear history
                logSearchEvent(position, SdkUtils.getClearHistoryText(this), "history");

                ArrayList<String> suggestions = new ArrayList<String>();
                suggestions.add("trending");
                // Clears the TrendingLoader store, then asks only for trending suggestions with no
                // type filter.
                TrendingLoader.getInstance(activityRef.get()).clear();
                suggestionController.fetchSuggestions(suggestions, null);
                return;

            default:
                // log search
                logSearchEvent(position, ssg.getText(), SdkUtils.getSearchTypeName(suggestionType));

                SuggestionQuery q = new SuggestionQuery(ssg.getText());
                int type = ssg.getType();
                String queryText = q.queryText;
                // everything except apps (1) and contacts (2) is submitted as a search
                if (type != 1 && type != 2) {
                    // Search-type taps close the overlay, copy the text into the box and submit it
                    // under the vertical name. For example, type 5 is submitted as "trending" and
                    // an unlisted type as "web".
                    suggestionController.clearFocusAndHide();
                    hideSuggestions();

                    suggestionController.setQueryText(queryText);
                    onQuerySubmitted(q, verticalName(type));
                    return;
                }

                // App and contact taps are logged with the suggestion attached before the launch.
                SearchLogTask slt = new SearchLogTask(activityRef.get());
                slt.suggestion = ssg;
                slt.execute(new String[]{queryText, verticalName(type)});

                int launchType = ssg.getType();
                if (launchType == 1) {
                    // launch the app component
                    ComponentName compName = ComponentName.unflattenFromString(ssg.getInfo());
                    // The suggestion's info holds a flattened component name. NEW_TASK starts the
                    // component in its own task, and a failed start is only logged.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(compName);
                    try {
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        Log.w(logTag, "Failed to start component: " + compName.flattenToShortString());
                        return;
                    }
                }
                if (launchType == 2) {
                    // open the contact
                    Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                    contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For a contact, the info is a lookup key appended to the contacts lookup URI
                    // and opened with ACTION_VIEW.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            ssg.getInfo());
                    contactIntent.setData(uri);
                    startActivity(contactIntent);
                }
                return;
        }
    }

    /**
     * Maps type codes to the names used for logging and submission. Code 3 and any unlisted code,
     * such as 4 or 6, map to "web".
     */
    private static String verticalName(final int type) {
        switch (type) {
            case 1:
                return "apps";

            case 2:
                return "contacts";

            case 3:
                return "web";

            case 5:
                return "trending";

            default:
                return "web";
        }
    }


    /* Adapter to handle URLs for web as well as Results to Image and Video tabs */
    public final class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Each new fragment gets the current query in its arguments. Image and video fragments
            // report selections back to this activity only when a static click listener is set.
            Bundle args = new Bundle();
            args.putParcelable("search_query", query);

            Fragment fragment;
            switch (verticals.get(position)) {
                case WEB:
                    fragment = new WebResultFragment();
                    fragment.setArguments(args);
                    break;
                case IMAGE:
                    fragment = new ImageResultsFragment();
                    fragment.setArguments(args);
                    if (resultClickListener != null) {
                        ((ImageResultsFragment) fragment).listener = SearchActivity.this;
                    }
                    break;
                case VIDEO:
                    fragment = new VideoResultsFragment();
                    fragment.setArguments(args);
                    if (resultClickListener != null) {
                        ((VideoResultsFragment) fragment).listener = SearchActivity.this;
                    }
                    break;
                case LOCAL:
                    fragment = new LocalResultsFragment();
                    fragment.setArguments(args);
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            // The page count follows the vertical list, so it drops to zero after finish empties
            // the list.
            return verticals.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Generate page titles
            switch (verticals.get(position)) {
                case WEB:
                    // Titles come from each vertical's label resource, localized through SdkUtils.
                    // A vertical with no case here gets the adapter's default title, which is
                    // null.
                    return SdkUtils.getLocalizedString(SearchActivity.this, Vertical.WEB.labelResId);
                case IMAGE:
                    return SdkUtils.getLocalizedString(SearchActivity.this, Vertical.IMAGE.labelResId);
                case VIDEO:
                    return SdkUtils.getLocalizedString(SearchActivity.this, Vertical.VIDEO.labelResId);
                case LOCAL:
                    return SdkUtils.getLocalizedString(SearchActivity.this, Vertical.LOCAL.labelResId);
            }
            return super.getPageTitle(position);
        }

        @Override
        public final int getItemPosition(Object object) {
            // update data in all fragments
            Bundle args = new Bundle();
            // Runs for each live fragment after notifyDataSetChanged. It copies the current query
            // into the fragment's existing arguments and calls onResume so the fragment reloads.
            // Returning the default POSITION_UNCHANGED keeps the same fragment instances in place.
            args.putParcelable("search_query", query);

            if (object instanceof WebResultFragment) {
                WebResultFragment fragment = (WebResultFragment) object;
                if (fragment != null) {
                    fragment.getArguments().putAll(args);
                    fragment.onResume();
                }
            } else if (object instanceof ImageResultsFragment) {
                ImageResultsFragment fragment = (ImageResultsFragment) object;
                if (fragment != null) {
                    fragment.getArguments().putAll(args);
                    fragment.onResume();
                }
            } else if (object instanceof VideoResultsFragment) {
                VideoResultsFragment fragment = (VideoResultsFragment) object;
                if (fragment != null) {
                    fragment.getArguments().putAll(args);
                    fragment.onResume();
                }
            } else if (object instanceof LocalResultsFragment) {
                LocalResultsFragment localResultsFragment = (LocalResultsFragment) object;
                if (localResultsFragment != null) {
                    localResultsFragment.getArguments().putAll(args);
                    localResultsFragment.onResume();
                }
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * Collects launch options and writes them as the extras that onCreate reads. The defaults are
     * no preset query, no app or contact suggestions, five history items, no custom layouts, and
     * the WEB, IMAGE and VIDEO verticals in that order.
     */
    public static class IntentBuilder {
        private static String TAG = "SearchActivity.IntentBuilder";

        private String queryString;
        private boolean showAppSuggestions;
        private boolean showContacts;
        private int customSearchBar;
        private int customSearchAssist;
        private int historyItems;
        private boolean videoEnabled;
        private boolean imageEnabled;
        private boolean webPreviewEnabled;
        private boolean launchWithSuggestions;
        private ArrayList<Vertical> verticals;

        public IntentBuilder() {
            // begin with some sane defaults
            queryString = null;
            showAppSuggestions = false;
            showContacts = false;
            historyItems = 5;
            videoEnabled = false;
            imageEnabled = false;
            webPreviewEnabled = false;
            launchWithSuggestions = false;
            verticals = new ArrayList<>();
            verticals.add(Vertical.WEB);
            verticals.add(Vertical.IMAGE);
            verticals.add(Vertical.VIDEO);

        }

        public IntentBuilder setQueryString(final String queryString) {
            this.queryString = queryString;
            return this;
        }

        public IntentBuilder setSearchResultClickListener(ISearchResultClickListener listener) {
            // Installs the static result listener used by every SearchActivity, marks
            // SdkSettingsStore initialized, and turns web preview on. enableWebPreview ignores its
            // argument until that mark is set, so web preview can only be enabled once a listener
            // has been given.
            SearchActivity.resultClickListener = listener;
            SdkSettingsStore.markInitialized();
            enableWebPreview(true);
            return this;
        }

        public IntentBuilder showAppSuggestions(boolean showAppSuggestions) {
            this.showAppSuggestions = showAppSuggestions;
            return this;
        }

        public IntentBuilder showContactSuggestions(boolean showContacts) {
            this.showContacts = showContacts;
            return this;
        }

        public IntentBuilder enableVideoSearch(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            // Disabling removes VIDEO from the list. Enabling does not add it back, so video shows
            // only if it is still present from the defaults.
            if (!videoEnabled) {
                verticals.remove(Vertical.VIDEO);
            }
            return this;
        }

        public IntentBuilder enableImageSearch(boolean imageEnabled) {
            this.imageEnabled = imageEnabled;
            // Disabling removes IMAGE from the list. Enabling does not add it back.
            if (!imageEnabled) {
                verticals.remove(Vertical.IMAGE);
            }
            return this;
        }

        public IntentBuilder enableLocalSearch(boolean localEnabled) {
            this.imageEnabled = localEnabled;
            // Enabling appends LOCAL after the other verticals, which makes it the last page.
            // Disabling removes one occurrence of LOCAL.
            if (localEnabled) {
                verticals.add(Vertical.LOCAL);
            } else {
                verticals.remove(Vertical.LOCAL);
            }
            return this;
        }

        public IntentBuilder enableWebPreview(boolean webPreviewEnabled) {
            if (SdkSettingsStore.isInitialized()) {
                this.webPreviewEnabled = webPreviewEnabled;
            }
            return this;
        }

        public IntentBuilder setNumberOfHistoryItems(final int historyItems) {
            // Zero is allowed; negative counts throw.
            if (historyItems < 0) {
                throw new IllegalArgumentException("Number of history items should be nonnegative");
            }
            this.historyItems = historyItems;
            return this;
        }

        public IntentBuilder setCustomSearchBar(int layoutId) {
            // A value of 0 means the default bar, since onCreate only uses ids above 0. Negative
            // ids throw.
            if (layoutId < 0) {
                throw new IllegalArgumentException("Not a valid resource");
            }
            this.customSearchBar = layoutId;
            return this;
        }

        public IntentBuilder setCustomSearchAssist(int layoutId) {
            // A value of 0 keeps the default suggestion row layout. Negative ids throw.
            if (layoutId < 0) {
                throw new IllegalArgumentException("Not a valid resource");
            }
            this.customSearchAssist = layoutId;
            return this;
        }

        public IntentBuilder launchWithSuggestions(boolean enabled) {
            this.launchWithSuggestions = enabled;
            return this;
        }

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("query_string", queryString);
            intent.putExtra("apps", this.showAppSuggestions);
            intent.putExtra("contacts", this.showContacts);

            // Besides the extras, writes the share and web-preview flags through SdkUtils with the
            // given context. The share flag follows the store's initialized mark, which
            // setSearchResultClickListener sets.
            SdkUtils.setShareEnabled(context, SdkSettingsStore.isInitialized());
            SdkUtils.setWebPreviewEnabled(context, webPreviewEnabled);
            intent.putExtra("num_local_history", this.historyItems);
            intent.putExtra("custom_search_bar", this.customSearchBar);
            intent.putExtra("custom_search_assist", this.customSearchAssist);
            intent.putExtra("verticals", this.verticals);
            intent.putExtra("launch_with_suggestions", this.launchWithSuggestions);
            return intent;
        }
    }
}
