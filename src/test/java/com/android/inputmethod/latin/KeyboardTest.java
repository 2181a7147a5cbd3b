/*
 * Drives the LatinIME input method end to end under Robolectric: each test builds a host activity
 * holding one EditText, shows the keyboard over it through TestUtil.showKeyboard, then taps keys,
 * clicks panel views or posts clipboard clips. It then checks what reached the field, shared
 * preferences, LatinIME.mClipArray, or the intents and broadcasts the application sent. The
 * helpers share the activity, field, ime and input fields that startKeyboard sets, so a test must
 * call startKeyboard before using any of them. Time moves only through idle and settle, which
 * advance the main looper; settle also sleeps so that other threads can answer. setUp resets the
 * static state before each test: the clip list, the storage location and FileProvider's cache.
 */
package com.android.inputmethod.latin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.IAudioService;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.keyboard.EditPanelView;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.fragments.ColorSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.WallpaperSettingFragment;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshBase;
import com.android.inputmethod.latin.personalization.PersonalizationDictionaryCache;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.TestUtil;
import com.miriria.billing.BillingHelper;
import com.miriria.promotion.util.ServiceAddress;

import emoji.keyboard.emoticonkeyboard.extras.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard as the system runs it: LatinIME created, bound to a focused text field and shown;
 * each job is driven through its keys and panels, and the field (or the clip file) is read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
    /**
     * The host activity built by startKeyboard; its content view is field.
     */
    private Activity activity;
    /**
     * The EditText the keyboard types into; text() reads it back.
     */
    private EditText field;
    /**
     * The service returned by TestUtil.showKeyboard, already bound to field and shown.
     */
    private LatinIME ime;
    /** The input method window's content. */
    private View input;

    /**
     * Runs before every test, because each reset below clears static state that outlives a single
     * test in the same process.
     */
    @Before
    public void setUp() {
        // Frames run only as the clock moves, so that the panels' endless animations can't spin.
        ShadowChoreographer.setPaused(true);
        // The clip list is static, so clips from an earlier test would shift the indexes and
        // counts the clipboard tests assert.
        LatinIME.mClipArray.clear();
        // A phone with its shared storage in place, where the app first found it: the app keeps its
        // folders there in static fields (Robolectric gives each test another folder).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new java.io.File(KeyToneSettings.ROOT_DIR).getParentFile().toPath());
        // Each test has its own storage folders: the file provider must not keep an earlier one's.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** LatinIME over a focused field of the given type, bound and shown as the system does it. */
    private void startKeyboard(final int inputType, final String appPackage) {
        // setup() takes the activity through create, start and resume, so it can take a content
        // view and give the field focus.
        final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        // With a null package the keyboard is shown for the host's own package, where trending
        // stickers are typed as addresses. A messaging package such as the one the sticker tests
        // pass makes panels send files into that package as share intents instead.
        ime = TestUtil.showKeyboard(host, field, appPackage != null ? appPackage : activity.getPackageName());
        // The decor view of the input method's window, so findViewById reaches every panel,
        // including ones swapped in after startup.
        input = ime.getWindow().getWindow().getDecorView();
    }

    private void startKeyboard() {
        // A multi-line text field, so enter (code 10) inserts a newline; a single-line field
        // performs its editor action instead.
        startKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, null);
    }

    /** Moves the clock on while requests go to the local services and come back. */
    private static void settle() {
        // Forty rounds give about 1000 ms of real time (40 x 25 ms) for other threads and 4000 ms
        // of looper time (40 x 100 ms) for the callbacks they post.
        for (int i = 0; i < 40; i++) {
            try {
                // A real sleep is needed because idle only runs main-looper work and does not wait
                // for other threads.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError, so an interrupt fails the test instead of cutting
                // the wait short unnoticed.
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    private void grantStorage() {
        // Granted on the application's shadow, which the input method uses; tests first tap with
        // no permission to see the request card, then grant and tap again.
        shadowOf(ime.getApplication()).grantPermissions(StoragePermissions.PERMISSIONS);
    }

    /** The grid of the shown page of a pager, laid out whole. */
    private ViewGroup pageGrid(final int pagerId, final int gridId) {
        return pageGrid(input, pagerId, gridId);
    }

    private ViewGroup pageGrid(final View panel, final int pagerId, final int gridId) {
        // Pager children are not kept in position order, so the shown page is looked up by
        // position before the grid is found inside it.
        View found = shownPage((ViewPager) panel.findViewById(pagerId)).findViewById(gridId);
        // Some grids sit inside a pull-to-refresh wrapper; the wrapped list is the view whose
        // cells the tests click.
        if (found instanceof PullToRefreshBase) {
            found = ((PullToRefreshBase<?>) found).getRefreshableView();
        }
        // An adapter view creates no child cells until it has been measured and laid out, so
        // getChildAt would find nothing without this.
        return laidOut((ViewGroup) found);
    }

    /** The page a pager shows. */
    private static View shownPage(final ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View child = pager.getChildAt(i);
            // Matches each child's ViewPager layout position, a non-public field read by
            // reflection, against the current item; neighbouring pages the pager keeps have other
            // positions.
            if (ReflectionHelpers.<Integer>getField(child.getLayoutParams(), "position") == pager.getCurrentItem()) {
                return child;
            }
        }
        // Fails the test when no child carries the current position, for example before the pager
        // has laid out any page.
        throw new AssertionError("no page shown");
    }

    /** The grid laid out whole, all its cells made. */
    private static <T extends ViewGroup> T laidOut(final T grid) {
        // 320 px wide and 4000 px tall, both exact, so the grid creates as many cells as 4000 px
        // hold; the tests treat these as every cell they need.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 4000);
        return grid;
    }

    private static void idle(final long ms) {
        // Runs the main-looper tasks due within the given time while advancing the clock; with the
        // choreographer paused, this is also the only way frames happen.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    private String text() {
        return field.getText().toString();
    }

    /** Touches the key of the letters keyboard that sends the code. */
    private void tapKey(final int code) {
        // Keys are looked up on the letters view, so the symbols or emoji panels must be left
        // before calling this.
        final KeyboardView keys = (KeyboardView) input.findViewById(R.id.letters_keyboard_view);
        assertTrue(keys.isShown());
        for (final Keyboard.Key key : keys.getKeyboard().getKeys()) {
            // Only the first code of a key is compared; e.g. tapKey('a') looks for code 97, while
            // special keys have negative codes such as -5 or -11.
            if (key.codes[0] == code) {
                // The key's centre in view coordinates: a key at x = 0 and width 32, with 10 px
                // left padding, is touched at x = 26.
                final float x = keys.getPaddingLeft() + key.x + key.width / 2f;
                final float y = keys.getPaddingTop() + key.y + key.height / 2f;
                final long now = SystemClock.uptimeMillis();
                // A down and an up 40 ms apart on the same point make a short tap rather than a
                // long press.
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
                // Lets the keyboard handle the release and run the work it posts before the next
                // key.
                idle(50);
                return;
            }
        }
        // Reached when the shown layout lacks the code; e.g. digits need the symbols layout,
        // reached with -2.
        fail("no key " + code);
    }

    private void type(final String s) {
        for (final char c : s.toCharArray()) {
            // Each char is used directly as a key code, so only characters with a key on the
            // current layout can be typed.
            tapKey(c);
        }
    }

    /** Clicks a shown view of the keyboard, as a tap does. */
    private void click(final View view) {
        // performClick runs on hidden views too; the assertion makes a hidden button fail the
        // test.
        assertTrue(view.isShown());
        view.performClick();
        idle(100);
    }

    private void click(final int id) {
        click(input.findViewById(id));
    }

    // ----- Emoji panel -----

    /** The emoji cells of the shown page of the emoji pager. */
    private RecyclerView emojiGrid() {
        final ViewPager pager = (ViewPager) input.findViewById(R.id.emoji_pager);
        // Each emoji page's view has an id equal to its position in the pager, so looking up the
        // current item's index finds the shown page.
        final View page = pager.findViewById(pager.getCurrentItem());
        return laidOut((RecyclerView) page.findViewById(R.id.emoji_gridview));
    }

    /** The cell of the emoji (given by its code point) on the shown page. */
    private View emojiCell(final String entry) {
        final RecyclerView grid = emojiGrid();
        // The hex code point becomes its text: "1f600" is 0x1F600, which is two UTF-16 chars.
        final String text = new String(Character.toChars(Integer.parseInt(entry, 16)));
        for (int i = 0; i < grid.getChildCount(); i++) {
            final View cell = grid.getChildAt(i);
            // A picked skin tone shows in place of the plain emoji.
            if (((TextView) cell.findViewById(R.id.icon)).getText().toString().startsWith(text)) {
                return cell;
            }
        }
        throw new AssertionError("no emoji " + entry);
    }

    /**
     * Depth-first search that returns the first HorizontalScrollView under the view, or null when
     * there is none, in which case tab() fails with a NullPointerException.
     */
    private static HorizontalScrollView tabStrip(final View view) {
        if (view instanceof HorizontalScrollView) {
            return (HorizontalScrollView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final HorizontalScrollView found = tabStrip(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a tab of the panel's tab strip. */
    private void tab(final int panelId, final int index) {
        // The scroll view's single child holds the tab views in order, so index is the tab's
        // position in the strip.
        final ViewGroup tabs = (ViewGroup) tabStrip(input.findViewById(panelId)).getChildAt(0);
        click(tabs.getChildAt(index));
        // The extra half second lets the pager finish switching to the tapped tab's page.
        idle(500);
    }

    private int emojiCount(final String emoji) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts matches: two grins
        // split into three empty pieces, giving 2.
        return text().split(emoji, -1).length - 1;
    }

    @Test
    public void emojiPanelSendsEmojiRepeatsItAndKeepsRecents() {
        startKeyboard();
        // Code -11 opens the emoji panel, as the next assertion checks.
        tapKey(-11);
        assertTrue(input.findViewById(R.id.emoji_view).isShown());
        final String grin = new String(Character.toChars(0x1f600));
        click(emojiCell("1f600"));
        assertEquals(grin, text());
        // The row offers the emoji again: x3 completes three, then x5, x100 and xN add theirs.
        click(R.id.ll1);
        // After the first emoji was sent, x3 leaves three in the field.
        assertEquals(3, emojiCount(grin));
        click(R.id.ll2);
        click(R.id.ll3);
        // x5 and x100 add 5 and 100 more: 3 + 5 + 100 = 108.
        assertEquals(108, emojiCount(grin));
        click(R.id.ll_custom);
        // The custom count is built digit by digit: one, then two, gives x12.
        click(R.id.tv_one);
        click(R.id.tv_two);
        assertEquals("x12", ((TextView) input.findViewById(R.id.tv_custom)).getText().toString());
        click(R.id.tv_send);
        // Sending x12 adds twelve: 108 + 12 = 120.
        assertEquals(120, emojiCount(grin));
        assertFalse(input.findViewById(R.id.emoji_number_view).isShown());
        // Closing the row brings the tabs back; the recents tab lists the emoji.
        click(R.id.relative_add_layout);
        // Tab 0 of the emoji strip is the recents page.
        tab(R.id.emoji_view, 0);
        click(emojiCell("1f600"));
        // One more grin from the recents page: 121.
        assertEquals(121, emojiCount(grin));
    }

    @Test
    public void longPressOffersSkinTonesAndThePickedOneIsKept() {
        startKeyboard();
        tapKey(-11);
        final View thumb = emojiCell("1f44d");
        // The more mark shows on emoji that have skin-tone variants.
        assertTrue(thumb.findViewById(R.id.more).isShown());
        // performLongClick returns true only when a listener handled the long press.
        assertTrue(thumb.performLongClick());
        idle(100);
        final android.widget.PopupWindow popup = shadowOf(ime.getApplication()).getLatestPopupWindow();
        final ViewGroup tones = (ViewGroup) popup.getContentView();
        // The long press offers six choices in a popup; the child at index 3 sends the tone
        // checked below.
        assertEquals(6, tones.getChildCount());
        click(tones.getChildAt(3));
        // Two code points make a four-char string: the thumb, then the skin-tone modifier.
        final String medium = new String(new int[] {0x1f44d, 0x1f3fd}, 0, 2);
        assertEquals(medium, text());
        // A tap now sends the picked tone at once.
        click(emojiCell("1f44d"));
        // The second tap adds the same toned emoji without opening the popup.
        assertEquals(medium + medium, text());
    }

    // ----- GIFs -----

    @Test
    public void gifPanelAsksForStorageThenInsertsTheGifAndKeepsRecents() {
        startKeyboard();
        tapKey(-11);
        click(R.id.gif_btn);
        // Lets the GIF list load before the grid is read.
        settle();
        ViewGroup grid = pageGrid(R.id.gif_pager, R.id.gv_gif);
        // Checks that the list loaded more than three GIFs, not only placeholder cells.
        assertTrue(grid.getChildCount() > 3);
        // Without the storage permission the card asks for it.
        click(grid.getChildAt(0));
        final View card = input.findViewById(R.id.permission_request_layout);
        assertTrue(card.isShown());
        assertEquals(ime.getString(R.string.permission_gif_view_title),
                ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        grantStorage();
        // Tab 2 of the GIF strip holds a page of loaded GIFs that can be tapped after the grant.
        tab(R.id.gif_view, 2);
        settle();
        grid = pageGrid(R.id.gif_pager, R.id.gv_gif);
        click(grid.getChildAt(0));
        // In the host's own field a GIF is typed as text with its address; the message shows the
        // actual text on failure.
        assertTrue(text(), text().startsWith("Gif: http://127.0.0.1:"));
        final String gif = text();
        // The recents tab shows it first.
        tab(R.id.gif_view, 0);
        settle();
        // The field is emptied so that the recents tap can be compared with the first insertion
        // exactly.
        field.setText("");
        click(pageGrid(R.id.gif_pager, R.id.gv_gif).getChildAt(0));
        assertEquals(gif, text());
    }

    @Test
    public void gifIsSharedIntoTheMessagingAppAndPagingStopsAtTheLastPage() {
        // A single-line field reported as the messaging app's package, so GIFs are shared as files
        // into that package.
        startKeyboard(InputType.TYPE_CLASS_TEXT, "com.whatsapp");
        grantStorage();
        tapKey(-11);
        click(R.id.gif_btn);
        settle();
        // Bound cells fetch their GIF; a tap then sends the file into the app.
        click(pageGrid(R.id.gif_pager, R.id.gv_gif).getChildAt(0));
        settle();
        final Intent share = shadowOf(ime.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/gif", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pulling up past the last GIF finds no more.
        final View refresh = (View) pageGrid(R.id.gif_pager, R.id.gv_gif).getParent();
        final long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Fifteen moves from y = 280 to y = 0 in 20 px steps, timed 20 to 300 ms after the down
        // event, drag the list up from its bottom.
        for (int y = 280; y >= 0; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 100, 0, 0));
        idle(100);
        // The toast is the only sign that no further page exists.
        assertEquals(ime.getString(R.string.gif_no_more_content_toast), ShadowToast.getTextOfLatestToast());
    }

    // ----- Stickers -----

    private Intent nextShare() {
        // Each call takes the next started activity off the shadow's queue, so successive calls
        // see successive intents.
        final Intent share = shadowOf(ime.getApplication()).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        return share;
    }

    @Test
    public void stickerPanelSendsALocalStickerIntoTheAppAndKeepsRecents() {
        startKeyboard(InputType.TYPE_CLASS_TEXT, "com.whatsapp");
        click(R.id.sticker_click_layout);
        assertTrue(input.findViewById(R.id.sticker_view).isShown());
        settle();
        // With no recents the panel opens on this app's own pack.
        ViewGroup grid = pageGrid(R.id.sticker_pager, R.id.gv_sticker);
        // With no recents, this app's own pack fills the first page with three stickers.
        assertEquals(3, grid.getChildCount());
        click(grid.getChildAt(1));
        // With no storage permission, the tap shows the request card in place of sending.
        final View card = input.findViewById(R.id.permission_request_layout);
        assertEquals(ime.getString(R.string.permission_sticker_view_title),
                ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        grantStorage();
        // The same sticker after the grant is sent as a file share.
        click(grid.getChildAt(1));
        assertEquals("com.whatsapp", nextShare().getPackage());
        tab(R.id.sticker_view, 0);
        settle();
        grid = pageGrid(R.id.sticker_pager, R.id.gv_sticker);
        // Recents now hold exactly the one sticker just sent.
        assertEquals(1, grid.getChildCount());
        click(grid.getChildAt(0));
        assertEquals("com.whatsapp", nextShare().getPackage());
    }

    @Test
    public void trendingStickerCategoriesOpenTheirOwnPage() {
        startKeyboard();
        click(R.id.sticker_click_layout);
        tab(R.id.sticker_view, 1);
        settle();
        // The trending tab's page shows a grid of three categories.
        final ViewGroup categories = pageGrid(R.id.sticker_pager, R.id.gv_imoji_grid);
        assertEquals(3, categories.getChildCount());
        // The second category opens its page, titled Wow.
        click(categories.getChildAt(1));
        final View page = input.findViewById(R.id.imoji_page_view);
        assertTrue(page.isShown());
        assertEquals("Wow", ((TextView) page.findViewById(R.id.txt_imoji_category)).getText().toString());
        settle();
        // In this app's own field a trending sticker is typed as its address.
        click(laidOut((ViewGroup) page.findViewById(R.id.grid_imoji)).getChildAt(0));
        // The typed text is a local address ending in a sticker GIF file name.
        assertTrue(text(), text().matches("http://127\\.0\\.0\\.1:\\d+/media/sticker_\\w+\\.gif"));
        click(R.id.img_back);
        assertFalse(page.isShown());
        assertTrue(input.findViewById(R.id.sticker_pager).isShown());
    }

    @Test
    public void onlineStickerPackTabOpensThePacksDetails() throws Exception {
        // The sticker gallery has kept the service's list of packs, as it does when it is shown.
        final String packs = new java.util.Scanner(new java.net.URL(ServiceAddress.of(
                "http://api.sticker-info.example:7080/sticker_1650/sticker.php")).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        // commit() writes the cache synchronously, so the keyboard finds it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_online_sticker_info_cache", packs).commit();
        startKeyboard();
        click(R.id.sticker_click_layout);
        settle();
        // The pack not installed has the last tab.
        final ViewPager pager = (ViewPager) input.findViewById(R.id.sticker_pager);
        // The last tab index is count - 1, e.g. 4 for five pages.
        tab(R.id.sticker_view, pager.getAdapter().getCount() - 1);
        click(shownPage(pager).findViewById(R.id.image));
        final Intent details = nextActivity();
        assertEquals(StickersGalleryDetailActivity.class.getName(), details.getComponent().getClassName());
        // The detail page is told which pack package to show through the package_name extra.
        assertEquals("com.brinefen.keyboard.sticker.cats", details.getStringExtra("package_name"));
    }

    // ----- Emoticons, art and symbols -----

    private String cellText(final ViewGroup grid, final int index) {
        // Each emoticon cell shows its text in a TextView with the emoticon id.
        return ((TextView) grid.getChildAt(index).findViewById(R.id.emoticon)).getText().toString();
    }

    @Test
    public void emoticonPanelSendsEmoticonsAndKeepsRecents() {
        startKeyboard();
        tapKey(-11);
        click(R.id.emoticon_btn);
        ViewGroup grid = pageGrid(R.id.emoticons_keyboard_pager, R.id.gv_emoticon);
        // The second cell's text is read before the taps, since the same cells are checked after
        // both are sent.
        final String second = cellText(grid, 1);
        click(grid.getChildAt(0));
        click(grid.getChildAt(1));
        // Two taps append the first and second emoticons in that order.
        assertEquals(cellText(grid, 0) + second, text());
        // The recents tab lists the last one first.
        tab(R.id.emoticon_keyboard_view, 0);
        grid = pageGrid(R.id.emoticons_keyboard_pager, R.id.gv_emoticon);
        // Recents list exactly the two emoticons sent.
        assertEquals(2, grid.getChildCount());
        // The most recent emoticon comes first.
        assertEquals(second, cellText(grid, 0));
        field.setText("");
        click(grid.getChildAt(0));
        assertEquals(second, text());
    }

    @Test
    public void artAndSymbolPanelsRunAsFarAsTheirHiddenDataAllows() {
        startKeyboard();
        tapKey(-11);
        click(R.id.art_btn);
        // The built-in pack's art is behind a key that isn't here: its page is empty.
        assertEquals(0, pageGrid(R.id.viewpager, R.id.art_list).getChildCount());
        // The add button offers to fetch the online packs.
        click(input.findViewById(R.id.art_view).findViewById(R.id.relative_add_layout));
        click(R.id.refresh_btn);
        assertTrue(input.findViewById(R.id.refresh_progress).isShown());
        // Broadcasts are recorded in order, so the last one is the one the refresh button sent.
        final List<Intent> sent = shadowOf(ime.getApplication()).getBroadcastIntents();
        assertEquals("emoji.keyboard.emoticonkeyboard.ACTION_REFRESH_ONLINE_ART",
                sent.get(sent.size() - 1).getAction());
        // The symbols are behind the same key: only the (empty) recents page is there.
        click(R.id.symbol_btn);
        final ViewPager symbols = (ViewPager) input.findViewById(R.id.symbol_view)
                .findViewById(R.id.emoticons_keyboard_pager);
        // A pager with one page: recents only.
        assertEquals(1, symbols.getAdapter().getCount());
    }

    // ----- Top bar and mail domains -----

    private Intent nextActivity() {
        return shadowOf(ime.getApplication()).getNextStartedActivity();
    }

    @Test
    public void topBarButtonsOpenThePanelsAndTheApp() {
        startKeyboard();
        click(R.id.gif_click_layout);
        assertTrue(input.findViewById(R.id.gif_view).isShown());
        // keyboard_btn returns to the letters, so each top-bar button is tried from the same
        // starting state.
        click(R.id.keyboard_btn);
        click(R.id.sticker_click_layout);
        assertTrue(input.findViewById(R.id.sticker_view).isShown());
        click(R.id.keyboard_btn);
        click(R.id.theme_click_layout);
        Intent started = nextActivity();
        assertEquals("com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity", started.getComponent().getClassName());
        // The extra tells the setup activity it was opened from the top bar.
        assertTrue(started.getBooleanExtra("from_TopMenu", false));
        click(R.id.search_click_layout);
        assertEquals("emoji.keyboard.searchbox.SearchActivity", nextActivity().getComponent().getClassName());
        // Opening search also sets the pref_search_used flag in preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ime).getBoolean("pref_search_used", false));
        // Unpaid, the shuffle slot opens the shuffle promotion; paid, it is the emoticons' button.
        click(R.id.shuffle_click_layout);
        assertEquals("com.android.inputmethod.latin.kkuirearch.utils.ShuffleLoadingActivity", nextActivity().getComponent().getClassName());
        // The purchase flag is static, so the finally block restores it for later tests in the
        // process.
        BillingHelper.setPurchased(true);
        try {
            click(R.id.shuffle_click_layout);
            assertTrue(input.findViewById(R.id.emoticon_keyboard_view).isShown());
        } finally {
            BillingHelper.setPurchased(false);
        }
    }

    @Test
    public void mailFieldOffersTheMailDomains() {
        startKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null);
        // In a mail field the suggestion settings strip is hidden.
        assertFalse(input.findViewById(R.id.top_suggestion_setting_view).isShown());
        type("me");
        // The domain button appends its domain after an @ to the typed name.
        click(R.id.tv_gmail);
        assertEquals("me@gmail.com", text());
    }

    // ----- Top menu: shortcuts, quick replies and the clipboard -----

    /** The top menu, while it lies over the keyboard. */
    private View topMenu() {
        // Returns null once the menu has been removed from the window, which the shortcut test
        // checks.
        return input.findViewById(R.id.top_menu_view_pager);
    }

    /** Opens the top menu and taps a cell of its shortcut grid. */
    private void menuCell(final int index) {
        // Code -6 opens the top menu over the keys.
        tapKey(-6);
        // The click goes to the item's inner layout, which carries the click listener.
        click(pageGrid(topMenu(), R.id.viewpager, R.id.top_menu_grid_view).getChildAt(index)
                .findViewById(R.id.relative_top_menu_item));
    }

    @Test
    public void topMenuShortcutsOpenTheAppsPagesSwitchSettingsAndOpenTheEditPanel() {
        startKeyboard();
        // The first key's height before resizing, compared after the keyboard reopens.
        final int height = keys().get(0).height;
        // Paired with pages by index: cell 0 opens the activity carrying from_TopMenu_setting,
        // cell 13 the one carrying from_TopMenu_key_tone.
        final int[] cells = {0, 1, 2, 3, 5, 6, 13};
        final String[] pages = {"from_TopMenu_setting", "from_TopMenu_wallpaper", "from_TopMenu",
                "from_TopMenu_emoji", "from_TopMenu_color", "from_TopMenu_font", "from_TopMenu_key_tone"};
        for (int i = 0; i < cells.length; i++) {
            menuCell(cells[i]);
            // Each shortcut starts an activity with its own boolean extra; the extra's name is the
            // failure message.
            assertTrue(pages[i], nextActivity().getBooleanExtra(pages[i], false));
        }
        // Top row: the emoji row; key size: large; arrow keys on; resize: small; one hand; vibrate off.
        menuCell(4);
        // Cell 4 is the top-row choice; option two stores "2", the emoji row.
        click(R.id.relative_top_menu_option_two);
        menuCell(8);
        // Cell 8 is key size; option three stores 125 as the portrait font size.
        click(R.id.relative_top_menu_option_three);
        // Cell 9 toggles the arrow row at once, with no option to pick.
        menuCell(9);
        menuCell(10);
        // Cell 10 is resize; option one stores a layout size of 0.8.
        click(R.id.relative_top_menu_option_one);
        // Cell 11 sets the one-hand style, id 1, and cell 12 turns vibration off.
        menuCell(11);
        menuCell(12);
        // After the last shortcut the menu is gone from the window.
        assertEquals(null, topMenu());
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        assertEquals("2", prefs.getString("show_top_number_row_emoji", "0"));
        assertEquals(125, prefs.getInt("pref_key_font_size_portrait", 0));
        assertTrue(prefs.getBoolean("show_bottom_arrows_row", false));
        // A delta of 0 requires exactly 0.8f.
        assertEquals(0.8f, prefs.getFloat("keyboard_layout_size", 1), 0);
        assertEquals(1, prefs.getInt("keyboard_layout_style_id", 0));
        assertFalse(prefs.getBoolean("vibrate_on", true));
        // The keyboard shown next follows them.
        reopen();
        // A 100 px key becomes Math.round(100 x 0.8) = 80 px.
        assertEquals(Math.round(height * 0.8f), keys().get(0).height);
        // The arrow row comes last; for one hand the keys keep the left of the width.
        final Keyboard.Key right = keys().get(keys().size() - 1);
        // The last key of the layout sends -18, from the arrow row added at the bottom.
        assertEquals(-18, right.codes[0]);
        // The right edge of the last key stays inside 80% of the screen width.
        assertTrue(right.x + right.width <= ime.getResources().getDisplayMetrics().widthPixels * 0.8f);
        // The top row has the top emoji page's default row.
        type("ab");
        // The emoji key's first code is the emoji's code point, so it is found like any letter.
        tapKey(0x1f600);
        tapKey(-17);
        // Two -17 moves from the end land between a and b, so the emoji counts as one step: "ab😀"
        // becomes "a|b😀", and c goes there.
        tapKey(-17);
        type("c");
        assertEquals("acb" + new String(Character.toChars(0x1f600)), text());
        // Like opens the app's page, the invite banner the invitation; edit opens the edit panel.
        menuCell(14);
        // The like shortcut starts an activity whose data is the page's address.
        assertEquals("fb://page/100000000000001", nextActivity().getDataString());
        click(R.id.top_menu_popup_invite_google_layout);
        // The invite banner starts an activity with an invite_type extra.
        assertEquals("google", nextActivity().getStringExtra("invite_type"));
        menuCell(7);
        assertTrue(input.findViewById(R.id.edit_panel_view).isShown());
    }

    @Test
    public void quickReplyIsInsertedIntoTheField() {
        startKeyboard();
        tapKey(-6);
        tab(R.id.top_menu_view_pager, 1);
        final ViewGroup list = pageGrid(topMenu(), R.id.qr_pager, R.id.qr_list);
        // The third quick reply inserts its text into the field.
        click(list.getChildAt(2));
        assertEquals("Thank you!", text());
    }

    private void copy(final String text) {
        ((ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
        // Lets the clipboard listener add the clip to the keyboard's list.
        idle(50);
    }

    private ViewGroup clipGrid() {
        return pageGrid(topMenu(), R.id.viewpager, R.id.gv_clip_board);
    }

    private String clipText(final int index) {
        return ((TextView) clipGrid().getChildAt(index).findViewById(R.id.tv_item_clipboard_text)).getText().toString();
    }

    /** Long-presses the clip and taps one of the actions it then offers. */
    private void clipAction(final int index, final int actionId) {
        final View cell = clipGrid().getChildAt(index);
        // A long press on the content reveals the cell's action buttons; the click then uses one
        // of them.
        assertTrue(cell.findViewById(R.id.frame_item_clipboard_content).performLongClick());
        click(cell.findViewById(actionId));
    }

    @Test
    public void clipboardKeepsCopiesInItsFileAndPastesLocksSharesDeletesAndClears() {
        startKeyboard();
        tapKey(-6);
        tab(R.id.top_menu_view_pager, 2);
        // Clearing the only clip shows the guide in the grid's place, until the next clip.
        copy("zero");
        click(R.id.clear_clipboard_btn);
        assertTrue(input.findViewById(R.id.relative_clip_board_guide).isShown());
        copy("first");
        assertFalse(input.findViewById(R.id.relative_clip_board_guide).isShown());
        copy("second");
        copy("third");
        // The three clips are listed newest first, so index 2 is "first".
        assertEquals(3, clipGrid().getChildCount());
        assertEquals("third", clipText(0));
        // Tapping a clip's content pastes it into the field.
        click(clipGrid().getChildAt(2).findViewById(R.id.frame_item_clipboard_content));
        assertEquals("first", text());
        // "second" at index 1 is locked, which the clear below relies on.
        clipAction(1, R.id.relative_item_clipboard_lock);
        clipAction(0, R.id.relative_item_clipboard_share);
        final Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the shared clip.
        assertEquals("third", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        // The actions stay offered after a share.
        click(clipGrid().getChildAt(0).findViewById(R.id.relative_item_clipboard_delete));
        // Deleting "third" moves "second" to the top.
        assertEquals("second", clipText(0));
        // Clear keeps the locked clip only.
        click(R.id.clear_clipboard_btn);
        assertEquals(1, LatinIME.mClipArray.size());
        // The list is in the clip file: a keyboard created anew reads it back.
        LatinIME.mClipArray.clear();
        // create() reads the clip file back; the static list was emptied first, so what it holds
        // came from the file.
        Robolectric.buildService(LatinIME.class).create();
        assertEquals(1, LatinIME.mClipArray.size());
        assertEquals("second", LatinIME.mClipArray.get(0).mText);
        // The lock survives the save and the reload.
        assertTrue(LatinIME.mClipArray.get(0).mIsLocked);
    }

    // ----- Edit panel -----

    /** Touches a key that repeats while held: down sends it once, up stops it. */
    private void press(final int id) {
        final View key = input.findViewById(id);
        assertTrue(key.isShown());
        final long now = SystemClock.uptimeMillis();
        // A down and an up 40 ms apart send a repeating key once, before any repeat starts.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(50);
    }

    @Test
    public void editPanelMovesSelectsCopiesCutsPastesAndClears() {
        startKeyboard();
        type("abc def");
        menuCell(7);
        // Home puts the cursor at 0, so one right moves it to 1.
        click(R.id.home_button);
        press(R.id.right_button);
        assertEquals(1, field.getSelectionStart());
        click(R.id.select_button);
        // With select on, two rights extend the selection from 1 to 3, covering "bc".
        press(R.id.right_button);
        press(R.id.right_button);
        assertEquals("bc", text().substring(field.getSelectionStart(), field.getSelectionEnd()));
        click(R.id.copy_button);
        // Copying turns the select toggle off.
        assertFalse(((android.widget.ToggleButton) input.findViewById(R.id.select_button)).isChecked());
        // The copied text becomes the newest clip.
        assertEquals("bc", LatinIME.mClipArray.get(0).mText);
        click(R.id.end_button);
        // End puts the cursor at 7, so paste gives "abc defbc", with the cursor at 9.
        click(R.id.paste_button);
        assertEquals("abc defbc", text());
        press(R.id.left_button);
        press(R.id.delete_button);
        click(R.id.space_button);
        // Left goes to 8, delete removes the b before it and leaves the cursor at 7, then space
        // gives "abc def c".
        assertEquals("abc def c", text());
        click(R.id.all_button);
        // Select all then cut empties the field and keeps the whole text as a clip, which the
        // paste puts back.
        click(R.id.cut_button);
        assertEquals("", text());
        click(R.id.paste_button);
        click(R.id.enter_button);
        // Enter adds a newline after the pasted text.
        assertEquals("abc def c\n", text());
        click(R.id.clear_button);
        assertEquals("", text());
        click(R.id.back_button);
        // Back leaves the edit panel for the letters.
        assertTrue(input.findViewById(R.id.letters_keyboard_view).isShown());
    }

    @Test
    public void editPanelHeldDeleteRepeatsOnTheMainThreadUntilTheTouchIsTakenBack() throws InterruptedException {
        startKeyboard();
        type("abcdefghijklmnopqrstuvwxyz");
        menuCell(7);
        final List<Boolean> onMainThread = new ArrayList<>();
        ((EditPanelView) input.findViewById(R.id.edit_panel_view)).setKeyboardActionListener(recordingThreads(onMainThread));
        final View delete = input.findViewById(R.id.delete_button);
        final long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A real sleep, since the repeats are timed while the key stays down.
        Thread.sleep(700);
        // A cancel rather than an up ends the touch, as when the system takes it back.
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(100);
        idle(100);
        final int left = text().length();
        // Fewer than 22 of 26 letters left means at least five deletes arrived.
        assertTrue(text(), left < 22);
        // The set of recorded flags is exactly {true}: at least one call was made and each came on
        // the main thread.
        assertEquals(Arrays.asList(true), new ArrayList<>(new java.util.HashSet<>(onMainThread)));
        Thread.sleep(300);
        idle(100);
        // No delete after the cancel: the length 300 ms later is unchanged.
        assertEquals(left, text().length());
    }

    /** The keyboard as the keys' listener, noting for each call whether it came on the main thread. */
    private KeyboardActionListener recordingThreads(final List<Boolean> onMainThread) {
        // Each method of the interface is recorded and then forwarded to ime, so the keyboard
        // behaves as before.
        return (KeyboardActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {KeyboardActionListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                        return method.invoke(ime, args);
                    }
                });
    }

    @Test
    public void editPanelUpAndDownMoveBetweenLines() {
        startKeyboard();
        type("ab");
        // Code 10 is a newline, so the text is "ab\ncd" with the cursor at 5.
        tapKey(10);
        type("cd");
        menuCell(7);
        press(R.id.up_button);
        // Up from column 2 of the second line goes to column 2 of the first line: offset 2.
        assertEquals(2, field.getSelectionStart());
        press(R.id.down_button);
        // Down from offset 2 returns to column 2 of the second line: offset 5.
        assertEquals(5, field.getSelectionStart());
    }

    @Test
    public void keyboardButtonOfTheEmojiLayoutSendsBackToTheLetters() {
        // With the emoji layout's subtype the button sends -29 in place of -3.
        shadowOf((InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE))
                .setCurrentInputMethodSubtype(new InputMethodSubtype.InputMethodSubtypeBuilder()
                        .setSubtypeExtraValue("KeyboardLayoutSet=emoji").build());
        startKeyboard();
        tapKey(-11);
        click(R.id.keyboard_btn);
        assertTrue(input.findViewById(R.id.letters_keyboard_view).isShown());
        // The emoji container is hidden as the letters return.
        assertFalse(input.findViewById(R.id.emoji_container_view).isShown());
    }

    @Test
    public void emojiStylePromptAndStorageCardLeadToTheStoreAndTheApp() {
        // Someone who went back to the phone's own emoji style is offered the Android 7 style once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("kbd_emoji_style_before_reset_to_native", "0").commit();
        startKeyboard();
        tapKey(-11);
        final View prompt = input.findViewById(R.id.prompt);
        assertTrue(prompt.isShown());
        click(prompt.findViewById(R.id.ll_download));
        // Download hides the prompt and opens the store page for the style.
        assertFalse(prompt.isShown());
        assertEquals("market://details?id=com.emojifamily.emoji.keyboard.style.android7emoji",
                nextActivity().getDataString());
        click(R.id.keyboard_btn);
        tapKey(-11);
        // Reopening the emoji panel does not show the prompt again.
        assertFalse(prompt.isShown());
        // The storage card's button opens the app where the permission is granted.
        click(R.id.sticker_btn);
        settle();
        // The first sticker tapped without storage permission shows the request card.
        click(pageGrid(R.id.sticker_pager, R.id.gv_sticker).getChildAt(0));
        click(R.id.btn_grant);
        // The grant button opens the app with an extra naming the sticker panel's request.
        assertTrue(nextActivity().getBooleanExtra("from_permission_request_sticker_view", false));
    }

    @Test
    public void heldDeleteKeyRepeats() throws InterruptedException {
        startKeyboard();
        type("abcdefghijklmnopqrstuvwxyz");
        tapKey(-11);
        final View delete = input.findViewById(R.id.delete_btn);
        final long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The down event deletes one letter at once: 26 become 25.
        assertEquals(25, text().length());
        final List<Boolean> onMainThread = new ArrayList<>();
        // The delete button's touch listener keeps its keyboard listener in a field, replaced by
        // reflection after the first delete, so only the repeats are recorded.
        ReflectionHelpers.setField(ReflectionHelpers.getField(ReflectionHelpers.getField(delete, "mListenerInfo"),
                "mOnTouchListener"), "keyboardActionListener", recordingThreads(onMainThread));
        // The repeats start after 400 ms and come every 50 ms, on the main thread.
        Thread.sleep(700);
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
        // Fewer than 22 left means at least four repeats after the first delete.
        assertTrue(text(), text().length() < 22);
        assertEquals(Arrays.asList(true), new ArrayList<>(new java.util.HashSet<>(onMainThread)));
        // A touch taken back by the system ends the repeats as a release does.
        final int left = text().length();
        final long then = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(then, then, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A cancel 10 ms after the down comes before any repeat.
        delete.dispatchTouchEvent(MotionEvent.obtain(then, then + 10, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(700);
        idle(100);
        // Only the delete from the down event happened: one fewer than before.
        assertEquals(left - 1, text().length());
    }

    // ----- Translation bar -----

    @Test
    public void translationBarPutsTheTranslationOfWhatIsTypedInTheField() {
        // Turns the translation bar on before the keyboard starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("top_bar_translation", true).commit();
        startKeyboard();
        final View bar = input.findViewById(R.id.translation_view);
        assertTrue(bar.isShown());
        assertFalse(input.findViewById(R.id.top_suggestion_setting_view).isShown());
        // Spanish is the target shown by default.
        assertEquals("Spanish", ((TextView) bar.findViewById(R.id.tv_select_target)).getText().toString());
        type("hello ");
        settle();
        // The bar's input keeps what was typed, while the field holds the translation.
        assertEquals("hello ", ((TextView) bar.findViewById(R.id.et_input)).getText().toString());
        assertEquals("hola ", text());
        // Each finished word translates the whole text again, in place of the last translation.
        type("thank you ");
        settle();
        assertEquals("hola gracias tú ", text());
        // Languages picked come first in the list, and only the one in use shows the check mark.
        pickTargetLanguage(bar, "Spanish");
        pickTargetLanguage(bar, "French");
        click(bar.findViewById(R.id.rl_target));
        // The list is read from the latest popup window, the one the target tap just opened.
        final ViewGroup list = languageList();
        // French, picked last, comes first.
        assertEquals("French", ((TextView) list.getChildAt(0).findViewById(R.id.tv_language)).getText().toString());
        int checked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE) {
                checked++;
            }
        }
        // Exactly one row shows the check mark.
        assertEquals(1, checked);
    }

    /** The language list of the translation bar's popup, laid out whole. */
    private ListView languageList() {
        // Laid out whole so every language row exists as a child.
        return laidOut((ListView) shadowOf(ime.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_view));
    }

    private void pickTargetLanguage(final View bar, final String name) {
        click(bar.findViewById(R.id.rl_target));
        final ListView list = languageList();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_language)).getText().toString())) {
                // Position i and id 0 go to the list's item click listener, as a tap on the row
                // would.
                list.performItemClick(row, i, 0);
                idle(100);
                return;
            }
        }
        // Fails when no row shows the name.
        fail("no language " + name);
    }

    // ----- The letters keyboard and its codes -----

    @Test
    public void lettersSymbolsShiftSpaceDeleteAndEnterEditTheField() {
        startKeyboard();
        tapKey(-1);
        // Shift applies to the first letter only: "Hi yoo".
        type("hi yoo");
        // Code -5 deletes the last o: "Hi yo".
        tapKey(-5);
        tapKey(10);
        type("ok");
        // "?123" to the symbols, "ABC" back to the letters.
        tapKey(-2);
        type("4@");
        tapKey(-2);
        type("a");
        assertEquals("Hi yo\nok4@a", text());
    }

    @Test
    public void enterPerformsTheActionOfASingleLineField() {
        startKeyboard(InputType.TYPE_CLASS_TEXT, null);
        // An array so the anonymous listener can write to it; -1 marks that no action arrived.
        final int[] action = {-1};
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final android.view.KeyEvent event) {
                action[0] = actionId;
                return true;
            }
        });
        type("go");
        tapKey(10);
        assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
        // The enter key performed the action and added no newline.
        assertEquals("go", text());
    }

    @Test
    public void deleteTakesAWholeEmojiOrTheSelection() {
        startKeyboard();
        type("ab");
        // Inserted directly, since the letters have no key for it.
        ime.onTextInput(new String(Character.toChars(0x1f600)));
        // One delete removes both chars of the emoji.
        tapKey(-5);
        assertEquals("ab", text());
        field.selectAll();
        // With the whole text selected, delete removes the selection.
        tapKey(-5);
        assertEquals("", text());
    }

    @Test
    public void keysWithoutAFieldChangeNothing() {
        // Created but never bound, so the service has no input connection.
        final LatinIME alone = Robolectric.buildService(LatinIME.class).create().get();
        alone.onTextInput("x");
        alone.onCodeInput('y', -1, -1);
        alone.onCodeInput(-5, -1, -1);
        alone.onCodeInput(10, -1, -1);
        alone.onCodeInput(-26, -1, -1);
        // The calls above make no changes and throw nothing, and still no connection exists.
        assertEquals(null, alone.getCurrentInputConnection());
    }

    @Test
    public void clipsMoveUpWhenCopiedAgainAndTheOldestUnlockedGoPastTwelve() {
        startKeyboard();
        copy("kept");
        // The first clip is locked straight in the list.
        LatinIME.mClipArray.get(0).mIsLocked = true;
        for (int i = 1; i <= 12; i++) {
            // Twelve more clips make thirteen; the oldest unlocked, "clip 1", is dropped, leaving
            // twelve with the locked one last at index 11.
            copy("clip " + i);
        }
        assertEquals(12, LatinIME.mClipArray.size());
        assertEquals("kept", LatinIME.mClipArray.get(11).mText);
        // A copy of an existing clip moves it to the top without adding an entry.
        copy("clip 5");
        assertEquals("clip 5", LatinIME.mClipArray.get(0).mText);
        assertEquals(12, LatinIME.mClipArray.size());
        copy("kept");
        // Copying the locked clip again moves it to the top and keeps its lock.
        assertTrue(LatinIME.mClipArray.get(0).mIsLocked);
        assertFalse(LatinIME.mClipArray.toString(), containsClip("clip 1"));
    }

    private static boolean containsClip(final String text) {
        for (final LatinIME.ClipText clip : LatinIME.mClipArray) {
            if (clip.mText.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wordsEndedBySpaceOrEnterAreLearnedAndDecayIsScheduled() {
        startKeyboard();
        // (Words no other test types: the dictionaries are cached for the whole process.)
        type("nice day");
        // Enter ends "day" as a space would.
        tapKey(10);
        type("nice try nice day ");
        final Context context = ime.getApplicationContext();
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Learning words schedules an alarm.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The learned words that followed "nice" are suggested after it.
        assertEquals("[day, try]", PersonalizationDictionaryCache.getDictionary(context,
                "en_US", PreferenceManager.getDefaultSharedPreferences(context))
                .getSuggestions(new WordComposer(), "nice").toString());
    }

    // ----- Key sound -----

    @Test
    public void toneChosenOnTheSoundPageIsWhatAKeyPressPlays() {
        startKeyboard();
        // Cell 13 opens the key-tone page.
        menuCell(13);
        // The setup activity is built from the started intent, so it opens on that page.
        final Activity app = Robolectric.buildActivity(KKEmojiSetupActivity.class, nextActivity()).setup().get();
        idle(500);
        final GridView names = (GridView) app.findViewById(R.id.sound_gridview);
        // Position 6 of the grid is the sound picked, and it plays its preview.
        names.performItemClick(names.getAdapter().getView(6, null, names), 6, 6);
        PreferenceManager.getDefaultSharedPreferences(ime).edit()
                .putInt(KeyToneSettings.PREF_VIBRATION_DURATION_SETTINGS, 35).commit();
        tapKey('a');
        // The page's preview of "Typewriter", then the key's.
        final List<ShadowToneGenerator.Tone> played = ShadowToneGenerator.getPlayedTones();
        // Two tones, the preview and the key press, and they are the same.
        assertEquals(2, played.size());
        assertEquals(played.get(0), played.get(1));
        // The key press vibrates for the 35 ms saved above.
        assertEquals(35, shadowOf((Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("a", text());
    }

    @Test
    public void soundNamesPlayNothingTheSystemClickTheChosenFileOrEachItsOwnTone() {
        // The audio service records what the app asks of it and passes it on (it stays for later tests).
        final List<String> clicks = new ArrayList<>();
        // The service AudioManager already uses, to which the recorder forwards each call.
        final Object service = ReflectionHelpers.callStaticMethod(AudioManager.class, "getService");
        // The static field is replaced so that sound calls go through the recording proxy.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IAudioService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                        clicks.add(method.getName() + Arrays.toString(args));
                        return method.invoke(service, args);
                    }
                }));
        final Context context = RuntimeEnvironment.getApplication();
        final Uri ogg = Uri.fromFile(new File(KeyToneSettings.ROOT_DIR, "ding.ogg"));
        // Registers the file with the media player shadow so it can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ogg), new ShadowMediaPlayer.MediaInfo());
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each media player created, to check what the custom sound played.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(final MediaPlayer player, final ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A custom sound file and a volume of 0.5 for the names below.
        prefs.edit().putString("pref_key_custom_sound_path", ogg.getPath())
                .putFloat(KeyToneSettings.PREF_KEYPRESS_SOUND_VOLUME, 0.5f).commit();
        for (final String name : new String[] {"Sound Off", "Default", "Customize", "Tick", "Gun"}) {
            prefs.edit().putString("pref_key_sound_name", name).commit();
            // 32 is the space code, so the system click expected is the spacebar effect.
            KeyCodeDispatcher.getInstance().playKeySound(32);
        }
        // Five names give one system click at volume 0.5.
        assertEquals("[playSoundEffectVolume[" + AudioManager.FX_KEYPRESS_SPACEBAR + ", 0.5]]", clicks.toString());
        // One media player, for the chosen file, at the saved volume.
        assertEquals(1, players.size());
        assertEquals(ogg, players.get(0).getSourceUri());
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0);
        final List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(2, tones.size());
        // Two tones of different types, one for each remaining name.
        assertFalse(tones.get(0).type() == tones.get(1).type());
    }

    // ----- Rows, size and style of the letters keyboard -----

    private List<Keyboard.Key> keys() {
        return ((KeyboardView) input.findViewById(R.id.letters_keyboard_view)).getKeyboard().getKeys();
    }

    /** The keyboard hidden and shown again over the field, as when it next opens. */
    private void reopen() {
        // Hidden and shown again so the keyboard rereads preferences.
        ime.hideWindow();
        ime.showWindow(true);
        idle(100);
    }

    @Test
    public void topRowIsNoneTheNumbersOrTheSavedEmoji() {
        final android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("show_top_number_row_emoji", "0").commit();
        startKeyboard();
        // "0" means no top row: the first key is q.
        assertEquals('q', keys().get(0).codes[0]);
        prefs.edit().putString("show_top_number_row_emoji", "1").commit();
        reopen();
        // "1" puts the number row first.
        assertEquals('1', keys().get(0).codes[0]);
        prefs.edit().putString("show_top_number_row_emoji", "2")
                .putString("prefs_top_row_emojis", "[\"2764\",\"1f44d-1f3fb\"]").commit();
        reopen();
        assertEquals("\u2764", keys().get(0).text);
        // "1f44d-1f3fb" becomes the thumb and its tone modifier, a four-char string.
        assertEquals(new String(new int[] {0x1f44d, 0x1f3fb}, 0, 2), keys().get(1).text);
    }

    // ----- Look -----

    /** Picks red for the colour at the grid position of the colour page. */
    private static void pickRed(final GridView grid, final int position) {
        // getView makes the item view that the grid's click listener receives.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        final ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // From the unset colour (white, transparent) the user moves saturation and opacity up: red.
        ((SeekBar) picker.colorPicker.getChildAt(1)).setProgress(100);
        // The fifth child of the picker is the opacity bar.
        final SeekBar opacity = (SeekBar) picker.colorPicker.getChildAt(4);
        opacity.setProgress(255);
        // setProgress reports fromUser as false to listeners, so the change is also passed in by
        // hand with fromUser true.
        picker.colorPicker.onProgressChanged(opacity, 255, true);
        // The positive button saves the picked colour.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void keyColoursPickedOnTheColourPageReachTheLettersAndTheEmojiPanelOfARunningKeyboard() {
        // The keyboard runs, its emoji panel shown once, while the colour page saves red keys.
        startKeyboard();
        tapKey(-11);
        // A separate activity hosts the colour page while the keyboard keeps running.
        final FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        settings.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ColorSettingFragment()).commitNow();
        final GridView grid = settings.findViewById(R.id.color_gridview);
        pickRed(grid, 6); // key background
        pickRed(grid, 2); // key text

        // Reopening makes the keyboard read the new colours.
        reopen();
        final KeyboardView keys = (KeyboardView) input.findViewById(R.id.letters_keyboard_view);
        // The letters view is drawn into a bitmap of its own size.
        final Bitmap drawn = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(drawn));
        final Keyboard.Key key = keys.getKeyboard().getKeys().get(0);
        // Two pixels inside the first key's corner lie on its background.
        assertEquals(Color.RED, drawn.getPixel(keys.getPaddingLeft() + key.x + 2, keys.getPaddingTop() + key.y + 2));
        tapKey(-11);
        // The emoji panel takes the key text colour.
        assertEquals(Color.RED, ((TextView) emojiCell("1f600").findViewById(R.id.icon)).getCurrentTextColor());
    }

    @Test
    public void wallpaperIsTheLettersBackgroundBeforeACustomColour() throws IOException {
        final Context app = RuntimeEnvironment.getApplication();
        // A 4 x 4 blue PNG in the app's files folder serves as the wallpaper.
        final File file = new File(app.getFilesDir(), "wallpaper.png");
        final Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Wallpaper and custom colour are both on; the wallpaper is expected to win.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, true)
                .putString(WallpaperSettingFragment.PREF_KEY_KEYBOARD_PORTRAILT_BG, file.getPath())
                .putBoolean(ColorSettingFragment.PREF_KEY_USE_CUSTOM_COLOR, true)
                .putInt(ColorSettingFragment.PREF_KEY_KEYBOARD_BG_COLOR, Color.RED).commit();
        startKeyboard();
        assertEquals(Color.BLUE, lettersBackground());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(WallpaperSettingFragment.PREF_KEY_USE_CUSTOM_WALLPAPER, false).commit();
        // With the wallpaper off, the saved red shows.
        reopen();
        assertEquals(Color.RED, lettersBackground());
    }

    private int lettersBackground() {
        final Drawable background = input.findViewById(R.id.letters_keyboard_view).getBackground();
        final Bitmap drawn = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Drawing the background into a single pixel gives its colour; a uniform image keeps it
        // when scaled.
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(drawn));
        return drawn.getPixel(0, 0);
    }
}
