/*
 * Names the ad providers, and Gson maps each lowercase JSON string onto its constant.
 */
package pl.renlenia.parkingtruck.ads.model

import com.google.gson.annotations.SerializedName

enum class ProviderType {
    @SerializedName("unity")
    UNITY,
    @SerializedName("applovin")
    APPLOVIN,
    @SerializedName("heyzap")
    HEYZAP,
    @SerializedName("mopub")
    MOPUB
}
