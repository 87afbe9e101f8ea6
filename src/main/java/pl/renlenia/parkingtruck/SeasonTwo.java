/*
 * Shows the second page of ten level buttons, levels 11 to 20, each opening LevelStarter with its
 * level number. onCreate inflates the layout, binds every button and wraps the root layout in a
 * ScreenHelper. Each onStart reads saved results from the "Scores" preferences and locks or
 * unlocks the buttons. The resume, pause and destroy callbacks are forwarded to that helper, and
 * onPause also calls deactivate() and marks the helper inactive when the activity was active.
 */
package pl.renlenia.parkingtruck;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SeasonTwo extends BaseActivity
{
	/**
	 * Created in onCreate, so the resume, pause and destroy forwards can rely on it existing,
	 * because Android always calls onCreate first.
	 */
	private ScreenHelper screenHelper;
	
	/**
	 * Fetched again on every onStart rather than once, so the lock states are rebuilt from
	 * whatever was saved while a level was being played.
	 */
	private SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.two);
		// Must run before onStart, because restoreLevelStates writes to the button fields that
		// this call assigns.
		bindButtons();
		
		final RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.twoLay);		
		// The helper starts with the activity's current active flag, and later changes reach it
		// only through setActive in onPause.
		screenHelper = new ScreenHelper(rLayout, this, true, isActive());
	}
	
	@Override
    protected String getScreenName()
	{
        return "Levels Two Screen";
	}
	
	@Override
	protected void onStart() 
	{
		// Results saved while LevelStarter was in front show up when the user comes back here,
		// because this screen is then restarted and reads them again.
		preferences = getSharedPreferences("Scores", MODE_PRIVATE);
		restoreLevelStates();
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		screenHelper.resume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		screenHelper.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{	
		// Deactivation happens only on the first pause after activation, but the helper is paused
		// every time.
		if (isActive())
		{
			deactivate();
			screenHelper.setActive(false);
		}		
		screenHelper.pause();
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	private void restoreLevelStates()
	{
		// Call n reads the stored result of level 10+n, and a missing key yields 0, which means
		// the level has not been played. Each call touches only button n and button n+1, so the
		// order of these ten calls does not matter. Level eleven's own button is never locked
		// here, so it is always the open entry point.
		updateLevelButton(1, preferences.getInt("lvlEleven", 0));
		updateLevelButton(2, preferences.getInt("lvlTwelve", 0));
		updateLevelButton(3, preferences.getInt("lvlThirten", 0));
		updateLevelButton(4, preferences.getInt("lvlFourten", 0));
		updateLevelButton(5, preferences.getInt("lvlFiveten", 0));
		updateLevelButton(6, preferences.getInt("lvlSixten", 0));
		updateLevelButton(7, preferences.getInt("lvlSeventen", 0));
		updateLevelButton(8, preferences.getInt("lvlEighten", 0));
		updateLevelButton(9, preferences.getInt("lvlNineten", 0));
		updateLevelButton(10, preferences.getInt("lvlTwenty", 0));
	}
	
	// A saved result unlocks the next level and picks the road sign shown on the finished one
	private void updateLevelButton(int level, int result)
	{
		// The level argument is relative (1 to 10), while the click handlers send absolute numbers
		// (11 to 20). A result of 0 makes the next button unclickable. Any other value makes it
		// clickable and chooses one of three signs for the finished level, using thresholds that
		// differ for each level.
		switch(level)
		{
			case 1:
				if (result == 0)
					levelTwelveButton.setClickable(false);
				else 
				{
					levelTwelveButton.setClickable(true);
					// Only this case uses <=. For example, 15 gives roadsign4, 16 to 19 give
					// roadsign3, and 20 or more gives roadsign2. The other levels use strict
					// bounds, so in case 2 a result of 20 already falls to roadsign3.
					if (result <=15)
						levelElevenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 20)
						levelElevenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelElevenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;

			case 2:
				if (result == 0)
					levelThirteenButton.setClickable(false);
				else 
				{
					levelThirteenButton.setClickable(true);
					if (result < 20)
						levelTwelveButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 25)
						levelTwelveButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelTwelveButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;
			
			case 3:
				if (result == 0)
					levelFourteenButton.setClickable(false);
				else 
				{
					levelFourteenButton.setClickable(true);
					if (result < 20)
						levelThirteenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 30)
						levelThirteenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelThirteenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;

			case 4:
				if (result == 0)
					levelFifteenButton.setClickable(false);
				else 
				{
					levelFifteenButton.setClickable(true);
					if (result < 15)
						levelFourteenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 20)
						levelFourteenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelFourteenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;

			case 5:
				if (result == 0)
					levelSixteenButton.setClickable(false);
				else 
				{
					levelSixteenButton.setClickable(true);
					// Level fifteen has the highest cut-offs: 49 gives roadsign4, 50 to 64 give
					// roadsign3, and 65 gives roadsign2.
					if (result < 50)
						levelFifteenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 65)
						levelFifteenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelFifteenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;

			case 6:
				if (result == 0)
					levelSeventeenButton.setClickable(false);
				else 
				{
					levelSeventeenButton.setClickable(true);
					if (result < 20)
						levelSixteenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 25)
						levelSixteenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelSixteenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;
			
			case 7:
				if (result == 0)
					levelEighteenButton.setClickable(false);
				else 
				{
					levelEighteenButton.setClickable(true);
					if (result < 25)
						levelSeventeenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 37)
						levelSeventeenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelSeventeenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;
			
			case 8:
				if (result == 0)
					levelNineteenButton.setClickable(false);
				else 
				{
					levelNineteenButton.setClickable(true);
					if (result < 50)
						levelEighteenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 60)
						levelEighteenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelEighteenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;
			
			case 9:
				if (result == 0)
					levelTwentyButton.setClickable(false);
				else 
				{
					levelTwentyButton.setClickable(true);
					if (result < 30)
						levelNineteenButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 45)
						levelNineteenButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelNineteenButton.setBackgroundResource(R.drawable.roadsign2);
				}
			break;
			
			case 10:
				// The last level has no following button to unlock, so only its sign is set. A
				// result of 0 leaves the default background from the layout.
				if (result != 0)
				{
					if (result < 40)
						levelTwentyButton.setBackgroundResource(R.drawable.roadsign4);
					else if (result < 45)
						levelTwentyButton.setBackgroundResource(R.drawable.roadsign3);
					else 
						levelTwentyButton.setBackgroundResource(R.drawable.roadsign2);
				}				
			break;
		}
	}
	
	/**
	 * These fields are assigned in bindButtons and then read by updateLevelButton, so they stay
	 * null until onCreate has run.
	 */
	private Button levelElevenButton;
	private Button levelTwelveButton;
	private Button levelThirteenButton;
	private Button levelFourteenButton;
	private Button levelFifteenButton;
	private Button levelSixteenButton;
	private Button levelSeventeenButton;
	private Button levelEighteenButton;
	private Button levelNineteenButton;
	private Button levelTwentyButton;

	private void bindButtons()
	{
		// Each button's click handler captures a fixed level number, so locking works only through
		// setClickable in updateLevelButton, and no check is made inside the handler.
		levelElevenButton = (Button) findViewById(R.id.lvlElevenBtn);
		levelElevenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The extra key "lvl" carries the absolute level number. LevelStarter has to read
				// the same key name, otherwise the selected level is lost.
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 11);
                startActivity(myIntent);
			}
		});
		
		levelTwelveButton = (Button) findViewById(R.id.lvlTwelveBtn);
		levelTwelveButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 12);
				startActivity(myIntent);
			}
		});
		
		levelThirteenButton = (Button) findViewById(R.id.lvlThirtenBtn);
		levelThirteenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 13);
				startActivity(myIntent);
			}
		});	
		
		levelFourteenButton = (Button) findViewById(R.id.lvlFourtenBtn);
		levelFourteenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 14);
				startActivity(myIntent);
			}
		});		
		
		levelFifteenButton = (Button) findViewById(R.id.lvlFivetenBtn);
		levelFifteenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 15);
				startActivity(myIntent);
			}
		});

		levelSixteenButton = (Button) findViewById(R.id.lvlSixtenBtn);
		levelSixteenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 16);
				startActivity(myIntent);
			}
		});

		levelSeventeenButton = (Button) findViewById(R.id.lvlSeventenBtn);
		levelSeventeenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 17);
				startActivity(myIntent);
			}
		});
		
		levelEighteenButton = (Button) findViewById(R.id.lvlEightenBtn);
		levelEighteenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 18);
				startActivity(myIntent);
			}
		});
		
		levelNineteenButton = (Button) findViewById(R.id.lvlNinetenBtn);
		levelNineteenButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 19);
				startActivity(myIntent);
			}
		});		
		
		levelTwentyButton = (Button) findViewById(R.id.lvlTwentyBtn);
		levelTwentyButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(getApplicationContext(), LevelStarter.class);
				myIntent.putExtra("lvl", 20);
				startActivity(myIntent);
			}
		});		
		
		ImageButton backButton = (ImageButton) findViewById(R.id.backTwoButton);
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// finish() closes only this activity, so the user returns to whichever screen is
				// below it on the back stack.
				finish();
			}
		});
	}
}
