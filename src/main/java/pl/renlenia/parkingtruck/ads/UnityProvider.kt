/*
 * Shows Unity Ads interstitials as one link in the AdProvider chain and passes banner requests
 * straight to the next provider. Unity's listener is set in onStart and onResume and removed in
 * onPause, so its callbacks arrive only while the activity is in front. Both warm-up methods do
 * nothing here. On Unity errors, warm-up is asked of the next provider instead.
 */
package pl.renlenia.parkingtruck.ads

import android.app.Activity
import android.view.ViewGroup
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

class UnityProvider : IUnityAdsListener, AdProvider {

  private var adProvider: AdProvider? = null
  private var activity: Activity? = null

  override fun nextProvider(): AdProvider? {
    return adProvider
  }

  override fun warmUpBannerAd() {
    // ignored
  }

  override fun warmUpFullScreenAd() {
    // ignored
  }

  override fun showBannerAd(placeHolder: ViewGroup) {
    adProvider?.showBannerAd(placeHolder)
  }

  override fun showFullScreenAd() {
    if (UnityAds.isReady()) {
      UnityAds.show(activity)
    } else {
      // When no ad is ready and there is no next provider, this provider's own warm-up runs, and
      // that method does nothing here.
      adProvider?.showFullScreenAd() ?: warmUpFullScreenAd()
    }
  }

  override fun isFullScreenAdReady(): Boolean {
    return UnityAds.isReady()
  }

  override fun setNextProvider(adProvider: AdProvider) {
    this.adProvider = adProvider
  }

  override fun onCreate(activity: Activity) {
    this.activity = activity
  }

  override fun onStart() {
    // Cleared in onPause, so onResume sets it again.
    UnityAds.setListener(this)
  }

  override fun onResume() {
    UnityAds.setListener(this)
  }

  override fun onPause() {
    UnityAds.setListener(null)
  }

  override fun onStop() {
    // ignored
  }

  override fun onDestroy() {
    // ignored
  }

  override fun onBackPressed(): Boolean {
    return false
  }

  override fun onUnityAdsReady(placementId: String) {
    // ignored
  }

  override fun onUnityAdsStart(placementId: String) {
    // ignored
  }

  override fun onUnityAdsFinish(
      placementId: String,
      finishState: UnityAds.FinishState
  ) {
    // An error hands warm-up to the next provider, while a skip or a completion calls this
    // provider's own empty warm-up, so nothing is fetched.
    if (finishState == UnityAds.FinishState.ERROR) {
      adProvider?.warmUpFullScreenAd()
    } else if (finishState == UnityAds.FinishState.SKIPPED || finishState == UnityAds.FinishState.COMPLETED) {
      warmUpFullScreenAd()
    }
  }

  override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
    // Any Unity error asks only the next provider to warm up; nothing is shown as a result.
    adProvider?.warmUpFullScreenAd()
  }
}
