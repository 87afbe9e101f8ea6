// Stand-in for the HeyZap ads SDK's HeyzapAds (com.heyzap.sdk.ads): only the listener types and the
// banner error that HeyZapProvider uses.
package com.heyzap.sdk.ads;

public class HeyzapAds {

    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface BannerListener {
        void onAdError(BannerAdView bannerAdView, BannerError error);

        void onAdLoaded(BannerAdView bannerAdView);

        void onAdClicked(BannerAdView bannerAdView);
    }

    public static class BannerError {
        private final String errorMessage;

        public BannerError(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
