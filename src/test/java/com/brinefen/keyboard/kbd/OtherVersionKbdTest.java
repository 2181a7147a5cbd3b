/*
 * Starts the keyboard settings screens with Robolectric.setupActivity, clicks the rows of their
 * SingleChoice lists or their buttons, and checks the preference values and image files they
 * write. setUp moves external storage to the folder above the keyboard's fixed root, so background
 * images are written where the fixed paths point. The answer helper plays the role of the picker,
 * camera and crop activities by returning results to each request in turn; the image tests call it
 * once for the source and once for the crop. Each test checks its results only after idling the
 * main looper.
 */
package com.brinefen.keyboard.kbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.android.inputmethod.latin.settings.BackgroundImagePaths;
import com.android.inputmethod.latin.settings.KeyToneSettings;
import com.brinefen.keyboard.R;
import com.miriria.widget.SingleChoice;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.resources.ThemeResources;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The other version's kbd screens, started as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionKbdTest {
    /**
     * Package of a custom theme: the first custom row opens its store page while the package is
     * absent and applies it once it is installed.
     */
    private static final String GO_THEME = "com.jb.gokeyboard.theme.blue";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Frames run only as the clock moves, so the screens' animations cannot keep the looper
        // busy.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The keyboard's folders are fixed when their class is first loaded; keep that storage.
        String root = KeyToneSettings.ROOT_DIR;
        // The root must contain "/EmojiKeyboard/", and storage becomes the part before it; for
        // example, /x/EmojiKeyboard/tones gives /x. If the marker is absent, indexOf returns -1
        // and substring throws.
        ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(root.substring(0, root.indexOf("/EmojiKeyboard/"))));
        // The root folder is created up front so that files written under it have a parent.
        new File(root).mkdirs();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns row index of the SingleChoice list with this id as a TextView; the cast fails if the
     * row is another kind of view.
     */
    private static TextView row(Activity activity, int choiceId, int index) {
        return (TextView) ((SingleChoice) activity.findViewById(choiceId)).getChildChoiceAt(index);
    }

    @Test
    public void emojiStyleChoiceIsStoredForTheKeyboard() {
        EmojiManager activity = Robolectric.setupActivity(EmojiManager.class);
        // Row 0 is selected by default; clicking row 1, labelled Colorful, stores the string "1"
        // under kbd_emoji_style.
        assertTrue(row(activity, R.id.theme_choice, 0).isSelected());
        TextView colorful = row(activity, R.id.theme_choice, 1);
        assertEquals("Colorful", colorful.getText().toString());
        colorful.performClick();
        assertEquals("1", prefs.getString("kbd_emoji_style", ""));
    }

    @Test
    public void themeChoiceIsStoredAndACustomEntryShowsTheCustomList() {
        ThemeManager activity = Robolectric.setupActivity(ThemeManager.class);
        // Row 2 stores the theme id "1", shows the custom list and hides the demo icon.
        row(activity, R.id.theme_choice, 2).performClick();
        assertEquals("1", prefs.getString("keyboard_theme_id", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_theme_choice).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.theme_demo_icon).getVisibility());
    }

    @Test
    public void customThemeNotInstalledOpensItsStorePage() {
        ThemeManager activity = Robolectric.setupActivity(ThemeManager.class);
        // While GO_THEME is not installed, the first custom row opens the store page for that
        // package.
        row(activity, R.id.custom_theme_choice, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + GO_THEME, next.getDataString());
    }

    @Test
    public void installedCustomThemeBecomesAChoiceAndIsApplied() {
        ThemeManager activity = Robolectric.setupActivity(ThemeManager.class);
        PackageInfo theme = new PackageInfo();
        theme.packageName = GO_THEME;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = GO_THEME;
        shadowOf(app.getPackageManager()).installPackage(theme);
        // The manifest's package receiver, named (target 34 keeps implicit package broadcasts from it), tells the open screen.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GO_THEME))
                .setClass(app, com.brinefen.keyboard.theme.ThemeReceiver.class));
        idle();
        // The install broadcast alone leaves the stored theme id at "0"; only a click on the
        // custom row changes it.
        assertEquals("0", prefs.getString("keyboard_theme_id", ""));
        row(activity, R.id.custom_theme_choice, 0).performClick();
        // Once installed, the row stores "17" as the theme id and makes GO_THEME the current theme
        // package.
        assertEquals("17", prefs.getString("keyboard_theme_id", ""));
        assertEquals(GO_THEME, ThemeResources.getThemePackage(app));
    }

    /** Answers the screen's last request with this result and runs what it posts. */
    private static Intent answer(Activity activity, Intent data) {
        // Takes the oldest pending startActivityForResult, returns RESULT_OK with the data to the
        // screen, idles so that the posted work runs, and returns the request intent so the caller
        // can check its action or extras; if no request is pending, asked is null and this throws.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle();
        return asked.intent;
    }

    private static Intent picture() {
        // A blank 80x30 ARGB bitmap under the "data" extra, which serves as the crop result.
        return new Intent().putExtra("data", Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void galleryPictureIsCroppedIntoTheKeyboardBackground() {
        KeyboardBackgroundSettings activity = Robolectric.setupActivity(KeyboardBackgroundSettings.class);
        activity.findViewById(R.id.get_from_gallery).performClick();
        // The first answer goes to the gallery request, an ACTION_GET_CONTENT, with a content URI;
        // the second goes to the crop request, whose aspectX must be 8; the keyboard image file
        // must then be non-empty.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(activity, new Intent().setData(Uri.parse("content://media/1"))).getAction());
        Intent crop = answer(activity, picture());
        assertEquals(8, crop.getIntExtra("aspectX", 0));
        assertTrue(new File(BackgroundImagePaths.keyboardImagePath).length() > 0);
    }

    @Test
    public void cameraPictureIsCroppedIntoTheStripBackground() {
        KeyboardBackgroundSettings activity = Robolectric.setupActivity(KeyboardBackgroundSettings.class);
        activity.findViewById(R.id.get_from_capture).performClick();
        // The camera path follows the same two steps but must fill the strip image rather than the
        // keyboard image.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(activity, new Intent().setData(Uri.parse("content://media/2"))).getAction());
        assertEquals(8, answer(activity, picture()).getIntExtra("aspectX", 0));
        assertTrue(new File(BackgroundImagePaths.stripImagePath).length() > 0);
    }

    @Test
    public void typedImagePathBecomesTheKeyboardBackground() throws Exception {
        // A real 40x20 PNG is written so that the typed path points at a file that decodes as an
        // image.
        File source = new File(app.getFilesDir(), "typed.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KeyboardBackgroundSettings activity = Robolectric.setupActivity(KeyboardBackgroundSettings.class);
        activity.findViewById(R.id.input_bg_img_path).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(source.getPath());
        // The path is typed into the dialog's EditText, and on this screen the negative button is
        // the one that applies it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(BackgroundImagePaths.keyboardImagePath).length() > 0);
    }

    @Test
    public void layoutStyleAndSizeChoicesAreStored() {
        KeyboardLayoutSettings styles = Robolectric.setupActivity(KeyboardLayoutSettings.class);
        // Row 2 of the layout list stores the int 2; the size list starts with row 2 selected, and
        // row 3 stores exactly 1.1f, checked with a delta of 0.
        row(styles, R.id.kbd_layout_choice, 2).performClick();
        assertEquals(2, prefs.getInt("keyboard_layout_style_id", 0));
        KeyboardLayoutResize sizes = Robolectric.setupActivity(KeyboardLayoutResize.class);
        assertTrue(row(sizes, R.id.kbd_layout_resize_choice, 2).isSelected());
        row(sizes, R.id.kbd_layout_resize_choice, 3).performClick();
        assertEquals(1.1f, prefs.getFloat("keyboard_layout_size", 0), 0);
    }

    @Test
    public void personalDataReminderOkOpensKeyboardSetup() {
        NotCollectPersonalDataActivity activity = Robolectric.setupActivity(NotCollectPersonalDataActivity.class);
        ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1).performClick();
        // The click stores true under IS_POP_ONCE, finishes the screen and starts
        // KeyboardSetupDialogActivity.
        assertTrue(prefs.getBoolean("IS_POP_ONCE", false));
        assertTrue(activity.isFinishing());
        assertEquals(KeyboardSetupDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
