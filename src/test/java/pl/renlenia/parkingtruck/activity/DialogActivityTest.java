/*
 * Opens DialogActivity the way a game screen would: show() calls the companion's show on a bare
 * activity, checks the request code, and builds the dialog from the started intent. Tests read
 * texts and visibilities for each DialogType. codeOf clicks one button on a fresh dialog and reads
 * the action code from the result intent.
 */
package pl.renlenia.parkingtruck.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import pl.renlenia.parkingtruck.R;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	/**
	 * A plain Activity is enough as the caller, because only the intent it started for a result is
	 * read.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

	private DialogActivity show(DialogType type) {
		// FAIL uses the overload without times; the other types pass the time and best strings
		// that the text checks expect.
		if (type == DialogType.FAIL) {
			DialogActivity.Companion.show(game, type);
		} else {
			DialogActivity.Companion.show(game, type, "00:12:3", "00:10:0");
		}
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// The companion must start the dialog for a result, always under this request code.
		assertEquals(5576348, started.requestCode);
		return Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
	}

	private static String text(Activity dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	/** Clicks the button on a fresh dialog of that type and returns the action code it finishes with. */
	private int codeOf(DialogType type, int button) {
		// Each call builds a new dialog, because a clicked one has already finished with its
		// result set; a missing extra reads as -1, which no assert expects.
		DialogActivity dialog = show(type);
		dialog.findViewById(button).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		Intent result = shadowOf(dialog).getResultIntent();
		return result.getIntExtra("extra_dialog_action_code", -1);
	}

	@Test
	public void winShowsTimesAndAllThreeButtons() {
		DialogActivity dialog = show(DialogType.WIN);
		assertEquals(dialog.getString(R.string.dialog_win), text(dialog, R.id.dialog_message));
		assertEquals(dialog.getString(R.string.dialog_time, "00:12:3"), text(dialog, R.id.dialog_time));
		assertEquals(dialog.getString(R.string.dialog_best, "00:10:0"), text(dialog, R.id.dialog_best));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_next));
		// Action codes: leave 0, next 1, replay 2; FAIL below uses the same codes for leave and
		// replay.
		assertEquals(0, codeOf(DialogType.WIN, R.id.dialog_leave));
		assertEquals(1, codeOf(DialogType.WIN, R.id.dialog_next));
		assertEquals(2, codeOf(DialogType.WIN, R.id.dialog_replay));
	}

	@Test
	public void winLastAndFailOfferLeaveAndReplay() {
		DialogActivity last = show(DialogType.WIN_LAST);
		assertEquals(last.getString(R.string.dialog_win_last), text(last, R.id.dialog_message));
		assertEquals(last.getString(R.string.dialog_time, "00:12:3"), text(last, R.id.dialog_time));
		assertEquals(View.GONE, visibility(last, R.id.dialog_next));
		assertEquals(View.VISIBLE, visibility(last, R.id.dialog_replay));

		DialogActivity fail = show(DialogType.FAIL);
		assertEquals(fail.getString(R.string.dialog_fail), text(fail, R.id.dialog_message));
		assertEquals(View.GONE, visibility(fail, R.id.dialog_time));
		assertEquals(View.GONE, visibility(fail, R.id.dialog_next));
		assertEquals(0, codeOf(DialogType.FAIL, R.id.dialog_leave));
		assertEquals(2, codeOf(DialogType.FAIL, R.id.dialog_replay));
	}

	@Test
	public void backCancels() {
		DialogActivity dialog = show(DialogType.WIN);
		dialog.onBackPressed();
		assertTrue(dialog.isFinishing());
		// Back finishes with RESULT_CANCELED instead of an OK result carrying an action code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}
}
