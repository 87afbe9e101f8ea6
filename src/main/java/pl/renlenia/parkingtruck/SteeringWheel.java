/*
 * Provides an on-screen driving control layer: a steering wheel sprite that turns as a finger
 * drags around its centre, plus forward and backward throttle zones at the bottom left. Its output
 * is velocity, read through getXpaddle (steering, -1 to 1) and getYpaddle (throttle, -1, 0 or 1).
 * The constructor picks small or large sprites and touch areas from the window height. The three
 * touch handlers share velocity, cumulatedAngle, lastPoint and isPressed: a touch's start sets
 * lastPoint, its movement accumulates the turn, and its end recentres.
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

public class SteeringWheel extends CCLayer {
	private final boolean kEventHandled = true;
	private final boolean kEventIgnored = true;
	private CGPoint kCenter;

	private CCSprite _thumb;
	private CGRect backwardRect;
	private CGRect forwardRect;
	private CGRect relaseControlRect;
	private CGPoint velocity;

	private float cumulatedAngle = 0;
	private CGPoint lastPoint;
	boolean isPressed;

	public SteeringWheel() {
		setIsTouchEnabled(true);

		CGSize winSize = CCDirector.sharedDirector().winSize();

		// Only a window height of exactly 320 gets the small layout; every other height uses the
		// large one.
		if (winSize.height == 320) {
			kCenter = CGPoint.make(winSize.width - 70, 70);
			CCSprite backThrottle = CCSprite.sprite("backThrottleSmall.png");
			backThrottle.setPosition(45, 50);
			addChild(backThrottle);
			CCSprite throttle = CCSprite.sprite("throttleSmall.png");
			throttle.setPosition(120, 60);
			addChild(throttle);
			_thumb = CCSprite.sprite("wheelTwoSmall.png");
			_thumb.setPosition(kCenter);
			addChild(_thumb);

			backwardRect = CGRect.make(CGPoint.make(0, 0),
					CGSize.make(80f, 100f));
			forwardRect = CGRect.make(CGPoint.make(80, 0),
					CGSize.make(80f, 100f));
			// Any touch inside this rectangle steers the wheel; it starts 250 left of the right
			// edge and is 300 wide, so it runs past the screen edge.
			relaseControlRect = CGRect.make(CGPoint.make(winSize.width - 250,
					0), CGSize.make(300f, 300f));
			velocity = CGPoint.make(0, 0);
			lastPoint = CGPoint.make(kCenter.x, kCenter.y);
		} else {
			kCenter = CGPoint.make(winSize.width - 100, 100);
			CCSprite backThrottle = CCSprite.sprite("backThrottle.png");
			backThrottle.setPosition(70, 50);
			addChild(backThrottle);
			CCSprite throttle = CCSprite.sprite("throttle.png");
			throttle.setPosition(180, 60);
			addChild(throttle);
			_thumb = CCSprite.sprite("wheelTwo.png");
			_thumb.setPosition(kCenter);
			addChild(_thumb);
			backwardRect = CGRect.make(CGPoint.make(0, 0),
					CGSize.make(145f, 100f));
			forwardRect = CGRect.make(CGPoint.make(145, 0),
					CGSize.make(90f, 100f));
			relaseControlRect = CGRect.make(
					CGPoint.make(winSize.width - 450, 0),
					CGSize.make(460f, 300f));
			velocity = CGPoint.make(0, 0);
			lastPoint = CGPoint.make(kCenter.x, kCenter.y);
		}
		// Priority 0 with swallowing off, so touches still reach other delegates after this layer
		// sees them.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
	}

	/**
	 * True when the point lies within radius of center, boundary included.
	 */
	static boolean isPointInCircle(CGPoint point, CGPoint center, float radius) {
		// Example: point (3,4), centre (0,0), radius 5 gives distance 5, which is true because the
		// boundary counts.
		float dx = point.x - center.x;
		float dy = point.y - center.y;
		return (radius >= (float) Math.sqrt((dx*dx) + (dy*dy)));
	}
	
	private void resetJoystick(){
		cumulatedAngle = 0;
		_thumb.setRotation(cumulatedAngle);
		// Only steering is zeroed; throttle in velocity.y is left as it was.
		velocity.x = 0;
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
	
	private float angleBetweenLinesInDegrees(CGPoint beginLineA, CGPoint endLineA, CGPoint beginLineB, CGPoint endLineB) {
		float a = endLineA.x - beginLineA.x;
		float b = endLineA.y - beginLineA.y;
		float c = endLineB.x - beginLineB.x;
		float d = endLineB.y - beginLineB.y;
		// atan2 takes x first here, so each angle is measured from the vertical axis. Example: a
		// line pointing straight up gives 0, and one pointing right gives 90.
		float atanA = (float)Math.atan2(a, b);
		float atanB = (float)Math.atan2(c, d);
		return (float)((atanA - atanB) * 180f / 3.141592653589793);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		int num = event.getPointerCount();
		for (int i = 0; i < num; i++) {
			CGPoint point = new CGPoint(); 
			CCDirector.sharedDirector().convertToGL(event.getX(i),event.getY(i),point);
			if (relaseControlRect.contains(point.x, point.y)) {
				isPressed = true;
				// The result is negated, so dragging from above the centre to its right (0 minus
				// 90, then negated) adds +90 to the turn.
				float angle = -angleBetweenLinesInDegrees(kCenter, lastPoint,
						kCenter, point);
				// Wraps the step into the -180 to 180 range so crossing the atan2 seam below the
				// centre is not a full-circle jump; for example, 340 becomes -20.
				if (angle > 180)
					angle -= 360;
				else if (angle < -180)
					angle += 360;
				cumulatedAngle += angle;
				// the wheel turns at most 540 degrees each way
				if (cumulatedAngle > 540) {
					cumulatedAngle = 540;
					_thumb.setRotation(cumulatedAngle);
					velocity.x = 1;
				} else if (cumulatedAngle < -540) {
					cumulatedAngle = -540;
					_thumb.setRotation(cumulatedAngle);
					velocity.x = -1;
				} else {
					_thumb.setRotation(cumulatedAngle);
					// Maps the turn linearly to steering; for example, 270 degrees gives 0.5 and
					// -540 gives -1.
					velocity.x = cumulatedAngle / 540f;
				}
				// Storing the new point makes the next move measure only the extra turn since this
				// one.
				lastPoint = point;
			}else
				isPressed=false;
			// Throttle is only set here, never cleared; it stays until the touch ends.
			if (forwardRect.contains(point.x, point.y)){
				velocity.y=1;
			}
			else if (backwardRect.contains(point.x, point.y)){
				velocity.y=-1;
			}
		}
		// With a single finger that is outside the wheel area, the wheel springs back to centre.
		if(!isPressed&&num<2){
			resetJoystick();
		}
		return super.ccTouchesMoved(event);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		int num = event.getPointerCount();
		for (int i = 0; i < num; i++) {
			CGPoint point = new CGPoint(); 
			CCDirector.sharedDirector().convertToGL(event.getX(i),event.getY(i),point);
			// A finger landing on the wheel starts its turn from where it lands.
			if (relaseControlRect.contains(point.x, point.y))
				lastPoint = point;
			// The two zones do not overlap, so a point sets at most one throttle direction.
			if (forwardRect.contains(point.x, point.y)){
				velocity.y=1;
			}
			if (backwardRect.contains(point.x, point.y)){
				velocity.y=-1;
			}
		}
		return super.ccTouchesBegan(event);
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		int num = event.getPointerCount();
		
		// Lifting the only finger recentres the wheel; if other fingers remain, the wheel keeps
		// its angle, but throttle is cleared either way.
		isPressed = (num == 1);
		if(isPressed){
			resetJoystick();
			isPressed = false;
		}
		velocity.y=0;
		return super.ccTouchesEnded(event);
	}
}
