/*
 * A helper whose one method reads how loud the music stream is set.
 */
package pl.renlenia.parkingtruck.util;

import android.content.Context;
import android.media.AudioManager;

public class RateHelper {

	/**
	 * The music stream's volume as a fraction of its maximum, 0 to 1.
	 */
	public static float getVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The float cast makes the division fractional, so a volume of 5 out of 15 gives 0.333
		// rather than 0.
		return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
}
