// Stand-in for the Google Mobile Ads SDK's AdView. No ad is fetched: the banner is a plain grey
// box of its ad size, a load is answered on the main looper, and a tap on a loaded banner plays
// out as a click that leaves the app and comes back.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId = null;
    private AdSize mAdSize = null;
    private AdListener mAdListener = new AdListener() {};
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener() { @Override public void onClick(View view) {
            if (!mLoaded) return;
            mAdListener.onAdClicked();
            mAdListener.onAdOpened();
            mAdListener.onAdLeftApplication();
            MobileAds.post(new Runnable() { @Override public void run() {
                mAdListener.onAdClosed();
            }});
        }});
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean served = MobileAds.isServed(mAdUnitId);
        final Runnable answer = new Runnable() { @Override public void run() {
            if (mDestroyed) return;
            mLoaded = served;
            if (served) {
                mAdListener.onAdLoaded();
                mAdListener.onAdImpression();
            } else {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }};
        // The answer comes once the banner has its place in the layout, as a real load's would.
        if (isLaidOut() && !isLayoutRequested()) {
            MobileAds.post(answer);
            return;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                removeOnLayoutChangeListener(this);
                MobileAds.post(answer);
            }
        });
    }

    /** A destroyed banner answers no pending load. */
    public void destroy() {
        mDestroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mAdSize.getWidthInPixels(getContext());
        if (mAdSize == AdSize.SMART_BANNER && getLayoutParams().width > 0) {
            width = getLayoutParams().width;
        }
        setMeasuredDimension(width, mAdSize.getHeightInPixels(getContext()));
    }
}
