/*
 * Draws an on-screen driving control, a horizontal steering wheel on the right and two pedal
 * images on the left, and turns multitouch input into a velocity pair read through getXpaddle and
 * getYpaddle. Each handler converts every pointer to GL coordinates and tests it against fixed
 * rectangles. The constructor picks those rectangles for a 320-high window or for any other
 * height. Steering changes only through updateSter, which keeps the current throttle. The handlers
 * write throttle straight into velocity.y, and every touch-end event clears it.
 */
package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class Pedals extends CCLayer 
{
    private final boolean kEventHandled	= true;
    private final boolean kEventIgnored	= true;
    /**
     * Written per pointer in ccTouchesMoved, so the last pointer of the event decides it. When it
     * ends false and fewer than two pointers are down, the wheel recentres.
     */
    private boolean isPressed;
    private CGPoint kCenter;
    /**
     * x holds steering and y holds throttle, which is only ever -1, 0 or 1. It is non-null from
     * construction on, because both touch paths read and write it.
     */
    private CGPoint velocity;
    private CCSprite _thumb;
    private CGRect backwardRect;
    private CGRect forwardRect;
    private CGRect controlRect;
    /**
     * Wider than controlRect and only keeps isPressed set, so a finger sliding just off the wheel
     * does not snap it back.
     */
    private CGRect relaseControlRect;
    private CGSize winSize;
	/**
	 * Half the width of controlRect, so steering spans -1 to 1 inside it.
	 */
	private float divider=0;

    public Pedals()
    {
    	setIsTouchEnabled(true);
    	winSize=CCDirector.sharedDirector().winSize();
        // Small layout: controlRect runs from width-175 to width-25 around kCenter.x = width-100,
        // so dx ranges over -75..75 and dividing by 75 gives -1..1.
        if(winSize.height == 320){
	        kCenter = CGPoint.make(winSize.width - 100, 60);
	        divider = 75;
	        
	        CCSprite back = CCSprite.sprite("backThrottleSmall.png");
	        back.setPosition(45, 50);
	        addChild(back);
	        
	        CCSprite forward = CCSprite.sprite("throttleSmall.png");
	        forward.setPosition(120, 60);
	        addChild(forward);
	
	        CCSprite _backJoy = CCSprite.sprite("wheelBackSmall.png");
	        _backJoy.setPosition(kCenter);
	        addChild(_backJoy);
	
	        _thumb = CCSprite.sprite("wheelSmall.png");
	        _thumb.setPosition(kCenter);
	        addChild(_thumb);
	
	        backwardRect = CGRect.make(CGPoint.make(0, 0), CGSize.make(80, 100));
	        forwardRect = CGRect.make(CGPoint.make(80, 0), CGSize.make(80, 100));
	        controlRect = CGRect.make(CGPoint.make(winSize.width - 175, 0), CGSize.make(150, 110));
	        relaseControlRect = CGRect.make(CGPoint.make(winSize.width - 250, 0), CGSize.make(300, 300));
	        velocity = CGPoint.make(0.0f,0.0f);
        }
        else{
        	kCenter = CGPoint.make(winSize.width - 130, 60);
	        divider = 100;
	        
	        CCSprite back = CCSprite.sprite("backThrottle.png");
	        back.setPosition(70, 50);
	        addChild(back);
	        
	        CCSprite forward = CCSprite.sprite("throttle.png");
	        forward.setPosition(180, 60);
	        addChild(forward);
	
	        CCSprite _backJoy = CCSprite.sprite("wheelBack.png");
	        _backJoy.setPosition(kCenter);
	        addChild(_backJoy);
	
	        _thumb = CCSprite.sprite("wheel.png");
	        _thumb.setPosition(kCenter);
	        addChild(_thumb);
	
	        backwardRect = CGRect.make(CGPoint.make(0, 0), CGSize.make(145, 100));
	        forwardRect = CGRect.make(CGPoint.make(145, 0), CGSize.make(90, 100));
	        // The same fit for the large layout: width-230 to width-30 around width-130, divided
	        // by 100.
	        controlRect = CGRect.make(CGPoint.make(winSize.width - 230, 0), CGSize.make(200, 110));
	        relaseControlRect = CGRect.make(CGPoint.make(winSize.width - 450, 0), CGSize.make(460, 300));
	        velocity = CGPoint.make(0.0f,0.0f);
        }

        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
    }
    /**
     * Steering is the horizontal offset from kCenter divided by divider, stored in a new point
     * that keeps y. For example, on the small layout a touch at kCenter.x + 30 gives 30 / 75 =
     * 0.4. The thumb follows x only.
     */
    private void updateSter(CGPoint point)
    {
        float dx = point.x - kCenter.x;
       
        dx /= divider;
        velocity=CGPoint.make(dx, velocity.y);

        _thumb.setPosition(CGPoint.make(point.x, kCenter.y));
        
    }
    private void resetJoystick()
    {
        updateSter(kCenter); // make sure _thumb resets
    }
    public float getXpaddle()
    {
        return velocity.x;
    }
    public float getYpaddle(){
    	return velocity.y;
    }
    
    /**
     * Recentres only if the wheel was held, and returns kEventIgnored either way.
     */
    private boolean handleLastTouch()
    {
        if (isPressed)
        {
            resetJoystick();
            isPressed = false;
        }
        return kEventIgnored;
    }
   
    public boolean ccTouchesMoved(MotionEvent event)
    {
        int pointerCount = event.getPointerCount();
        
        for (int i = 0; i < pointerCount; i++)  {
            CGPoint touchLocation = new CGPoint();
            CCDirector.sharedDirector().convertToGL(event.getX(i), event.getY(i), touchLocation);
            
            if (relaseControlRect.contains(touchLocation.x, touchLocation.y))
            {
                isPressed = true;
                if (controlRect.contains(touchLocation.x, touchLocation.y))
                {
                    // Only points inside controlRect steer, which keeps x within -1..1.
                    updateSter(touchLocation);
                }
                
            }
            else
                isPressed = false;

            // Throttle is set by any pointer over a pedal and left unchanged otherwise.
            if (forwardRect.contains(touchLocation.x, touchLocation.y))
            {
                velocity.y = 1;     
            }
            else if(backwardRect.contains(touchLocation.x, touchLocation.y)){
                velocity.y = -1;
            }
            
        }
        // With two or more pointers the wheel holds its position even when isPressed is false.
        if (!isPressed && pointerCount < 2) resetJoystick();
        return super.ccTouchesMoved(event);
    }
    
    /**
     * A fresh touch only sets throttle; steering waits for movement.
     */
    public boolean ccTouchesBegan(MotionEvent event)
    {
        int pointerCount = event.getPointerCount();
        
        for (int i = 0; i < pointerCount; i++)  {
            
            CGPoint touchLocation = new CGPoint();
            CCDirector.sharedDirector().convertToGL(event.getX(i), event.getY(i), touchLocation);

            
            if (forwardRect.contains(touchLocation.x, touchLocation.y))
            {
                velocity.y = 1;
            }
            if (backwardRect.contains(touchLocation.x, touchLocation.y)){
                velocity.y = -1;
            }
            
        }
        return super.ccTouchesBegan(event);
    }
    
    /**
     * Recentres the wheel when exactly one pointer is in the event. Throttle drops to 0 on every
     * end event, until a later move over a pedal sets it again.
     */
    public boolean ccTouchesEnded(MotionEvent event)
    {
        int pointerCount = event.getPointerCount();
        
        
       isPressed = (pointerCount == 1);
            
        if (isPressed)
        {
            resetJoystick();
            isPressed = false;
        }
    	velocity.y = 0;
        return super.ccTouchesEnded(event);
    }



}
