/*
 * Shows a full-screen settings screen that keeps the display awake and offers a sound on/off
 * toggle and a three-way choice of driving control. Both settings live in the private "Scores"
 * preferences under the keys "sound" and "ster". buildUi first wires click listeners that write a
 * new value with commit and update the widgets. It then sets the widgets from the stored values,
 * so the screen always opens showing what was last saved.
 */
package pl.renlenia.parkingtruck;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

public class SettingsActivity extends Activity {
	private SharedPreferences userScores;
	private static final String USER_SCORES = "Scores";
    private RadioButton joyRadio;
    private RadioButton pedalRadio;
    private RadioButton wheelRadio;
	
     
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		// The preferences must be loaded before buildUi, because its initial widget state is read
 		// from them.
 		userScores = getSharedPreferences(USER_SCORES, Context.MODE_PRIVATE);
 		// Android requires window features to be requested before setContentView, so this order
 		// cannot be swapped.
 		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		setContentView(R.layout.settings);
 		buildUi();
 	}
	
	private void buildUi(){
		final ImageButton soundBtn = (ImageButton)findViewById(R.id.soundBtn);
		 soundBtn.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	            	 // Flips the stored flag: a sound-on state becomes off with the "soundbad"
	            	 // icon, and the reverse.
	            	 if(getSoundFlag()){
							setSoundFlag(false);
							soundBtn.setImageResource(R.drawable.soundbad);
	            	 } else{
	            		 setSoundFlag(true);
	            		 soundBtn.setImageResource(R.drawable.sound);
	            	 }     
	             }
	     });
		// With no "sound" key stored yet, getSoundFlag returns true, so a first launch shows sound
		// on.
		if (getSoundFlag()) {
 			soundBtn.setImageResource(R.drawable.sound);
 		} else {
 			soundBtn.setImageResource(R.drawable.soundbad);
 		}
		
		joyRadio = (RadioButton)findViewById(R.id.joyRadio);
		pedalRadio = (RadioButton)findViewById(R.id.pedalsRadio);
		wheelRadio = (RadioButton)findViewById(R.id.wheelRadio);
		// Each radio click checks itself, unchecks the other two by hand and stores its code:
		// joystick 1, pedals 2, wheel 3.
		joyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joyRadio.setChecked(true);
                pedalRadio.setChecked(false);
                wheelRadio.setChecked(false);
                setSterring(1);
            }
		});
		pedalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joyRadio.setChecked(false);
                pedalRadio.setChecked(true);
                wheelRadio.setChecked(false);
                setSterring(2);
            }
		});
		wheelRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joyRadio.setChecked(false);
                pedalRadio.setChecked(false);
                wheelRadio.setChecked(true);
                setSterring(3);
            }
		});
		// Any stored value other than 1 or 2, such as 3 or an unexpected number, selects the wheel
		// radio.
		int status = getSterring();
		if(status == 1){
			joyRadio.setChecked(true);
			pedalRadio.setChecked(false);
			wheelRadio.setChecked(false);
		}else if(status == 2){
			joyRadio.setChecked(false);
			pedalRadio.setChecked(true);
			wheelRadio.setChecked(false);
		}else{
			joyRadio.setChecked(false);
			pedalRadio.setChecked(false);
			wheelRadio.setChecked(true);
		}
	}
     
	private boolean getSoundFlag(){
     	return userScores.getBoolean("sound", true);
     }
     
     private void setSoundFlag(boolean sound){
     	SharedPreferences.Editor scoresEditor = userScores.edit();
     	scoresEditor.putBoolean("sound", sound);
     	// commit writes synchronously, so the new value is on disk before the click handler
     	// returns.
     	scoresEditor.commit();
     }
     private int getSterring(){
     	return userScores.getInt("ster", 2); // default 2-pedals
     }
     
     private void setSterring(int type){
     	SharedPreferences.Editor scoresEditor = userScores.edit();
     	scoresEditor.putInt("ster", type);
     	scoresEditor.commit();
     }
}
