/*
 * Checks that TimeFormat.format turns milliseconds into minutes, seconds and tenths, truncating:
 * 99 ms gives 00:00:0 and 83456 ms gives 01:23:4.
 */
package pl.renlenia.parkingtruck.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {

	@Test
	public void formatsMinutesSecondsAndTenths() {
		assertEquals("00:00:0", TimeFormat.format(0));
		assertEquals("00:00:0", TimeFormat.format(99));
		assertEquals("00:59:9", TimeFormat.format(59999));
		assertEquals("01:23:4", TimeFormat.format(83456));
		assertEquals("10:00:0", TimeFormat.format(600000));
	}
}
