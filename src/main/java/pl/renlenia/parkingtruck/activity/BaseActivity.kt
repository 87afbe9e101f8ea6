/*
 * Each screen that extends this builds its ad chain in onCreate from the JSON stored under
 * "mediation_key" in "ad_preferences" and the screen's two switches. It then passes every
 * lifecycle call and the back press to the head of the chain. It also loads one click sound per
 * screen and plays it only while "sound_key" in "settings_preferences" is true, which is the
 * default.
 */
package pl.renlenia.parkingtruck.activity

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import pl.renlenia.parkingtruck.R
import pl.renlenia.parkingtruck.ads.AdProvider
import pl.renlenia.parkingtruck.ads.AdProviderFactory

/**
 * Base of the later version's screens: it runs an ad chain through the screen's lifecycle and
 * plays the click sound.
 */
open class BaseActivity : Activity() {

  private lateinit var adProvider: AdProvider

  private lateinit var soundPool: SoundPool
  private var clickSoundId = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val mediation = getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).getString("mediation_key", null)
    // Both getters run inside onCreate, so an override cannot rely on state that a subclass sets
    // after super.onCreate.
    adProvider = AdProviderFactory.create(mediation, getBannerAdEnabled(), getFullScreenAdEnabled())
    adProvider.onCreate(this)

    // Loaded whatever the setting, so a screen that turns sound on can click at once.
    soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    clickSoundId = soundPool.load(this, R.raw.click, 1)
  }

  override fun onStart() {
    super.onStart()
    adProvider.onStart()
  }

  override fun onResume() {
    super.onResume()
    adProvider.onResume()
  }

  override fun onPause() {
    // On the way down, the chain hears pause, stop and destroy before the activity itself does.
    adProvider.onPause()
    super.onPause()
  }

  override fun onStop() {
    adProvider.onStop()
    super.onStop()
  }

  override fun onDestroy() {
    adProvider.onDestroy()
    soundPool.release()
    super.onDestroy()
  }

  override fun onBackPressed() {
    // The ad chain gets the back press first; the screen closes only if no provider consumes it.
    if (!adProvider.onBackPressed()) {
      super.onBackPressed()
    }
  }

  open fun getFullScreenAdEnabled(): Boolean {
    return true
  }

  open fun getBannerAdEnabled(): Boolean {
    return true
  }

  fun playClickSound() {
    if (getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("sound_key", true)) {
      // Volume 1 on both sides, priority 1, no loop, normal rate.
      soundPool.play(clickSoundId, 1f, 1f, 1, 0, 1f)
    }
  }
}
