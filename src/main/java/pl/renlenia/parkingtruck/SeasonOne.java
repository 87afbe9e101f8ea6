/*
 * Shows the season-one menu of ten level buttons with a banner ad, and starts LevelStarter with
 * the chosen level number. onCreate loads the layout, adds the ad and wires every button. onStart
 * then reads saved scores from the private "Scores" preferences. Through setButtons and setImage
 * it locks or unlocks each following level and picks a road-sign background from the score.
 * setImage needs the button fields that buildUi fills, and the Activity lifecycle always runs
 * onCreate before onStart.
 */
package pl.renlenia.parkingtruck;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SeasonOne extends Activity {

	/* variables for menu buttons */
	private Button lvlOneBtn;
	private Button lvlTwoBtn;
	private Button lvlThreeBtn;
	private Button lvlFourBtn;
	private Button lvlFiveBtn;
	private Button lvlSixBtn;
	private Button lvlSevenBtn;
	private Button lvlEightBtn;
	private Button lvlNineBtn;
	private Button lvlTenBtn;
	
	/* variable for saving highscore */
	private SharedPreferences preferences;
	/**
	 * Name of the preferences file read in onStart. Each level's score sits under its own key,
	 * such as lvlOne.
	 */
	private static final String USER_SCORES = "Scores";
	
	/**
	 * Kept in a field so onDestroy can release it.
	 */
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//no sleep
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.one);
		// Both calls look up views by id, so they need the layout set on the line above.
		addAds();	
		buildUi();				
	}
	
	/**
	 * Builds a banner AdView and appends it to the root RelativeLayout oneLay with default layout
	 * params. It then requests an ad with a default AdRequest.
	 */
	private void addAds(){
		/* ads */
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        RelativeLayout mainLay = (RelativeLayout) findViewById(R.id.oneLay);
        mainLay.addView(adView);
        
        /* ads request */
        AdRequest request = new AdRequest();
        adView.loadAd(request);
	}
	/**
	 * Wires ten buttons with the same listener shape; they differ only in the button id and the
	 * lvl extra, 1 to 10. setOnClickListener makes a view clickable, so every button starts
	 * clickable here. The locks applied later in onStart override that for levels 2 to 10.
	 */
	private void buildUi(){
		 //initialize buttons for menu levels [x]
		lvlOneBtn=(Button)findViewById(R.id.lvlOneBtn);
		lvlOneBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The listener's own this is the anonymous class, not a Context, so the
				// application context builds the Intent.
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 1);
				startActivity(intent);
				
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlTwoBtn=(Button)findViewById(R.id.lvlTwoBtn);
		lvlTwoBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 2);
				startActivity(intent);
				
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlThreeBtn=(Button)findViewById(R.id.lvlThreeBtn);
		lvlThreeBtn.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 3);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlFourBtn=(Button)findViewById(R.id.lvlFourBtn);
		lvlFourBtn.setOnClickListener(new View.OnClickListener() {
							
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 4);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlFiveBtn=(Button)findViewById(R.id.lvlFiveBtn);
		lvlFiveBtn.setOnClickListener(new View.OnClickListener() {
									
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 5);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlSixBtn=(Button)findViewById(R.id.lvlSixBtn);
		lvlSixBtn.setOnClickListener(new View.OnClickListener() {
											
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 6);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlSevenBtn=(Button)findViewById(R.id.lvlSevenBtn);
		lvlSevenBtn.setOnClickListener(new View.OnClickListener() {
													
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 7);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlEightBtn=(Button)findViewById(R.id.lvlEightBtn);
		lvlEightBtn.setOnClickListener(new View.OnClickListener() {
															
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 8);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlNineBtn=(Button)findViewById(R.id.lvlNineBtn);
		lvlNineBtn.setOnClickListener(new View.OnClickListener() {
																	
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 9);
				startActivity(intent);
						
			}
		});
		
		//initialize buttons for menu levels [x]
		lvlTenBtn=(Button)findViewById(R.id.lvlTenBtn);
		// The last button of the season; setImage never locks it on its own score, only on level
		// nine's.
		lvlTenBtn.setOnClickListener(new View.OnClickListener() {
																			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LevelStarter.class);
				// start the second Activity with the number of the level
				intent.putExtra("lvl", 10);
				startActivity(intent);
						
			}
		});
		
		
		
	}

	@SuppressWarnings("deprecation")
	private void setButtons(){
		// getInt returns 0 when a key is absent, so a level with no saved score reads as 0.
		// preferences must already be loaded, which onStart does just before calling this.
		int score = preferences.getInt("lvlOne", 0);
		setImage(1, score);
		
		score = preferences.getInt("lvlTwo", 0);
		setImage(2, score);
		
		score = preferences.getInt("lvlThree", 0);
		setImage(3, score);
		
		score = preferences.getInt("lvlFour", 0);
		setImage(4, score);
		
		score = preferences.getInt("lvlFive", 0);
		setImage(5, score);
		
		score = preferences.getInt("lvlSix", 0);
		setImage(6, score);
		
		score = preferences.getInt("lvlSeven", 0);
		setImage(7, score);
		
		score = preferences.getInt("lvlEight", 0);
		setImage(8, score);
		
		score = preferences.getInt("lvlNine", 0);
		setImage(9, score);
		
		score = preferences.getInt("lvlTen", 0);
		setImage(10, score);	
	}
	
	@SuppressWarnings("deprecation")
	private void setImage(int lvl, int score){
		switch(lvl){
		case 1:
			if(score == 0)
				lvlTwoBtn.setClickable(false);
			else{
				lvlTwoBtn.setClickable(true);
				// Level one's first bound is inclusive: 20 gives roadsign4, 21 to 29 give
				// roadsign3, and 30 and up give roadsign2.
				if(score <= 20){
					lvlOneBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 30){
					lvlOneBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlOneBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
		
		case 2:
			if(score == 0)
				lvlThreeBtn.setClickable(false);
			else{
				lvlThreeBtn.setClickable(true);
				// From here on both bounds are exclusive. For level two, 24 gives roadsign4, 25
				// gives roadsign3 and 35 gives roadsign2.
				if(score < 25){
					lvlTwoBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 35){
					lvlTwoBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlTwoBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 3:
			if(score == 0)
				lvlFourBtn.setClickable(false);
			else{
				lvlFourBtn.setClickable(true);
				// Levels three and four share the bounds 50 and 60.
				if(score < 50){
					lvlThreeBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 60){
					lvlThreeBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlThreeBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
				
		case 4:
			if(score == 0)
				lvlFiveBtn.setClickable(false);
			else{
				lvlFiveBtn.setClickable(true);
				if(score < 50){
					lvlFourBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 60){
					lvlFourBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlFourBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 5:
			if(score == 0)
				lvlSixBtn.setClickable(false);
			else{
				lvlSixBtn.setClickable(true);
				if(score < 45){
					lvlFiveBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 55){
					lvlFiveBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlFiveBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 6:
			if(score == 0)
				lvlSevenBtn.setClickable(false);
			else{
				lvlSevenBtn.setClickable(true);
				if(score < 25){
					lvlSixBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 35){
					lvlSixBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlSixBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 7:
			if(score == 0)
				lvlEightBtn.setClickable(false);
			else{
				lvlEightBtn.setClickable(true);
				// Level seven has the lowest bounds, so a score of 17 already earns roadsign3.
				if(score < 17){
					lvlSevenBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 27){
					lvlSevenBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlSevenBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 8:
			if(score == 0)
				lvlNineBtn.setClickable(false);
			else{
				lvlNineBtn.setClickable(true);
				if(score < 20){
					lvlEightBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 30){
					lvlEightBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlEightBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 9:
			if(score == 0)
				lvlTenBtn.setClickable(false);
			else{
				lvlTenBtn.setClickable(true);
				if(score < 25){
					lvlNineBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 35){
					lvlNineBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlNineBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
			
		case 10:
			// No button follows level ten, so a non-zero score only changes its own background.
			if(score != 0){
				if(score < 25){
					lvlTenBtn.setBackgroundResource(R.drawable.roadsign4);
				}
				else if (score < 35){
					lvlTenBtn.setBackgroundResource(R.drawable.roadsign3);
				}
				else{
					lvlTenBtn.setBackgroundResource(R.drawable.roadsign2);
				}
			}
			break;
		}
		
	}
	
	/**
	 * Runs each time this screen becomes visible again, not only after creation, so any score
	 * stored in the meantime shows when the player comes back.
	 */
	protected void onStart(){
		preferences = getSharedPreferences(USER_SCORES, MODE_PRIVATE);
		
		setButtons();
			
		super.onStart();
	}
	
    @Override
    public void onDestroy() {
        // Releases the banner before the Activity is torn down. The null check covers an onDestroy
        // reached before addAds ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
