/*
 * Checks SettingsActivity against the settings_preferences file. Each test either seeds
 * steering_key and sound_key or leaves them empty. It then opens the screen through the
 * companion's start from a bare activity. Finally it reads the radio buttons and the sound icon's
 * resource, or clicks them and reads back what was stored.
 */
package pl.renlenia.parkingtruck.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.renlenia.parkingtruck.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Uses the same file as the screen, so writes made here before start() are what it shows, and
	 * its clicks can be read back here.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

	private SettingsActivity start() {
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		// The screen is built from the exact intent that start() produced, so any extras it sets
		// reach onCreate.
		SettingsActivity.Companion.start(menu);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static int icon(SettingsActivity settings) {
		// The resource the sound ImageView's drawable came from, compared with ic_volume_up or
		// ic_volume_off.
		return shadowOf(((ImageView) settings.findViewById(R.id.settings_sound)).getDrawable()).getCreatedFromResId();
	}

	private static boolean checked(SettingsActivity settings, int id) {
		return ((RadioButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void nothingStoredShowsSliderAndSoundOn() {
		SettingsActivity settings = start();
		assertTrue(checked(settings, R.id.settings_wheel_slider_radio));
		assertFalse(checked(settings, R.id.settings_wheel_radio));
		assertEquals(R.drawable.ic_volume_up, icon(settings));
	}

	@Test
	public void showsStoredWheelAndSoundOff() {
		// apply() updates the in-memory values at once, so start() already reads them.
		prefs.edit().putString("steering_key", "WheelWidget").putBoolean("sound_key", false).apply();
		SettingsActivity settings = start();
		assertFalse(checked(settings, R.id.settings_wheel_slider_radio));
		assertTrue(checked(settings, R.id.settings_wheel_radio));
		assertEquals(R.drawable.ic_volume_off, icon(settings));
	}

	@Test
	public void soundTapFlipsAndSavesSetting() {
		SettingsActivity settings = start();
		settings.findViewById(R.id.settings_sound).performClick();
		// Each default is the opposite of the expected value, so a missing key fails the assert
		// instead of passing by default.
		assertFalse(prefs.getBoolean("sound_key", true));
		assertEquals(R.drawable.ic_volume_off, icon(settings));
		settings.findViewById(R.id.settings_sound).performClick();
		assertTrue(prefs.getBoolean("sound_key", false));
		assertEquals(R.drawable.ic_volume_up, icon(settings));
	}

	@Test
	public void radioButtonsSaveChosenWidgetOneChecked() {
		SettingsActivity settings = start();
		settings.findViewById(R.id.settings_wheel_radio).performClick();
		// The stored values are the widget class names, WheelWidget and WheelSliderWidget.
		assertEquals("WheelWidget", prefs.getString("steering_key", null));
		// Clicking one radio button must uncheck the other, so the pair acts as a single group.
		assertTrue(checked(settings, R.id.settings_wheel_radio));
		assertFalse(checked(settings, R.id.settings_wheel_slider_radio));
		settings.findViewById(R.id.settings_wheel_slider_radio).performClick();
		assertEquals("WheelSliderWidget", prefs.getString("steering_key", null));
		assertTrue(checked(settings, R.id.settings_wheel_slider_radio));
		assertFalse(checked(settings, R.id.settings_wheel_radio));
	}

	@Test
	public void backClosesTheScreen() {
		SettingsActivity settings = start();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}
}
