/*
 * Sits at the head of a chain of AdProvider objects and fans each call out along it, following
 * nextProvider links from mainProvider until one returns null. Lifecycle events and full-screen
 * warm-up reach every provider in order. Readiness checks and back presses stop at the first
 * provider that answers true. The two constructor flags gate only banner display, full-screen
 * display and warm-up. setNextProvider must be called before any lifecycle or readiness call,
 * because those calls assert that mainProvider is non-null and throw otherwise.
 */
package pl.renlenia.parkingtruck.ads

import android.app.Activity
import android.view.ViewGroup

class LifecycleProvider(
    private val bannerEnabled: Boolean,
    private val fullScreenAdEnabled: Boolean
) : AdProvider {

  private var mainProvider: AdProvider? = null
  private var activity: Activity? = null

  override fun setNextProvider(adProvider: AdProvider) {
    this.mainProvider = adProvider
  }

  override fun nextProvider(): AdProvider? {
    // The head has no successor of its own; the chain is reached through mainProvider instead.
    return null
  }

  override fun warmUpBannerAd() {
    // ignored
  }

  override fun warmUpFullScreenAd() {
    if (fullScreenAdEnabled) {
      warmUpFullAdNextProvider(mainProvider!!)
    }
  }

  override fun showBannerAd(placeHolder: ViewGroup) {
    if (bannerEnabled) {
      // Only mainProvider is asked, because each provider passes the banner on by itself when it
      // cannot fill it.
      mainProvider?.showBannerAd(placeHolder)
    }
  }

  override fun showFullScreenAd() {
    if (fullScreenAdEnabled) {
      mainProvider?.showFullScreenAd()
    }
  }

  override fun isFullScreenAdReady(): Boolean {
    // This check ignores fullScreenAdEnabled and returns true if any provider in the chain has an
    // interstitial ready.
    return isNextProviderReady(mainProvider!!)
  }

  override fun onCreate(activity: Activity) {
    this.activity = activity
    onCreateNextProvider(mainProvider!!)
  }

  override fun onStart() {
    onStartNextProvider(mainProvider!!)
  }

  override fun onResume() {
    onResumeNextProvider(mainProvider!!)
  }

  override fun onPause() {
    onPauseNextProvider(mainProvider!!)
  }

  override fun onStop() {
    onStopNextProvider(mainProvider!!)
  }

  override fun onDestroy() {
    onDestroyNextProvider(mainProvider!!)
  }

  override fun onBackPressed(): Boolean {
    return onBackPressNextProvider(mainProvider!!)
  }

  /**
   * Example: with chain A→B→C, where A is not ready and B is ready, this returns true without
   * asking C; if none is ready, the null link after C yields false.
   */
  private fun isNextProviderReady(provider: AdProvider): Boolean {
    if (provider.isFullScreenAdReady()) {
      return true
    } else {
      val nextProvider = provider.nextProvider()
      return nextProvider?.let { isNextProviderReady(it) } ?: false
    }
  }

  private fun warmUpFullAdNextProvider(provider: AdProvider) {
    provider.warmUpFullScreenAd()
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      warmUpFullAdNextProvider(nextProvider)
    }
  }

  private fun onCreateNextProvider(provider: AdProvider) {
    // activity must already be set here, which onCreate does just before it starts this walk.
    provider.onCreate(activity!!)
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      onCreateNextProvider(nextProvider)
    }
  }

  private fun onStartNextProvider(provider: AdProvider) {
    provider.onStart()
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      onStartNextProvider(nextProvider)
    }
  }

  private fun onResumeNextProvider(provider: AdProvider) {
    provider.onResume()
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      onResumeNextProvider(nextProvider)
    }
  }

  private fun onPauseNextProvider(provider: AdProvider) {
    provider.onPause()
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      onPauseNextProvider(nextProvider)
    }
  }

  private fun onStopNextProvider(provider: AdProvider) {
    provider.onStop()
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      onStopNextProvider(nextProvider)
    }
  }

  private fun onDestroyNextProvider(provider: AdProvider) {
    provider.onDestroy()
    val nextProvider = provider.nextProvider()
    nextProvider?.run {
      onDestroyNextProvider(nextProvider)
    }
  }

  /**
   * Stops at the first provider that consumes the back press, so providers after it are not
   * called.
   */
  private fun onBackPressNextProvider(provider: AdProvider): Boolean {
    if (provider.onBackPressed()) {
      return true
    } else {
      val nextProvider = provider.nextProvider()
      return nextProvider?.let { onBackPressNextProvider(it) } ?: false
    }
  }
}
