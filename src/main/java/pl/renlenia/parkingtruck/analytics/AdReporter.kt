/*
 * Logs under the tag AdReporter whether a provider's banner or full-screen ad loaded, naming the
 * provider by its class's simple name.
 */
package pl.renlenia.parkingtruck.analytics

import android.util.Log
import pl.renlenia.parkingtruck.ads.AdProvider

/**
 * Reports ad results to the log.
 */
object AdReporter {

  private const val TAG = "AdReporter"

  fun reportBannerAd(provider: AdProvider, loaded: Boolean, message: String?) {
    Log.i(TAG, "Banner ad from ${provider.javaClass.simpleName} loaded: $loaded, message: $message")
  }

  fun reportFullScreenAd(provider: AdProvider, loaded: Boolean, message: String?) {
    Log.i(TAG, "Full screen ad from ${provider.javaClass.simpleName} loaded: $loaded, message: $message")
  }
}
