package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

//
//	Joypad class
//	This class takes a touch event and translates to a normalized
//	(x/y from -1 to 1) velocity vector
//

public class Joystick extends CCLayer {

	private final boolean kEventIgnored = true;
	private final boolean kEventHandled = true;

	private CCSprite _thumb;
	private CGPoint velocity;
	private CGPoint kCenter;
	private float THUMB_RADIUS;
	private float JOYSTICK_RADIUS;
	boolean isPressed;
	private int pointerId;

	public Joystick(boolean right) {
		// Layer setup
		setIsTouchEnabled(true);
        
		// Get screen size
		CGSize winSize = CCDirector.sharedDirector().winSize();
         
        // Only a height of exactly 320 selects the small pad, and every other size uses the large
        // one.
        final boolean small = (winSize.height==320);
		// trackpad config
        
        if(small) {           
            JOYSTICK_RADIUS = 110f; 
            THUMB_RADIUS = 40f; 
            // right/left position
    		if (right) { 
    	        kCenter = CGPoint.make( winSize.width-80, 80 );
    		} else { 
                kCenter = CGPoint.make( 60, 60 );
            };
            velocity = CGPoint.make(0.0f, 0.0f);
                       
    		CCSprite _backJoy = CCSprite.sprite("backJoySmall.png");
            _backJoy.setPosition(kCenter);
            addChild(_backJoy);
    		
            _thumb = CCSprite.sprite("thumbSmall.png");
            _thumb.setPosition(kCenter);
            addChild(_thumb);
            
            		
        }
        else {
		JOYSTICK_RADIUS = 180f; 
		THUMB_RADIUS = 90f; 
		// right/left position
		if (right) { 
	        kCenter = CGPoint.make( winSize.width-110, 110 );
		} else { 
            kCenter = CGPoint.make( 110, 110 );
        };
        velocity = CGPoint.make(0.0f, 0.0f);

		CCSprite _backJoy = CCSprite.sprite("backJoy.png");
        _backJoy.setPosition(kCenter);
        addChild(_backJoy);
		
        _thumb = CCSprite.sprite("thumb.png");
        _thumb.setPosition(kCenter);
        addChild(_thumb);
        }		
        // Priority is 0, and false lets touches pass on, so other layers such as Hud still receive
        // them.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
	}
    
    /**
     * A point on the boundary counts as inside.
     */
    static boolean isPointInCircle(CGPoint point, CGPoint center, float radius) {
        float xx = point.x - center.x;
        float yy = point.y - center.y;
        return (radius >= (float) Math.sqrt(xx * xx + yy * yy));
    }
        
	/**
	 * This maps a touch to a velocity of -1 to 1 per axis, clamped to a circle of JOYSTICK_RADIUS.
	 * With radius 180, a touch 360 right of centre clamps to 180 and gives (1, 0). The point
	 * passed in is overwritten when the thumb is clamped. resetJoystick passes kCenter itself,
	 * which is at distance 0 and is therefore never changed.
	 */
	private void updateVelocity(CGPoint point) {
        // Calculate distance and angle from the center.
        float dx = point.x - kCenter.x;
        float dy = point.y - kCenter.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float angle = (float) Math.atan2(dy, dx); // in radians
 
        // NOTE: Velocity goes from -1.0 to 1.0.
        if (dist > JOYSTICK_RADIUS) {
            dx = (float) Math.cos(angle) * JOYSTICK_RADIUS;
            dy = (float) Math.sin(angle) * JOYSTICK_RADIUS;
        }
        velocity = CGPoint.make( dx / JOYSTICK_RADIUS,  dy / JOYSTICK_RADIUS );
        
        // Constrain thumb so that it stays within the joystick
        // boundaries. This is smaller than the joystick radius in
        // order to account for the size of the thumbnail.
        if (dist > THUMB_RADIUS) {
            point.x = kCenter.x + (float) Math.cos(angle) * THUMB_RADIUS;
            point.y = kCenter.y + (float) Math.sin(angle) * THUMB_RADIUS;
        }
 
        // Update thumb.
        _thumb.setPosition(point);
    }

	private void resetJoystick() {
		// Distance 0 yields a velocity of (0, 0) and centres the thumb.
		updateVelocity(kCenter);
	}

	private boolean handleLastTouch() {
		if (isPressed) {
			resetJoystick();
			isPressed = false;
		}
		return true;
	}

	public float getXpaddle() {
		return velocity.x;
	}

	public float getYpaddle() {
		return velocity.y;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		
		if (isPressed) {
			
			int pointCnt = event.getPointerCount();
			// Only the finger that engaged the pad moves it, even when it leaves the pad.
			for (int i = 0; i < pointCnt; ++i) {
				if (event.getPointerId(i) != pointerId)
					continue;
                CGPoint pt = new CGPoint();
                CCDirector.sharedDirector().convertToGL(event.getX(i), event.getY(i), pt);                  
        
                updateVelocity(pt);
            }
        }
        return super.ccTouchesMoved(event);
    }
	  
	
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
		
		int pointCnt = event.getPointerCount();
		for (int i = 0; i < pointCnt; ++i) {
			CGPoint pt = new CGPoint();
            CCDirector.sharedDirector().convertToGL(event.getX(i), event.getY(i), pt);                  
            // Only touches that start inside the pad engage it, and moves are ignored until one
            // does.
            if (isPointInCircle(pt, kCenter, JOYSTICK_RADIUS)) {
                isPressed = true;
                pointerId = event.getPointerId(i);
                updateVelocity(pt);
            }
        }
        return super.ccTouchesBegan(event); 
	}
       
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
    	 // The pad resets when its own finger lifts, or when the gesture is cancelled.
    	 if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getPointerId(event.getActionIndex()) == pointerId)
    		 handleLastTouch();
    	 return kEventHandled;
    }
}
