/*
 * Drives the keyboard app's setup screens under Robolectric. It starts at the main screen's
 * navigation drawer, goes into the local and online theme pages, emoji styles, art packs and
 * sticker packs, and on into the details and sort screens those pages start. Each test builds an
 * activity, taps views, moves the paused main looper on by hand through idle or waitFor, and then
 * checks views, default shared preferences, started intents and broadcasts. Installed packages are
 * faked through the shadow package manager, sticker apks are written as zip files into a temporary
 * folder, and package changes reach the receivers through direct onReceive calls. tearDown clears
 * the remote config values and the system property that tests set, so they don't leak into the
 * next test.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;
import com.android.inputmethod.latin.kkuirearch.views.paging.gridview.PagingGridView;
import com.common.firebase.config.RemoteConfigManager;
import com.android.inputmethod.latin.kkuirearch.extras.ArtReceiver;
import com.android.inputmethod.latin.kkuirearch.extras.PackageChangeReceiver;
import com.brinefen.keyboard.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.mobeta.android.dslv.DragSortListView;

import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The theme, emoji-style, sticker and art pages that drawer items 0, 2, 7 and 12 open. */
@RunWith(RobolectricTestRunner.class)
public class ThemePagesTest {
    /**
     * Holds the apk files that stickerApk writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Robolectric application, set in setUp and used for preferences, the package manager,
     * strings and the receivers.
     */
    private Context app;

    @Before
    public void setUp() {
        // Pauses the shadow choreographer, so frame callbacks run only when idle moves the main
        // looper's clock on.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The remote config singleton outlives each test, so the values tests put on it are
        // cleared here; otherwise a later test would see the new detail switch or the malformed
        // emoji list.
        RemoteConfigManager.getInstance().remoteConfig.setValue("theme_detail_switch", null);
        RemoteConfigManager.getInstance().remoteConfig.setValue("json_emoji_setting", null);
        // A test may point the theme service elsewhere through this property; clearing it keeps
        // the next test on its default.
        System.clearProperty("service.theme.example");
    }

    /**
     * Runs every task due on the main looper within the next ms milliseconds, moving the shadow
     * clock on by that amount.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the main screen and taps the drawer item with the given title. */
    private KKEmojiSetupActivity openDrawerItem(int navId) {
        // setup runs create, start and resume, and visible attaches the window so views get laid
        // out and can take clicks.
        KKEmojiSetupActivity a = Robolectric.buildActivity(KKEmojiSetupActivity.class, new Intent())
                .setup().visible().get();
        // Half a second of clock lets the first layout and posted startup work run before the
        // drawer is searched.
        idle(500);
        // navId indexes the drawer's title array, so 0, 2, 7 and 12 pick titles by position, and
        // the row is then found by that text rather than by its adapter position.
        String title = a.getResources().getStringArray(R.array.nav_drawer_item_title)[navId];
        // A title that matches no row gives null here, and the click below then throws.
        View item = findItem(a.findViewById(R.id.drawer_layout), title);
        item.performClick();
        // A second idle lets the chosen page's fragment and its adapters come up before the caller
        // looks at them.
        idle(1000);
        return a;
    }

