/*
 * Runs GameLauncher end to end under Robolectric. Each test launches it through
 * GameLauncher.Companion.start from a throwaway caller activity, gives libGDX's AndroidGraphics a
 * GL and an 800x480 surface, and then advances the main looper and renders frames by hand. Touches
 * go straight into the pedal and steering views. The WIN, FAIL and WIN_LAST dialogs are caught as
 * activities started for result and answered with an action code through receiveResult. State that
 * outlives a round lives in the settings_preferences, Scores and ad_preferences files, which tests
 * seed before start() so the screen reads them on creation. start() must run before any other
 * helper, because it sets launcher, graphics and started.
 */
package pl.renlenia.parkingtruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.heyzap.sdk.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import pl.renlenia.parkingtruck.engine.physics.vehicle.input.ForceSource;
import pl.renlenia.parkingtruck.game.world.truck.control.Steering;
import pl.renlenia.parkingtruck.util.TimeFormat;
import pl.renlenia.parkingtruck.widget.WheelSliderWidget;
import pl.renlenia.parkingtruck.widget.WheelWidget;

@RunWith(RobolectricTestRunner.class)
public class GameLauncherTest {

	private ActivityController<GameLauncher> controller;
	private GameLauncher launcher;
	private AndroidGraphics graphics;
	/**
	 * Uptime taken just before the activity is built, so idleUntil can count from the screen's
	 * creation instead of from whenever the previous idle ended.
	 */
	private long started;

	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void soundOff() {
		// commit rather than apply writes the value synchronously, so it is in place before start
		// builds the activity that reads it.
		prefs("settings_preferences").edit().putBoolean("sound_key", false).commit();
	}

	/**
	 * Starts the screen through GameLauncher.start and gives the game its surface, as the GL thread
	 * would, with the host's stand-in GL.
	 */
	private void start(int level) {
		// A plain, fully set-up activity serves as the caller, so the Intent that start builds can
		// be popped from its shadow and replayed into GameLauncher.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		GameLauncher.Companion.start(caller, level);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// Robolectric lists every start among those awaiting a result too; only the dialogs belong there.
		shadowOf(caller).getNextStartedActivityForResult();
		started = SystemClock.uptimeMillis();
		// setup drives the activity through create, start and resume, so the views and the sound
		// pool exist once it returns.
		controller = Robolectric.buildActivity(GameLauncher.class, intent).setup();
		launcher = controller.get();
		graphics = (AndroidGraphics) launcher.getGraphics();
		// The GL is installed before the surface callbacks, which run against it. The 800x480 size
		// given next is the surface the game renders into.
		graphics.setGL20(HostGl.GL20);
		graphics.onSurfaceCreated(HostGl.GL10, null);
		graphics.onSurfaceChanged(HostGl.GL10, 800, 480);
	}

	private void idle(long ms) {
		// idleFor runs every task that falls due within the span and moves the clock on by exactly
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper until ms after the screen's creation (showing it moves the clock on a
	 * little).
	 */
	private void idleUntil(long ms) {
		// Worked example: started is 100 and showing the screen has moved the clock to 130, so
		// idleUntil(999) idles 969 ms and leaves the clock at started + 999.
		idle(started + ms - SystemClock.uptimeMillis());
	}

