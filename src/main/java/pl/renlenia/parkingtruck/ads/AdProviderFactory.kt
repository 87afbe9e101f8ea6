/*
 * Turns the mediation JSON into a linked chain of providers, headed by a LifecycleProvider that
 * holds the screen's banner and full-screen switches.
 */
package pl.renlenia.parkingtruck.ads

import com.google.gson.Gson
import com.google.gson.JsonParseException
import pl.renlenia.parkingtruck.ads.model.MediationEntity
import pl.renlenia.parkingtruck.ads.model.ProviderEntity
import pl.renlenia.parkingtruck.ads.model.ProviderType

/**
 * Builds the ad chain from the mediation JSON: a LifecycleProvider followed by the enabled
 * providers, lowest priority number first.
 */
object AdProviderFactory {

  fun create(mediation: String?, bannerEnabled: Boolean, fullScreenAdEnabled: Boolean): AdProvider {
    // No JSON, JSON that can't be read, or no provider left falls back to HeyZap, then Unity.
    val providers = readProviders(mediation).ifEmpty { listOf(HeyZapProvider(), UnityProvider()) }
    // Links each provider to the one after it; the last provider gets no next.
    for (i in 1 until providers.size) {
      providers[i - 1].setNextProvider(providers[i])
    }
    val lifecycleProvider = LifecycleProvider(bannerEnabled, fullScreenAdEnabled)
    // The fallback means providers always holds at least one entry here, so providers[0] exists.
    lifecycleProvider.setNextProvider(providers[0])
    return lifecycleProvider
  }

  private fun readProviders(mediation: String?): List<AdProvider> {
    if (mediation == null) {
      return emptyList()
    }
    // Gson gives null for empty input, and the elvis turns that into an empty list as well.
    val entity = try {
      Gson().fromJson(mediation, MediationEntity::class.java)
    } catch (e: JsonParseException) {
      null
    } ?: return emptyList()

    // APPLOVIN and MOPUB have no provider class here, and an unknown type reads as null: both are
    // left out. Gson leaves providers null when the JSON has none.
    return (entity.providers as List<ProviderEntity>?).orEmpty()
        .filter { it.isEnabled }
        .sortedBy { it.priority }
        .mapNotNull {
          when (it.type) {
            ProviderType.UNITY -> UnityProvider()
            ProviderType.HEYZAP -> HeyZapProvider()
            else -> null
          }
        }
  }
}
