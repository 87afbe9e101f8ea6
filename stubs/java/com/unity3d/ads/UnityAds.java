// Stand-in for the Unity Ads SDK's UnityAds (com.unity3d.ads). Nothing initialises it here, so no
// ad is ever ready: isReady() stays false and show() reports an ERROR finish. No network.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /**
     * Has no constants, unlike Unity Ads, whose error enum lists causes such as NOT_INITIALIZED.
     */
    public enum UnityAdsError {
    }

    private static IUnityAdsListener listener;

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        if (listener != null) {
            listener.onUnityAdsFinish("placeholder", FinishState.ERROR);
        }
    }
}
