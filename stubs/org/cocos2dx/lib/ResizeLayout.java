// Stand-in for the cocos2d-x engine's ResizeLayout: the game's full-screen layout that the ad
// views are added to. Only what the helpers use.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
