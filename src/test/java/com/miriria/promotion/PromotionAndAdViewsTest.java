/*
 * Robolectric tests that drive the app's promotion and ad views and check what each one leaves
 * behind: the floating promotion window and its clicks, the promotion grid fragment, the remote
 * native-ad policies read by MavlAdManager, and the FacebookNativeBanner adapter with its
 * renderer. Each test works on the shared test Application from RuntimeEnvironment. The
 * choreographer is paused, so posted frames only run when a test moves the main looper on. Started
 * activities and shown toasts are read back from Robolectric's shadows. Floating windows come from
 * the shadow window manager, where the newest one is taken to be the window just created.
 */
package com.miriria.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.brinefen.keyboard.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixbenex.ads.MavlAdManager;
import com.miriria.promotion.entity.NativeAppPromotion;
import com.miriria.promotion.entity.PromotionAppInfo;
import com.miriria.promotion.ui.PromotionListFragment;
import com.miriria.widget.AdPopupManager;
import com.miriria.widget.FloatWindowManager;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.FacebookNativeBanner;
import com.mopub.nativeads.FacebookBannerAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.BaseNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PromotionAndAdViewsTest {
    /**
     * Set fresh in setUp for every test; started activities and the window manager are both read
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // With frames paused, choreographer callbacks run only as the main looper's clock is
        // advanced, so idle() decides when layout and animation frames happen.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs everything due by then, including
        // frames posted while the choreographer is paused.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private View floatWindows() {
        // The shadow of the window manager records every view added through it.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Taking the last view assumes the window just created is the newest one added; with no
        // views at all, get(-1) throws IndexOutOfBoundsException.
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    @Test
    public void floatWindowPromotionOpensItsCampaignOrCloses() {
        // Gson fills the promotion from JSON with only a package name and one image URL; every
        // other field keeps its default.
        NativeAppPromotion promotion = new Gson().fromJson(
                "{\"apppkg\":\"com.link.messages.sms\",\"imageurls\":[\"http://127.0.0.1:1/promo.png\"]}", NativeAppPromotion.class);
        // MEDIUM_AD with a promotion: clicking its image must both close the window and start an
        // activity whose data string names the promoted package, which the assertion message
        // prints on failure.
        FloatWindowManager.createWindowsContainer(app, promotion, AdPopupManager.MEDIUM_AD);
        assertTrue(FloatWindowManager.isWindowShowing());
        View window = floatWindows();
        window.findViewById(R.id.iv_app_prom_ad).performClick();
        assertFalse(FloatWindowManager.isWindowShowing());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(open.getDataString(), open.getDataString().contains("com.link.messages.sms"));

        // A second window from the same promotion checks the other exit: the close button removes
        // it without starting anything that is checked.
        FloatWindowManager.createWindowsContainer(app, promotion, AdPopupManager.MEDIUM_AD);
        floatWindows()
                .findViewById(R.id.iv_close).performClick();
        assertFalse(FloatWindowManager.isWindowShowing());

        // A null promotion with BANNER_AD: the same image id then answers a click with a toast
        // containing "click ad" instead of an activity.
        FloatWindowManager.createWindowsContainer(app, null, AdPopupManager.BANNER_AD);
        floatWindows()
                .findViewById(R.id.iv_app_prom_ad).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("click ad"));
        // No click in the banner path closed this window, so it is removed here before the test
        // ends.
        FloatWindowManager.removeWindowsContainer(app);
    }

    @Test
    public void promotionListOpensTheTappedApp() {
        // Two apps make the count and position checks meaningful: position 1 is the second entry,
        // "TextFun".
        ArrayList<PromotionAppInfo> apps = new ArrayList<>();
        for (String name : new String[] {"Messages", "TextFun"}) {
            PromotionAppInfo info = new PromotionAppInfo();
            info.title = name;
            info.url = "market://details?id=" + name.toLowerCase();
            info.icon_url = "http://127.0.0.1:1/" + name + ".png";
            apps.add(info);
        }
        // The app list reaches the fragment only through its arguments bundle.
        Bundle args = new Bundle();
        args.putSerializable("data", apps);
        PromotionListFragment fragment = new PromotionListFragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // add() needs a container id that exists in the host's content view, so the FrameLayout
        // gets a generated id; commitNow attaches the fragment at once, so getView() is not null
        // afterwards.
        FrameLayout root = new FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        // Lets anything the fragment posted to the main looper run before the grid is read.
        idle();
        GridView grid = (GridView) fragment.getView().findViewById(R.id.promotion_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The cell is built straight from the adapter, since with frames paused the grid may not
        // have laid out its children; a null convertView asks for a new view.
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("TextFun", ((TextView) second.findViewById(R.id.promotion_app_title)).getText().toString());
        // performItemClick hands the cell, position 1 and id 0 to the grid's item click listener.
        grid.performItemClick(second, 1, 0);
        assertEquals("market://details?id=textfun", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void remoteNativePolicyReachesTheAdManager() {
        // Both policies name the same entity id "kbd_native"; the first excludes one class, the
        // second lists one channel.
        FirebaseRemoteConfig.getInstance().setValue("json_native_policy",
                "{\"entities\":[{\"id\":\"kbd_native\",\"excludeClass\":[\"com.mopub.nativeads.FacebookNativeBanner\"]}]}");
        FirebaseRemoteConfig.getInstance().setValue("json_native_channel_policy",
                "{\"entities\":[{\"id\":\"kbd_native\",\"channels\":[10001],\"excludeClass\":[\"x\"]}]}");
        // The manager re-reads the remote values here; the checks below look up each policy map by
        // that entity id.
        MavlAdManager.getInstance().updateAdConfig();
        assertEquals(Collections.singletonList("com.mopub.nativeads.FacebookNativeBanner"),
                MavlAdManager.getInstance().getNativePolicy().get("kbd_native").excludeClass);
        // Only the channel policy's channels list is checked, not its excludeClass.
        assertEquals(Collections.singletonList(10001),
                MavlAdManager.getInstance().getNativeChannelPolicy().get("kbd_native").channels);
    }

    /**
     * loadNativeAd is not public, so it is reached by reflection. The listener stores any failure
     * code, and one second of main-looper time lets callbacks arrive. Null comes back if the ad
     * loaded or nothing was reported.
     */
    private static NativeErrorCode loadFacebookBanner(Context context, Map<String, String> serverExtras) throws Exception {
        // A one-element array lets the anonymous listener write a result the method can return,
        // since captured locals must be effectively final.
        final NativeErrorCode[] failed = {null};
        Method load = CustomEventNative.class.getDeclaredMethod("loadNativeAd", Context.class,
                CustomEventNative.CustomEventNativeListener.class, Map.class, Map.class);
        load.setAccessible(true);
        // The local extras passed are an empty map, so only the server extras differ between the
        // calls below.
        load.invoke(new FacebookNativeBanner(), context, new CustomEventNative.CustomEventNativeListener() {
            @Override public void onNativeAdLoaded(BaseNativeAd nativeAd) { }
            @Override public void onNativeAdFailed(NativeErrorCode errorCode) { failed[0] = errorCode; }
        }, new HashMap<String, Object>(), serverExtras);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return failed[0];
    }

    @Test
    public void facebookNativeBannerEndsInNoFill() throws Exception {
        Map<String, String> extras = new HashMap<>();
        // With a placement id the load ends in NETWORK_NO_FILL; the second call, with no server
        // extras at all, ends in a configuration error.
        extras.put("placement_id", "123_456");
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, loadFacebookBanner(app, extras));
        assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, loadFacebookBanner(app, new HashMap<String, String>()));
        // Its renderer wraps the app's ad layout in its frame and takes only Facebook banner ads.
        FacebookBannerAdRenderer renderer = new FacebookBannerAdRenderer(new ViewBinder.Builder(R.layout.theme_native_ad_item).build());
        ViewGroup frame = (ViewGroup) renderer.createAdView(app, new FrameLayout(app));
        assertEquals(FacebookBannerAdRenderer.ID_WRAPPING_FRAME, frame.getId());
        assertEquals(1, frame.getChildCount());
        // A bare BaseNativeAd with empty methods is not a Facebook banner ad, so supports() must
        // return false.
        assertFalse(renderer.supports(new BaseNativeAd() {
            @Override public void prepare(View view) { }
            @Override public void clear(View view) { }
            @Override public void destroy() { }
        }));
    }
}
