// Stand-in for the cocos2d-x engine's Cocos2dxHelper: hands out the running activity and the
// game's layout, which Cocos2dxActivity sets when it is created.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static ResizeLayout sLayout = null;

    static void init(Activity activity, ResizeLayout layout) {
        sActivity = activity;
        sLayout = layout;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static ResizeLayout getLayout() {
        return sLayout;
    }
}
