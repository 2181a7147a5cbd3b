/*
 * Robolectric tests that open the search screen through the main setup activity's search menu item
 * and then drive it by typing, submitting, changing result pages and tapping trending words. They
 * check the texts that end up shown, the URLs that web views load, the preferences written and the
 * broadcast receivers that are registered. Background work is brought to a finished, laid-out
 * state by settle before each check. texts walks a view tree to collect visible text; suggestions
 * and find narrow that walk. The nested Contacts provider, registered under the contacts
 * authority, supplies the address book for the contact test.
 */
package emoji.keyboard.searchbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.brinefen.keyboard.R;
import com.common.firebase.config.RemoteConfigManager;
import emoji.keyboard.emoticonkeyboard.cool.CoolService;
import com.yahoo.search.yhssdk.ui.view.WebPreviewActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The search screen as the main screen's search entry opens it, answered by the local services. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Pausing the Choreographer keeps frame callbacks from running on their own, so frames
        // advance only when the looper is idled, as settle does.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the search commands run on their threads and delivers their results. */
    private static void settle(Activity activity) {
        // Thirty rounds give background threads about 1.5 s of real time (30 × 50 ms) and the main
        // looper 3 s of virtual time (30 × 100 ms) to post and deliver results. Work slower than
        // that is not seen by the following assertions.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle delivers whatever was posted during the final sleep.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // An exact 480 by 800 measure and layout gives views real sizes, so adapter views such as
        // grids and lists create the child views that texts and isShown depend on.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Depth-first in child order, so index-based checks such as words.get(3) depend on the
     * layout's order. A TextView is collected but not descended into. A hidden group is still
     * walked, but its TextViews fail isShown and add nothing.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * If the container is absent, findViewById gives null and texts returns the empty list, so the
     * contains checks fail instead of throwing.
     */
    private static List<String> suggestions(Activity activity) {
        return texts(activity.findViewById(R.id.yssdk_suggest_container), new ArrayList<String>());
    }

    /** Taps the main screen's search menu item and starts the screen it asks for. */
    private SearchActivity open() {
        // setup() takes the activity through create, start and resume before the menu item is
        // selected.
        KKEmojiSetupActivity main = Robolectric.buildActivity(KKEmojiSetupActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        // The started intent is taken from the shadow's queue. If the menu item started nothing,
        // it is null and getComponent throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("emoji.keyboard.searchbox.SearchActivity", intent.getComponent().getClassName());
        // visible() attaches the window, which isShown needs before it can be true.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        settle(search);
        return search;
    }

    @Test
    public void openShowsTrendingAndTypingShowsSuggestions() {
        SearchActivity search = open();
        // The trending answer is shown while the box is still empty.
        assertTrue(suggestions(search).toString(), suggestions(search).contains("world cup"));

        EditText box = search.findViewById(R.id.yssdk_search_query);
        // tapping the box while the keyboard is up keeps it up
        box.performClick();
        InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // setText fires the box's text watchers, and settle then lets the suggestion query finish.
        box.setText("pi");
        settle(search);
        List<String> first = suggestions(search);
        // Checking both presence and absence shows that the results for "pi" replaced the trending
        // list. List.contains compares whole entries, so each check must match a full suggestion
        // text.
        assertTrue(first.toString(), first.contains("pizza recipe") && !first.contains("weather"));

        box.setText("wea");
        settle(search);
        List<String> second = suggestions(search);
        assertTrue(second.toString(), second.contains("weather tomorrow") && !second.contains("pizza"));
    }

    /** The address book as the contacts provider answers a name filter or an exact name. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String filter = (args != null ? args[0] : uri.getLastPathSegment()).toLowerCase();
            for (String name : new String[] {"Alice Smith", "Bob Jones"}) {
                if (name.toLowerCase().startsWith(filter)) {
                    cursor.addRow(new Object[] {name, "key-" + name});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type, insert, delete and update report nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void typingShowsMatchingContactsAndApps() {
        // Without this permission the search screen could not read contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY routes content URIs of the contacts
        // provider to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        SearchActivity search = open();
        EditText box = search.findViewById(R.id.yssdk_search_query);
        box.setText("al");
        settle(search);
        assertTrue(suggestions(search).toString(), suggestions(search).contains("Alice Smith")
                && !suggestions(search).contains("Bob Jones"));
        box.setText("app");
        settle(search);
        assertTrue(suggestions(search).toString(), suggestions(search).contains("App name"));
    }

    @Test
    public void resultTabsShowResultsAndLinkOpensPreview() {
        SearchActivity search = open();
        EditText box = search.findViewById(R.id.yssdk_search_query);
        box.setText("cats");
        // Sending the DONE action submits the query as the keyboard's action key would.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(search);

        ViewPager pager = search.findViewById(R.id.vertical_pager);
        // The checks below use page 0 as the web results, page 1 as images and page 2 as videos.
        assertEquals(3, pager.getAdapter().getCount());
        WebView web = search.findViewById(R.id.yssdk_webview);
        // The URL is passed as the failure message, so a failing run shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("cats"));
        pager.setCurrentItem(1);
        settle(search);
        RecyclerView images = search.findViewById(R.id.image_list);
        assertTrue(images.getAdapter().getItemCount() > 0);
        assertTrue(images.isShown());
        pager.setCurrentItem(2);
        settle(search);
        RecyclerView videos = search.findViewById(R.id.video_list);
        // later pages start where the first ended: the one cat video is listed once
        assertEquals(1, java.util.Collections.frequency(texts(videos, new ArrayList<String>()), "Cats playing"));

        // a result link leaves the search page for the in-app preview
        pager.setCurrentItem(0);
        // The client's answer is asked for directly. True means the link was handled by starting
        // another screen rather than by loading in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pets.example/cat"));
        Intent preview = shadowOf(search).getNextStartedActivity();
        assertEquals(WebPreviewActivity.class.getName(), preview.getComponent().getClassName());
        WebPreviewActivity page = Robolectric.buildActivity(WebPreviewActivity.class, preview).setup().get();
        // The preview's web view is the first one found depth-first under its decor view.
        WebView shown = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals("http://pets.example/cat", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void localTabShowsPlaces() {
        // This builds the library's own search screen with local search enabled, rather than going
        // through the main screen.
        Intent intent = new com.yahoo.search.yhssdk.ui.view.SearchActivity.IntentBuilder()
                .enableLocalSearch(true).setQueryString("pizza")
                .buildIntent(RuntimeEnvironment.getApplication());
        Activity search = Robolectric.buildActivity(
                com.yahoo.search.yhssdk.ui.view.SearchActivity.class, intent).setup().visible().get();
        ViewPager pager = search.findViewById(R.id.vertical_pager);
        // Page 3 is checked as the local results page, one past the three pages of the earlier
        // test.
        pager.setCurrentItem(3);
        settle(search);
        RecyclerView local = search.findViewById(R.id.local_list);
        assertTrue(texts(local, new ArrayList<String>()).toString(),
                texts(local, new ArrayList<String>()).contains("Luigi's Pizza"));
    }

    @Test
    public void trendingKeywordsShowWhileTheBoxIsEmptyAndATappedOneIsSearched() {
        // words stored from an answer that had no keyword lists
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_trending_words_cache", "{\"displaystyle\":\"1\",\"keylist\":[]}").commit();
        SearchActivity search = open();
        GridView grid = search.findViewById(R.id.trending_search_grid);
        List<String> words = texts(grid, new ArrayList<String>());
        // The expected word at index 3 relies on texts' depth-first order matching the grid's item
        // order.
        assertTrue(words.toString(), grid.isShown() && words.get(3).equals("movie night"));

        // Clicking the child at position 3 with id 0 stands for tapping the fourth word.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        settle(search);
        EditText box = search.findViewById(R.id.yssdk_search_query);
        assertEquals("movie night", box.getText().toString());
        // Once a search runs, the trending grid is hidden.
        assertFalse(grid.isShown());
        WebView web = search.findViewById(R.id.yssdk_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("movie"));
    }

    @Test
    public void searchStyle2NotificationOpensThePicturedTrendingOnItsSecondTitle() {
        // The remote config is a shared singleton, so the finally block restores the value even
        // when an assertion fails; otherwise later tests would see style 2.
        RemoteConfigManager.getInstance().remoteConfig.setValue("int_search_style", "2");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                    .putExtra("from_search_tab2_push", true);
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
            settle(search);
            GridView grid = search.findViewById(R.id.trending_another_style_search_grid);
            List<String> words = texts(grid, new ArrayList<String>());
            assertTrue(words.toString(), grid.isShown() && words.contains("pizza recipe") && !words.contains("cute cats"));
        } finally {
            RemoteConfigManager.getInstance().remoteConfig.setValue("int_search_style", null);
        }
    }

    @Test
    public void mainScreenBadgesSearchWhenTheTrendingWordsChange() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // apply() updates the in-memory preferences at once, so the main screen built next reads
        // the older hash and should find the trending words changed.
        prefs.edit().putString("pref_search_trending_hash", "an older hash").apply();
        // Settling the new main screen lets its trending check finish before the flags are read.
        settle(Robolectric.buildActivity(KKEmojiSetupActivity.class).setup().get());
        assertTrue(prefs.getBoolean("pref_search_trending_update", false));
        // the first hash seen of the other style is only stored
        assertFalse(prefs.getBoolean("pref_search_trending_another_style_update", false));
        // For the other style the hash is written but no badge flag is set.
        assertFalse(prefs.getString("pref_search_trending_another_style_hash", "").isEmpty());
    }

    /** The search receivers that Android would hand the intent to. */
    private static int searchReceivers(String action) {
        int count = 0;
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action))) {
            count += r instanceof SearchableReceiver || r instanceof WidgetReceiver ? 1 : 0;
        }
        return count;
    }

    @Test
    public void coolServiceHandsSearchableAndWidgetChangesToTheSearchReceivers() {
        // create() is expected to register the receivers, and destroy() to remove them.
        ServiceController<CoolService> service = Robolectric.buildService(CoolService.class).create();
        String[] actions = {"android.search.action.SEARCHABLES_CHANGED", "android.search.action.SETTINGS_CHANGED",
                AppWidgetManager.ACTION_APPWIDGET_UPDATE};
        for (String action : actions) {
            // Exactly one matching receiver per action; a second registration would make the count
            // 2.
            assertEquals(action, 1, searchReceivers(action));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        // Idling delivers the broadcasts before the service is destroyed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        service.destroy();
        for (String action : actions) {
            assertEquals(action, 0, searchReceivers(action));
        }
    }

    /**
     * The given view itself counts. The search is depth-first and returns the first match, or null
     * when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
