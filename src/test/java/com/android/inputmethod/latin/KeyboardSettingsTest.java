/*
 * Drives the app through Robolectric the way a user would. It picks a built-in font on the main
 * screen's create-theme page, then opens the LatinIME keyboard over a text field. It checks by
 * measuring text that the edit panel's space button uses that font rather than the default one.
 * The idle helper pumps the main looper between steps so clicks, page changes and fragment commits
 * finish.
 */
package com.android.inputmethod.latin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.SplashActivity;
import com.brinefen.keyboard.R;
import com.brinefen.keyboard.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What the settings pages choose, as the keyboard LatinIME builds shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardSettingsTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // Process-wide singletons keep the context of the test that made them.
        ReflectionHelpers.setStaticField(com.common.google.SignInManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.common.google.TranslateManager.class, "instance", null);
    }

    /**
     * Runs the main-looper work that falls due within ms milliseconds of fake time.
     */
    private static void idle(final long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    /** LatinIME over a focused text field, bound and shown as the system does it. */
    private static View startKeyboard() {
        final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        final EditText field = new EditText(host.get());
        host.get().setContentView(field);
        final LatinIME ime = TestUtil.showKeyboard(host, field, null);
        ime.onCodeInput(-28, -1, -1); // the top menu's edit entry
        idle(100);
        // The IME window's decor view holds the keyboard and its panels, so callers can find
        // edit_panel_view in it.
        return ime.getWindow().getWindow().getDecorView();
    }

    @Test
    public void builtInFontChosenInCreateThemeIsTheEditPanelKeysFont() {
        // The launcher's way to the main screen, then the drawer's "create theme" page, tab "font".
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the activity the splash screen started instead of launching it, so
        // that intent is replayed to build the main screen.
        final Intent next = shadowOf(splash).getNextStartedActivity();
        final KKEmojiSetupActivity main = Robolectric.buildActivity(KKEmojiSetupActivity.class, next)
                .setup().visible().get();
        idle(500);
        final ViewGroup items = main.findViewById(R.id.top_section_container);
        items.getChildAt(5).performClick(); // nav id 1
        idle(500);
        Fragment page = null;
        for (final Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last visible fragment in the list; the test needs the drawer page to be
            // visible by now, since page is otherwise null.
            page = f.isVisible() ? f : page;
        }
        ((ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle(100);
        // The tag android:switcher:<pager id>:<position> is the one the support
        // FragmentPagerAdapter gives its pages, so this finds page 2 without a reference to the
        // adapter.
        final GridView fonts = page.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView().findViewById(R.id.font_gridview);
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1); // Bernardo Moda
        idle(100);

        final View input = startKeyboard();
        final View panel = input.findViewById(R.id.edit_panel_view);
        assertTrue(panel.isShown());
        // Draws the whole window once into a bitmap of its own size, so the checks below see the
        // keyboard after a full draw pass.
        input.draw(new Canvas(Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888)));
        final Button space = panel.findViewById(R.id.space_button);
        final Paint chosen = new Paint(space.getPaint());
        chosen.setTypeface(Typeface.createFromAsset(main.getAssets(), "fonts/bernardomoda.ttf"));
        final Paint plain = new Paint(space.getPaint());
        plain.setTypeface(Typeface.DEFAULT);
        // Appending a fixed word keeps the measured text long enough to tell fonts apart even if
        // the space label is short or empty.
        final String text = space.getText().toString() + "Wiggly";
        // Equal widths within 0.01 under the chosen font, together with unequal widths under the
        // default typeface, show that the space button's paint carries the chosen font.
        assertEquals(chosen.measureText(text), space.getPaint().measureText(text), 0.01f);
        assertNotEquals(plain.measureText(text), space.getPaint().measureText(text), 0.01f);
    }
}
