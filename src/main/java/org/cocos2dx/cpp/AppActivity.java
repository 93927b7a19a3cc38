/*
 * Forwards the activity's pause and resume to AdmobHelper once the Cocos2d-x base activity has
 * handled them.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.sellelin.AdmobHelper;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onPause() {
        super.onPause();
        AdmobHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobHelper.onResume();
    }
}
