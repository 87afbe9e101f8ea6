/*
 * Writes best times straight into the Scores preferences, then builds a season screen and reads
 * each level button's background resource and whether it is clickable. save must run before
 * buildActivity, because the screen picks its signs and locks during setup.
 */
package pl.renlenia.parkingtruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A level's saved best time unlocks the next level and picks its road sign by the level's bands. */
@RunWith(RobolectricTestRunner.class)
public class SeasonsTest {

	/**
	 * Takes alternating key and time arguments, so the count must be even; commit stores the
	 * values before it returns.
	 */
	private static void save(String... keysAndTimes) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Scores", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keysAndTimes.length; i += 2)
			editor.putInt(keysAndTimes[i], Integer.parseInt(keysAndTimes[i + 1]));
		editor.commit();
	}

	private static int sign(Activity season, int buttonId) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, so it
		// can be compared with R.drawable ids.
		return shadowOf(season.findViewById(buttonId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void seasonOneBandsAndUnlocks() {
		// Level 1 keeps its lowest sign at the bound; level 2's bounds are 25 and 35.
		save("lvlOne", "20", "lvlTwo", "25", "lvlThree", "60");
		Activity season = Robolectric.buildActivity(SeasonOne.class).setup().get();
		assertEquals(R.drawable.roadsign4, sign(season, R.id.lvlOneBtn));
		// A time of 25, equal to level 2's lower bound, gives roadsign3.
		assertEquals(R.drawable.roadsign3, sign(season, R.id.lvlTwoBtn));
		assertEquals(R.drawable.roadsign2, sign(season, R.id.lvlThreeBtn));
		// Level 4 opens because level 3 has a saved time, even though level 4 has none of its own.
		assertTrue(season.findViewById(R.id.lvlFourBtn).isClickable());
		// An unfinished level keeps the layout's sign and locks the next one.
		assertEquals(R.drawable.roadsign, sign(season, R.id.lvlFourBtn));
		assertFalse(season.findViewById(R.id.lvlFiveBtn).isClickable());
	}

	@Test
	public void seasonTwoBandsAndUnlocks() {
		// Level 11 keeps its lowest sign at the bound; level 12's bounds are 20 and 25.
		save("lvlEleven", "15", "lvlTwelve", "20", "lvlTwenty", "45");
		Activity season = Robolectric.buildActivity(SeasonTwo.class,
				new Intent(RuntimeEnvironment.getApplication(), SeasonTwo.class)).setup().get();
		assertEquals(R.drawable.roadsign4, sign(season, R.id.lvlElevenBtn));
		assertEquals(R.drawable.roadsign3, sign(season, R.id.lvlTwelveBtn));
		// Level 13 opens on level 12's time, but level 14 stays locked because level 13 has none;
		// level 20's own time still sets its sign.
		assertTrue(season.findViewById(R.id.lvlThirtenBtn).isClickable());
		assertFalse(season.findViewById(R.id.lvlFourtenBtn).isClickable());
		assertEquals(R.drawable.roadsign2, sign(season, R.id.lvlTwentyBtn));
	}
}
