/*
 * Serves banner and interstitial ads through the HeyZap SDK as one link in a chain of AdProvider
 * objects, handing work to the next provider when it has nothing to show or a load fails. The
 * activity passed to onCreate is used to build banners and display interstitials, so onCreate must
 * come before any show call. Interstitial status callbacks arrive through OnStatusListener, which
 * is registered in onStart and cleared in onStop. These callbacks refetch after an ad is hidden
 * and ask the next provider to warm up on failure. Load results for both ad kinds go to
 * AdReporter.
 */
package pl.renlenia.parkingtruck.ads

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import b.a.a_2
import com.heyzap.sdk.ads.BannerAdView
import com.heyzap.sdk.ads.HeyzapAds
import com.heyzap.sdk.ads.InterstitialAd
import pl.renlenia.parkingtruck.analytics.AdReporter

class HeyZapProvider : HeyzapAds.OnStatusListener, AdProvider {

  private var adProvider: AdProvider? = null
  private var activity: Activity? = null
  private var adView: BannerAdView? = null

  override fun nextProvider(): AdProvider? {
    return adProvider
  }

  /**
   * Banners are not prefetched here; the request passes to the next provider, if there is one.
   */
  override fun warmUpBannerAd() {
    adProvider?.warmUpBannerAd()
  }

  override fun warmUpFullScreenAd() {
    InterstitialAd.fetch()
  }

  override fun showBannerAd(placeHolder: ViewGroup) {
    // A new banner view is made on every call, and it replaces the reference that onDestroy later
    // cleans up.
    adView = BannerAdView(activity)
    adView?.setBannerListener(object : HeyzapAds.BannerListener {
      override fun onAdError(
          bannerAdView: BannerAdView,
          error: HeyzapAds.BannerError?
      ) {
        // On error the same placeholder is offered to the next provider, which warms up and tries
        // its own banner there.
        adProvider?.warmUpBannerAd()
        adProvider?.showBannerAd(placeHolder)
        val message = error?.errorMessage ?: ""
        a_2.a("Failed to load banner ad with error message: %s", message)
        AdReporter.reportBannerAd(this@HeyZapProvider, false, message)
      }

      override fun onAdLoaded(bannerAdView: BannerAdView) {
        // Attaching goes through the stored activity's runOnUiThread; with no activity nothing is
        // attached, though success is still reported below.
        activity?.runOnUiThread {
          // Old content is removed so the placeholder holds just this banner, filling it and
          // centred.
          placeHolder.removeAllViews()
          placeHolder.addView(
              bannerAdView,
              FrameLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  Gravity.CENTER
              )
          )
        }
        AdReporter.reportBannerAd(this@HeyZapProvider, true, null)
      }

      override fun onAdClicked(bannerAdView: BannerAdView) {
        // ignored
      }
    })
    adView?.load()
  }

  override fun showFullScreenAd() {
    if (InterstitialAd.isAvailable()) {
      InterstitialAd.display(activity)
    } else {
      // showFullScreenAd returns Unit, never null, so the elvis branch runs only when there is no
      // next provider, and then a fresh interstitial fetch starts.
      adProvider?.showFullScreenAd() ?: warmUpFullScreenAd()
    }
  }

  override fun isFullScreenAdReady(): Boolean {
    return InterstitialAd.isAvailable()
  }

  override fun setNextProvider(adProvider: AdProvider) {
    this.adProvider = adProvider
  }

  override fun onCreate(activity: Activity) {
    this.activity = activity
  }

  override fun onStart() {
    InterstitialAd.setOnStatusListener(this)
  }

  override fun onResume() {
    // ignored
  }

  override fun onPause() {
    // ignored
  }

  override fun onStop() {
    InterstitialAd.setOnStatusListener(null)
  }

  override fun onDestroy() {
    // The listener is cleared before destroy, and any exception from destroy is printed rather
    // than thrown.
    adView?.run {
      setBannerListener(null)
      try {
        destroy()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  override fun onBackPressed(): Boolean {
    return false
  }

  override fun onShow(tag: String) {
    // ignored
  }

  override fun onClick(tag: String) {
    // ignored
  }

  override fun onHide(tag: String) {
    // Fetches the next interstitial once the current one closes, so one is ready for the following
    // show.
    warmUpFullScreenAd()
  }

  override fun onFailedToShow(tag: String) {
    a_2.a("Failed to show full screen ad %s", tag)
    adProvider?.warmUpFullScreenAd()
    AdReporter.reportFullScreenAd(this, false, "Failed to show")
  }

  override fun onAvailable(tag: String) {
    AdReporter.reportFullScreenAd(this, true, null)
  }

  override fun onFailedToFetch(tag: String) {
    a_2.a("Failed to load full screen ad %s", tag)
    adProvider?.warmUpFullScreenAd()
    AdReporter.reportFullScreenAd(this, false, "Failed to fetch")
  }

  override fun onAudioStarted() {
    // ignored
  }

  override fun onAudioFinished() {
    // ignored
  }
}
