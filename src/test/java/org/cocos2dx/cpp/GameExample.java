/*
 * Calls the sharing, fact and ad helpers one after another and prints their results instead of
 * asserting, so no outcome fails the run. Each ad call posts its replies to the main looper, so
 * the main looper is idled after each step to let the replies arrive before the next one.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.Function;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sellelin.AdmobHelper;

/**
 * The start: AppActivity under Robolectric, with the helpers called as the game's native code
 * calls them. Each native callback that comes back is printed by the native-library stand-in.
 * Run it with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Runs whatever has been posted to the main looper so far.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        File picture = new File(activity.getFilesDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 1, so the chooser is started awaiting a result.
        System.out.println("sharePage: " + Function.sharePage(null, "Share with", "Level 3 cleared", "Try it", picture.getPath(), 1));
        System.out.println("shareText: " + Function.shareText("High score", "I scored 900"));
        System.out.println("getVersion: " + Function.getVersion());
        System.out.println("isDebug: " + Function.isDebug());
        System.out.println("getFingerPrint: " + Function.getFingerPrint());
        Function.getIDFA();
        // Waits up to 100 rounds of 50 ms for the ID callback, idling the main looper each round.
        for (int i = 0; i < 100 && NativeLibrary.calls().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }

        // An empty ID makes the helper take the application ID declared for the app.
        AdmobHelper.init("");
        // Type 1 is the 320 x 50 banner; 4 | 32 places it at the bottom, centred.
        AdmobHelper.createBanner("ca-app-pub-3940256099942544/6300978111", 1, 4 | 32, 0, 0, 0, 0);
        idle();
        System.out.println("isBannerShowed: " + AdmobHelper.isBannerShowed());
        System.out.println("getBannerSize(1): " + AdmobHelper.getBannerSize(1));

        AdmobHelper.prepareInterstitial("ca-app-pub-3940256099942544/1033173712");
        // true makes the interstitial show itself as soon as it has loaded.
        AdmobHelper.loadInterstitial(true);
        idle();

        AdmobHelper.prepareRewardVideo();
        AdmobHelper.loadRewardVideo("ca-app-pub-3940256099942544/5224354917");
        idle();
        // Showing needs the load answered first, hence the idle before it.
        AdmobHelper.showRewardVideo();
        idle();
    }
}
