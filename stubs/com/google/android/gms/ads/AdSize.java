// Stand-in for the Google Mobile Ads SDK's AdSize: the standard banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    /** The screen's full width, and 32, 50 or 90 dp high as the screen is up to 400 dp, up to 720 dp, or taller. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return mWidth == FULL_WIDTH ? metrics.widthPixels : Math.round(mWidth * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = mHeight;
        if (height == AUTO_HEIGHT) {
            float screenHeight = metrics.heightPixels / metrics.density;
            height = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
        }
        return Math.round(height * metrics.density);
    }
}