	/**
	 * Holds the control down and runs frames 16 ms apart until the screen asks for a dialog.
	 */
	private IntentForResult hold(View control) {
		// The press lands at the control's right edge, halfway down. No ACTION_UP is ever sent, so
		// the control stays held after this method returns.
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, control.getWidth(), control.getHeight() / 2f, 0));
		// At most 600 frames, about 9.6 s of game time. peek checks for a dialog request without
		// taking it, and the get below pops it, returning null if none came.
		for (int i = 0; i < 600 && shadowOf(launcher).peekNextStartedActivityForResult() == null; i++) {
			graphics.onDrawFrame(HostGl.GL10);
			// Each frame is followed by 16 ms of looper time, roughly 60 frames a second, so
			// physics and the round timer both advance.
			idle(16);
		}
		return shadowOf(launcher).getNextStartedActivityForResult();
	}

	private IntentForResult hold(int controlId) {
		return hold(launcher.findViewById(controlId));
	}

	private void answer(IntentForResult dialog, int actionCode) {
		// The reply pairs RESULT_OK with an action code. In these tests 2 replays the level, 1
		// moves on to the next level and 0 closes the screen.
		shadowOf(launcher).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("extra_dialog_action_code", actionCode));
	}

	private String type(IntentForResult dialog) {
		return dialog.intent.getStringExtra("extra_dialog_type");
	}

	private String text(int id) {
		return ((TextView) launcher.findViewById(id)).getText().toString();
	}

	private boolean controlsEnabled() {
		// Both pedals must be enabled. They stay disabled for the whole start sequence, so this is
		// the test's signal that the round has begun.
		return launcher.findViewById(R.id.launcher_accelerate).isEnabled() && launcher.findViewById(R.id.launcher_brake).isEnabled();
	}

	@Test
	public void startSequenceWithSoundOffEndsAfterOneSecond() {
		soundOff();
		start(3);
		idleUntil(999);
		// With sound off, the round begins exactly 1000 ms after creation. One millisecond
		// earlier, the timer still reads zero and the pedals are off.
		assertEquals("00:00:0", text(R.id.launcher_time));
		assertFalse(controlsEnabled());
		idleUntil(1000);
		assertTrue(controlsEnabled());
		// Showing the screen moves the clock on a frame or two, less than a tenth.
		idleUntil(1550);
		// 1550 - 1000 = 550 ms into the round, which the timer shows as tenths digit 5. Another
		// 100 ms makes 650 ms, which shows as 6.
		assertEquals("00:00:5", text(R.id.launcher_time));
		idle(100);
		assertEquals("00:00:6", text(R.id.launcher_time));
	}

	/** The screen's pool, with its idle sample reported loaded, which starts the start sequence. */
	private SoundPool idleLoaded() throws Exception {
		// soundPool is private, so reflection is the only way in. Renaming the field makes this
		// throw NoSuchFieldException.
		Field field = GameLauncher.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool soundPool = (SoundPool) field.get(launcher);
		// Reporting the idle sample loaded fires the pool's load listener, as a real load would.
		shadowOf(soundPool).notifyResourceLoaded(R.raw.truckidle, true);
		return soundPool;
	}

	@Test
	public void startSequenceWithSoundOnEndsAfterTheIdleSampleAndTheStartSound() throws Exception {
		start(3);
		// With sound on, no waiting time starts the round: it waits on the idle sample's load,
		// however long that takes.
		idle(3000);
		assertFalse(controlsEnabled());
		SoundPool soundPool = idleLoaded();
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.truckstart));
		// From the load, the round starts 1800 ms later, with truckstart playing meanwhile. The
		// timer then shows 350 ms as tenths digit 3.
		idle(1799);
		assertEquals("00:00:0", text(R.id.launcher_time));
		assertFalse(controlsEnabled());
		idle(1);
		assertTrue(controlsEnabled());
		idle(350);
		assertEquals("00:00:3", text(R.id.launcher_time));
	}

	@Test
	public void pausingDuringTheStartSequenceHoldsTheRoundUntilTheScreenIsBack() throws Exception {
		start(3);
		SoundPool soundPool = idleLoaded();
		// Paused and back within the 1.8 s: the round starts once, with one idle loop.
		controller.pause().resume();
		idle(1800);
		assertTrue(controlsEnabled());
		assertEquals(1, shadowOf(soundPool).getResourcePlaybacks(R.raw.truckidle).size());

		// Paused through a replay's start sequence: the round waits for the screen to come back.
		launcher.onFail();
		answer(shadowOf(launcher).getNextStartedActivityForResult(), 2);
		controller.pause();
		idle(1800);
		// 1800 ms pass while paused, yet the round does not begin. It begins on resume, with no
		// further idling.
		assertFalse(controlsEnabled());
		controller.resume();
		assertTrue(controlsEnabled());
	}

	@Test
	public void pedalsAndSliderLetGoWhenTheirTouchIsCancelled() throws Exception {
		start(3);
		SoundPool soundPool = idleLoaded();
		idle(1800);
		for (int id : new int[] {R.id.launcher_accelerate, R.id.launcher_brake}) {
			View pedal = launcher.findViewById(id);
			pedal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			// A pressed pedal reports a nonzero force, so the zero after ACTION_CANCEL shows that
			// the cancel itself let go.
			assertNotEquals(0, ((ForceSource) pedal).getForce(), 0);
			pedal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
			assertEquals(0, ((ForceSource) pedal).getForce(), 0);
		}
		// The placeholder's only child is whichever steering view the settings chose.
		View slider = ((FrameLayout) launcher.findViewById(R.id.launcher_wheel_placeholder)).getChildAt(0);
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(0, ((Steering) slider).getSteering(), 0);
		// The engine is back on its idle loop at the normal rate.
		List<Playback> idles = shadowOf(soundPool).getResourcePlaybacks(R.raw.truckidle);
		assertEquals(1, idles.get(idles.size() - 1).rate, 0);
	}

	@Test
	public void acceleratePedalDrivesForwardAndBrakePedalBackward() {
		soundOff();
		start(3);
		// With sound off, the start sequence lasts exactly 1000 ms, so the pedals work from here.
		idle(1000);
		// Level 3's bay lies straight ahead of the truck and a barrier straight behind it.
		IntentForResult dialog = hold(R.id.launcher_accelerate);
		assertEquals("WIN", type(dialog));
		answer(dialog, 2);
		// Replaying starts another 1000 ms start sequence, which must pass before the brake pedal
		// can act.
		idle(1000);
		assertEquals("FAIL", type(hold(R.id.launcher_brake)));
	}

	@Test
	public void sliderChosenByDefaultTurnsTheTruck() {
		soundOff();
		start(3);
		idle(1000);
		View slider = ((FrameLayout) launcher.findViewById(R.id.launcher_wheel_placeholder)).getChildAt(0);
		assertTrue(slider instanceof WheelSliderWidget);
		// The press at the slider's right edge is never released, so full right steering stays on
		// while the accelerator is held.
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth(), 0, 0));
		// Turned hard right, the truck misses the bay ahead and runs into what stands around.
		assertEquals("FAIL", type(hold(R.id.launcher_accelerate)));
	}

	@Test
	public void wheelChosenInSettingsTakesThePlaceholder() {
		// steering_key holds the simple class name of the steering widget to put in the
		// placeholder.
		prefs("settings_preferences").edit().putString("steering_key", WheelWidget.class.getSimpleName()).commit();
		soundOff();
		start(3);
		assertTrue(((FrameLayout) launcher.findViewById(R.id.launcher_wheel_placeholder)).getChildAt(0) instanceof WheelWidget);
	}

	@Test
	public void hittingAnObstacleShowsFailThenReplayRestartsAndLeaveCloses() {
		soundOff();
		start(3);
		idle(1000);
		IntentForResult dialog = hold(R.id.launcher_brake);
		assertEquals("FAIL", type(dialog));
		answer(dialog, 2);
		// The replay resets the timer at once. It still reads zero 1000 ms later because the start
		// sequence runs first.
		assertEquals("00:00:0", text(R.id.launcher_time));
		idle(1000);
		assertEquals("00:00:0", text(R.id.launcher_time));
		// A frozen round reports nothing more: this fail comes from level 3 built anew.
		dialog = hold(R.id.launcher_brake);
		assertEquals("FAIL", type(dialog));
		answer(dialog, 0);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void parkingShowsWinWithTimeAndBestKeptUnderScores() {
		// 12345 ms is stored for level 4 and should later read "00:12:3" once the screen moves on
		// to that level.
		prefs("Scores").edit().putLong("lvl4", 12345).commit();
		soundOff();
		start(3);
		idle(1000);
		IntentForResult dialog = hold(R.id.launcher_accelerate);
		String time = text(R.id.launcher_time);
		assertEquals("WIN", type(dialog));
		assertEquals(time, dialog.intent.getStringExtra("extra_dialog_time"));
		assertEquals(time, dialog.intent.getStringExtra("extra_dialog_best"));
		// Scores keeps the best time in milliseconds, so formatting it must give the same text as
		// the on-screen timer.
		assertEquals(time, TimeFormat.format(prefs("Scores").getLong("lvl3", 0)));
		// Level 3 had no best before, so the label stays empty until the dialog is answered.
		assertEquals("", text(R.id.launcher_best_time));

		answer(dialog, 2);
		String bestLabel = launcher.getString(R.string.game_best_time, time);
		assertEquals(bestLabel, text(R.id.launcher_best_time));
		// Waiting 2000 ms lets a full second of round time pass before driving, so this win is
		// slower and the first time stays the best.
		idle(2000);
		dialog = hold(R.id.launcher_accelerate);
		assertFalse(time.equals(dialog.intent.getStringExtra("extra_dialog_time")));
		assertEquals(time, dialog.intent.getStringExtra("extra_dialog_best"));
		assertEquals(time, TimeFormat.format(prefs("Scores").getLong("lvl3", 0)));

		// Action code 1 moves to level 4, whose seeded best now fills the label.
		answer(dialog, 1);
		assertEquals(launcher.getString(R.string.game_best_time, "00:12:3"), text(R.id.launcher_best_time));
		idle(1000);
		// Level 4's truck starts facing the wall beside it.
		assertEquals("FAIL", type(hold(R.id.launcher_accelerate)));
	}

	@Test
	public void winOnLevelFortyShowsWinLast() {
		soundOff();
		start(40);
		idle(1000);
		// onWin is called directly, so the WIN_LAST choice depends only on the level number.
		launcher.onWin();
		assertEquals("WIN_LAST", type(shadowOf(launcher).getNextStartedActivityForResult()));
	}

	@Test
	public void everySeventhRoundShowsAnAdAndTheSixthWarmsOneUp() {
		soundOff();
		start(3);
		idle(1000);
		for (int round = 1; round <= 7; round++) {
			assertNull(ShadowDialog.getLatestDialog());
			launcher.onFail();
			// Each round ends in FAIL and is replayed. The 1000 ms lets the next start sequence
			// finish before onFail is called again.
			answer(shadowOf(launcher).getNextStartedActivityForResult(), 2);
			idle(1000);
			if (round == 6) {
				// After the sixth round the interstitial must already be loaded, so the seventh
				// can show it at once.
				assertTrue(InterstitialAd.isAvailable());
			}
		}
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// Once the ad has shown, the round counter in ad_preferences is reset to 0.
		assertEquals(0, prefs("ad_preferences").getInt("ad_game_count_key", -1));
	}

	@Test
	public void aFasterWinReplacesTheBest() {
		// 5000 ms appears as "00:05:0" in the best label.
		prefs("Scores").edit().putLong("lvl3", 5000).commit();
		soundOff();
		start(3);
		assertEquals(launcher.getString(R.string.game_best_time, "00:05:0"), text(R.id.launcher_best_time));
		// The round begins at 1000 ms, so 2000 ms of round time passes, giving "00:02:0". That
		// beats 5000 and replaces it.
		idleUntil(1000 + 2000);
		launcher.onWin();
		IntentForResult dialog = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals("00:02:0", dialog.intent.getStringExtra("extra_dialog_best"));
		assertEquals("00:02:0", TimeFormat.format(prefs("Scores").getLong("lvl3", 0)));
		answer(dialog, 2);
		assertEquals(launcher.getString(R.string.game_best_time, "00:02:0"), text(R.id.launcher_best_time));
	}
}
