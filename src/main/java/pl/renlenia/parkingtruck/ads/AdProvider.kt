/*
 * The contract shared by every link of the ad chain. It covers warm-up, show and readiness calls
 * for both ad kinds, plus the activity lifecycle and the back press passed down from the screen.
 */
package pl.renlenia.parkingtruck.ads

import android.app.Activity
import android.view.ViewGroup

/**
 * One link of an ad chain. Each provider serves what it can and hands the rest to nextProvider.
 */
interface AdProvider {

  fun nextProvider(): AdProvider?

  fun setNextProvider(adProvider: AdProvider)

  fun warmUpBannerAd()

  fun warmUpFullScreenAd()

  fun showBannerAd(placeHolder: ViewGroup)

  fun showFullScreenAd()

  fun isFullScreenAdReady(): Boolean

  fun onCreate(activity: Activity)

  fun onStart()

  fun onResume()

  fun onPause()

  fun onStop()

  fun onDestroy()

  /**
   * True when the provider consumed the back press.
   */
  fun onBackPressed(): Boolean
}
