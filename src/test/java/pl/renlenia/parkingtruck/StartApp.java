/*
 * Runs outside the test suite through main, which hands the single start test to JUnit under
 * Robolectric. start turns the -Dstart words into an intent and builds that activity. It then
 * reports the activity's sound samples as loaded, and either pumps the game's frames or idles the
 * looper. Finally it prints the visible texts and draws the decor view into a PNG.
 */
package pl.renlenia.parkingtruck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of the README: Robolectric is the host here. It launches the launcher activity,
 * or, as "am start" would, the screen named in -Dstart (".SeasonTwo" or
 * ".LevelStarter --ei lvl 3"), lets the main looper run a few seconds, prints the texts on the
 * screen and saves a screenshot under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exits with 1 when start threw, after each failure's trace has gone to stderr.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// An unset or blank property splits to a single empty word, which selects the launcher
		// activity.
		String[] words = System.getProperty("start", "").trim().split("\\s+");
		String name = words[0].isEmpty() ? ".MainActivity" : words[0];
		Intent intent = new Intent();
		// A leading dot is relative to the app's package: ".SeasonTwo" becomes
		// pl.renlenia.parkingtruck.SeasonTwo.
		intent.setClassName("pl.renlenia.parkingtruck", name.startsWith(".") ? "pl.renlenia.parkingtruck" + name : name);
		// Reads the words after the name in triples: for ".LevelStarter --ei lvl 3", i = 1 reads
		// --ei, lvl and 3 and puts the int extra lvl = 3; a triple starting with any other flag is
		// skipped.
		for (int i = 1; i + 2 < words.length + 1; i += 3) {
			if (words[i].equals("--ei")) {
				intent.putExtra(words[i + 1], Integer.parseInt(words[i + 2]));
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs after setup, so any pools created during the lifecycle callbacks are already in the
		// fields; pools still null are skipped.
		reportSoundsLoaded(activity);
		if (activity instanceof AndroidApplication) {
			// The host's GL thread never gets a surface: the game's frames are driven here, 16 ms
			// apart, on the stand-in GL.
			AndroidGraphics graphics = (AndroidGraphics) ((AndroidApplication) activity).getGraphics();
			graphics.setGL20(HostGl.GL20);
			// The surface callbacks are called in the order a GL thread uses, created before
			// changed, with the display size, before the first frame.
			graphics.onSurfaceCreated(HostGl.GL10, null);
			graphics.onSurfaceChanged(HostGl.GL10, activity.getResources().getDisplayMetrics().widthPixels,
					activity.getResources().getDisplayMetrics().heightPixels);
			// 3000 / 16 gives 187 frames of 16 ms each, about the same three seconds as the else
			// branch.
			for (int i = 0; i < 3000 / 16; i++) {
				graphics.onDrawFrame(HostGl.GL10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			}
		} else {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getSimpleName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		// A decor view that was never measured has zero size, and createBitmap rejects zero
		// dimensions, so 480 by 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target/ must already exist there or
		// FileOutputStream throws.
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * On a device the host reports each SoundPool sample loaded; Robolectric's SoundPool never
	 * does. This reports the samples that the screen's own sound pools loaded, as the device would.
	 */
	private static void reportSoundsLoaded(Activity activity) throws IllegalAccessException {
		// Walks up through the superclasses, so SoundPool fields declared in a base activity are
		// found too.
		for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() != SoundPool.class) {
					continue;
				}
				field.setAccessible(true);
				SoundPool pool = (SoundPool) field.get(activity);
				if (pool == null) {
					continue;
				}
				// Tries every raw resource id, since the pool's shadow throws
				// IllegalArgumentException for ids that pool never loaded.
				for (Field sample : R.raw.class.getFields()) {
					try {
						shadowOf(pool).notifyResourceLoaded(sample.getInt(null), true);
					} catch (IllegalArgumentException notLoaded) {
						// This pool did not load that sample.
					}
				}
			}
		}
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with its children; empty TextViews print
		// nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
