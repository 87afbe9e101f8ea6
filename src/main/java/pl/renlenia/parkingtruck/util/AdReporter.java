/*
 * Logs each round's start, with its level and sound state, and its result, all under the tag
 * AdReporter.
 */
package pl.renlenia.parkingtruck.util;

import android.util.Log;

/**
 * The plainest analytics of rounds: each report goes to the log.
 */
public class AdReporter {

	private static final String TAG = "AdReporter";

	public static void reportStart(int level, boolean soundOn) {
		Log.i(TAG, "start level " + level + ", sound " + (soundOn ? "on" : "off"));
	}

	public static void reportResult(int level, boolean won) {
		Log.i(TAG, "result level " + level + ", " + (won ? "won" : "failed"));
	}
}
