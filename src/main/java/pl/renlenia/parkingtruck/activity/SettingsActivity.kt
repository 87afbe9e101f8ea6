/*
 * Shows the settings screen and keeps two choices in the private SharedPreferences file
 * "settings_preferences": sound on or off under "sound_key", and the steering control under
 * "steering_key". initViews first wires click listeners that write each change at once with apply.
 * It then sets the speaker icon and the radio buttons from the stored values. The steering choice
 * is stored as the simple class name of WheelSliderWidget or WheelWidget, and an absent value
 * counts as WheelSliderWidget.
 */
package pl.renlenia.parkingtruck.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import pl.renlenia.parkingtruck.R
import pl.renlenia.parkingtruck.widget.WheelSliderWidget
import pl.renlenia.parkingtruck.widget.WheelWidget

class SettingsActivity : BaseActivity() {

  private lateinit var preferences: SharedPreferences
  private lateinit var soundView: ImageView
  private lateinit var wheelRadio: RadioButton
  private lateinit var wheelSliderRadio: RadioButton

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings)
    preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
    initViews()
  }

  /**
   * Both ad hooks return false, so this screen asks for neither full-screen nor banner ads.
   */
  override fun getFullScreenAdEnabled(): Boolean {
    return false
  }

  override fun getBannerAdEnabled(): Boolean {
    return false
  }

  override fun onBackPressed() {
    super.onBackPressed()
    playClickSound()
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
  }

  private fun initViews() {
    soundView = findViewById(R.id.settings_sound)
    soundView.setOnClickListener {
      // The stored flag defaults to true, so the first tap turns sound off; the icon and the
      // stored value both take the inverted value.
      val isEnabled = !preferences.getBoolean("sound_key", true)
      soundView.setImageResource(if (isEnabled) R.drawable.ic_volume_up else R.drawable.ic_volume_off)
      preferences.edit().putBoolean("sound_key", isEnabled).apply()
      playClickSound()
    }
    wheelSliderRadio = findViewById(R.id.settings_wheel_slider_radio)
    wheelSliderRadio.setOnClickListener {
      playClickSound()
      // The two radios clear each other by hand, so only one stays checked after any click.
      wheelRadio.isChecked = false
      saveSetting("steering_key", WheelSliderWidget::class.java.simpleName)
    }
    wheelRadio = findViewById(R.id.settings_wheel_radio)
    wheelRadio.setOnClickListener {
      playClickSound()
      wheelSliderRadio.isChecked = false
      saveSetting("steering_key", WheelWidget::class.java.simpleName)
    }

    // Any stored value other than the WheelSliderWidget name, including an unknown string, checks
    // the wheel radio instead.
    val wheelValue = preferences.getString("steering_key", WheelSliderWidget::class.java.simpleName)
    if (wheelValue == WheelSliderWidget::class.java.simpleName) {
      wheelSliderRadio.isChecked = true
      wheelRadio.isChecked = false
    } else {
      wheelSliderRadio.isChecked = false
      wheelRadio.isChecked = true
    }

    if (preferences.getBoolean("sound_key", true)) {
      soundView.setImageResource(R.drawable.ic_volume_up)
    } else {
      soundView.setImageResource(R.drawable.ic_volume_off)
    }
  }

  private fun saveSetting(key: String, value: String) {
    preferences.edit().putString(key, value).apply()
  }

  companion object {

    fun start(context: Context) {
      context.startActivity(Intent(context, SettingsActivity::class.java))
    }
  }
}
