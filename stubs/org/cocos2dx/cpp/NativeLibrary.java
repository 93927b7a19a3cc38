// Stand-in for the game's native library, which implements the helpers' native callbacks. Under
// Robolectric these shadows take the native methods' place (robolectric.properties registers
// them): each callback is recorded with its arguments, in order, and printed.
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.Function;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.sellelin.AdmobHelper;

/**
 * Unlike the game's native library, whose callbacks run native code, these shadows only add a line
 * to a static list and print it. The list persists across tests in the same JVM until clear() is
 * called.
 */
public class NativeLibrary {
    private static final List<String> sCalls = new ArrayList<>();

    /** The callbacks so far, each as "name(arg, ...)". */
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }

    private static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            // A null argument is written as the text null, so nativeIDFA(null) is recorded as
            // "nativeIDFA(null)".
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        sCalls.add(call.append(')').toString());
        System.out.println("native " + call);
    }

    @Implements(Function.class)
    public static class FunctionNatives {
        @Implementation
        protected static void nativeIDFA(String idfa) { record("nativeIDFA", idfa); }
    }

    @Implements(AdmobHelper.class)
    public static class AdmobHelperNatives {
        @Implementation
        protected static void nativeBannerCallback(int state, int errcode) { record("nativeBannerCallback", state, errcode); }
        @Implementation
        protected static void nativeBannerRawCallback(String msg) { record("nativeBannerRawCallback", msg); }
        @Implementation
        protected static void nativeBannerBoundCallback(int x, int y, int w, int h) { record("nativeBannerBoundCallback", x, y, w, h); }
        @Implementation
        protected static void nativeInterstitialCallback(int state, int errcode) { record("nativeInterstitialCallback", state, errcode); }
        @Implementation
        protected static void nativeInterstitialRawCallback(String msg) { record("nativeInterstitialRawCallback", msg); }
        @Implementation
        protected static void nativeInterstitialReadyCallback(boolean ready) { record("nativeInterstitialReadyCallback", ready); }
        @Implementation
        protected static void nativeRewardCallback(int state, int errcode) { record("nativeRewardCallback", state, errcode); }
        @Implementation
        protected static void nativeRewardRawCallback(String msg) { record("nativeRewardRawCallback", msg); }
        @Implementation
        protected static void nativeRewardReadyCallback(boolean ready) { record("nativeRewardReadyCallback", ready); }
        @Implementation
        protected static void nativeRewardSuccessCallback(String type, int amount, String classname) { record("nativeRewardSuccessCallback", type, amount, classname); }
    }
}
