/*
 * Measures elapsed milliseconds with SystemClock.elapsedRealtime(). counted holds the finished
 * runs and startedAt the start of the current one, so while running the total is the two combined.
 * Subclasses build on isRunning(), countingDown and notifyListener() to send updates.
 */
package pl.renlenia.parkingtruck.util;

import android.os.SystemClock;

/**
 * Counts milliseconds while started, adding up across stops until reset.
 */
public class Stopwatch {

	public interface Listener {
		void onTimeUpdated(long elapsedTime);
	}

	private Listener listener;
	private boolean running = false;
	private long startedAt;
	private long counted = 0;
	protected boolean countingDown = false;

	public void start() {
		if (running) return;
		running = true;
		startedAt = SystemClock.elapsedRealtime();
	}

	public void stop() {
		if (!running) return;
		// Adds the current run to counted, so 2000 ms, a stop, and then 500 ms more reads 2500.
		counted += SystemClock.elapsedRealtime() - startedAt;
		running = false;
	}

	/**
	 * Back to zero; a started stopwatch goes on counting from there.
	 */
	public void reset() {
		counted = 0;
		startedAt = SystemClock.elapsedRealtime();
	}

	public long getElapsedTime() {
		return running ? counted + SystemClock.elapsedRealtime() - startedAt : counted;
	}

	protected boolean isRunning() {
		return running;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Whether the stopwatch tells its listener the time as it runs.
	 */
	public void setCountingDown(boolean countingDown) {
		this.countingDown = countingDown;
	}

	protected void notifyListener() {
		if (listener != null) {
			listener.onTimeUpdated(getElapsedTime());
		}
	}
}
