/*
 * Gives each screen a name that is logged under the tag "Screen" every time it starts, and an
 * active flag that only onCreate sets and only deactivate() clears.
 */
package pl.renlenia.parkingtruck;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Base of a screen that names itself, logs that name when it starts, and tells whether it is still
 * active: from its creation until deactivate().
 */
public abstract class BaseActivity extends Activity {
	private boolean active;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("Screen", getScreenName());
	}

	protected abstract String getScreenName();

	protected boolean isActive() {
		return active;
	}

	protected void deactivate() {
		active = false;
	}
}
