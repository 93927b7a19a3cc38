/*
 * Drives AdmobHelper's static entry points on a started AppActivity and checks what comes back
 * through the native callbacks recorded by NativeLibrary, and the banner view placed in
 * Cocos2dxHelper's layout. The ad classes answer loads and shows by posting to the main looper, so
 * most tests idle it before asserting. Callback codes are compared as the exact argument lists the
 * helper passes.
 */
package org.sellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLibrary;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The screen is 320 x 470 px, so a 320 x 50 banner at the bottom has its top at 420. */
@RunWith(RobolectricTestRunner.class)
public class AdmobHelperTest {
    /**
     * Has the served form ca-app-pub-digits/digits, so its loads succeed; the malformed-ID test
     * uses a plain word instead.
     */
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Kept as the controller rather than the activity so a test can drive pause and resume.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void startApp() throws Exception {
        // The helper keeps its state in statics, which outlive a test: each test starts uninitialized.
        // Robolectric drops the final of instrumented fields, so the locks (Objects) are passed over.
        for (Class<?> type : new Class<?>[] {AdmobHelper.class, MobileAds.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only booleans and reference types are reset: setting any other primitive to null
                // would throw, so int and float statics such as the app volume keep what an
                // earlier test left.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() != Object.class
                        && (field.getType() == boolean.class || !field.getType().isPrimitive())) {
                    field.setAccessible(true);
                    // A primitive boolean cannot take null, so it gets false.
                    field.set(null, field.getType() == boolean.class ? false : null);
                }
            }
        }
        // Built after the reset, so the activity's lifecycle calls reach an uninitialized helper.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        // Drops any callbacks made while the activity started.
        NativeLibrary.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callbacks whose names start with prefix, without their names. */
    private static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : NativeLibrary.calls()) {
            // Keeps the argument list from the first parenthesis, so nativeBannerCallback(1, 0)
            // becomes (1, 0); nativeBannerBoundCallback does not start with nativeBannerCallback,
            // so the two lists stay apart.
            if (call.startsWith(prefix)) found.add(call.substring(call.indexOf('(')));
        }
        return found;
    }

    private static View banner() {
        ResizeLayout layout = Cocos2dxHelper.getLayout();
        // Exactly one child is required, so a banner left behind by a replacement fails here.
        assertEquals(1, layout.getChildCount());
        return layout.getChildAt(0);
    }

    @Test
    public void initTakesTheFirstIdOnlyAndPassesSoundSettings() {
        AdmobHelper.init("ca-app-pub-1234567890123456~1234567890");
        // The second ID is ignored, as the assertion below shows.
        AdmobHelper.init("ca-app-pub-0000000000000000~0000000000");
        AdmobHelper.setMute(true);
        AdmobHelper.setVolume(0.25f);
        assertEquals("ca-app-pub-1234567890123456~1234567890", MobileAds.getApplicationId());
        assertTrue(MobileAds.isAppMuted());
        assertEquals(0.25f, MobileAds.getAppVolume(), 0f);
    }

    @Test
    public void initWithEmptyIdTakesTheManifestOne() {
        AdmobHelper.init("");
        // With an empty ID the helper falls back to the application ID declared for the app,
        // expected here verbatim.
        assertEquals("ca-app-pub-3940256099942544~3347511713", MobileAds.getApplicationId());
    }

    @Test
    public void bannerAtBottomCenterReportsItsBounds() {
        AdmobHelper.init("");
        // Type 1 is the 320 x 50 banner, and 4 | 32 combines bottom with horizontal centre, as the
        // gravity check confirms.
        AdmobHelper.createBanner(BANNER_ID, 1, 4 | 32, 0, 0, 0, 0);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        // 470 - 50 = 420, so the banner sits flush with the bottom edge.
        assertEquals(420, banner().getTop());
        assertEquals(Arrays.asList("(1, 0)", "(2, 0)", "(3, 0)"), calls("nativeBannerCallback"));
        // The bound reports left 0 and a top of 0 counted up from the bottom edge, then width and
        // height.
        assertEquals(Arrays.asList("(0, 0, 320, 50)"), calls("nativeBannerBoundCallback"));
        assertTrue(AdmobHelper.isBannerShowed());
    }

    @Test
    public void bannerPositionsAndOffsetsGiveGravityAndMargins() {
        AdmobHelper.init("");
        // TOP|RIGHT: a negative left and top are margins from the right and top edges, offsets added.
        AdmobHelper.createBanner(BANNER_ID, 1, 1 | 64, -10, -20, 3, 4);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.END | Gravity.TOP, params.gravity);
        // 10 + 3 = 13 from the right edge and 20 + 4 = 24 from the top: each offset adds to its
        // margin.
        assertEquals(13, params.rightMargin);
        assertEquals(24, params.topMargin);

        // MIDDLE|LEFT: a positive left is a left margin; a positive top lifts it by a bottom margin.
        AdmobHelper.createBanner(BANNER_ID, 3, 2 | 16, 10, 20, 3, 4);
        idle();
        params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, params.gravity);
        assertEquals(13, params.leftMargin);
        // The bottom margin is the top value alone, 20; only the left margin took its offset, 10 +
        // 3.
        assertEquals(20, params.bottomMargin);

        // ANY: left and a bottom-up top place it absolutely, and the bounds report the same place.
        NativeLibrary.clear();
        // Left 10 + 5 = 15, and top 100 + 20 = 120 counted up from the bottom, so the view's top
        // is 470 - 120 - 50 = 300.
        AdmobHelper.createBanner(BANNER_ID, 1, 0, 10, 100, 5, 20);
        idle();
        assertEquals(15, banner().getLeft());
        assertEquals(470 - 120 - 50, banner().getTop());
        // The record was cleared first, so it holds only this banner's bound.
        assertEquals(Arrays.asList("(15, 120, 320, 50)"), calls("nativeBannerBoundCallback"));
    }

    @Test
    public void smartBannerTakesTheScreenWidthLessOffsets() {
        AdmobHelper.init("");
        // Type 7 at the top, centred, with a horizontal offset of 20.
        AdmobHelper.createBanner(BANNER_ID, 7, 1 | 32, 0, 0, 20, 0);
        idle();
        // 320 - 20 = 280 wide; 50 high because the 470 px screen at density 1 lies between 400 and
        // 720 dp.
        assertEquals(280, banner().getWidth());
        assertEquals(50, banner().getHeight());
        // A top-aligned banner is 470 - 50 = 420 up from the bottom; the bound still reports a
        // width of 320.
        assertEquals(Arrays.asList("(20, 420, 320, 50)"), calls("nativeBannerBoundCallback"));
    }

    @Test
    public void malformedBannerIdFails() {
        AdmobHelper.init("");
        // Not in the served form, so the load fails.
        AdmobHelper.createBanner("banner", 1, 4 | 32, 0, 0, 0, 0);
        idle();
        // The same first two codes as a good load, then (-1, 1) for the failure.
        assertEquals(Arrays.asList("(1, 0)", "(2, 0)", "(-1, 1)"), calls("nativeBannerCallback"));
        // The raw callback carries the listener event with the invalid-request error code 1.
        assertEquals(Arrays.asList("(onAdFailedToLoad:1)"), calls("nativeBannerRawCallback"));
    }

    @Test
    public void secondBannerReplacesTheFirst() {
        AdmobHelper.init("");
        AdmobHelper.createBanner(BANNER_ID, 1, 4 | 32, 0, 0, 0, 0);
        idle();
        View first = banner();
        NativeLibrary.clear();
        AdmobHelper.createBanner(BANNER_ID, 3, 1 | 32, 0, 0, 0, 0);
        idle();
        // The old banner reports (6, 0) and (0, 0) before the new one runs through the three codes
        // of a first banner.
        assertEquals(Arrays.asList("(6, 0)", "(0, 0)", "(1, 0)", "(2, 0)", "(3, 0)"), calls("nativeBannerCallback"));
        assertTrue(first != banner());
        // Type 3 is 320 x 100 at density 1.
        assertEquals(100, banner().getHeight());
    }

    @Test
    public void tapOnBannerLeavesAndComesBack() {
        AdmobHelper.init("");
        AdmobHelper.createBanner(BANNER_ID, 1, 4 | 32, 0, 0, 0, 0);
        idle();
        NativeLibrary.clear();
        // A tap counts only on a loaded banner; the close event is posted, so idling delivers it.
        banner().performClick();
        idle();
        assertEquals(Arrays.asList("(onAdClicked)", "(onAdOpened)", "(onAdLeftApplication)", "(onAdClosed)"),
                calls("nativeBannerRawCallback"));
        // Of the four listener events, only two reach the plain banner callback.
        assertEquals(Arrays.asList("(4, 0)", "(5, 0)"), calls("nativeBannerCallback"));
    }

    @Test
    public void closeAndRefreshBanner() {
        AdmobHelper.init("");
        AdmobHelper.createBanner(BANNER_ID, 1, 4 | 32, 0, 0, 0, 0);
        idle();
        NativeLibrary.clear();
        // A period of zero reloads once, giving the last two codes of a first load.
        AdmobHelper.refreshBanner(0);
        idle();
        assertEquals(Arrays.asList("(2, 0)", "(3, 0)"), calls("nativeBannerCallback"));

        NativeLibrary.clear();
        AdmobHelper.refreshBanner(30);
        // At 29 s the 30 s reload has not yet fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, calls("nativeBannerCallback").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // By 60 s in all the reload has run at 30 and at 60, so the argument is a period in
        // seconds.
        assertEquals(Arrays.asList("(2, 0)", "(3, 0)", "(2, 0)", "(3, 0)"), calls("nativeBannerCallback"));

        NativeLibrary.clear();
        // A negative period stops the repeating reload: a full minute passes with no callback.
        AdmobHelper.refreshBanner(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, calls("nativeBannerCallback").size());

        // A load still pending when the banner closes reports nothing more.
        AdmobHelper.refreshBanner(0);
        AdmobHelper.closeBanner();
        idle();
        // Refresh reports (2, 0) and closing reports (6, 0); the (3, 0) the pending load would
        // bring never comes, and no bound is sent.
        assertEquals(Arrays.asList("(2, 0)", "(6, 0)"), calls("nativeBannerCallback"));
        assertEquals(0, calls("nativeBannerBoundCallback").size());
        assertEquals(0, Cocos2dxHelper.getLayout().getChildCount());
        assertFalse(AdmobHelper.isBannerShowed());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void bannerSizesInPixels() {
        // At xhdpi the density is 2, so type 1, 320 x 50 dp, is 640 x 100 px; type 7 takes the 360
        // dp width, 720 px, and 50 dp height since 640 dp lies between 400 and 720; types 0 and 8
        // give 0,0.
        String[] sizes = {"0,0", "640,100", "936,120", "640,200", "1456,180", "600,500", "320,1200", "720,100", "0,0"};
        for (int type = 0; type <= 8; type++) {
            assertEquals(sizes[type], AdmobHelper.getBannerSize(type));
        }
    }

    @Test
    public void interstitialLoadsAndShows() {
        AdmobHelper.init("");
        AdmobHelper.prepareInterstitial("ca-app-pub-3940256099942544/1033173712");
        // false loads without showing.
        AdmobHelper.loadInterstitial(false);
        idle();
        // Readiness is read from the callback record, so the main looper is idled after the query.
        AdmobHelper.isInterstitialReady();
        idle();
        assertEquals(Arrays.asList("(1, 0)", "(2, 0)", "(3, 0)"), calls("nativeInterstitialCallback"));
        // Two (true) replies are recorded once both the load and the query have been handled.
        assertEquals(Arrays.asList("(true)", "(true)"), calls("nativeInterstitialReadyCallback"));

        NativeLibrary.clear();
        AdmobHelper.showInterstitial();
        idle();
        AdmobHelper.isInterstitialReady();
        idle();
        assertEquals(Arrays.asList("(4, 0)", "(5, 0)", "(7, 0)"), calls("nativeInterstitialCallback"));
        // An interstitial that has been shown is no longer loaded.
        assertEquals(Arrays.asList("(false)"), calls("nativeInterstitialReadyCallback"));
    }

    @Test
    public void interstitialShowsItselfWhenAsked() {
        AdmobHelper.init("");
        AdmobHelper.prepareInterstitial("ca-app-pub-3940256099942544/1033173712");
        AdmobHelper.loadInterstitial(true);
        idle();
        // The load codes and the show codes follow one another within a single idle.
        assertEquals(Arrays.asList("(1, 0)", "(2, 0)", "(3, 0)", "(4, 0)", "(5, 0)", "(7, 0)"),
                calls("nativeInterstitialCallback"));
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndIsReleased() {
        AdmobHelper.init("");
        AdmobHelper.prepareRewardVideo();
        AdmobHelper.loadRewardVideo("ca-app-pub-3940256099942544/5224354917");
        idle();
        AdmobHelper.isRewardVideoReady();
        idle();
        assertEquals(Arrays.asList("(1, 0)", "(2, 0)", "(3, 0)"), calls("nativeRewardCallback"));
        assertEquals(Arrays.asList("(true)", "(true)"), calls("nativeRewardReadyCallback"));

        NativeLibrary.clear();
        AdmobHelper.showRewardVideo();
        idle();
        // The video plays to its end, giving four codes around the reward.
        assertEquals(Arrays.asList("(4, 0)", "(8, 0)", "(6, 0)", "(5, 0)"), calls("nativeRewardCallback"));
        // The reward reaches native code as type, amount and mediation adapter class name.
        assertEquals(Arrays.asList("(coins, 10, com.google.ads.mediation.admob.AdMobAdapter)"),
                calls("nativeRewardSuccessCallback"));

        NativeLibrary.clear();
        AdmobHelper.releaseRewardVideo();
        AdmobHelper.isRewardVideoReady();
        idle();
        assertEquals(Arrays.asList("(7, 0)"), calls("nativeRewardCallback"));
        // After release the video reports that it is not ready.
        assertEquals(Arrays.asList("(false)"), calls("nativeRewardReadyCallback"));
    }

    @Test
    public void activityPauseAndResumeReachTheRewardedVideo() {
        AdmobHelper.init("");
        AdmobHelper.prepareRewardVideo();
        // Preparing creates the rewarded instance that pause and resume reach.
        idle();
        app.pause();
        // The test relies on MobileAds keeping one rewarded instance for the app, so this is the
        // one the helper paused.
        assertTrue(MobileAds.getRewardedVideoAdInstance(app.get()).isPaused());
        app.resume();
        assertFalse(MobileAds.getRewardedVideoAdInstance(app.get()).isPaused());
    }

    @Test
    public void everyEntryPointBeforeInitReportsItsError() {
        // No init has run, so each call below reports its error at once, with no idle needed.
        AdmobHelper.createBanner(BANNER_ID, 1, 0, 0, 0, 0, 0);
        AdmobHelper.closeBanner();
        AdmobHelper.refreshBanner(0);
        assertFalse(AdmobHelper.isBannerShowed());
        AdmobHelper.prepareInterstitial("ca-app-pub-1/2");
        AdmobHelper.loadInterstitial(false);
        AdmobHelper.showInterstitial();
        AdmobHelper.isInterstitialReady();
        AdmobHelper.prepareRewardVideo();
        AdmobHelper.releaseRewardVideo();
        AdmobHelper.loadRewardVideo("ca-app-pub-1/2");
        AdmobHelper.showRewardVideo();
        AdmobHelper.isRewardVideoReady();
        // Each failing call reports -2 with its own second number; the four banner calls give four
        // codes.
        assertEquals(Arrays.asList("(-2, 1)", "(-2, 5)", "(-2, 6)", "(-2, 9)"), calls("nativeBannerCallback"));
        assertEquals(Arrays.asList("(-2, 1)", "(-2, 2)", "(-2, 5)", "(-2, 8)"), calls("nativeInterstitialCallback"));
        // The readiness query reports false as well as its error code.
        assertEquals(Arrays.asList("(false)"), calls("nativeInterstitialReadyCallback"));
        assertEquals(Arrays.asList("(-2, 1)", "(-2, 3)", "(-2, 5)", "(-2, 7)", "(-2, 9)"), calls("nativeRewardCallback"));
    }

    @Test
    public void showBeforeLoadReportsErrorZero() {
        AdmobHelper.init("");
        AdmobHelper.prepareInterstitial("ca-app-pub-1/2");
        AdmobHelper.showInterstitial();
        AdmobHelper.prepareRewardVideo();
        AdmobHelper.showRewardVideo();
        idle();
        // Preparing still succeeds with (1, 0); showing with nothing loaded reports (-2, 0).
        assertEquals(Arrays.asList("(1, 0)", "(-2, 0)"), calls("nativeInterstitialCallback"));
        assertEquals(Arrays.asList("(1, 0)", "(-2, 0)"), calls("nativeRewardCallback"));
    }
}
