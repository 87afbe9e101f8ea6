/*
 * ParkingGame calls this to report how a round ended, at most once for each level start.
 */
package pl.renlenia.parkingtruck;

/**
 * Told by ParkingGame how a round ended; called on the game's thread.
 */
public interface GameListener {

	void onWin();

	void onFail();
}
