// Stand-in for the cocos2d-x engine's Cocos2dxActivity. The engine is not rebuilt: this lays the
// game's layout over the whole window, where the engine would put its GL surface, and registers
// itself and that layout with Cocos2dxHelper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public class Cocos2dxActivity extends Activity {
    private ResizeLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new ResizeLayout(this);
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Cocos2dxHelper.init(this, mFrameLayout);
    }

    /** Writes the full-screen surface's width and height in pixels into out[0] and out[1]. */
    public void getSurfaceViewResolution(int[] out) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        out[0] = metrics.widthPixels;
        out[1] = metrics.heightPixels;
    }
}
