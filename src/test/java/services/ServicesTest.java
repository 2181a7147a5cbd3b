package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.android.inputmethod.keyboard.GifSearchPageView;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshGridView;
import com.brinefen.keyboard.R;
import com.common.google.TranslateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The program's own requests answered by the local replacement of its web services. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock on while the requests go to the local server and back, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void gifSearchShowsTheGifsOfATag() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifSearchPageView page = (GifSearchPageView) LayoutInflater.from(activity).inflate(R.layout.gif_search_page, null, false);
        page.setGifKey("animals");
        activity.setContentView(page);
        final GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.gv_search_gif)).getRefreshableView();
        await(() -> grid.getAdapter().getCount() > 0);
        // cat1, dog1 and cat2 carry the tag
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(0).toString().startsWith("cat1 http://127.0.0.1:"));
    }

    /** Sends the text through the program's TranslateManager; answers the listener's (text, request id or failure). */
    private static String[] translate(String source, String target, String text) throws InterruptedException {
        final String[] answer = new String[2];
        TranslateManager.TranslateListener listener = new TranslateManager.TranslateListener() {
            @Override
            public void onParseSuccessfully(String key, String value) {
                answer[0] = key;
                answer[1] = value;
            }

            @Override
            public void onParseFailed(String message) {
                answer[1] = "failed " + message;
            }

            @Override
            public void onRequestFailed(String message) {
                answer[1] = "request failed " + message;
            }
        };
        TranslateManager manager = TranslateManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addListener(listener);
        manager.requestId = 7;
        manager.translate(source, target, text);
        await(() -> answer[1] != null);
        manager.removeListener(listener);
        return answer;
    }

    @Test
    public void translationIntoAnUnknownLanguageFails() throws Exception {
        assertEquals("failed 7", translate("", "xx", "hello")[1]);
    }
}
