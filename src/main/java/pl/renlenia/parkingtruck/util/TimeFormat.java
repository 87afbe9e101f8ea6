/*
 * Formats a millisecond count for display as minutes, seconds and tenths.
 */
package pl.renlenia.parkingtruck.util;

import java.util.Locale;

public class TimeFormat {

	/**
	 * "mm:ss:t": minutes and seconds in two digits, then tenths, e.g. 83 456 ms gives "01:23:4".
	 */
	public static String format(long ms) {
		// Minutes are not wrapped, so 6 000 000 ms gives "100:00:0".
		return String.format(Locale.US, "%02d:%02d:%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
	}
}
