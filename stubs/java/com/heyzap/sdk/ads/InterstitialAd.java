// Stand-in for the HeyZap ads SDK's InterstitialAd (com.heyzap.sdk.ads): fetch() makes a plain
// placeholder interstitial available, display() shows it in a dialog and uses it up. No network.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd {

    private static final String TAG = "default";

    private static HeyzapAds.OnStatusListener listener;
    private static boolean available;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener statusListener) {
        listener = statusListener;
    }

    /**
     * Always succeeds at once, calling onAvailable and never onFailedToFetch, where HeyZap fetches
     * over the network and may fail.
     */
    public static void fetch() {
        available = true;
        if (listener != null) {
            listener.onAvailable(TAG);
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void display(Activity activity) {
        available = false;
        TextView view = new TextView(activity);
        view.setText("Interstitial ad");
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onHide(TAG);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onShow(TAG);
        }
    }
}
