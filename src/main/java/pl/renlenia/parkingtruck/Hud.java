package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class Hud extends CCLayer { 
    private CCLabel _time;
    /**
     * This label is static so setBest can reach it. Each new Hud replaces it with its own label.
     */
    static private CCLabel _bestTime;
    private CCSprite _breakBtn;
    private CGSize winSize;
    /**
     * This flag is static, so every Hud shares it, and outside code reads or clears it through
     * getPause and setPause.
     */
    static private boolean pause = false;
    private boolean isBreaking = false;
    private int breakPointerId;
    private CGRect _breakRect;
    


    /** Handler for the time info, pause and break controls. **/
    public Hud() {   
        //Receive Touches
        setIsTouchEnabled(true);
        
        winSize = CCDirector.sharedDirector().winSize();
        
        // initialize buttons
        final CCMenuItem _pauseBtn = CCMenuItemImage.item(CCSprite.sprite("pause.png"), CCSprite.sprite("pause.png"), this, "startPause" );
        _pauseBtn.setPosition( 40, winSize.height-40 );
        _breakBtn = CCSprite.sprite("break1.png");
        _breakBtn.setPosition( 47.5f, winSize.height-122.5f );
        addChild(_breakBtn);
 
        // create and initialize a Menu
        CCMenu menu = CCMenu.menu(_pauseBtn);
        menu.setPosition(0, 0);
        addChild(menu);
        
        // initialize clickable area for breaking function
        CGPoint _pos = new CGPoint();
        // The brake touch area is 80x80 starting at (17, h-175), covering y from h-175 to h-95 in
        // GL coordinates.
        _pos = CGPoint.make(17,winSize.height-175);
        CGSize _size = CGSize.make(80,80);
        _breakRect = new CGRect(_pos, _size);
        // initialize labels
        _time = CCLabel.makeLabel( "0:00", "Arial.ttf", 40 );
        _time.setPosition(winSize.width - 70, winSize.height - 30);
        addChild(_time);

        _bestTime = CCLabel.makeLabel( "Best:", "Arial.ttf", 20 );
        _bestTime.setPosition(winSize.width - 70, winSize.height - 60);
        addChild(_bestTime);
        
    }
    
    /** Methods **/
    public void setTime(String newTime) {
    	// format time
    	int minutes = (int)(Float.parseFloat(newTime)/60);
    	// newTime holds seconds as a decimal string, and a null or non-numeric value throws from
    	// Float.parseFloat. For example, "75.5" gives 1 minute with 15.5 left over and is shown as
    	// "1:15". Fractions are dropped.
    	float fTime = Float.parseFloat(newTime)%60;
    	int secTens = (int) (fTime/10);
    	// secUnits holds the units digit of the leftover seconds, so 7.9 seconds prints as "0:07" with
    	// the two digits always paired.
    	int secUnits = (int) (fTime % 10);
    	newTime = Integer.toString(minutes) + ":" + Integer.toString(secTens)  + Integer.toString(secUnits);
        _time.setString(newTime);
    }
    
    /**
     * The pause menu item calls this through the selector name "startPause", so renaming the
     * method breaks the button.
     */
    public void startPause (Object sender) {
    	pause = true;
    }
    
    public static boolean getPause () {
    	return pause;
    } 
    
    public static void setPause (boolean _pause) {
    	pause = _pause;
    }
    
    public boolean getBreaking() {
    	return isBreaking;
    }
    
    public static void setBest(float bestTime) {
    	// Zero means there is no best time yet, so only the prefix is shown.
    	if(bestTime == 0)
    		_bestTime.setString("Best: ");
    	else {	
	    	// format time
	    	int minutes = (int)(bestTime/60);
	    	float fTime = bestTime%60;
	    	int secTens = (int) (fTime/10);
	    	int secUnits = (int) (fTime % 10);
	    	
	    	String newTime = "Best: " + Integer.toString(minutes) + ":" + Integer.toString(secTens)  + Integer.toString(secUnits);
	        _bestTime.setString(newTime);
    	}
        
    }
    
    /** Touch events **/
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	CGPoint pt = new CGPoint();
        // Android reports y from the top. convertToGL flips it to the bottom-left origin that the
        // layout and _breakRect use. The finger that went down is the one at the action index.
        CCDirector.sharedDirector().convertToGL(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), pt);                  
        
        if(_breakRect.contains(pt.x, pt.y)) {
            breakPointerId = event.getPointerId(event.getActionIndex());
        	removeChild(_breakBtn,true);
            _breakBtn = CCSprite.sprite("break2.png");
            _breakBtn.setPosition( 47.5f, winSize.height-122.5f );
            addChild(_breakBtn);
            isBreaking = true;
    	}
    	return super.ccTouchesBegan(event);
    }
    
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // The brake's own finger releases it wherever it lifts, and so does a cancelled gesture.
        if (event.getActionMasked() != MotionEvent.ACTION_CANCEL && event.getPointerId(event.getActionIndex()) != breakPointerId)
        	return true;
        removeChild(_breakBtn,true);
        _breakBtn = CCSprite.sprite("break1.png");
        _breakBtn.setPosition( 47.5f, winSize.height-122.5f );
        addChild(_breakBtn);
        isBreaking = false;
    	
        return true;
    }
}
