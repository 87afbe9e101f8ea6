// Stand-in for the HeyZap ads SDK's BannerAdView (com.heyzap.sdk.ads): load() shows a plain
// placeholder banner and reports onAdLoaded. No network.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAdView extends TextView {

    private HeyzapAds.BannerListener listener;

    public BannerAdView(Activity activity) {
        super(activity);
    }

    public void setBannerListener(HeyzapAds.BannerListener bannerListener) {
        listener = bannerListener;
    }

    /**
     * Never reports onAdError, unlike HeyZap, whose banner load may fail.
     */
    public void load() {
        setText("Banner ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
