/*
 * Drives the main menu under Robolectric: each test clicks one button, then either builds the
 * started activity from the captured intent and finds a view it owns, or checks the shown dialog,
 * the intent's action and URL, or that the menu is finishing.
 */
package pl.renlenia.parkingtruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity menu;

	@Before
	public void startMenu() {
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the next intent the menu started, or null when the click started none, so callers
	 * would fail on their first use of it.
	 */
	private Intent click(int id) {
		menu.findViewById(id).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void playOpensTheFirstSeason() {
		Intent intent = click(R.id.playBtn);
		SeasonOne season = Robolectric.buildActivity(SeasonOne.class, intent).setup().get();
		assertNotNull(season.findViewById(R.id.lvlTenBtn));
	}

	@Test
	public void settingsOpensTheSettingsScreen() {
		Intent intent = click(R.id.settingsBtn);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		assertNotNull(settings.findViewById(R.id.soundBtn));
	}

	@Test
	public void helpShowsTheHelpDialog() {
		menu.findViewById(R.id.helpBtn).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog's content frame holds one child, and that child's first child holds the
		// seven text rows; these casts rely on exactly this nesting, so a layout change breaks
		// them before any assert runs.
		ViewGroup texts = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		texts = (ViewGroup) texts.getChildAt(0);
		assertEquals(7, texts.getChildCount());
		assertEquals(menu.getString(R.string.messagestring), ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals(menu.getString(R.string.pasebtnstring), ((TextView) texts.getChildAt(6)).getText().toString());
	}

	@Test
	public void rateOpensTheStorePage() {
		Intent intent = click(R.id.rateBtn);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(LevelStarter.STORE_URL, intent.getDataString());
	}

	@Test
	public void exitClosesTheMenu() {
		menu.findViewById(R.id.exitBtn).performClick();
		assertTrue(menu.isFinishing());
	}
}
