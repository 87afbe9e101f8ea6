/*
 * Holds the ad provider list, empty unless one is passed in.
 */
package pl.renlenia.parkingtruck.ads.model

class MediationEntity(val providers: List<ProviderEntity> = emptyList())
