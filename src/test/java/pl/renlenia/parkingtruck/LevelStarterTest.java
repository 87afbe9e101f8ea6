/*
 * Drives LevelStarter's cocos2d levels under Robolectric. Each test builds it from an Intent
 * carrying "lvl", or from the one a SeasonOne or SeasonTwo button starts, then sends MotionEvents
 * to its GL surface view. The scene graph sits in CCDirector, and levels, Hud and SoundEngine hold
 * state in statics. For that reason clearState wipes the Scores file, the shared sound engine and
 * Hud's pause flag before every test. Helpers read the running scene's children by position: 0 is
 * the level layer, 1 the controls, 2 the Hud. Dialogs are found through ShadowDialog by a view
 * they contain and driven with performClick. The last tests exercise MyContactListener on a bare
 * Box2D world and the wheel's turn range.
 */
package pl.renlenia.parkingtruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Levels run by LevelStarter on the cocos2d stand-in, on a 470x320 landscape screen (the small
 * layout of the controls). Frames come from idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LevelStarterTest {
	/**
	 * Android's y grows downward from the top and GL's grows upward, so touches convert y as
	 * HEIGHT minus the GL y. For example, PAUSE_BUTTON (40, 280) lands at Android (40, 40).
	 */
	private static final float HEIGHT = 320;
	// GL points (origin bottom-left) on the small layout's controls and on the Hud's pause button.
	private static final float[] FORWARD_PEDAL = {120, 50};
	private static final float[] BACKWARD_PEDAL = {40, 50};
	private static final float[] PAUSE_BUTTON = {40, HEIGHT - 40};
	/**
	 * A Hud spot. Holding it sets Hud's braking flag, as the two-finger joystick test shows.
	 */
	private static final float[] BRAKE = {50, HEIGHT - 130};

	private Context context;
	private ActivityController<LevelStarter> controller;
	private LevelStarter starter;

	@Before
	public void clearState() {
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Scores", Context.MODE_PRIVATE).edit().clear().commit();
		SoundEngine.purgeSharedEngine();
		Hud.setPause(false);
	}

	/**
	 * From these tests, "ster" 1 selects Joystick controls, 3 selects SteeringWheel, and no value
	 * gives Pedals.
	 */
	private void setting(String key, int value) {
		context.getSharedPreferences("Scores", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(LevelStarter.class, intent).setup();
		starter = controller.get();
	}

	private void start(int level) {
		start(new Intent(context, LevelStarter.class).putExtra("lvl", level));
	}

	private static void frames(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * One-pointer event with down and event time both now. It is recycled only after dispatch has
	 * returned.
	 */
	private void touch(int action, float[] gl) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, gl[0], HEIGHT - gl[1], 0);
		starter._glSurfaceView.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(float[] gl) {
		touch(MotionEvent.ACTION_DOWN, gl);
		touch(MotionEvent.ACTION_UP, gl);
	}

	private static CCScene scene() {
		// Restarting a level installs a new scene, which is why tests compare scenes with
		// assertNotSame.
		return CCDirector.sharedDirector().getRunningScene();
	}

	private static CCNode levelLayer() {
		return scene().getChildren().get(0);
	}

	/** CCFollow keeps the truck at the view's centre, so the level layer moves against the truck. */
	private static CGPoint truck() {
		CGPoint layer = levelLayer().getPosition();
		// Worked example: with the layer at (-100, 0), the truck is at (235 + 100, 160 - 0) =
		// (335, 160).
		return CGPoint.make(470 / 2f - layer.x, HEIGHT / 2 - layer.y);
	}

	/** The latest dialog, when it is showing and holds the given view. */
	private static Dialog showing(int viewId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog, when it is hidden, or when it is a different dialog that
		// lacks the view. This lets tests tell the lose, pause and win dialogs apart.
		return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
	}

	private static void click(Dialog dialog, int viewId) {
		dialog.findViewById(viewId).performClick();
	}

	private static boolean played(int resId) {
		// Reads the shared engine's pool, which clearState replaced, so only this test's plays
		// count.
		return shadowOf(SoundEngine.sharedEngine().getSoundPool()).wasResourcePlayed(resId);
	}

	/** Backs the truck of level 1 into the barrier behind it. */
	private void crashBackwards() {
		// Every driving test waits 1100 ms after start before pressing a pedal. 2000 ms of
		// reversing then carries level 1's truck into the barrier behind it.
		frames(1100);
		touch(MotionEvent.ACTION_DOWN, BACKWARD_PEDAL);
		frames(2000);
		touch(MotionEvent.ACTION_UP, BACKWARD_PEDAL);
	}

	@Test
	public void levelOneButtonStartsLevelOneWhosePedalsDriveTheTruck() {
		SeasonOne season = Robolectric.buildActivity(SeasonOne.class).setup().get();
		season.findViewById(R.id.lvlOneBtn).performClick();
		// The Intent the level button started is replayed into LevelStarter, so the "lvl" extra it
		// carries is what this checks.
		start(shadowOf(season).getNextStartedActivity());
		assertTrue(levelLayer() instanceof LevelOne);

		frames(1100);
		float atStart = truck().x;
		// Level 1's truck faces the -x direction.
		touch(MotionEvent.ACTION_DOWN, FORWARD_PEDAL);
		frames(1000);
		touch(MotionEvent.ACTION_UP, FORWARD_PEDAL);
		float afterForward = truck().x;
		// Forward moves the truck towards -x by more than 20 px in a second. Backward must then
		// undo that by more than 20 px.
		assertTrue(afterForward < atStart - 20);

		touch(MotionEvent.ACTION_DOWN, BACKWARD_PEDAL);
		frames(2000);
		assertTrue(truck().x > afterForward + 20);
	}

	@Test
	public void joystickAndWheelDriveAndSteerTheTruck() {
		setting("ster", 1);
		start(1);
		frames(1100);
		CGPoint atStart = truck();
		// Up and right of the joystick's centre (390, 80): forward while steering right.
		touch(MotionEvent.ACTION_DOWN, new float[] {450, 160});
		frames(1500);
		// Heading -x and turning right (clockwise) takes the truck towards +y.
		assertTrue(truck().x < atStart.x - 20);
		assertTrue(truck().y > atStart.y + 5);
		// The first LevelStarter is torn down fully before the second is built, since both would
		// share the director's scene.
		controller.pause().stop().destroy();

		setting("ster", 3);
		start(1);
		frames(1100);
		atStart = truck();
		long now = SystemClock.uptimeMillis();
		// Pointer 0 holds the forward pedal; pointer 1 turns the wheel (centre (400, 70))
		// clockwise, from above its centre to its right.
		float[][] wheel = {{400, 170}, {450, 150}, {480, 70}};
		dispatch(now, MotionEvent.ACTION_DOWN, FORWARD_PEDAL);
		// POINTER_DOWN with index 1 in the pointer-index bits says the second pointer went down.
		// The first pointer stays listed so the event has both.
		dispatch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), FORWARD_PEDAL, wheel[0]);
		for (float[] point : wheel)
			dispatch(now, MotionEvent.ACTION_MOVE, FORWARD_PEDAL, point);
		frames(1500);
		assertTrue(truck().x < atStart.x - 20);
		assertTrue(truck().y > atStart.y + 5);
	}

	/**
	 * Builds a multi-pointer event in which each array is one pointer, with its id equal to its
	 * position. Every event must list all pointers still down. The trailing arguments zero meta
	 * and button state, device, edge flags, source and flags, with precisions of 1.
	 */
	private void dispatch(long downTime, int action, float[]... gl) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[gl.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[gl.length];
		for (int i = 0; i < gl.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = gl[i][0];
			coords[i].y = HEIGHT - gl[i][1];
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, gl.length, properties,
				coords, 0, 0, 1, 1, 0, 0, 0, 0);
		starter._glSurfaceView.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void crashShowsTheLoseDialogWhoseButtonsRestartOrLeave() {
		start(1);
		// Sound is on by default after clearState, so starting the level plays truckstart.
		assertTrue(played(R.raw.truckstart));
		// The scene is kept to check that restarting builds a new one instead of reusing it.
		CCScene crashed = scene();
		crashBackwards();
		Dialog lose = showing(R.id.loseRestartBtn);
		assertTrue(lose != null);
		assertTrue(played(R.raw.glass));

		click(lose, R.id.loseRestartBtn);
		assertFalse(lose.isShowing());
		// Restart dismisses the dialog and installs a new scene that again holds LevelOne.
		assertNotSame(crashed, scene());
		assertTrue(levelLayer() instanceof LevelOne);

		crashBackwards();
		lose = showing(R.id.loseLevelBtn);
		click(lose, R.id.loseLevelBtn);
		assertTrue(starter.isFinishing());
	}

	@Test
	public void hudPauseButtonShowsThePauseDialog() {
		start(1);
		tap(PAUSE_BUTTON);
		// The pause dialog appears only after a frame, so 20 ms of looper time runs before looking
		// for it.
		frames(20);
		Dialog pause = showing(R.id.pauseResumeBtn);
		click(pause, R.id.pauseResumeBtn);
		assertFalse(pause.isShowing());
		assertFalse(starter.isFinishing());

		CCScene paused = scene();
		tap(PAUSE_BUTTON);
		frames(20);
		click(showing(R.id.pauseRestartBtn), R.id.pauseRestartBtn);
		assertNotSame(paused, scene());

		tap(PAUSE_BUTTON);
		frames(20);
		click(showing(R.id.pauseLevelBtn), R.id.pauseLevelBtn);
		assertTrue(starter.isFinishing());
	}

	private String winMessage() {
		// Throws NullPointerException when no win dialog is showing, which fails the test at that
		// point.
		return ((TextView) showing(R.id.showTime).findViewById(R.id.showTime)).getText().toString();
	}

	@Test
	public void winShowsItsTimeKeepsTheBestAndUnlocksTheNextLevel() {
		start(1);
		LevelOne.setTime(75);
		LevelOne.setWin(true);
		frames(20);
		// 75 s reads as "1:15". With no earlier best, the time is stored as lvlOne's best in whole
		// seconds.
		assertEquals("You did it in:\n1:15", winMessage());
		assertEquals(75, context.getSharedPreferences("Scores", Context.MODE_PRIVATE).getInt("lvlOne", 0));

		click(showing(R.id.winRestartBtn), R.id.winRestartBtn);
		LevelOne.setTime(80);
		LevelOne.setWin(true);
		frames(20);
		// 80 is slower than 75, so a different message shows and the stored best stays 75.
		assertEquals("But you did not beat best score...", winMessage());
		assertEquals(75, context.getSharedPreferences("Scores", Context.MODE_PRIVATE).getInt("lvlOne", 0));

		click(showing(R.id.winNextBtn), R.id.winNextBtn);
		assertTrue(levelLayer() instanceof LevelTwo);

		controller.pause().stop().destroy();
		SeasonOne season = Robolectric.buildActivity(SeasonOne.class).setup().get();
		// A fresh SeasonOne reads the Scores file on creation. The win unlocks level 2's button
		// and gives level 1's button the roadsign2 background.
		assertTrue(season.findViewById(R.id.lvlTwoBtn).isClickable());
		assertEquals(R.drawable.roadsign2,
				shadowOf(season.findViewById(R.id.lvlOneBtn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void seasonTwoOpensLevelsElevenToTwentyWhoseLastShowsTheLastDialog() {
		int[] buttons = {R.id.lvlElevenBtn, R.id.lvlTwelveBtn, R.id.lvlThirtenBtn, R.id.lvlFourtenBtn,
				R.id.lvlFivetenBtn, R.id.lvlSixtenBtn, R.id.lvlSeventenBtn, R.id.lvlEightenBtn, R.id.lvlNinetenBtn,
				R.id.lvlTwentyBtn};
		Class<?>[] levels = {LevelEleven.class, LevelTwelve.class, LevelThirten.class, LevelFourten.class,
				LevelFiveten.class, LevelSixten.class, LevelSeventen.class, LevelEighten.class, LevelNineten.class,
				LevelTwenty.class};
		SeasonTwo season = Robolectric.buildActivity(SeasonTwo.class, new Intent(context, SeasonTwo.class)).setup().get();
		for (int i = 0; i < buttons.length; i++) {
			if (i > 0)
				controller.pause().stop().destroy();
			season.findViewById(buttons[i]).performClick();
			start(shadowOf(season).getNextStartedActivity());
			assertEquals(levels[i], levelLayer().getClass());
			frames(1100);
		}
		LevelTwenty.setTime(50);
		LevelTwenty.setWin(true);
		frames(20);
		// Winning level 20 shows the last dialog with its rate button and stores 50 under
		// lvlTwenty.
		assertNotNull(showing(R.id.lastRateBtn));
		assertEquals(50, context.getSharedPreferences("Scores", Context.MODE_PRIVATE).getInt("lvlTwenty", 0));

		controller.pause().stop().destroy();
		start(10);
		LevelTen.setTime(50);
		LevelTen.setWin(true);
		frames(20);
		// Level 10 ends season one, so it too shows the last dialog.
		assertNotNull(showing(R.id.lastRateBtn));
	}

	@Test
	public void withSoundOffNoSoundIsLoadedOrPlayed() {
		// The "sound" flag lives in Scores, so clearState turns sound back on for the other tests.
		context.getSharedPreferences("Scores", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
		// The pool is fetched before start. The level uses the same shared engine, so its plays
		// would show here.
		SoundPool pool = SoundEngine.sharedEngine().getSoundPool();
		start(1);
		crashBackwards();
		click(showing(R.id.loseRestartBtn), R.id.loseRestartBtn);
		controller.pause().resume();

		for (int sound : new int[] {R.raw.truckstart, R.raw.glass}) {
			assertFalse(shadowOf(pool).wasResourcePlayed(sound));
			// The shadow pool knows only the sounds that were loaded.
			assertThrows(IllegalArgumentException.class, () -> shadowOf(pool).notifyResourceLoaded(sound, true));
		}
	}

	@Test
	public void aCrashCountsOnceAndStopsTheLevel() {
		start(1);
		crashBackwards();
		touch(MotionEvent.ACTION_DOWN, BACKWARD_PEDAL);
		// After the crash, the backward pedal is pressed again. Neither the truck nor the level
		// timer may move during the next 2000 ms.
		CGPoint crashedAt = truck();
		int time = LevelOne.getTime();
		frames(2000);
		assertEquals(crashedAt.x, truck().x, 0);
		assertEquals(time, LevelOne.getTime());
		// LevelStarter clears the count once its dialog shows; the glass sounds once.
		assertEquals(0, LevelOne.getContacts());
		assertEquals(1, shadowOf(SoundEngine.sharedEngine().getSoundPool()).getResourcePlaybacks(R.raw.glass).size());
	}

	@Test
	public void onlyAStrictlyFasterWinReplacesTheBestTime() {
		setting("lvlOne", 75);
		start(1);
		LevelOne.setTime(60);
		LevelOne.setWin(true);
		frames(20);
		// 60 beats the seeded 75, so it reads "1:00" and replaces the best.
		assertEquals("You did it in:\n1:00", winMessage());
		assertEquals(60, context.getSharedPreferences("Scores", Context.MODE_PRIVATE).getInt("lvlOne", 0));

		click(showing(R.id.winRestartBtn), R.id.winRestartBtn);
		// The Hud's fourth child is the best-time label, refreshed from Scores when the level
		// restarts.
		assertEquals("Best: 1:00", ((CCLabel) hud().getChildren().get(3)).getString());
		LevelOne.setTime(60);
		LevelOne.setWin(true);
		frames(20);
		// 60 equals the best, which is not strictly faster, so the message says the best was not
		// beaten and the stored 60 stays.
		assertEquals("But you did not beat best score...", winMessage());
		assertEquals(60, context.getSharedPreferences("Scores", Context.MODE_PRIVATE).getInt("lvlOne", 0));
	}

	private static CCNode controls() {
		// These positions are fixed by the scene's child order. Adding or reordering children
		// breaks these lookups.
		return scene().getChildren().get(1);
	}

	private static CCNode hud() {
		return scene().getChildren().get(2);
	}

	@Test
	public void pedalTouchesGiveThrottleAndSteering() {
		start(1);
		Pedals pedals = (Pedals) controls();
		touch(MotionEvent.ACTION_DOWN, FORWARD_PEDAL);
		// The forward pedal gives throttle 1 and the backward pedal -1. Releasing either returns
		// it to 0.
		assertEquals(1, pedals.getYpaddle(), 0);
		touch(MotionEvent.ACTION_UP, FORWARD_PEDAL);
		assertEquals(0, pedals.getYpaddle(), 0);
		touch(MotionEvent.ACTION_DOWN, BACKWARD_PEDAL);
		assertEquals(-1, pedals.getYpaddle(), 0);
		touch(MotionEvent.ACTION_UP, BACKWARD_PEDAL);

		// The slider's centre is at (370, 60) and 75 px of it give full steering.
		touch(MotionEvent.ACTION_DOWN, new float[] {400, 60});
		// The press at 30 px right of the slider's centre, followed by a move, gives 30 / 75 =
		// 0.4.
		touch(MotionEvent.ACTION_MOVE, new float[] {400, 60});
		assertEquals(0.4f, pedals.getXpaddle(), 1e-6);
		// Off the slider but in its release zone the steering stays; out of it, it recentres.
		touch(MotionEvent.ACTION_MOVE, new float[] {250, 200});
		assertEquals(0.4f, pedals.getXpaddle(), 1e-6);
		touch(MotionEvent.ACTION_MOVE, new float[] {100, 250});
		assertEquals(0, pedals.getXpaddle(), 0);
		touch(MotionEvent.ACTION_UP, new float[] {100, 250});

		// Lifting one of two fingers keeps the steering but stops the throttle.
		long now = SystemClock.uptimeMillis();
		float[] slider = {400, 60};
		dispatch(now, MotionEvent.ACTION_DOWN, FORWARD_PEDAL);
		dispatch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), FORWARD_PEDAL, slider);
		dispatch(now, MotionEvent.ACTION_MOVE, FORWARD_PEDAL, slider);
		assertEquals(1, pedals.getYpaddle(), 0);
		// POINTER_UP with no index bits lifts pointer 0, the pedal finger, while the slider finger
		// stays.
		dispatch(now, MotionEvent.ACTION_POINTER_UP, FORWARD_PEDAL, slider);
		assertEquals(0.4f, pedals.getXpaddle(), 1e-6);
		assertEquals(0, pedals.getYpaddle(), 0);
	}

	@Test
	public void joystickTouchesGiveAVelocityWithinItsCircle() {
		setting("ster", 1);
		start(1);
		Joystick joystick = (Joystick) controls();
		// Centre (390, 80), radius 110. A touch that starts off the pad does not engage it.
		touch(MotionEvent.ACTION_DOWN, new float[] {100, 80});
		touch(MotionEvent.ACTION_MOVE, new float[] {445, 80});
		assertEquals(0, joystick.getXpaddle(), 0);
		touch(MotionEvent.ACTION_UP, new float[] {445, 80});

		touch(MotionEvent.ACTION_DOWN, new float[] {445, 80});
		// 445 - 390 = 55 px right of centre, over a radius of 110, gives 0.5.
		assertEquals(0.5f, joystick.getXpaddle(), 1e-6);
		// The point is 380 px below the centre, well beyond the radius, yet y reads exactly -1 and
		// x stays 0, so the value is held to the circle.
		touch(MotionEvent.ACTION_MOVE, new float[] {390, -300});
		assertEquals(0, joystick.getXpaddle(), 1e-6);
		assertEquals(-1, joystick.getYpaddle(), 1e-6);
		touch(MotionEvent.ACTION_UP, new float[] {390, -300});
		assertEquals(0, joystick.getYpaddle(), 0);
	}

	@Test
	public void joystickAndBrakeHeldTogetherEachFollowTheirOwnFinger() {
		setting("ster", 1);
		start(1);
		Joystick joystick = (Joystick) controls();
		Hud hud = (Hud) hud();
		long now = SystemClock.uptimeMillis();
		float[] pad = {445, 80};
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		dispatch(now, MotionEvent.ACTION_DOWN, pad);
		dispatch(now, secondDown, pad, BRAKE);
		assertTrue(hud.getBreaking());
		dispatch(now, MotionEvent.ACTION_MOVE, pad, BRAKE);
		assertEquals(0.5f, joystick.getXpaddle(), 1e-6);
		// The joystick's finger lifts first: the brake stays on.
		dispatch(now, MotionEvent.ACTION_POINTER_UP, pad, BRAKE);
		assertTrue(hud.getBreaking());
		assertEquals(0, joystick.getXpaddle(), 0);

		// The brake's finger lifts first: the joystick stays held and follows its finger.
		dispatch(now, MotionEvent.ACTION_POINTER_DOWN, pad, BRAKE);
		dispatch(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pad, BRAKE);
		assertFalse(hud.getBreaking());
		assertEquals(0.5f, joystick.getXpaddle(), 1e-6);
		// Only pointer 0 remains, 55 px above centre, which gives y 55 / 110 = 0.5.
		dispatch(now, MotionEvent.ACTION_MOVE, new float[] {390, 135});
		assertEquals(0.5f, joystick.getYpaddle(), 1e-6);
	}

	@Test
	public void anEndedContactLeavesTheOthersStored() {
		// Zero gravity keeps the bodies where they are placed, so only overlap decides the
		// contacts.
		World world = new World(new Vector2(0, 0), true);
		MyContactListener listener = new MyContactListener();
		world.setContactListener(listener);
		box(world, BodyDef.BodyType.StaticBody, 0, 2);
		// The static box spans -2..2, and the two dynamic boxes span 1..2 and -2..-1. Both overlap
		// it, so one step starts two contacts.
		Body[] boxes = {box(world, BodyDef.BodyType.DynamicBody, 1.5f, 0.5f), box(world, BodyDef.BodyType.DynamicBody, -1.5f, 0.5f)};
		world.step(1 / 60f, 8, 1);
		assertEquals(2, listener.mContacts.size());
		// The contact that began last ends; the first one goes on.
		Fixture staying = listener.mContacts.get(0).fixtureA.getBody().getType() == BodyDef.BodyType.StaticBody
				? listener.mContacts.get(0).fixtureB : listener.mContacts.get(0).fixtureA;
		Body leaving = boxes[0] == staying.getBody() ? boxes[1] : boxes[0];
		// Moving the other box to (10, 10) clears the overlap, so the next step ends only its
		// contact.
		leaving.setTransform(10, 10, 0);
		world.step(1 / 60f, 8, 1);
		assertEquals(1, listener.mContacts.size());
		MyContactListener.MyContact left = listener.mContacts.get(0);
		assertTrue(left.fixtureA == staying || left.fixtureB == staying);
		world.dispose();
	}

	private static Body box(World world, BodyDef.BodyType type, float x, float halfSize) {
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(x, 0);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(halfSize, halfSize);
		body.createFixture(shape, 1);
		// createFixture copies the shape, so disposing it here leaves the fixture intact.
		shape.dispose();
		return body;
	}

	@Test
	public void wheelTouchesTurnTheSteeringUpToOneAndHalfTurns() {
		setting("ster", 3);
		start(1);
		SteeringWheel wheel = (SteeringWheel) controls();
		// Quarter turns clockwise around the wheel's centre (400, 70): top, right, bottom, left.
		float[][] quarters = {{400, 170}, {500, 70}, {400, 0}, {300, 70}};
		touch(MotionEvent.ACTION_DOWN, quarters[0]);
		for (int i = 0; i <= 3; i++)
			touch(MotionEvent.ACTION_MOVE, quarters[i]);
		// Top, right, bottom, left is a 270° clockwise turn that gives 0.5. Full lock therefore
		// takes 540°, one and a half turns.
		assertEquals(0.5f, wheel.getXpaddle(), 1e-6);
		for (int i = 0; i <= 3; i++)
			touch(MotionEvent.ACTION_MOVE, quarters[i]);
		// The second pass adds 360°, making 630°, which is past full lock, and the value stays at
		// 1.
		assertEquals(1, wheel.getXpaddle(), 0);
		touch(MotionEvent.ACTION_MOVE, new float[] {100, 250});
		// A move far off the wheel recentres the steering to 0.
		assertEquals(0, wheel.getXpaddle(), 0);
		touch(MotionEvent.ACTION_UP, new float[] {100, 250});
		// Grabbed again at another spot, the wheel turns from where the finger lands.
		touch(MotionEvent.ACTION_DOWN, quarters[1]);
		touch(MotionEvent.ACTION_MOVE, quarters[1]);
		// The first move after a new grab is measured from where the finger landed, so touching
		// the right side adds no turn.
		assertEquals(0, wheel.getXpaddle(), 0);
	}
}
