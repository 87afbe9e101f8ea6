/*
 * Adds periodic updates to Stopwatch. When countingDown is set, start() also runs an Android
 * CountDownTimer, and each of its ticks sends the elapsed time to the listener. stop() cancels the
 * timer and sends the final time.
 */
package pl.renlenia.parkingtruck.util;

import android.os.CountDownTimer;

/**
 * A Stopwatch that, while started and counting down, ticks every interval milliseconds on an
 * android.os.CountDownTimer and tells its listener the elapsed time.
 */
public class CountdownStopwatch extends Stopwatch {

	private final long interval;
	private CountDownTimer timer;

	public CountdownStopwatch(long interval) {
		this.interval = interval;
	}

	@Override
	public void start() {
		if (isRunning()) return;
		super.start();
		// countingDown is read only here, so setCountingDown must be called before start() to
		// affect that run.
		if (countingDown) {
			// Runs until stopped: the timer adds its length to the clock, so half the range can't overflow.
			timer = new CountDownTimer(Long.MAX_VALUE / 2, interval) {
				@Override
				public void onTick(long millisUntilFinished) {
					notifyListener();
				}

				@Override
				public void onFinish() {
				}
			}.start();
		}
	}

	/**
	 * Stops the ticks and tells the listener the final time.
	 */
	@Override
	public void stop() {
		if (!isRunning()) return;
		super.stop();
		if (timer != null) {
			timer.cancel();
			timer = null;
			notifyListener();
		}
	}
}
