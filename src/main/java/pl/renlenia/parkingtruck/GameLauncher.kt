/*
 * Runs a libGDX parking game inside an Android activity, with on-screen wheel and pedal widgets, a
 * stopwatch, engine sounds and full-screen ads. onCreate reads preferences, builds the steering
 * and controller, and embeds the game view. It then either loads sounds, whose load callback plays
 * the start sequence, or schedules a silent delay; both end in resumeRound, which enables the
 * controls and starts the counter. The game reports onWin or onFail, which pause the round, store
 * the best time and open DialogActivity, and that dialog's result replays, advances or leaves.
 * Calls into the game are posted to the libGDX thread, and game callbacks move to the UI thread
 * with runOnUiThread.
 */
package pl.renlenia.parkingtruck

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import pl.renlenia.parkingtruck.controller.GameController
import pl.renlenia.parkingtruck.activity.DialogActivity
import pl.renlenia.parkingtruck.activity.DialogType
import pl.renlenia.parkingtruck.ads.AdProvider
import pl.renlenia.parkingtruck.ads.AdProviderFactory
import pl.renlenia.parkingtruck.game.world.truck.control.Steering
import pl.renlenia.parkingtruck.util.AdReporter
import pl.renlenia.parkingtruck.util.CountdownStopwatch
import pl.renlenia.parkingtruck.util.RateHelper
import pl.renlenia.parkingtruck.util.Stopwatch
import pl.renlenia.parkingtruck.util.TimeFormat
import pl.renlenia.parkingtruck.widget.AcceleratePedalWidget
import pl.renlenia.parkingtruck.widget.BrakePedalWidget
import pl.renlenia.parkingtruck.widget.WheelSliderWidget
import pl.renlenia.parkingtruck.widget.WheelWidget

/**
 * Acts as the game's GameListener for win and fail, and as the counter's Stopwatch.Listener for
 * time ticks.
 */
class GameLauncher : AndroidApplication(), GameListener, Stopwatch.Listener {

	private var level = 1

	private lateinit var game: ParkingGame

	private var soundOn = true

	private lateinit var scorePrefs: SharedPreferences
	private lateinit var settingsPrefs: SharedPreferences
	private lateinit var adPreferences: SharedPreferences

	/**
	 * Starts true so the onResume right after onCreate does not start the round before the start
	 * sound or delay has finished.
	 */
	private var skipNextResume = true

	private lateinit var adProvider: AdProvider

	private lateinit var soundPool: SoundPool
	private var startSoundId = 0
	private var endSoundId = 0
	private var reverseSoundId = 0
	private var idleSoundId = 0

	/**
	 * Stream ids of the looping engine sounds; the idle loop and the pedal loop share
	 * accelerateStreamId, so one stopSound ends whichever is playing.
	 */
	private var accelerateStreamId = 0
	private var brakeStreamId = 0

	private lateinit var wheelPlaceholder: FrameLayout
	private lateinit var accelerateWidget: AcceleratePedalWidget
	private lateinit var brakeWidget: BrakePedalWidget

	private lateinit var currentTimeText: TextView
	private lateinit var bestTimeText: TextView

	/**
	 * True between onResume and onPause; the delayed runnables read it to decide whether to start
	 * the round now or leave it to onResume.
	 */
	private var resumed = false

	private lateinit var counter: Stopwatch

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		settingsPrefs = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
		scorePrefs = getSharedPreferences("Scores", Context.MODE_PRIVATE)
		adPreferences = getSharedPreferences("ad_preferences", Context.MODE_PRIVATE)
		// Read once, so soundPool is only initialized when this is true; every soundPool use is
		// guarded by it because the lateinit field would throw otherwise.
		soundOn = settingsPrefs.getBoolean("sound_key", true)

		setContentView(R.layout.activity_launcher)

		bindViews()

		// Controls stay disabled until resumeRound enables them.
		disableControls()

		level = intent.getIntExtra(EXTRA_STARTING_LEVEL, 1)

		val config = AndroidApplicationConfiguration()
		val steering = createWheel()
		val controller = GameController(steering, accelerateWidget, brakeWidget)

		game = ParkingGame(level, controller, false)
		val graphics = initializeForView(game, config)
		(findViewById(R.id.launcher_game_frame) as FrameLayout).addView(graphics)

		updateScoreLabels()

		counter = CountdownStopwatch(100)
		counter.setCountingDown(true)

