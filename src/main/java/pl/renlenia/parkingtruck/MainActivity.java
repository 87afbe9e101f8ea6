/*
 * Links the menu layout's five buttons to their actions in onCreate. Each click starts another
 * screen, shows a dialog or finishes this one.
 */
package pl.renlenia.parkingtruck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The main menu: play opens the first season's levels, settings the settings screen, help shows
 * the help dialog, rate opens the store page, exit closes the menu.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SeasonOne.class));
			}
		});
		findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			}
		});
		findViewById(R.id.helpBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new dialog is built on every click from the help layout and styled by
				// CustomDialogTheme; the activity keeps no reference to it.
				Dialog helpDial = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
				helpDial.setContentView(R.layout.help);
				helpDial.show();
			}
		});
		findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An ACTION_VIEW intent lets the system choose the app that handles the STORE_URL
				// link.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LevelStarter.STORE_URL)));
			}
		});
		findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing closes only this menu screen.
				finish();
			}
		});
	}
}
