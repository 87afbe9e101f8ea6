/*
 * One ad provider's type, priority and enabled flag, disabled by default.
 */
package pl.renlenia.parkingtruck.ads.model

class ProviderEntity(val type: ProviderType? = null, val priority: Int = 0, val isEnabled: Boolean = false)
