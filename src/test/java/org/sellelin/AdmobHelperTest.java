package org.sellelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLibrary;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobHelperTest {
    @Test
    public void banner() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AdmobHelper.init("");
        AdmobHelper.createBanner("ca-app-pub-1/2", 1, 4 | 32, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(NativeLibrary.calls());
        System.out.println(Cocos2dxHelper.getLayout().getChildAt(0).getTop());
        System.out.println(Cocos2dxHelper.getLayout().getHeight());
    }
}
