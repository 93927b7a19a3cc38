// Stand-in for the Google Mobile Ads SDK's InterstitialAd. No ad is fetched or drawn: a load is
// answered on the main looper, and show() plays out as opened, seen and closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String mAdUnitId = null;
    private AdListener mAdListener = new AdListener() {};
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean served = MobileAds.isServed(mAdUnitId);
        MobileAds.post(new Runnable() { @Override public void run() {
            mLoaded = served;
            if (served) {
                mAdListener.onAdLoaded();
            } else {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }});
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        MobileAds.post(new Runnable() { @Override public void run() {
            mLoaded = false;
            mAdListener.onAdOpened();
            mAdListener.onAdImpression();
            mAdListener.onAdClosed();
        }});
    }
}
