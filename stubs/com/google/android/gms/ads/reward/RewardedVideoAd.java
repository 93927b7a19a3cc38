// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd. No video is fetched or played: a load
// is answered on the main looper, and show() plays out as a video watched to its end that grants
// one reward of 10 coins.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override public String getType() { return "coins"; }
        @Override public int getAmount() { return 10; }
    };

    private RewardedVideoAdListener mListener = null;
    private boolean mLoaded = false;
    private boolean mPaused = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        final boolean served = MobileAds.isServed(adUnitId);
        MobileAds.post(new Runnable() { @Override public void run() {
            mLoaded = served;
            if (served) {
                mListener.onRewardedVideoAdLoaded();
            } else {
                mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }});
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        MobileAds.post(new Runnable() { @Override public void run() {
            mLoaded = false;
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
            mListener.onRewardedVideoCompleted();
            mListener.onRewarded(REWARD);
            mListener.onRewardedVideoAdClosed();
        }});
    }

    public void pause(Context context) {
        mPaused = true;
    }

    public void resume(Context context) {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void destroy(Context context) {
        mListener = null;
        mLoaded = false;
    }

    /** No mediation network serves here: AdMob itself does. */
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
