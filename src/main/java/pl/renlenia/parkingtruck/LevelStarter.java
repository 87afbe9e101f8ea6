/*
 * Hosts a cocos2d surface that plays the selected level and watches it from the main thread.
 * onCreate reads the sound and ster settings, builds the scene through setScene, and then starts a
 * Runnable that reposts itself. On each tick it reads the level's pause, contact and win flags,
 * shows the matching dialog and clears the flag so the dialog fires once. Every helper dispatches
 * on the int level field, which the next-level button advances in place. Best times live in
 * SharedPreferences under one key per level, where 0 means no record yet, and each read also
 * pushes the value into Hud.
 */
package pl.renlenia.parkingtruck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;

/**
 * Runs one of twenty levels in a cocos2d view. It polls that level's static flags to show the
 * pause, crash and win dialogs. The level number picks which static Level class every helper below
 * consults, and values outside 1 to 20 match no case.
 */
public class LevelStarter extends Activity {
	/**
	 * OpenGL surface the shared director renders into, placed inside the game layout.
	 */
	protected CCGLSurfaceView _glSurfaceView;
	/**
	 * Scene most recently built by setScene. runWithScene and replaceScene read it right after
	 * each setScene call, and it keeps its old value when the level matches no case.
	 */
	private CCScene scene;
	private RelativeLayout game;
	
	/**
	 * Handler created on the main thread that reposts loopRunnable. onDestroy removes the
	 * callback.
	 */
	private Handler loop;
	Runnable loopRunnable;
	
	/**
	 * Current level number, taken from the lvl extra with a default of 1. The next-level button
	 * increments it in place.
	 */
	private int level;
	/**
	 * Text view inside winDial that shows the finishing time or the not-beaten message.
	 */
	private TextView showTime;
	private ImageView loadingImg;
	
	private SharedPreferences preferences;
	/**
	 * Name of the preferences file that holds the sound and ster settings and the per-level best
	 * times.
	 */
	private static final String USER_SCORES = "Scores";	 
	/**
	 * Store page opened by the rate button of lastDial.
	 */
	static final String STORE_URL = "https://play.google.com/store/apps/details?id=pl.renlenia.parkingtruck";
	
	private Dialog pauseDial, loseDial, winDial, lastDial;	
	/**
	 * Read once in onCreate. It gates preloading, playback, pause/resume and release of the sound
	 * engine.
	 */
	private boolean isSound;
	/**
	 * Setting read from preferences with a default of 2 and passed unchanged to every level's
	 * scene factory.
	 */
	private int ster;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences(USER_SCORES, MODE_PRIVATE);	
		ster = preferences.getInt("ster", 2);
		
		isSound = preferences.getBoolean("sound", true);
		
		// Effects are preloaded only when sound is on, which matches the isSound checks before
		// each play and in onDestroy.
		if (isSound) {
			SoundEngine.sharedEngine().preloadEffect(this, R.raw.truckstart);
			SoundEngine.sharedEngine().preloadEffect(this, R.raw.glass);		
		}
		
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		_glSurfaceView = new CCGLSurfaceView(this);		
	    setContentView(R.layout.game);
		
	    game = (RelativeLayout) findViewById(R.id.game);
		game.addView(_glSurfaceView);
		
		CCDirector.sharedDirector().attachInView(_glSurfaceView);
		CCDirector.sharedDirector().setDeviceOrientation(2);
		CCDirector.sharedDirector().setDisplayFPS(false);		
		// 1/60 s between frames, so the director targets 60 frames per second.
		CCDirector.sharedDirector().setAnimationInterval(1.0f/60.0f);
		
		level = getIntent().getIntExtra("lvl", 1); 
		
		setScene(level);
		
		// runWithScene starts the first scene. Later switches go through replaceScene in the
		// button handlers.
		CCDirector.sharedDirector().runWithScene(scene);		
		// The return value is ignored. The call is made so that Hud gets this level's stored best
		// time.
		getBestTime(level);
		
		buildDialogs();
		