    /**
     * Searches depth first and returns the parent of the first item_title view whose text equals
     * title, so the click lands on the whole row; with no match it returns null.
     */
    private static View findItem(View v, String title) {
        // The id is checked first, so the cast to TextView happens only on item_title views.
        if (v.getId() == R.id.item_title && title.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findItem(((ViewGroup) v).getChildAt(i), title);
                // Stops at the first match, so a duplicate title later in the tree is never
                // reached.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the tab of the theme manager's page at the position. */
    private static ViewPager tab(KKEmojiSetupActivity a, int position) {
        // The tab strip's first child holds one tab view per page in the pager's order, so
        // position indexes it directly.
        SlidingTabLayout tabs = a.findViewById(R.id.indicator_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        // The pager's scroll and the new page's fragment need the clock moved on before the
        // current item is read.
        idle(1000);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Fails at once if the tap did not move the pager to the tapped page.
        assertEquals(position, pager.getCurrentItem());
        return pager;
    }

    /** Installs a package, with its apk file when given. */
    private void installPackage(String pkg, String label, File apk) {
        // Only the package name, the label and, when given, the apk path are set; the rest of the
        // info keeps its defaults.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the zip from stickerApk, which is where the package's assets
        // are read from.
        if (apk != null) {
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
        }
        // Registers the package with the shadow package manager, so queries on the app's package
        // manager return it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs a theme package whose resources hold a preview_img drawable. */
    private void installThemePackage(final String pkg, String label) {
        // Registered without an apk; its resources alone make it a theme package.
        installPackage(pkg, label, null);
        final Resources own = app.getResources();
        // Maps the package name to a Resources object that shares the app's own assets, display
        // metrics and configuration, so looking up this package's resources yields this object.
        ShadowPackageManager.resources.put(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Only the fully qualified name resolves, to the app's default local preview; any
                // other name gives 0, the value getIdentifier returns for a missing resource. For
                // example "com.x:drawable/preview_img" resolves for package com.x, but plain
                // "preview_img" does not.
                return (pkg + ":drawable/preview_img").equals(name) ? R.drawable.local_theme_default_preview : 0;
            }
        });
    }

    @Test
    public void localThemeChosenIsTheKeyboardTheme() {
        installThemePackage("com.sydarex.emoji.keyboard.theme.blue", "Blue");
        // A theme package without a preview is not offered.
        installPackage("com.sydarex.emoji.keyboard.theme.bare", "Bare", null);
        // Drawer item 0 opens the theme manager, and its tab 0 is the local theme grid.
        KKEmojiSetupActivity a = openDrawerItem(0);
        tab(a, 0);
        AdapterView<?> grid = a.findViewById(R.id.local_theme_grid);
        // Blue takes the second cell, and Bare, whose resources are never registered, adds none.
        assertEquals(2, grid.getAdapter().getCount());
        View blue = grid.getChildAt(1);
        assertEquals("Blue", ((TextView) blue.findViewById(R.id.local_theme_name)).getText().toString());
        // Passes the view, its position and an id, as a real tap on the second cell would.
        grid.performItemClick(blue, 1, 1);
        idle(100);
        // The chosen package is now the theme that ThemeResources reports.
        assertEquals("com.sydarex.emoji.keyboard.theme.blue", ThemeResources.getThemePackage(app));
        // The cell is read again after the idle, so the check sees it as it is after the
        // selection.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.selected_indicator).getVisibility());
    }

    /**
     * Drawer item 2 lands the theme manager's pager on page 2, the emoji style grid, which is
     * visible only when the style list was accepted.
     */
    private AdapterView<?> openEmojiStyles() {
        KKEmojiSetupActivity a = openDrawerItem(2);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        AdapterView<?> grid = a.findViewById(R.id.emoji_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    @Test
    public void installedEmojiStyleIsAppliedToTheKeyboard() {
        // The remote config's list holds System, Twitter, EmojiOne and Android; Twitter's package is installed.
        installPackage("com.emojifamily.emoji.keyboard.font.twitteremoji", "Twitter emoji", null);
        // Twitter sits in cell 1.
        AdapterView<?> grid = openEmojiStyles();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle(100);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored style id for Twitter is "3", and its package is stored with it.
        assertEquals("3", prefs.getString("kbd_emoji_style", ""));
        assertEquals("com.emojifamily.emoji.keyboard.font.twitteremoji", prefs.getString("kbd_emoji_pkg", ""));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.selected_indicator).getVisibility());
        // An update of the style's package keeps the style: Android tells of it as a removal and an install, both replacing.
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // Both receivers get the replacing removal and then the replacing add, in that order;
            // no real broadcast is sent.
            Intent update = new Intent(action, Uri.parse("package:com.emojifamily.emoji.keyboard.font.twitteremoji"))
                    .putExtra(Intent.EXTRA_REPLACING, true);
            new PackageChangeReceiver().onReceive(app, update);
            new ArtReceiver().onReceive(app, update);
        }
        // The style must survive the removal half of the update.
        assertEquals("3", prefs.getString("kbd_emoji_style", ""));
    }

    @Test
    public void missingEmojiStyleOpensItsDetailsAndDownloadLink() {
        // No style package is installed here, so cell 2, EmojiOne, is a missing style.
        AdapterView<?> grid = openEmojiStyles();
        KKEmojiSetupActivity a = (KKEmojiSetupActivity) grid.getContext();
        // A tap on a style that isn't installed starts its details screen instead of applying it.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(EmojiDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The fallback of getString is also "2", so this checks only that no other style was
        // saved.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("kbd_emoji_style", "2"));
        // Built from the intent the grid started, so the details screen gets the extras the grid
        // put on it.
        EmojiDetailsActivity d = Robolectric.buildActivity(EmojiDetailsActivity.class, details).setup().get();
        assertEquals("EmojiOne color", d.getSupportActionBar().getTitle());
        // The style isn't installed, so the download area opens a link instead of applying the
        // style.
        d.findViewById(R.id.Relative_theme_detail_download).performClick();
        // The download opens the style's campaign link as the list gives it.
        Intent market = shadowOf(d).getNextStartedActivity();
        // The link must be opened with a view action.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The opened link equals the details intent's utm extra unchanged.
        assertEquals(details.getStringExtra("utm"), market.getDataString());
    }

    /** Writes a sticker pack's apk: its assets hold sticker/a.png and sticker/b.png. */
    private File stickerApk(String name) throws Exception {
        // newFile fails if the file already exists, so each name can be used only once per test.
        File apk = tmp.newFile(name + ".apk");
        // One 8 by 8 ARGB bitmap, compressed to PNG, gives the bytes for both entries, so both
        // stickers hold the same image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // An apk is a zip archive; only the two asset entries are written, with no manifest or
        // resources, and try-with-resources closes the stream before the file is returned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : new String[] {"assets/sticker/a.png", "assets/sticker/b.png"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(png.toByteArray());
                zip.closeEntry();
            }
        }
        return apk;
    }

    private void installStickerPacks() throws Exception {
        // Each pack gets its own apk and label, and cats is installed first.
        installPackage("com.example.sticker.cats", "Cats", stickerApk("cats"));
        installPackage("com.example.sticker.ghosts", "Ghosts", stickerApk("ghosts"));
        // Android tells the program of each install.
        for (String pkg : new String[] {"com.example.sticker.cats", "com.example.sticker.ghosts"}) {
            // The data URI is "package:" followed by the name, the form that ACTION_PACKAGE_ADDED
            // carries.
            new PackageChangeReceiver().onReceive(app,
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
    }

    @Test
    public void sortRowsShowEachPacksFirstStickerThroughGlide() throws Exception {
        installStickerPacks();
        StickersSortActivity a = Robolectric.buildActivity(StickersSortActivity.class).setup().visible().get();
        // Stays null until the first poll reads the row's image.
        Drawable shown = null;
        // Polls up to 50 times, each time with 100 ms on the shadow clock and 20 ms of real time,
        // because Glide decodes off the main thread and posts its result back; it stops as soon as
        // a GlideDrawable shows.
        for (int i = 0; i < 50 && !(shown instanceof GlideDrawable); i++) {
            idle(100);
            Thread.sleep(20);
            // findViewById on the list returns the first row's sticker image, so only the first
            // pack's row is checked.
            shown = ((ImageView) a.findViewById(R.id.sort_list).findViewById(R.id.sticker_img)).getDrawable();
            // Glide fades the sticker in over the placeholder.
            if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        // The placeholder and the error image are the app's own drawables; this one was decoded.
        assertTrue(String.valueOf(shown), shown instanceof GlideDrawable);
    }

    @Test
    public void draggingAStickerPackReordersTheKeyboardsPacks() throws Exception {
        installStickerPacks();
        // The sticker page's "sort" action opens the sort screen.
        KKEmojiSetupActivity main = openDrawerItem(12);
        tab(main, 3);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The sort item uses an action view, so the click goes to that view rather than through
        // the menu.
        toolbar.getMenu().findItem(R.id.action_sort).getActionView().performClick();
        // The sort screen is then built from the started intent.
        Intent sort = next(main);
        assertEquals(StickersSortActivity.class.getName(), sort.getComponent().getClassName());
        StickersSortActivity a = Robolectric.buildActivity(StickersSortActivity.class, sort).setup().visible().get();
        DragSortListView list = a.findViewById(R.id.sort_list);
        // One row for each of the two packs installed above.
        assertEquals(2, list.getCount());
        // Moving row 0 to position 1 makes the same change as a drag, so the order becomes ghosts,
        // then cats.
        list.moveItem(0, 1);
        a.findViewById(R.id.done).performClick();
        // Ghosts must come before cats in the saved string after the move.
        String installed = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_sticker_installed_list", "");
        assertTrue(installed, installed.indexOf("ghosts") < installed.indexOf("cats"));
        boolean broadcast = false;
        // Looks through every broadcast the application sent for a sticker change that names no
        // single pack.
        for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            broadcast |= "action_sticker_changed".equals(i.getAction()) && !i.hasExtra(app.getString(R.string.sticker_pkg));
        }
        assertTrue(broadcast);
        // Done also finishes the sort screen.
        assertTrue(a.isFinishing());
    }

    /** Moves the clock on while the loopback services answer on their own threads. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs at most 100 rounds of 100 ms on the shadow clock plus 20 ms of real sleep, which
        // gives the service threads time to answer; it stops once done is true.
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        // done is checked once more, so a condition met only after the last round still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /** The view of the theme manager's page at the position, after tapping its tab. */
    private static View page(KKEmojiSetupActivity a, int position) {
        // Taps the tab first, so the pager builds that page's fragment.
        ViewPager pager = tab(a, position);
        // The view is taken from the fragment that the adapter gives for that position.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static Intent next(android.app.Activity a) {
        // Takes the earliest activity start not yet read, so successive calls walk the starts in
        // order; null means nothing was started and fails here.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Builds a cached theme list of count entries, titled with prefix and index and with the
     * package com.example.theme plus the index. For example, themeJson(2, "T") gives
     * {"themes":[{"title":"T 0",...,"package_name":"com.example.theme0"},{"title":"T 1",...}]}.
     */
    private static String themeJson(int count, String prefix) {
        StringBuilder themes = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // No comma goes before the first entry, and one goes before each later entry.
            themes.append(i == 0 ? "" : ",").append("{\"title\":\"").append(prefix).append(" ").append(i)
                    .append("\",\"icon\":\"x\",\"package_name\":\"com.example.theme").append(i).append("\"}");
        }
        return "{\"themes\":[" + themes + "]}";
    }

    /** The grid's own rows, without its header and footer. */
    private static Adapter rows(AbsListView grid) {
        // A grid with a header or footer wraps its adapter, and unwrapping gives the rows the page
        // fills.
        Adapter adapter = grid.getAdapter();
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String leftName(PagingGridView grid, int row) {
        // Builds a fresh view for that row without recycling, so names can be read for rows not on
        // screen.
        View v = rows(grid).getView(row, null, grid);
        // Each row shows two themes, and this reads the left one's name.
        return ((TextView) v.findViewById(R.id.name_left_item)).getText().toString();
    }

    @Test
    public void featuredThemeOpensItsPreviewsAndGetButton() throws Exception {
        KKEmojiSetupActivity a = openDrawerItem(0);
        // Tab 1 is the online theme grid, filled from the theme service.
        final PagingGridView grid = page(a, 1).findViewById(R.id.themes_new);
        // Waits for the service's list and for the first row to be laid out, since the click goes
        // to that child.
        waitFor(() -> grid.getAdapter() != null && rows(grid).getCount() > 0 && grid.getChildCount() > 0);
        assertEquals("Ocean Waves", leftName(grid, 0));
        // A tap on the first row's left preview opens that theme's details.
        grid.getChildAt(0).findViewById(R.id.theme_left_preview).performClick();
        Intent details = next(a);
        assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
        final ThemeDetailsActivity d = Robolectric.buildActivity(ThemeDetailsActivity.class, details).setup().visible().get();
        final ViewPager previews = d.findViewById(R.id.theme_detail_view_pager);
        waitFor(() -> previews.getAdapter() != null);
        // The details pager holds two previews of the theme.
        assertEquals(2, previews.getAdapter().getCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_layout).getVisibility());
        d.findViewById(R.id.Relative_theme_detail_download).performClick();
        // The get button opens the theme package's market page and closes the details screen.
        assertTrue(next(d).getDataString().startsWith("market://details?id=com.brinefen.keyboard.theme.ocean"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void newThemeDetailsShowRelatedThemesOfItsCategory() throws Exception {
        // With theme_detail_switch at "1", the same tap opens the newer details screen; tearDown
        // resets the value.
        RemoteConfigManager.getInstance().remoteConfig.setValue("theme_detail_switch", "1");
        KKEmojiSetupActivity a = openDrawerItem(0);
        final PagingGridView grid = page(a, 1).findViewById(R.id.themes_new);
        waitFor(() -> grid.getAdapter() != null && rows(grid).getCount() > 0 && grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.theme_left_preview).performClick();
        Intent details = next(a);
        assertEquals(ThemeDetailsNewActivity.class.getName(), details.getComponent().getClassName());
        ThemeDetailsNewActivity d = Robolectric.buildActivity(ThemeDetailsNewActivity.class, details).setup().visible().get();
        final PagingGridView related = d.findViewById(R.id.grid_view);
        // Ocean Waves is in "colors", whose other theme is Candy Pop.
        waitFor(() -> rows(related).getCount() == 1);
        View row = rows(related).getView(0, null, related);
        // That row's left preview is Candy Pop, and a tap opens its market page.
        row.findViewById(R.id.theme_preview_left).performClick();
        assertTrue(next(d).getDataString().startsWith("market://details?id=com.brinefen.keyboard.theme.candy"));
    }

    @Test
    public void cachedThemesShowFirstAndAChangedServerHashRefetchesThem() throws Exception {
        // A cached list of one theme plus a hash that won't match the server's; commit writes both
        // before the screen reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_online_theme_info_cache", themeJson(1, "Cached Theme"))
                .putString("pref_online_themes_hash_code", "stale").commit();
        KKEmojiSetupActivity a = openDrawerItem(0);
        final PagingGridView grid = page(a, 1).findViewById(R.id.themes_new);
        // Read right after the page shows and before any answer from the service, so this name
        // comes from the cache.
        assertEquals("Cached Theme", leftName(grid, 0));
        // The server's hash differs from "stale", so the list is fetched again and replaces the
        // cache.
        waitFor(() -> "Ocean Waves".equals(leftName(grid, 0)));
        // The stored hash is replaced by the server's.
        assertFalse("stale".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("pref_online_themes_hash_code", "")));
    }

    @Test
    public void aFirstServerHashIsOnlyRecorded() throws Exception {
        // A cache but no stored hash.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_online_theme_info_cache", themeJson(1, "Cached Theme")).commit();
        KKEmojiSetupActivity a = openDrawerItem(0);
        final PagingGridView grid = page(a, 1).findViewById(R.id.themes_new);
        // Waits until the server's hash has been stored.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("pref_online_themes_hash_code", "").isEmpty());
        // Another second of clock and about 200 ms of real time give any refetch the chance to
        // land.
        for (int i = 0; i < 10; i++) { idle(100); Thread.sleep(20); }
        // With no earlier hash, the new one is only recorded and the cache keeps showing.
        assertEquals("Cached Theme", leftName(grid, 0));
    }

    @Test
    public void themesArePagedSixteenAtATime() throws Exception {
        // Twenty cached themes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_online_theme_info_cache", themeJson(20, "Theme No")).commit();
        KKEmojiSetupActivity a = openDrawerItem(0);
        PagingGridView grid = page(a, 1).findViewById(R.id.themes_new);
        // Sixteen themes at two per row make 8 rows on the first page.
        assertEquals(8, rows(grid).getCount());
        // Selecting row 7, the last, reaches the grid's end and loads the next page.
        grid.setSelection(7);
        idle(100);
        // The last page holds the remaining four themes, and the grid then has no more.
        assertEquals(10, rows(grid).getCount());
        // The loading footer now shows its no-more view.
        assertEquals(View.VISIBLE, grid.getLoadingView().noMoreView.getVisibility());
    }

    @Test
    public void twoWholePagesOfThemesShowTheLastOne() throws Exception {
        // 32 themes fill exactly two pages of sixteen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_online_theme_info_cache", themeJson(32, "No")).commit();
        KKEmojiSetupActivity a = openDrawerItem(0);
        PagingGridView grid = page(a, 1).findViewById(R.id.themes_new);
        // Reaching row 7 loads the second page, rows 8 to 15.
        grid.setSelection(7);
        idle(100);
        // Row 15 holds themes 30 and 31, so its right cell must read "No 31" even though the last
        // page was full.
        View last = rows(grid).getView(15, null, grid);
        assertEquals("No 31", ((TextView) last.findViewById(R.id.name_right_item)).getText().toString());
    }

    @Test
    public void categoryOpensItsThemes() throws Exception {
        KKEmojiSetupActivity a = openDrawerItem(0);
        // Tab 6 is the category list, which waits for three categories from the service.
        final ListView list = page(a, 6).findViewById(R.id.category_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The first category is "nature".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent category = next(a);
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("nature", category.getStringExtra("category_name"));
        // The screen stops and comes back before its first load step has run.
        CategoryDetailActivity d = Robolectric.buildActivity(CategoryDetailActivity.class, category).setup().visible()
                .pause().stop().restart().start().resume().get();
        // The title and the grid must still fill even though the lifecycle round trip ran before
        // the clock moved on.
        assertEquals("Nature", d.getSupportActionBar().getTitle());
        final PagingGridView grid = d.findViewById(R.id.themes_new);
        // The category holds one row, with Forest Green on the left.
        waitFor(() -> grid.getAdapter() != null && rows(grid).getCount() == 1);
        assertEquals("Forest Green", leftName(grid, 0));
    }

    @Test
    public void artPacksOpenDetailsOrOfferRemoval() throws Exception {
        // Registered with a preview_img, like theme packages, so this art pack counts as
        // installed.
        installThemePackage("com.brinefen.keyboard.art.kaomoji", "Kaomoji");
        KKEmojiSetupActivity a = openDrawerItem(7);
        // Drawer item 7 opens the theme manager, and tab 4 is the art pack list.
        final RecyclerView list = page(a, 4).findViewById(R.id.list);
        // Waits for two items, both laid out: the installed pack first, then the one not
        // installed.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The installed pack: its preview comes from the package; a long press offers to uninstall it.
        View installed = list.getChildAt(0);
        // The installed pack shows no download indicator.
        assertEquals(View.GONE, installed.findViewById(R.id.download_indicator).getVisibility());
        // A long press on the installed pack opens the removal dialog.
        installed.performLongClick();
        // The latest dialog's positive button confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
        Intent delete = next(a);
        // Removal goes through the system's delete action for the package.
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.brinefen.keyboard.art.kaomoji", delete.getDataString());
        // The pack not installed opens its details, whose download area opens the market.
        list.getChildAt(1).performClick();
        Intent details = next(a);
        assertEquals(ArtDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is built from the intent the list started.
        ArtDetailsActivity d = Robolectric.buildActivity(ArtDetailsActivity.class, details).setup().get();
        d.findViewById(R.id.Relative_theme_detail_download).performClick();
        // Its download area opens the pack's market page.
        assertTrue(next(d).getDataString().startsWith("market://details?id=com.brinefen.keyboard.art.ascii"));
    }

    @Test
    public void stickerGalleryInstallsAndRemovesPacks() throws Exception {
        KKEmojiSetupActivity a = openDrawerItem(12);
        // Tab 3 is the sticker page, with a banner pager above the gallery grid.
        View page = page(a, 3);
        final PagingGridView grid = page.findViewById(R.id.sticker_grid);
        // Two gallery rows, and more than three children, so the first cell after the banner row
        // exists.
        waitFor(() -> grid.getAdapter() != null && rows(grid).getCount() == 2 && grid.getChildCount() > 3);
        // The banner pager holds one page.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The grid's first three cells are its banner row.
        Button cats = grid.getChildAt(3).findViewById(R.id.install_or_remove);
        // Not installed, so the button reads install and opens the market.
        assertEquals(app.getString(R.string.install), cats.getText().toString());
        cats.performClick();
        assertTrue(next(a).getDataString().startsWith("market://details?id=com.brinefen.keyboard.sticker.cats"));

        // A real apk is written, because the page may read installed packs' assets.
        installPackage("com.brinefen.keyboard.sticker.cats", "Cats", stickerApk("cats"));
        new PackageChangeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.brinefen.keyboard.sticker.cats")));
        // The same cell must switch to remove once the page has caught up with the install.
        waitFor(() -> app.getString(R.string.remove).equals(
                ((Button) grid.getChildAt(3).findViewById(R.id.install_or_remove)).getText().toString()));
        // Now the button starts the uninstall.
        grid.getChildAt(3).findViewById(R.id.install_or_remove).performClick();
        Intent remove = next(a);
        assertEquals(Intent.ACTION_DELETE, remove.getAction());
        assertEquals("package:com.brinefen.keyboard.sticker.cats", remove.getDataString());
    }

    @Test
    public void stickerPackDetailsOfferDownloadThenShare() throws Exception {
        KKEmojiSetupActivity a = openDrawerItem(12);
        final PagingGridView grid = page(a, 3).findViewById(R.id.sticker_grid);
        // More than four children, so cell 4, the second pack after the banner row, exists.
        waitFor(() -> grid.getAdapter() != null && rows(grid).getCount() == 2 && grid.getChildCount() > 4);
        // A tap on the cell itself, not its button, opens the ghosts pack's details.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent details = next(a);
        assertEquals(StickersGalleryDetailActivity.class.getName(), details.getComponent().getClassName());
        StickersGalleryDetailActivity d = Robolectric.buildActivity(StickersGalleryDetailActivity.class, details).setup().visible().get();
        assertEquals("Ghosts", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // Not installed, so the download area opens the market.
        d.findViewById(R.id.Relative_sticker_detail_download).performClick();
        assertTrue(next(d).getDataString().startsWith("market://details?id=com.brinefen.keyboard.sticker.ghosts"));
        // Once the pack is installed the same button shares it.
        installPackage("com.brinefen.keyboard.sticker.ghosts", "Ghosts", stickerApk("ghosts"));
        // The details screen stays open while the pack is installed and the receiver runs.
        new PackageChangeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.brinefen.keyboard.sticker.ghosts")));
        // The label updates without the screen being rebuilt.
        idle(100);
        assertEquals(app.getString(R.string.stickers_share),
                ((TextView) d.findViewById(R.id.tv_sticker_detail_download)).getText().toString());
        d.findViewById(R.id.Relative_sticker_detail_download).performClick();
        // Once installed, the same area opens a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, next(d).getAction());
    }

    @Test
    public void anEmojiStyleListWhoseSizeDisagreesIsNotShown() {
        // The list says three styles but holds one whole entry.
        RemoteConfigManager.getInstance().remoteConfig.setValue("json_emoji_setting",
                "{\"description_title\":\"t\",\"description_content\":\"c\",\"plugin_size\":\"3\",\"plugins\":["
                + "{\"id\":\"2\",\"package_name\":\"com.brinefen.keyboard\",\"install_img\":\"i\",\"uninstall_img\":\"u\","
                + "\"detail_img\":\"d\",\"title\":\"Native\",\"utm\":\"m\"},{\"id\":\"3\"}]}");
        // plugin_size says 3, but the list holds one whole entry and one with only an id, so the
        // page rejects it.
        KKEmojiSetupActivity a = openDrawerItem(2);
        AdapterView<?> grid = a.findViewById(R.id.emoji_gridview);
        // The grid stays invisible, the loading bar keeps showing, and no rows are made.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(0, rows((AbsListView) grid).getCount());
    }

    @Test
    public void aFailedThemeListOffersARetryThatLoadsIt() throws Exception {
        // The theme service can't be reached.
        String service = System.getProperty("service.theme.example");
        // Points the theme service at an address the test expects to fail.
        System.setProperty("service.theme.example", "http://127.0.0.1:1");
        KKEmojiSetupActivity a = openDrawerItem(0);
        final View page = page(a, 1);
        // findViewById may return null until the fail view exists, so null is checked before
        // isShown.
        waitFor(() -> page.findViewById(R.id.loading_fail) != null && page.findViewById(R.id.loading_fail).isShown());
        // Restores the earlier address before the retry.
        System.setProperty("service.theme.example", service);
        // A tap on the fail view starts the load again.
        page.findViewById(R.id.loading_fail).performClick();
        final PagingGridView grid = page.findViewById(R.id.themes_new);
        waitFor(() -> grid.getAdapter() != null && rows(grid).getCount() > 0);
        assertEquals("Ocean Waves", leftName(grid, 0));
        // After the load succeeds, the fail view is hidden.
        assertFalse(page.findViewById(R.id.loading_fail).isShown());
    }
}
