/*
 * Runs the libGDX game without a device: setUp points every file lookup at a temporary level file,
 * answers Application and Graphics calls through dynamic proxies and installs HostGl as GL. The
 * game gets a controller whose force the tests set, and frames are driven by calling render()
 * directly. A listener counts wins and fails, so each test can see how a round ended.
 */
package pl.renlenia.parkingtruck;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import pl.renlenia.parkingtruck.controller.GameController;

public class ParkingGameTest {

	// 1: bay straight ahead; 2: a bay shorter than the truck; 3: a bay the truck passes half beside.
	private static final String LEVELS = "1 | 0 -8 0 | 0 4 2.6 4.6 | 0 10 6 0.5\n"
			+ "2 | 0 -8 0 | 0 4 2.6 3 | 0 10 6 0.5\n"
			+ "3 | 1.5 -8 0 | 0 4 2.6 4.6 | 1.5 10 6 0.5\n";

	private float force;
	private int wins;
	private int fails;
	private ParkingGame game;

	@Before
	public void setUp() throws Exception {
		File levels = File.createTempFile("levels", ".txt");
		levels.deleteOnExit();
		Files.writeString(levels.toPath(), LEVELS);
		GdxNativesLoader.load();
		// Every Files method, whatever path it is given, returns a handle on the temporary file,
		// so any level file the game opens reads LEVELS.
		Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { com.badlogic.gdx.Files.class },
				(proxy, method, args) -> new FileHandle(levels));
		// Application calls are answered by return type: 0 for int, false for boolean, null for
		// everything else.
		Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Graphics.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 480 : null);
		Gdx.gl = Gdx.gl20 = HostGl.GL20;

		// Only the second supplier reads the force field, so setting force before rendering
		// changes how the truck is driven; the other two always give 0.
		game = new ParkingGame(1, new GameController(() -> 0f, () -> force, () -> 0f), false);
		game.create();
		game.resize(800, 480);
		game.setListener(new GameListener() {
			@Override
			public void onWin() {
				wins++;
			}

			@Override
			public void onFail() {
				fails++;
			}
		});
	}

	private void render(int frames) {
		// Stops at the first win or fail, so a round normally ends with one counted outcome; if a
		// counter is already nonzero, no frame runs at all.
		for (int i = 0; i < frames && wins + fails == 0; i++) {
			game.render();
		}
	}

	@Test
	public void roundFreezesAfterWinOrFail() {
		force = 1;
		render(600);
		assertEquals(1, wins);
		// The truck would leave the bay and hit the barrier beyond it if the round went on.
		for (int i = 0; i < 600; i++) game.render();
		assertEquals(1, wins);
		assertEquals(0, fails);

		game.restart();
		force = -1;
		for (int i = 0; i < 600; i++) game.render();
		assertEquals(1, wins);
		assertEquals(1, fails);
	}

	@Test
	public void winsOnlyWithTheTruckWhollyInsideTheBay() {
		force = 1;
		game.startLevel(2);
		render(600);
		assertEquals(0, wins);
		assertEquals(1, fails);

		fails = 0;
		game.startLevel(3);
		render(600);
		assertEquals(0, wins);
		assertEquals(1, fails);

		fails = 0;
		game.startLevel(1);
		render(600);
		assertEquals(1, wins);
	}
}