		// Polls the running level every 10 ms for pause, crash and win events
		loop = new Handler();
		loopRunnable = new Runnable() {
			@Override
			public void run() {		
				// Clearing the pause flag after showing the dialog stops the next 10 ms tick from
				// showing it again.
				if (Hud.getPause()) {
					pauseDial.show();					
					Hud.setPause(false);					
				}
				
				// Any positive contact count triggers the lose dialog. Resetting the count to 0
				// afterwards makes the dialog fire once per event instead of on every tick.
				if (getContacts(level) > 0) {
					
					if (isSound)
						crashSound();
					
					loseDial.show();					
					resetContacts(level);					
				}
				
				// Levels 10 and 20 use lastDial, which has no next-level button, so winNext is
				// never offered past the last level of a season.
				if (getWin(level)) {										
					
					if (level != 10 && level != 20)
						winDial.show();
					else
						lastDial.show();
					
					// A stored best of 0 is the default for a level never finished, so the first
					// win always records its time.
					if (getBestTime(level) == 0) {
						writeTime(level, getTime(level));
						
						float timeBest = getTime(level);
						// Splits the whole seconds into minutes and two second digits. For
						// example, 135 gives min 2 and remainder 15, which yields digits 1 and 5
						// and shows as 2:15.
						int minBest = (int) (timeBest / 60);
						timeBest = timeBest % 60;
						int sec1Best = (int) (timeBest / 10);
						int sec2Best = (int) (timeBest % 10);
				    	
						showTime.setText("You did it in:" + "\n" + Integer.toString(minBest) + ":" + Integer.toString(sec1Best) + Integer.toString(sec2Best));
					} else {
						// Only a strictly smaller time replaces the record, so tying the best
						// shows the not-beaten text. For example, with a best of 90 and a new time
						// of 75, the code writes 75 and shows 1:15.
						if (getTime(level) < getBestTime(level)) { 
							writeTime(level, getTime(level));
							
							float timeBest = getTime(level);
							int minBest = (int) (timeBest / 60);
							timeBest = timeBest % 60;
							int sec1Best = (int) (timeBest / 10);
							int sec2Best = (int) (timeBest % 10);
							
							showTime.setText("You did it in:" + "\n" + Integer.toString(minBest) + ":" + Integer.toString(sec1Best) + Integer.toString(sec2Best));
						} else
							showTime.setText("But you did not beat best score...");
					}
					
					// Cleared after handling so that the dialog and the time write run once per
					// finish.
					resetWin(level);											
				}
				
				// Reposting at the end of every run keeps the poll going until onDestroy removes
				// the callback.
				loop.postDelayed(this, 10);
			}
		};				
		loop.postDelayed(loopRunnable, 10);
	}
	
	/**
	 * Creates the four dialogs once and wires their buttons. Every handler reads the level field
	 * when tapped, so each acts on whatever level is current at that moment.
	 */
	private void buildDialogs() {		
        // The pause dialog stays cancelable, so Back dismisses it the same way as the resume
        // button. The lose, win and last dialogs are not cancelable.
        pauseDial = new Dialog(LevelStarter.this, R.style.CustomDialogTheme);
		pauseDial.setContentView(R.layout.pausedialog);
        
        ImageButton pauseLevelBtn = (ImageButton) pauseDial.findViewById(R.id.pauseLevelBtn);
		pauseLevelBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pauseDial.dismiss();
				// Leaving the level finishes the activity, which leads to onDestroy stopping the
				// poll and ending the director.
				finish();
			}
		});
		
		ImageButton pauseResumeBtn = (ImageButton) pauseDial.findViewById(R.id.pauseResumeBtn);
		pauseResumeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pauseDial.dismiss();
			}
		});
		
		ImageButton pauseRestartBtn = (ImageButton) pauseDial.findViewById(R.id.pauseRestartBtn);
		pauseRestartBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pauseDial.dismiss();
				// Restart rebuilds a fresh scene for the same level through setScene, swaps it in,
				// and refreshes Hud's best time. The same three steps appear in every restart
				// handler.
				setScene(level);					
				CCDirector.sharedDirector().replaceScene(scene);				
				getBestTime(level);
			}
		});
		
		
		loseDial = new Dialog(LevelStarter.this, R.style.CustomDialogTheme);
		loseDial.setCancelable(false);
		loseDial.setContentView(R.layout.losedialog);
        
        ImageButton loseLevelBtn = (ImageButton) loseDial.findViewById(R.id.loseLevelBtn);
    	loseLevelBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				loseDial.dismiss();
				finish();
			}
		});
				
		ImageButton loseRestartBtn = (ImageButton) loseDial.findViewById(R.id.loseRestartBtn);
		loseRestartBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				loseDial.dismiss();
				setScene(level);					
				CCDirector.sharedDirector().replaceScene(scene);				
				getBestTime(level);
			}
		});
		
		
		winDial = new Dialog(LevelStarter.this, R.style.CustomDialogTheme);
		winDial.setCancelable(false);
		winDial.setContentView(R.layout.windialog);
        
        ImageButton winLevelBtn = (ImageButton) winDial.findViewById(R.id.winLevelBtn);
    	
    	winLevelBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				winDial.dismiss();
				finish();
			}
		});
		
		ImageButton winRestartBtn = (ImageButton) winDial.findViewById(R.id.winRestartBtn);
		winRestartBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				winDial.dismiss();
				setScene(level);					
				CCDirector.sharedDirector().replaceScene(scene);				
				getBestTime(level);
			}
		});
		
		ImageButton winNextBtn = (ImageButton) winDial.findViewById(R.id.winNextBtn);
		winNextBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				winDial.dismiss();
				// Advancing the field rather than a local makes the poll and every helper track
				// the new level from the next tick.
				level += 1;
				setScene(level);					
				CCDirector.sharedDirector().replaceScene(scene);				
				getBestTime(level);
			}
		});
		
		showTime = (TextView) winDial.findViewById(R.id.showTime);
		
		
		lastDial = new Dialog(LevelStarter.this, R.style.CustomDialogTheme);
		lastDial.setCancelable(false);
		lastDial.setContentView(R.layout.lastdialog);
        
        ImageButton lastLevelBtn = (ImageButton) lastDial.findViewById(R.id.lastLevelBtn);
    	
    	lastLevelBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				lastDial.dismiss();
				finish();
			}
		});
		
		ImageButton lastRestartBtn = (ImageButton) lastDial.findViewById(R.id.lastRestartBtn);
		lastRestartBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				lastDial.dismiss();
				setScene(level);					
				CCDirector.sharedDirector().replaceScene(scene);				
				getBestTime(level);
			}
		});
		
		ImageButton lastRateBtn = (ImageButton) lastDial.findViewById(R.id.lastRateBtn);
		lastRateBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the store page with an ACTION_VIEW intent. lastDial is not dismissed by
				// this button.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(STORE_URL));
				startActivity(i);
			}
		});
	}
	
	/**
	 * Builds a new scene for the level and, with sound on, plays the engine start effect. A level
	 * outside 1 to 20 leaves scene unchanged but still plays the effect.
	 */
	private void setScene(int level) {
		switch (level) {
			case 1: scene = LevelOne.scene(ster); break;
			case 2: scene = LevelTwo.scene(ster); break;
			case 3: scene = LevelThree.scene(ster); break;
			case 4: scene = LevelFour.scene(ster); break;
			case 5: scene = LevelFive.scene(ster); break;
			case 6: scene = LevelSix.scene(ster); break;
			case 7: scene = LevelSeven.scene(ster); break;
			case 8: scene = LevelEight.scene(ster); break;
			case 9: scene = LevelNine.scene(ster); break;
			case 10: scene = LevelTen.scene(ster); break;
			case 11: scene = LevelEleven.scene(ster); break;
			case 12: scene = LevelTwelve.scene(ster); break;
			case 13: scene = LevelThirten.scene(ster); break;
			case 14: scene = LevelFourten.scene(ster); break;
			case 15: scene = LevelFiveten.scene(ster); break;
			case 16: scene = LevelSixten.scene(ster); break;
			case 17: scene = LevelSeventen.scene(ster); break;
			case 18: scene = LevelEighten.scene(ster); break;
			case 19: scene = LevelNineten.scene(ster); break;
			case 20: scene = LevelTwenty.scene(ster); break;
		}
		
		if (isSound)
			engineStartSound();															
	}	
	
	/**
	 * Reads the static contact counter of the level's class. It returns 0 for a level that matches
	 * no case, so the lose check never fires there.
	 */
	private int getContacts(int level) {
		int contacts = 0;
		switch (level) {
			case 1: contacts = LevelOne.getContacts(); break;
			case 2: contacts = LevelTwo.getContacts(); break;
			case 3: contacts = LevelThree.getContacts(); break;
			case 4: contacts = LevelFour.getContacts(); break;
			case 5: contacts = LevelFive.getContacts(); break;
			case 6: contacts = LevelSix.getContacts(); break;
			case 7: contacts = LevelSeven.getContacts(); break;
			case 8: contacts = LevelEight.getContacts(); break;
			case 9: contacts = LevelNine.getContacts(); break;
			case 10: contacts = LevelTen.getContacts(); break;
			case 11: contacts = LevelEleven.getContacts(); break;
			case 12: contacts = LevelTwelve.getContacts(); break;
			case 13: contacts = LevelThirten.getContacts(); break;
			case 14: contacts = LevelFourten.getContacts(); break;
			case 15: contacts = LevelFiveten.getContacts(); break;
			case 16: contacts = LevelSixten.getContacts(); break;
			case 17: contacts = LevelSeventen.getContacts(); break;
			case 18: contacts = LevelEighten.getContacts(); break;
			case 19: contacts = LevelNineten.getContacts(); break;
			case 20: contacts = LevelTwenty.getContacts(); break;
		}
		
		return contacts;
	}
	
	private void resetContacts(int level) {
		switch (level) {
			case 1: LevelOne.setContacts(0); break;
			case 2: LevelTwo.setContacts(0); break;
			case 3: LevelThree.setContacts(0); break;
			case 4: LevelFour.setContacts(0); break;
			case 5: LevelFive.setContacts(0); break;
			case 6: LevelSix.setContacts(0); break;
			case 7: LevelSeven.setContacts(0); break;
			case 8: LevelEight.setContacts(0); break;
			case 9: LevelNine.setContacts(0); break;
			case 10: LevelTen.setContacts(0); break;
			case 11: LevelEleven.setContacts(0); break;
			case 12: LevelTwelve.setContacts(0); break;
			case 13: LevelThirten.setContacts(0); break;
			case 14: LevelFourten.setContacts(0); break;
			case 15: LevelFiveten.setContacts(0); break;
			case 16: LevelSixten.setContacts(0); break;
			case 17: LevelSeventen.setContacts(0); break;
			case 18: LevelEighten.setContacts(0); break;
			case 19: LevelNineten.setContacts(0); break;
			case 20: LevelTwenty.setContacts(0); break;
		}
	}
	
	/**
	 * Returns the level's static win flag, or false for a level that matches no case.
	 */
	private boolean getWin(int level) {
		boolean win = false;
		switch (level) {
			case 1: win = LevelOne.getWin(); break;
			case 2: win = LevelTwo.getWin(); break;
			case 3: win = LevelThree.getWin(); break;
			case 4: win = LevelFour.getWin(); break;
			case 5: win = LevelFive.getWin(); break;
			case 6: win = LevelSix.getWin(); break;
			case 7: win = LevelSeven.getWin(); break;
			case 8: win = LevelEight.getWin(); break;
			case 9: win = LevelNine.getWin(); break;
			case 10: win = LevelTen.getWin(); break;
			case 11: win = LevelEleven.getWin(); break;
			case 12: win = LevelTwelve.getWin(); break;
			case 13: win = LevelThirten.getWin(); break;
			case 14: win = LevelFourten.getWin(); break;
			case 15: win = LevelFiveten.getWin(); break;
			case 16: win = LevelSixten.getWin(); break;
			case 17: win = LevelSeventen.getWin(); break;
			case 18: win = LevelEighten.getWin(); break;
			case 19: win = LevelNineten.getWin(); break;
			case 20: win = LevelTwenty.getWin(); break;
		}
		
		return win;
	}
	
	private void resetWin(int level) {				
		switch (level) {
			case 1: LevelOne.setWin(false); break;
			case 2: LevelTwo.setWin(false); break;
			case 3: LevelThree.setWin(false); break;
			case 4: LevelFour.setWin(false); break;
			case 5: LevelFive.setWin(false); break;
			case 6: LevelSix.setWin(false); break;
			case 7: LevelSeven.setWin(false); break;
			case 8: LevelEight.setWin(false); break;
			case 9: LevelNine.setWin(false); break;
			case 10: LevelTen.setWin(false); break;
			case 11: LevelEleven.setWin(false); break;
			case 12: LevelTwelve.setWin(false); break;
			case 13: LevelThirten.setWin(false); break;
			case 14: LevelFourten.setWin(false); break;
			case 15: LevelFiveten.setWin(false); break;
			case 16: LevelSixten.setWin(false); break;
			case 17: LevelSeventen.setWin(false); break;
			case 18: LevelEighten.setWin(false); break;
			case 19: LevelNineten.setWin(false); break;
			case 20: LevelTwenty.setWin(false); break;
		}								
	}
	
	/**
	 * Returns the level's elapsed time as an int, which the win handler formats as whole seconds.
	 * It returns 0 for a level that matches no case.
	 */
	private int getTime(int lvl) {
		int lvlTime = 0;
		switch (lvl) {
			case 1: lvlTime = LevelOne.getTime(); break;
			case 2: lvlTime = LevelTwo.getTime(); break;
			case 3: lvlTime = LevelThree.getTime(); break;
			case 4: lvlTime = LevelFour.getTime(); break;
			case 5: lvlTime = LevelFive.getTime(); break;
			case 6: lvlTime = LevelSix.getTime(); break;
			case 7: lvlTime = LevelSeven.getTime(); break;
			case 8: lvlTime = LevelEight.getTime(); break;
			case 9: lvlTime = LevelNine.getTime(); break;
			case 10: lvlTime = LevelTen.getTime(); break;
			case 11: lvlTime = LevelEleven.getTime(); break;
			case 12: lvlTime = LevelTwelve.getTime(); break;
			case 13: lvlTime = LevelThirten.getTime(); break;
			case 14: lvlTime = LevelFourten.getTime(); break;
			case 15: lvlTime = LevelFiveten.getTime(); break;
			case 16: lvlTime = LevelSixten.getTime(); break;
			case 17: lvlTime = LevelSeventen.getTime(); break;
			case 18: lvlTime = LevelEighten.getTime(); break;
			case 19: lvlTime = LevelNineten.getTime(); break;
			case 20: lvlTime = LevelTwenty.getTime(); break;
		}
		
		return lvlTime;
	}
	
	/**
	 * Stores newTime under the level's key and commits synchronously. For a level that matches no
	 * case, the editor commits with nothing changed.
	 */
	private void writeTime(int lvl, int newTime) {
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		
		switch (lvl) {
			case 1: preferencesEditor.putInt("lvlOne", newTime); break;
			case 2: preferencesEditor.putInt("lvlTwo", newTime); break;
			case 3: preferencesEditor.putInt("lvlThree", newTime); break;
			case 4: preferencesEditor.putInt("lvlFour", newTime); break;
			case 5: preferencesEditor.putInt("lvlFive", newTime); break;
			case 6: preferencesEditor.putInt("lvlSix", newTime); break;
			case 7: preferencesEditor.putInt("lvlSeven", newTime); break;
			case 8: preferencesEditor.putInt("lvlEight", newTime); break;
			case 9: preferencesEditor.putInt("lvlNine", newTime); break;
			case 10: preferencesEditor.putInt("lvlTen", newTime); break;
			case 11: preferencesEditor.putInt("lvlEleven", newTime); break;
			case 12: preferencesEditor.putInt("lvlTwelve", newTime); break;
			case 13: preferencesEditor.putInt("lvlThirten", newTime); break;
			case 14: preferencesEditor.putInt("lvlFourten", newTime); break;
			case 15: preferencesEditor.putInt("lvlFiveten", newTime); break;
			case 16: preferencesEditor.putInt("lvlSixten", newTime); break;
			case 17: preferencesEditor.putInt("lvlSeventen", newTime); break;
			case 18: preferencesEditor.putInt("lvlEighten", newTime); break;
			case 19: preferencesEditor.putInt("lvlNineten", newTime); break;
			case 20: preferencesEditor.putInt("lvlTwenty", newTime); break;
		}
		
		preferencesEditor.commit();
	}
	
	/**
	 * Reads the stored best with a default of 0, pushes it into Hud and returns it. The keys must
	 * match those used in writeTime.
	 */
	private int getBestTime(int lvl) {
		int bestTime = 0;
		switch (lvl) {
			case 1: bestTime = preferences.getInt("lvlOne", 0); break;
			case 2: bestTime = preferences.getInt("lvlTwo", 0); break;
			case 3: bestTime = preferences.getInt("lvlThree", 0); break;
			case 4: bestTime = preferences.getInt("lvlFour", 0); break;
			case 5: bestTime = preferences.getInt("lvlFive", 0); break;
			case 6: bestTime = preferences.getInt("lvlSix", 0); break;
			case 7: bestTime = preferences.getInt("lvlSeven", 0); break;
			case 8: bestTime = preferences.getInt("lvlEight", 0); break;
			case 9: bestTime = preferences.getInt("lvlNine", 0); break;
			case 10: bestTime = preferences.getInt("lvlTen", 0); break;
			case 11: bestTime = preferences.getInt("lvlEleven", 0); break;
			case 12: bestTime = preferences.getInt("lvlTwelve", 0); break;
			case 13: bestTime = preferences.getInt("lvlThirten", 0); break;
			case 14: bestTime = preferences.getInt("lvlFourten", 0); break;
			case 15: bestTime = preferences.getInt("lvlFiveten", 0); break;
			case 16: bestTime = preferences.getInt("lvlSixten", 0); break;
			case 17: bestTime = preferences.getInt("lvlSeventen", 0); break;
			case 18: bestTime = preferences.getInt("lvlEighten", 0); break;
			case 19: bestTime = preferences.getInt("lvlNineten", 0); break;
			case 20: bestTime = preferences.getInt("lvlTwenty", 0); break;
		}
		Hud.setBest(bestTime);
		
		return bestTime;
	}
	
	private void engineStartSound() {
		SoundEngine.sharedEngine().playEffect(this, R.raw.truckstart);
	}
	
	private void crashSound() {
		SoundEngine.sharedEngine().playEffect(this, R.raw.glass);
	}
	
	@Override
	public void onPause() {
		// Pauses sound and the director together so the game stops while the activity is hidden.
		// onResume undoes both.
		super.onPause();
		
		if (isSound)
			SoundEngine.sharedEngine().pauseSound();
		
		CCDirector.sharedDirector().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (isSound)
			SoundEngine.sharedEngine().resumeSound();
		
		CCDirector.sharedDirector().onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Effects were only preloaded when sound was on, so release is gated the same way.
		if (isSound) {
			SoundEngine.sharedEngine().realesAllEffects();
			SoundEngine.purgeSharedEngine();
		}		
		
		CCDirector.sharedDirector().end();
		// Without this removal, the Runnable would keep reposting itself after the activity is
		// gone.
		loop.removeCallbacks(loopRunnable);		
	}
	
	static {
		// Loads the native gdx library when the class is initialised, before any level code runs
		// in this activity.
		System.loadLibrary("gdx");
	}
}