		adProvider = createAdProvider()
		adProvider.onCreate(this)

		// Warm-up starts once the ad counter exceeds 5, one round before onRoundFinished shows the
		// ad at a count above 6.
		if (shouldWarmUpAd()) {
			adProvider.warmUpFullScreenAd()
		}

		AdReporter.reportStart(level, soundOn)

		if (soundOn) {
			loadSounds()
		} else {
			scheduleResume()
		}
	}

	override fun onStart() {
		super.onStart()
		adProvider.onStart()
	}

	override fun onResume() {
		super.onResume()
		resumed = true

		adProvider.onResume()
		// The listener is set on the libGDX thread, and onPause clears it the same way, so onWin
		// and onFail are not delivered while the activity is paused.
		Gdx.app.postRunnable(Runnable { game.setListener(this@GameLauncher) })
		counter.setListener(this@GameLauncher)

		// skipNextResume stays set from onCreate or a dialog's answer until the round starts, so a
		// resume before that does not start the counter. The round is started by playStartSequence
		// or scheduleResume, or here when the screen was paused while they were due.
		if (!skipNextResume) {
			resumeRound()

			if (soundOn) {
				// onPause stopped the engine loops, so the idle loop is restarted at a third of
				// the volume.
				accelerateStreamId = playSound(idleSoundId, true, RateHelper.getVolume(this) / 3)
			}
		}
	}

	override fun onPause() {
		resumed = false

		adProvider.onPause()

		// Stopping the counter keeps paused time out of the round's elapsed time.
		counter.stop()
		counter.setListener(null)
		Gdx.app.postRunnable(Runnable { game.setListener(null) })

		if (soundOn) {
			stopEngineSounds()
		}

		super.onPause()
	}

	override fun onStop() {
		adProvider.onStop()
		super.onStop()
	}

	override fun onDestroy() {
		adProvider.onDestroy()

		if (soundOn) {
			// soundPool exists only when sound was on at onCreate.
			soundPool.release()
		}

		super.onDestroy()
	}

	override fun onBackPressed() {
		// The ad provider may consume the back press; only when it returns false does the activity
		// close with a fade-out.
		if (!adProvider.onBackPressed()) {
			super.onBackPressed()
			overridePendingTransition(0, R.anim.fade_out)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (requestCode == DialogActivity.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// A null data gives a null actionCode, which matches none of the branches, so
				// nothing happens.
				val actionCode = data?.getIntExtra(DialogActivity.EXTRA_ACTION_CODE, 0)
				// 0: leave the game, 1: next level, 2: replay the level
				if (actionCode == 0) {
					// The ad counter is updated before leaving, so leaving also counts as a
					// finished round.
					onRoundFinished()
					onBackPressed()
				} else if (actionCode == 1) {
					counter.reset()
					// Set again so the onResume that follows the dialog does not start the counter
					// before the start sequence ends.
					skipNextResume = true
					if (soundOn) {
						playStartSequence()
					} else {
						scheduleResume()
					}
					// The level is raised before updateScoreLabels so the best-time label reads
					// the new level's key.
					level++
					updateScoreLabels()
					Gdx.app.postRunnable(Runnable { game.startLevel(level) })
					AdReporter.reportStart(level, soundOn)
					onRoundFinished()
				} else if (actionCode == 2) {
					counter.reset()
					skipNextResume = true
					if (soundOn) {
						playStartSequence()
					} else {
						scheduleResume()
					}
					updateScoreLabels()
					Gdx.app.postRunnable(Runnable { game.restart() })
					AdReporter.reportStart(level, soundOn)
					onRoundFinished()
				}
			} else {
				// Any result other than OK leaves the game.
				onBackPressed()
			}
		}
	}

	private fun bindViews() {
		wheelPlaceholder = findViewById(R.id.launcher_wheel_placeholder) as FrameLayout
		accelerateWidget = (findViewById(R.id.launcher_accelerate) as AcceleratePedalWidget).apply {
			setOnTouchListener(object : View.OnTouchListener {
				override fun onTouch(view: View, event: MotionEvent): Boolean {
					if (soundOn) {
						when (event.action) {
							MotionEvent.ACTION_DOWN -> {
								stopSound(accelerateStreamId)
								// Pressing swaps the idle loop for one at rate 1.1 and half
								// volume; releasing returns to rate 1 at a third. With volume 0.9
								// that is 0.45 pressed and 0.3 released.
								accelerateStreamId = playSoundWithRate(idleSoundId, true, RateHelper.getVolume(this@GameLauncher) / 2, 1.1f)
							}
							MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
								stopSound(accelerateStreamId)
								accelerateStreamId = playSound(idleSoundId, true, RateHelper.getVolume(this@GameLauncher) / 3)
							}
						}
					}
					// Returning false lets the widget still handle the touch itself.
					return false
				}
			})
		}
		brakeWidget = (findViewById(R.id.launcher_brake) as BrakePedalWidget).apply {
			setOnTouchListener(object : View.OnTouchListener {
				override fun onTouch(view: View, event: MotionEvent): Boolean {
					if (soundOn) {
						when (event.action) {
							MotionEvent.ACTION_DOWN -> {
								// The brake loop plays at full volume on its own stream and is
								// stopped on release.
								brakeStreamId = playSound(reverseSoundId, true, RateHelper.getVolume(this@GameLauncher))
							}
							MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
								stopSound(brakeStreamId)
							}
						}
					}
					// Returning false leaves the touch to the widget.
					return false
				}
			})
		}

		currentTimeText = findViewById(R.id.launcher_time) as TextView
		bestTimeText = findViewById(R.id.launcher_best_time) as TextView
	}

	private fun createWheel(): Steering {
		// The preference holds a widget's simple class name; any value other than WheelWidget's
		// falls back to the slider.
		val handlingType = settingsPrefs.getString("steering_key", WheelSliderWidget::class.java.simpleName)
		val steering: Steering

		if (handlingType == WheelWidget::class.java.simpleName) {
			steering = WheelWidget(this)
			wheelPlaceholder.addView(steering)
		} else {
			steering = WheelSliderWidget(this)
			wheelPlaceholder.addView(steering)
		}
		return steering
	}

	private fun updateScoreLabels() {
		// Best times are longs under "lvl" plus the level number; 0 means no best time yet, so the
		// label is blanked.
		val bestScore = scorePrefs.getLong("lvl" + level, 0)
		if (bestScore > 0) {
			bestTimeText.setText(getString(R.string.game_best_time, TimeFormat.format(bestScore)))
		} else {
			bestTimeText.text = ""
		}

		currentTimeText.setText("00:00:0")
	}

	private fun enableControls() {
		currentTimeText.setEnabled(true)
		bestTimeText.setEnabled(true)
		brakeWidget.setEnabled(true)
		accelerateWidget.setEnabled(true)
		wheelPlaceholder.setEnabled(true)
	}

	private fun disableControls() {
		currentTimeText.setEnabled(false)
		bestTimeText.setEnabled(false)
		brakeWidget.setEnabled(false)
		accelerateWidget.setEnabled(false)
		wheelPlaceholder.setEnabled(false)
	}

	override fun onWin() {
		runOnUiThread {
			AdReporter.reportResult(level, true)

			pauseRound()

			if (soundOn) {
				stopEngineSounds()
				playSound(endSoundId, false, RateHelper.getVolume(this) / 3)
			}

			// Level 40 gets the WIN_LAST dialog type.
			val resultType = if (level == 40)
				DialogType.WIN_LAST
			else
				DialogType.WIN

			var bestString: String
			val bestTime = scorePrefs.getLong("lvl" + level, 0)
			// A first win stores the elapsed time and shows the current label as the best. A
			// faster time replaces the stored one, so best 45000 and elapsed 42000 stores 42000. A
			// slower time keeps the old best.
			if (bestTime == 0L) {
				scorePrefs.edit().putLong("lvl" + level, counter.elapsedTime).apply()
				bestString = currentTimeText.getText().toString()
			} else if (counter.elapsedTime < bestTime) {
				scorePrefs.edit().putLong("lvl" + level, counter.elapsedTime).apply()

				bestString = TimeFormat.format(counter.elapsedTime)
			} else {
				bestString = TimeFormat.format(bestTime)
			}

			DialogActivity.show(this, resultType, currentTimeText.getText().toString(), bestString)
		}
	}

	override fun onFail() {
		runOnUiThread {
			AdReporter.reportResult(level, false)

			pauseRound()

			if (soundOn) {
				stopEngineSounds()
			}

			DialogActivity.show(this, DialogType.FAIL)
		}
	}

	private fun stopEngineSounds() {
		stopSound(accelerateStreamId)
		stopSound(brakeStreamId)
	}

	private fun loadSounds() {
		// Up to 5 streams play at once, on the music stream.
		soundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
		endSoundId = soundPool.load(this, R.raw.truckend, 1)
		reverseSoundId = soundPool.load(this, R.raw.reverse, 1)
		startSoundId = soundPool.load(this, R.raw.truckstart, 1)
		idleSoundId = soundPool.load(this, R.raw.truckidle, 1)

		soundPool.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
			override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
				// The start sequence waits only for the idle sample, which its delayed step loops;
				// the other samples' completions are ignored.
				if (sampleId == idleSoundId) {
					playStartSequence()
				}
			}
		})
	}

	private fun playStartSequence() {
		playSound(startSoundId, false, RateHelper.getVolume(this) / 3)
		// After 1800 ms the round resumes. If the activity was paused in the meantime, the engine
		// loops are stopped instead, and the next onResume starts the round.
		handler.postDelayed(Runnable {
			if (resumed) {
				// Replaces any earlier idle stream id, so later stops target this loop.
				accelerateStreamId = playSound(idleSoundId, true, RateHelper.getVolume(this) / 3)
				resumeRound()
			} else {
				stopEngineSounds()
				skipNextResume = false
			}
		}, 1800)
	}

	private fun scheduleResume() {
		handler.postDelayed(Runnable {
			// Without sound the round starts after 1000 ms, or onResume starts it if the activity
			// is paused by then.
			if (resumed) resumeRound() else skipNextResume = false
		}, 1000)
	}

	private fun resumeRound() {
		// Cleared so a later onResume resumes the round directly.
		skipNextResume = false
		enableControls()
		counter.start()
	}

	private fun pauseRound() {
		disableControls()
		counter.stop()
	}

	/**
	 * Called by the counter while it runs; onPause removes this listener.
	 */
	override fun onTimeUpdated(elapsedTime: Long) {
		val timeString = TimeFormat.format(elapsedTime)
		currentTimeText.setText(timeString)
	}

	private fun playSoundWithRate(soundId: Int, repeat: Boolean, volume: Float, rate: Float): Int {
		// A loop value of -1 repeats forever and 0 plays once; the returned stream id is 0 when
		// playback fails.
		return soundPool.play(soundId, volume, volume, 1, if (repeat) -1 else 0, rate)
	}

	private fun playSound(soundId: Int, repeat: Boolean, volume: Float): Int {
		return soundPool.play(soundId, volume, volume, 1, if (repeat) -1 else 0, 1f)
	}

	private fun stopSound(streamId: Int) {
		soundPool.stop(streamId)
	}

	private fun createAdProvider(): AdProvider {
		// A missing mediation preference passes null to the factory.
		return AdProviderFactory.create(adPreferences.getString("mediation_key", null), false, true)
	}


	/**
	 * Each finished round adds one to the stored count. Above 6 the ad is shown and the count
	 * resets to 0, and above 5 it is warmed up instead. From 5, a round gives 6 and a warm-up, and
	 * the next gives 7, which shows the ad and resets to 0.
	 */
	private fun onRoundFinished() {
		incrementAdCounter()

		if (shouldShowFullScreenAd()) {
			adProvider.showFullScreenAd()
			resetAdCounter()
		} else if (shouldWarmUpAd()) {
			adProvider.warmUpFullScreenAd()
		}
	}

	private fun incrementAdCounter() {
		val count = adPreferences.getInt("ad_game_count_key", 0) + 1
		adPreferences.edit().putInt("ad_game_count_key", count).apply()
	}

	private fun resetAdCounter() {
		adPreferences.edit().putInt("ad_game_count_key", 0).apply()
	}

	private fun shouldShowFullScreenAd(): Boolean {
		return adPreferences.getInt("ad_game_count_key", 0) > 6
	}

	private fun shouldWarmUpAd(): Boolean {
		return adPreferences.getInt("ad_game_count_key", 0) > 5
	}

	companion object {
		private val EXTRA_STARTING_LEVEL = "extra_level"

		/**
		 * Starts the activity with the level that onCreate reads, and level 1 when the extra is
		 * absent.
		 */
		fun start(context: Context, startingLevel: Int) {
			val intent = Intent(context, GameLauncher::class.java)
			intent.putExtra(EXTRA_STARTING_LEVEL, startingLevel)
			context.startActivity(intent)
		}
	}
}
