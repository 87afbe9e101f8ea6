/*
 * Checks CountdownStopwatch against Robolectric's main looper, whose idleFor advances the clock
 * and runs due tasks. Elapsed time adds up across start and stop until reset, and the listener
 * hears ticks only while counting down.
 */
package pl.renlenia.parkingtruck.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void countsAcrossStopsUntilReset() {
		Stopwatch stopwatch = new CountdownStopwatch(100);
		stopwatch.start();
		idle(300);
		stopwatch.stop();
		idle(500);
		// The 300 ms running count and the 500 ms stopped do not; 200 more after the restart gives
		// 500, and a reset while running restarts from 0 and keeps counting.
		assertEquals(300, stopwatch.getElapsedTime());
		stopwatch.start();
		idle(200);
		assertEquals(500, stopwatch.getElapsedTime());
		stopwatch.reset();
		idle(100);
		assertEquals(100, stopwatch.getElapsedTime());
		stopwatch.stop();
		stopwatch.reset();
		idle(100);
		assertEquals(0, stopwatch.getElapsedTime());
	}

	@Test
	public void ticksOnlyWhileCountingDownAndStarted() {
		List<Long> times = new ArrayList<>();
		Stopwatch stopwatch = new CountdownStopwatch(100);
		stopwatch.setListener(times::add);
		stopwatch.start();
		idle(300);
		stopwatch.stop();
		assertEquals(0, times.size());

		stopwatch.setCountingDown(true);
		stopwatch.reset();
		stopwatch.start();
		idle(250);
		stopwatch.stop();
		idle(300);
		// A tick at the start and every 100 ms, then the final time at the stop.
		assertEquals(List.of(0L, 100L, 200L, 250L), times);
	}
}
