/*
 * Connects a Cocos2d-x game to the Google Mobile Ads SDK. It manages one banner view, one
 * interstitial and one rewarded video, and reports each step back to native code through JNI
 * callbacks. init must run first, because it creates the main-looper Handler that the guarded
 * methods check; without it they answer with an ERROR state. SDK work is posted to the main
 * thread, where each ad kind's object is read and replaced under its own lock object. Results
 * mostly arrive as state codes, raw event names, readiness flags and banner pixel bounds; only
 * isBannerShowed and getBannerSize return a value.
 */
package org.sellelin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * All state lives in static fields, so there is one banner, one interstitial and one rewarded
 * video per process, shared by every caller.
 */
public class AdmobHelper {
    //-----------------------------------------------------------------------
    private static Handler              m_Handler               = null;
    //-----------------------------------------------------------------------
    private static final Object         m_SyncBanner            = new Object();
    /**
     * Banner state codes, sent as the first argument of nativeBannerCallback; negative values are
     * failures. With FAILED the second argument is the SDK load error code, with ERROR it is a
     * number picked at the call site, and the other states pass 0.
     */
    private static final int            BANNER_FAILED           = -1;
    private static final int            BANNER_ERROR            = -2;
    private static final int            BANNER_CREATE           = 1;
    private static final int            BANNER_REQUEST          = 2;
    private static final int            BANNER_SHOW             = 3;
    private static final int            BANNER_CLICK            = 4;
    private static final int            BANNER_BACKAPP          = 5;
    private static final int            BANNER_HIDE             = 6;
    /**
     * Position bit mask for createBanner. TOP, MIDDLE and BOTTOM choose the vertical placement and
     * LEFT, CENTER and RIGHT the horizontal one. ANY (zero) switches to absolute placement from
     * the left and top arguments.
     */
    private static final int            BANNERPOSITION_ANY      = 0;
    private static final int            BANNERPOSITION_TOP      = (1<<0);
    private static final int            BANNERPOSITION_MIDDLE   = (1<<1);
    private static final int            BANNERPOSITION_BOTTOM   = (1<<2);
    private static final int            BANNERPOSITION_LEFT     = (1<<4);
    private static final int            BANNERPOSITION_CENTER   = (1<<5);
    private static final int            BANNERPOSITION_RIGHT    = (1<<6);
    //-----------------------------------------------------------------------
    private static AdView               m_admobBanner           = null;
    /**
     * Set while a banner is being created or loading, so a second createBanner is refused with
     * ERROR 3 instead of building another view. It is cleared when a load succeeds or fails, when
     * the ad closes, by closeBanner, and when loadAd or the post throws. It is read outside the
     * lock, and volatile makes writes from other threads visible there.
     */
    private static volatile boolean     m_bRequestBanner        = false;
    /**
     * The pending periodic refresh task, which each refreshBanner call cancels or replaces. The
     * task compares itself with this field under the class lock to learn whether it is still
     * current.
     */
    private static Runnable             m_RunnableRefresh       = null;
    //-----------------------------------------------------------------------
    private static final Object         m_SyncInterstitial      = new Object();
    /**
     * Interstitial state codes for nativeInterstitialCallback. They follow the banner convention:
     * FAILED carries the SDK error code and ERROR a call-site number.
     */
    private static final int            INTERSTITIAL_FAILED     = -1;
    private static final int            INTERSTITIAL_ERROR      = -2;
    private static final int            INTERSTITIAL_CREATE     = 1;
    private static final int            INTERSTITIAL_REQUEST    = 2;
    private static final int            INTERSTITIAL_LOAD       = 3;
    private static final int            INTERSTITIAL_SHOW       = 4;
    private static final int            INTERSTITIAL_OPEN       = 5;
    private static final int            INTERSTITIAL_CLICK      = 6;
    private static final int            INTERSTITIAL_CLOSE      = 7;
    //-----------------------------------------------------------------------
    private static InterstitialAd       m_admobInterstitial     = null;
    /**
     * Taken from the latest loadInterstitial call and read whenever a load finishes. One call
     * therefore decides whether that load, and any load completing after it, shows itself
     * immediately.
     */
    private static boolean              m_bInterstitialAutoShow = false;
    //-----------------------------------------------------------------------
    private static final Object         m_SyncRewardVideo       = new Object();
    /**
     * Rewarded video state codes for nativeRewardCallback; FAILED carries the SDK error code and
     * ERROR a call-site number. SHOW is reported when the video opens and BACKAPP when it closes.
     */
    private static final int            REWARD_FAILED           = -1;
    private static final int            REWARD_ERROR            = -2;
    private static final int            REWARD_CREATE           = 1;
    private static final int            REWARD_REQUEST          = 2;
    private static final int            REWARD_LOAD             = 3;
    private static final int            REWARD_SHOW             = 4;
    private static final int            REWARD_BACKAPP          = 5;
    private static final int            REWARD_REWARDED         = 6;
    private static final int            REWARD_RELEASE          = 7;
    private static final int            REWARD_VIDEOCOMPLETE    = 8;
    //-----------------------------------------------------------------------
    private static RewardedVideoAd      m_admobRewardVideo     = null;
    //-----------------------------------------------------------------------
    public static void init(String strID) {
        // Only the first call has any effect; later calls return before touching the SDK, even
        // when they pass a different ID.
        if (null != m_Handler) return;

        // An empty ID means the application ID is read from the manifest meta-data instead. Any
        // exception in that lookup is printed and skipped, and initialization goes on with
        // whatever strID holds by then.
        if (strID.isEmpty()) {
            try {
                Activity activity = Cocos2dxHelper.getActivity();
                PackageManager manager = activity.getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                strID = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Handler is bound to the main looper, so every runnable posted through it later runs
        // on the UI thread where the views and ad objects are built. Creating it is also what
        // marks the helper as initialized.
        m_Handler = new Handler(Looper.getMainLooper());
        MobileAds.initialize(Cocos2dxHelper.getActivity(), strID);
    }
    //-----------------------------------------------------------------------
    public static void setMute(boolean bMute) {
        // Mute and volume go straight to the SDK, with no initialization check and no posting to
        // the main thread.
        MobileAds.setAppMuted(bMute);
    }
    //-----------------------------------------------------------------------
    public static void setVolume(float vol) {
        MobileAds.setAppVolume(vol);
    }
    //===========================================================================

    public static void createBanner(final String strID, final int type, final int position, final int left, final int top, final int offsetW, final int offsetH) {
        // Early failures are reported at once on the caller's thread. Everything after the post
        // below is reported from the main thread.
        if (null==m_Handler) {
            nativeBannerCallback(BANNER_ERROR, BANNER_CREATE);
            return;
        }

        // The layout is fetched here on the caller's thread and captured by the creation task,
        // which adds the banner to it later.
        ResizeLayout cocoslayout = Cocos2dxHelper.getLayout();
        if (null==cocoslayout) {
            nativeBannerCallback(BANNER_ERROR, 2);
            return;
        }

        // The flag is tested and set under the lock, so two concurrent calls cannot both start a
        // creation; the second one gets ERROR 3.
        synchronized (m_SyncBanner) {
            if (m_bRequestBanner) {
                nativeBannerCallback(BANNER_ERROR, 3);
                return;
            }
            m_bRequestBanner = true;
        }

        // When a banner already exists, creation takes two steps. A posted task tears the old
        // banner down and then calls createBanner again with the same arguments; that call finds
        // no banner and takes the normal path.
        if (null!=m_admobBanner) {
            m_Handler.post(new Runnable() { @Override public void run() {
                synchronized (m_SyncBanner) {
                    nativeBannerCallback(BANNER_HIDE, 0);

                    ResizeLayout cocoslayout = Cocos2dxHelper.getLayout();
                    if (null!=cocoslayout) {
                        cocoslayout.removeView(m_admobBanner);
                    }
                    if (null!=m_admobBanner) m_admobBanner.destroy();
                    m_admobBanner = null;
                }
                // The flag must be cleared before the recursive call, or that call would refuse
                // itself with ERROR 3. State 0 is reported between the teardown and the new
                // creation.
                m_bRequestBanner = false;

                nativeBannerCallback(0, 0);
                AdmobHelper.createBanner(strID, type, position, left, top, offsetW, offsetH);
            }});
            return;
        }

        // The cast gives access to getSurfaceViewResolution, which supplies the surface width and
        // height used for sizing and placement below.
        final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxHelper.getActivity();
        try {
            // This try only covers posting the task. Exceptions inside the task are caught by its
            // own try around loadAd.
            m_Handler.post(new Runnable() { @Override public void run() {
                AdSize adSize = AdSize.BANNER;
                // Types 1 to 7 select a standard size and any other value keeps the default BANNER
                // size; getBannerSize uses the same numbering.
                switch (type) {
                    case 1: break;
                    case 2: adSize = AdSize.FULL_BANNER; break;
                    case 3: adSize = AdSize.LARGE_BANNER; break;
                    case 4: adSize = AdSize.LEADERBOARD; break;
                    case 5: adSize = AdSize.MEDIUM_RECTANGLE; break;
                    case 6: adSize = AdSize.WIDE_SKYSCRAPER; break;
                    case 7: adSize = AdSize.SMART_BANNER; break;
                }

                synchronized (m_SyncBanner) {
                    // banner keeps this exact view, so its onAdLoaded can tell whether it is still
                    // the current banner.
                    final AdView banner = m_admobBanner = new AdView(activity);
                    m_admobBanner.setAdUnitId(strID);
                    m_admobBanner.setAdSize(adSize);
                    m_admobBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Closing an opened ad also clears the request flag, which allows a
                            // new createBanner afterwards.
                            super.onAdClosed();
                            nativeBannerRawCallback("onAdClosed");
                            m_bRequestBanner = false;
                            nativeBannerCallback(BANNER_BACKAPP, 0);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            nativeBannerRawCallback("onAdFailedToLoad:" + i);
                            // A failed load releases the flag, but the view stays attached and
                            // stored, so refreshBanner can retry it or closeBanner can remove it.
                            m_bRequestBanner = false;
                            nativeBannerCallback(BANNER_FAILED, i);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A load that ends after its banner was closed or replaced reports
                            // nothing.
                            if (banner != m_admobBanner) return;
                            nativeBannerRawCallback("onAdLoaded");
                            m_bRequestBanner = false;

                            // Lays out, raises and redraws the banner so it appears above the game
                            // surface once it has content.
                            m_admobBanner.requestLayout();
                            m_admobBanner.bringToFront();
                            m_admobBanner.invalidate();

                            nativeBannerCallback(BANNER_SHOW, 0);

                            int resolution[] = new int[2];
                            activity.getSurfaceViewResolution(resolution);

                            // getLeft and getTop give the view's position relative to its parent
                            // layout, in pixels.
                            int iLocationX = m_admobBanner.getLeft();
                            int iLocationY = m_admobBanner.getTop();
                            AdSize adSize = m_admobBanner.getAdSize();
                            int iSizeW = adSize.getWidthInPixels(activity);
                            int iSizeH = adSize.getHeightInPixels(activity);
                            // The bounds use pixels with y measured up from the bottom of the
                            // surface. For example, on a surface 1920 px tall, a banner with top
                            // 1770 and height 150 reports y = 1920 - 1770 - 150 = 0.
                            iLocationY = resolution[1] - iLocationY - iSizeH;
                            nativeBannerBoundCallback(iLocationX, iLocationY, iSizeW, iSizeH);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Leaving the app is reported to native code as a click. onAdClicked
                            // itself sends only the raw event name.
                            nativeBannerRawCallback("onAdLeftApplication");
                            nativeBannerCallback(BANNER_CLICK, 0);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            nativeBannerRawCallback("onAdOpened");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            nativeBannerRawCallback("onAdClicked");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            nativeBannerRawCallback("onAdImpression");
                        }
                    });

                    // The surface size feeds the smart banner width and the absolute placement
                    // used for ANY.
                    int resolution[] = new int[2];
                    activity.getSurfaceViewResolution(resolution);

                    FrameLayout.LayoutParams adParam;
                    // Smart banners span the surface width minus offsetW on each side; a 1080 px
                    // surface with offsetW 20 gives 1080 - 2*20 = 1040 px. All other types wrap
                    // their content.
                    if (type==7) {
                        adParam = new FrameLayout.LayoutParams(resolution[0] - offsetW * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        adParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    }
                    // Stays true for every edge-based placement, where left and top become margins
                    // after the branches below. Only ANY clears it, because it sets its own
                    // margins.
                    boolean useLTRB = true;

                    // Vertical bits are tested in the order TOP, BOTTOM, MIDDLE and horizontal
                    // bits LEFT, RIGHT, CENTER, so the first set bit in each group wins. A
                    // vertical bit without a horizontal one leaves gravity unset. A nonzero mask
                    // without a vertical bit matches no branch, but left and top still apply as
                    // plain margins.
                    int ofsX = 0, ofsY = 0;
                    // ofsX and ofsY only hold signed offsets. They take effect through the margin
                    // arithmetic further down, and only when left or top is nonzero.
                    if ((position & BANNERPOSITION_TOP)>0) {
                        ofsY = (offsetH > 0 ? -offsetH : 0);
                        if ((position & BANNERPOSITION_LEFT)>0) {
                            adParam.gravity = Gravity.START | Gravity.TOP;
                            ofsX = ( offsetW>0 ? offsetW : 0);
                        } else if ((position & BANNERPOSITION_RIGHT)>0) {
                            adParam.gravity = Gravity.END | Gravity.TOP;
                            ofsX = ( offsetW>0 ? -offsetW : 0);
                        } else if ((position & BANNERPOSITION_CENTER)>0) {
                            adParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        }
                    } else if ((position & BANNERPOSITION_BOTTOM)>0) {
                        ofsY = ( offsetH > 0 ? offsetH : 0 );
                        if ((position & BANNERPOSITION_LEFT)>0) {
                            adParam.gravity = Gravity.START | Gravity.BOTTOM;
                            ofsX = ( offsetW>0 ? offsetW : 0);
                        } else if ((position & BANNERPOSITION_RIGHT)>0) {
                            adParam.gravity = Gravity.END | Gravity.BOTTOM;
                            ofsX = ( offsetW>0 ? -offsetW : 0);
                        } else if ((position & BANNERPOSITION_CENTER)>0) {
                            adParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        }
                    } else if ((position & BANNERPOSITION_MIDDLE)>0) {
                        ofsY = 0;
                        if ((position & BANNERPOSITION_LEFT)>0) {
                            adParam.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                            ofsX = ( offsetW>0 ? offsetW : 0 );
                        } else if ((position & BANNERPOSITION_RIGHT)>0) {
                            adParam.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            ofsX = ( offsetW>0 ? -offsetW : 0 );
                        } else if ((position & BANNERPOSITION_CENTER)>0) {
                            adParam.gravity = Gravity.CENTER;
                        }
                    } else if (position==BANNERPOSITION_ANY) {
                        // For ANY, left and top are read as the banner's lower-left corner in
                        // bottom-up surface coordinates, and top is turned into a top margin. With
                        // surface height 1920, top 100 and banner height 150, topMargin is 1920 -
                        // 100 - 150 = 1670. An offsetH of 20 lifts it to 1650, and an offsetW of
                        // 10 moves leftMargin to left + 10.
                        AdSize bannerSize = m_admobBanner.getAdSize();
                        int iSizeH = bannerSize.getHeightInPixels(activity);
                        adParam.leftMargin = left;
                        adParam.topMargin = resolution[1] - top - iSizeH;
                        ofsY = 0;
                        ofsX = 0;
                        useLTRB = false;
                        if (offsetW>0) adParam.leftMargin += offsetW;
                        if (offsetH>0) adParam.topMargin -= offsetH;
                    }
                    // A positive left becomes a left margin, and a negative left becomes a right
                    // margin of its size. A positive top becomes a bottom margin and a negative
                    // top a top margin; zero sets neither the margin nor its offset. Example:
                    // RIGHT with left -20 and offsetW 10 gives ofsX -10 and rightMargin 20 + 10 =
                    // 30; TOP with top -40 and offsetH 5 gives topMargin 40 + 5 = 45.
                    if (useLTRB) {
                        if (left>0) {
                            adParam.leftMargin = left + ofsX;
                        } else if (left<0) {
                            adParam.rightMargin = -left - ofsX;
                        }
                        if (top>0) {
                            adParam.bottomMargin = top + ofsY;
                        } else if (top<0) {
                            adParam.topMargin = -top - ofsY;
                        }
                    }

                    // The banner is attached before its first load. CREATE is reported once it is
                    // in the layout, and REQUEST once loadAd returns.
                    cocoslayout.addView(m_admobBanner, adParam);

                    nativeBannerCallback(BANNER_CREATE, 0);
                    try {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        m_admobBanner.loadAd(adRequest);
                        nativeBannerCallback(BANNER_REQUEST, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        m_bRequestBanner = false;
                        nativeBannerCallback(BANNER_ERROR, 3);
                    }
                }
            }});
        } catch (Exception e) {
            e.printStackTrace();
            m_bRequestBanner = false;
            nativeBannerCallback(BANNER_ERROR, 4);
        }
    }

    /**
     * Teardown runs on the main thread and always ends with no banner and a clear request flag,
     * even when no banner existed; HIDE is sent only when one did. A pending periodic refresh is
     * not cancelled here.
     */
    public static void closeBanner() {
        if (null==m_Handler) {
            nativeBannerCallback(BANNER_ERROR, 5);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncBanner) {
                m_bRequestBanner = false;
                if (null!=m_admobBanner) {
                    nativeBannerCallback(BANNER_HIDE, 0);

                    ResizeLayout cocoslayout = Cocos2dxHelper.getLayout();
                    if (null != cocoslayout) {
                        cocoslayout.removeView(m_admobBanner);
                    }
                    m_admobBanner.destroy();
                }
                m_admobBanner = null;
            }
        }});
    }

    /**
     * Synchronized on the class, the same lock the periodic task takes before rescheduling, so
     * replacing m_RunnableRefresh and the task's self-check cannot interleave. Any pending
     * periodic task is cancelled first. Then 0 reloads once right away, a positive value starts a
     * cycle that reloads every autosecond seconds, and a negative value only cancels.
     */
    public static synchronized void refreshBanner(final int autosecond) {
        if (null==m_Handler) {
            nativeBannerCallback(BANNER_ERROR, 6);
            return;
        }

        if (null!=m_RunnableRefresh) {
            m_Handler.removeCallbacks(m_RunnableRefresh);
        }
        m_RunnableRefresh = null;

        if (0==autosecond) {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (m_SyncBanner) {
                        // The one-off reload needs a banner; without one it reports ERROR 7 and
                        // does nothing else.
                        if (null==m_admobBanner) {
                            nativeBannerCallback(BANNER_ERROR, 7);
                            return;
                        }

                        try {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            m_admobBanner.loadAd(adRequest);
                            nativeBannerCallback(BANNER_REQUEST, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (autosecond > 0) {
            m_RunnableRefresh = new Runnable() {
                @Override
                public void run() {
                    synchronized (m_SyncBanner) {
                        // Without a banner the cycle ends with ERROR 8. Because closeBanner leaves
                        // the task scheduled, this is how a pending refresh stops after a close.
                        if (null==m_admobBanner) {
                            nativeBannerCallback(BANNER_ERROR, 8);
                            return;
                        }

                        try {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            m_admobBanner.loadAd(adRequest);
                            nativeBannerCallback(BANNER_REQUEST, 0);
                            // Each periodic run reschedules itself through refreshBanner, unless
                            // a later call has cancelled or replaced it. The cycle also ends when
                            // no banner exists, because that path returns before rescheduling.
                            synchronized (AdmobHelper.class) {
                                if (this == m_RunnableRefresh) refreshBanner(autosecond);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The delay is autosecond * 1000 milliseconds in int arithmetic, so values above
            // 2147483 seconds overflow.
            m_Handler.postDelayed(m_RunnableRefresh, autosecond * 1000);
        }

    }

    /**
     * True as soon as a banner view exists, including one still loading or one whose load failed,
     * not only one on screen. Before init it reports ERROR 9 and returns false.
     */
    public static boolean isBannerShowed() {
        if (null==m_Handler) {
            nativeBannerCallback(BANNER_ERROR, 9);
            return false;
        }

        boolean bShowed = false;
        synchronized (m_SyncBanner) {
            if (null!=m_admobBanner) { bShowed = true; }
        }

        return bShowed;
    }

    /**
     * Returns the device pixel size as "width,height", formatted with Locale.US so the numbers are
     * plain ASCII digits; an unknown type gives "0,0". It needs no init, only the current
     * activity.
     */
    public static String getBannerSize(int type) {
        int szW=0, szH=0;
        AdSize adSize;
        Activity activity = Cocos2dxHelper.getActivity();
        switch (type) {
            case 1:
                adSize = AdSize.BANNER;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
            case 2:
                adSize = AdSize.FULL_BANNER;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
            case 3:
                adSize = AdSize.LARGE_BANNER;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
            case 4:
                adSize = AdSize.LEADERBOARD;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
            case 5:
                adSize = AdSize.MEDIUM_RECTANGLE;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
            case 6:
                adSize = AdSize.WIDE_SKYSCRAPER;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
            case 7:
                adSize = AdSize.SMART_BANNER;
                szW = adSize.getWidthInPixels(activity);
                szH = adSize.getHeightInPixels(activity);
                break;
        }
        return String.format(Locale.US, "%d,%d", szW, szH);
    }

    //===========================================================================

    public static void prepareInterstitial(final String strID) {
        // Builds at most one interstitial. Later calls reuse it and only report CREATE again, even
        // when strID differs.
        if (null==m_Handler) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, INTERSTITIAL_CREATE);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncInterstitial) {
                if (m_admobInterstitial!=null) {
                    nativeInterstitialCallback(INTERSTITIAL_CREATE, 0);
                    return;
                }

                // The ad unit ID is fixed here; loadInterstitial and showInterstitial work only on
                // this object.
                m_admobInterstitial = new InterstitialAd(Cocos2dxHelper.getActivity());
                m_admobInterstitial.setAdUnitId(strID);
                m_admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        nativeInterstitialRawCallback("onAdClosed");
                        nativeInterstitialCallback(INTERSTITIAL_CLOSE, 0);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        nativeInterstitialRawCallback("onAdFailedToLoad");
                        // The raw message leaves out the error code, which still reaches native
                        // code through FAILED.
                        nativeInterstitialCallback(INTERSTITIAL_FAILED, i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        nativeInterstitialRawCallback("onAdLeftApplication");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        nativeInterstitialRawCallback("onAdOpened");
                        nativeInterstitialCallback(INTERSTITIAL_OPEN, 0);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Readiness is reported before LOAD, and auto-show comes last.
                        // showInterstitial posts a new task, so the ad is shown on a later turn of
                        // the main thread.
                        super.onAdLoaded();
                        nativeInterstitialRawCallback("onAdLoaded");
                        nativeInterstitialReadyCallback(true);
                        nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);

                        if (m_bInterstitialAutoShow) {
                            AdmobHelper.showInterstitial();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        nativeInterstitialRawCallback("onAdClicked");
                        nativeInterstitialCallback(INTERSTITIAL_CLICK, 0);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        nativeInterstitialRawCallback("onAdImpression");
                    }
                });
                nativeInterstitialCallback(INTERSTITIAL_CREATE, 0);
            }
        }});
    }

    public static void loadInterstitial(boolean isAutoShow) {
        if (null==m_Handler) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, INTERSTITIAL_REQUEST);
            return;
        }
        // Written on the caller's thread before the post, so it also governs the onAdLoaded of a
        // load that is already running.
        m_bInterstitialAutoShow = isAutoShow;

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncInterstitial) {
                if (null==m_admobInterstitial) {
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, INTERSTITIAL_LOAD);
                    return;
                }

                // An ad that is already loaded is reported as ready without a new request, and
                // auto-show applies to it as well.
                if (m_admobInterstitial.isLoaded()) {
                    nativeInterstitialReadyCallback(true);
                    nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);

                    if (m_bInterstitialAutoShow) {
                        AdmobHelper.showInterstitial();
                    }
                    return;
                }

                try {
                    // REQUEST is sent before loadAd is called, so it is still sent when loadAd
                    // then throws and ERROR 4 follows.
                    nativeInterstitialCallback(INTERSTITIAL_REQUEST, 0);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    m_admobInterstitial.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 4);
                }
            }
        }});
    }

    public static void showInterstitial() {
        if (null==m_Handler) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncInterstitial) {
                if (null == m_admobInterstitial) {
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 6);
                    return;
                }

                try {
                    // SHOW is sent just before the SDK call. An ad that is not yet loaded gives
                    // ERROR with code 0 instead of waiting for it.
                    if (m_admobInterstitial.isLoaded()) {
                        nativeInterstitialCallback(INTERSTITIAL_SHOW, 0);
                        m_admobInterstitial.show();
                    } else {
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
                }
            }
        }});
    }

    /**
     * The answer comes back through nativeInterstitialReadyCallback, not as a return value. Before
     * init it is false, sent at once on the caller's thread; otherwise it is sent from the main
     * thread.
     */
    public static void isInterstitialReady() {
        if (null==m_Handler) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 8);
            nativeInterstitialReadyCallback(false);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncInterstitial) {
                if (null==m_admobInterstitial) {
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 9);
                    nativeInterstitialReadyCallback(false);
                    return;
                }

                nativeInterstitialReadyCallback(m_admobInterstitial.isLoaded());
            }
        }});
    }

    //===========================================================================

    public static void prepareRewardVideo() {
        if (null==m_Handler) {
            nativeRewardCallback(REWARD_ERROR, REWARD_CREATE);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncRewardVideo) {
                // A second prepare keeps the existing instance and only repeats CREATE.
                if (null!=m_admobRewardVideo) {
                    nativeRewardCallback(REWARD_CREATE, 0);
                    return;
                }

                try {
                    // The instance is obtained for the current activity. No ad unit ID is fixed
                    // here; one is passed to each loadRewardVideo call instead.
                    m_admobRewardVideo = MobileAds.getRewardedVideoAdInstance(Cocos2dxHelper.getActivity());
                    m_admobRewardVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            nativeRewardRawCallback("onRewardedVideoAdLoaded");
                            nativeRewardCallback(REWARD_LOAD, 0);
                            // LOAD is sent before readiness here, the reverse of the interstitial
                            // order.
                            nativeRewardReadyCallback(true);
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            nativeRewardRawCallback("onRewardedVideoAdOpened");
                            nativeRewardCallback(REWARD_SHOW, 0);
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            nativeRewardRawCallback("onRewardedVideoStarted");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            nativeRewardRawCallback("onRewardedVideoAdClosed");
                            nativeRewardCallback(REWARD_BACKAPP, 0);
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // The raw message joins the reward type, the amount and the mediation
                            // adapter class name with colons.
                            nativeRewardRawCallback("onRewarded:" + rewardItem.getType() + ":" + rewardItem.getAmount() + ":" + m_admobRewardVideo.getMediationAdapterClassName());
                            // REWARDED always comes before the success callback that carries the
                            // reward type, amount and adapter name.
                            nativeRewardCallback(REWARD_REWARDED, 0);
                            nativeRewardSuccessCallback(rewardItem.getType(), rewardItem.getAmount(), m_admobRewardVideo.getMediationAdapterClassName());
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            nativeRewardRawCallback("onRewardedVideoAdLeftApplication");
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            nativeRewardRawCallback("onRewardedVideoAdFailedToLoad");
                            nativeRewardCallback(REWARD_FAILED, i);
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            nativeRewardRawCallback("onRewardedVideoCompleted");
                            nativeRewardCallback(REWARD_VIDEOCOMPLETE, 0);
                        }
                    });
                    // Immersive mode is switched on before CREATE is reported.
                    m_admobRewardVideo.setImmersiveMode(true);
                    nativeRewardCallback(REWARD_CREATE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 2);
                }
            }
        }});
    }

    /**
     * Release always ends with no instance and reports RELEASE even when none existed; a later
     * prepareRewardVideo builds a fresh one.
     */
    public static void releaseRewardVideo() {
        if (null==m_Handler) {
            nativeRewardCallback(REWARD_ERROR, 3);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncRewardVideo) {
                try {
                    if (null!=m_admobRewardVideo) {
                        m_admobRewardVideo.destroy(Cocos2dxHelper.getActivity());
                    }
                    m_admobRewardVideo = null;
                    nativeRewardCallback(REWARD_RELEASE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 4);
                }
            }
        }});
    }

    /**
     * strID is the ad unit ID for this load. Without a prepared instance the task reports ERROR 5,
     * the same code as a missing init.
     */
    public static void loadRewardVideo(final String strID) {
        if (null==m_Handler) {
            nativeRewardCallback(REWARD_ERROR, 5);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncRewardVideo) {
                if (null==m_admobRewardVideo) {
                    nativeRewardCallback(REWARD_ERROR, 5);
                    return;
                }

                // A video that is already loaded answers only with ready(true); no LOAD or REQUEST
                // state is sent.
                if (m_admobRewardVideo.isLoaded()) {
                    nativeRewardReadyCallback(true);
                    return;
                }

                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    m_admobRewardVideo.loadAd(strID, adRequest);
                    nativeRewardCallback(REWARD_REQUEST, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 6);
                }
            }
        }});
    }

    public static void showRewardVideo() {
        if (null==m_Handler) {
            nativeRewardCallback(REWARD_ERROR, 7);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncRewardVideo) {
                if (null==m_admobRewardVideo) {
                    nativeRewardCallback(REWARD_ERROR, 7);
                    return;
                }
                try {
                    // No SHOW is sent here; it arrives from onRewardedVideoAdOpened when the video
                    // opens. A video that is not loaded gives ERROR with code 0.
                    if (m_admobRewardVideo.isLoaded()) {
                        m_admobRewardVideo.show();
                    } else {
                        nativeRewardCallback(REWARD_ERROR, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 8);
                }
            }
        }});
    }

    /**
     * Before init only ERROR 9 is sent, with no readiness answer. After init but with no instance,
     * the answer is false.
     */
    public static void isRewardVideoReady() {
        if (null==m_Handler) {
            nativeRewardCallback(REWARD_ERROR, 9);
            return;
        }

        m_Handler.post(new Runnable() { @Override public void run() {
            synchronized (m_SyncRewardVideo) {
                if (null==m_admobRewardVideo) {
                    nativeRewardReadyCallback(false);
                    return;
                }
                nativeRewardReadyCallback(m_admobRewardVideo.isLoaded());
            }
        }});
    }


    //===========================================================================

    public static void onPause() {
        // Forwards a pause to the rewarded video object. Unlike most methods here it needs no
        // init, runs on the caller's thread and takes no lock; any exception is printed and
        // swallowed.
        try {
            if (null != m_admobRewardVideo) {
                m_admobRewardVideo.pause(Cocos2dxHelper.getActivity());
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The resume counterpart of onPause, following the same rules.
     */
    public static void onResume() {
        try {
            if (null != m_admobRewardVideo) {
                m_admobRewardVideo.resume(Cocos2dxHelper.getActivity());
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    //===========================================================================

    static private native void nativeBannerCallback(int state, int errcode);
    /**
     * Implemented in native code. The raw callbacks carry the SDK event name, sometimes followed
     * by details after a colon.
     */
    static private native void nativeBannerRawCallback(String msg);
    /**
     * The banner rectangle in pixels, with y measured up from the bottom of the surface.
     */
    static private native void nativeBannerBoundCallback(int x, int y, int w, int h);
    static private native void nativeInterstitialCallback(int state, int errcode);
    static private native void nativeInterstitialRawCallback(String msg);
    /**
     * The ready callbacks answer readiness queries and also fire when a load completes.
     */
    static private native void nativeInterstitialReadyCallback(boolean ready);
    static private native void nativeRewardCallback(int state, int errcode);
    static private native void nativeRewardRawCallback(String msg);
    static private native void nativeRewardReadyCallback(boolean ready);
    /**
     * The reward type and amount come from the SDK's reward item, followed by the mediation
     * adapter class name.
     */
    static private native void nativeRewardSuccessCallback(String type, int amount, String classname);
}
