// Stand-in for the Google Mobile Ads SDK's MobileAds (the API from before version 20). No ad
// service is reached: it keeps what it is given, and its ads answer on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String sApplicationId = null;
    private static boolean sAppMuted = false;
    private static float sAppVolume = 1.0f;
    private static RewardedVideoAd sRewardedVideoAd = null;

    public static void initialize(Context context, String applicationId) {
        sApplicationId = applicationId;
    }

    public static void setAppMuted(boolean muted) {
        sAppMuted = muted;
    }

    public static void setAppVolume(float volume) {
        sAppVolume = volume;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static boolean isAppMuted() {
        return sAppMuted;
    }

    public static float getAppVolume() {
        return sAppVolume;
    }

    /** One instance for the app, as the SDK keeps. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = new RewardedVideoAd();
        }
        return sRewardedVideoAd;
    }

    /** A load is served when the ad unit ID has AdMob's form, else it fails as an invalid request. */
    public static boolean isServed(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    /** Runs the SDK's callbacks on the main looper, after the call that caused them has returned. */
    public static void post(Runnable callbacks) {
        new Handler(Looper.getMainLooper()).post(callbacks);
    }
}
