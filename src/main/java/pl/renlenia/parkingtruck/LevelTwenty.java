/*
 * Builds and runs a top-down truck parking level. The constructor lays out four background tiles,
 * a target rectangle, a Box2D truck made of one body and four wheel bodies, static obstacles and
 * world-edge walls, then schedules tick. Each tick steps the zero-gravity world, reads steering
 * and throttle from the control node that scene() added, drives and steers the front wheels, and
 * copies each body's position and angle onto the sprite stored as its user data. The static fields
 * hold the steering mode, elapsed seconds, collision count and win flag; scene() resets them and
 * the static getters and setters expose them. The truck starts static and becomes dynamic, with
 * the contact listener attached, on the 60th tick; tick is unscheduled on a new contact point or
 * when all four wheels lie inside parkOne.
 */
package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.Iterator;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCFollow;
import org.cocos2d.config.ccMacros;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Layer holding the physics world and every level sprite; its static members are shared by
 * whichever instance is running.
 */
public class LevelTwenty extends CCLayer{
	
	 /**
	  * Pixels per Box2D metre: layout values in pixels are divided by 32 to get metres, and tick
	  * multiplies back, so a body at x = 5 m is drawn at 160 px.
	  */
	 protected final static float PTM_RATIO = 32.0f;
	 /**
	  * Zero-gravity world owning every body here; tick steps it inside a lock on itself, and
	  * onExit destroys its bodies and disposes it.
	  */
	 protected final World _world;
	 /**
	  * Target front-wheel angle in radians at full stick deflection; tick multiplies it by the
	  * control's x value, so x = 1 aims the wheels at about -51.4 degrees.
	  */
	 private final float MAX_STEER_ANGLE = 0.8975979f;
	 /**
	  * Gain that turns the steering angle error into joint motor speed: an error of 0.5 rad gives
	  * a motor speed of 1.5 rad/s.
	  */
	 private final float STEER_SPEED = 3f;
	 /**
	  * Scales the control's y value into the force applied to each front wheel, so y = 1 pushes
	  * each wheel with 10 N along its heading.
	  */
	 private final float HORSEPOWERS = 10;

	 /**
	  * HUD created by scene(); tick writes the elapsed seconds to it and reads its braking flag.
	  */
	 private static Hud Hud;
		
	 /**
	  * Half-extents in metres passed to setAsBox, so each wheel box is 0.25 m by 0.625 m, or 8 px
	  * by 20 px.
	  */
	 private float wheelSizeX = 0.125f; 
	 private float wheelSizeY = 0.3125f; 
	 
	 
	 /**
	  * Drive force magnitude, recomputed every tick from the control's y value.
	  */
	 private float engineSpeed = 0f;
	 /**
	  * Target steering angle in radians, recomputed every tick from the control's x value.
	  */
	 private float steeringAngle = 0;
	 
	 /**
	  * Revolute joints between truck and front wheels; tick steers by setting their motor speeds.
	  */
	 private RevoluteJoint leftJoint;
	 private RevoluteJoint rightJoint;
	 private Body truckBody;
	 private Body leftWheel;
	 private Body rightWheel;
	 /**
	  * Rear wheels; each carries a light sprite instead of a tyre sprite, so those lights follow
	  * the rear axle.
	  */
	 private Body leftRearWheel;
	 private Body rightRearWheel;
	
	 /**
	  * Only one of Joy, Pedals or Wheel is created per scene, chosen by ster; tick and onExit pick
	  * the same one with the same ster test.
	  */
	 private static Joystick Joy;
		
	 private static SteeringWheel Wheel;
	 private static Pedals Pedals;
		
	 /**
	  * Control mode: 1 uses the joystick, 2 the pedals, any other value the steering wheel.
	  */
	 private static int ster;
	 /**
	  * Elapsed seconds; tick increments it once every 61 ticks and lowers it by one on a win.
	  */
	 private static int time = 0;
	 /**
	  * Collision count; tick adds one for each new rounded contact point.
	  */
	 private static int contacts = 0;
	 private static boolean isWin = false;
	 /**
	  * Tick counter running 1..61; reaching 61 resets it to 0 and advances time.
	  */
	 private int timer = 0;
	 /**
	  * True until the 60th tick, when the truck is made dynamic and collisions start counting.
	  */
	 private boolean prepare = true;
	 private CCSprite _reverseLight;
	 private CCSprite _brakeLight;
	 private CCSprite _parking;
	 private CCSprite _gasRoof;
	
	 /**
	  * Tracks whether the parking marker is currently visible, so tick can blink it on each
	  * 61-tick period.
	  */
	 private boolean toogleParking = true;

	/**
	 * Target area in metres; the level is won only when all four wheel centres lie inside it.
	 */
	private CGRect parkOne;
	/**
	 * Area in metres under the fuel-station roof; while any wheel is inside it, the roof sprite is
	 * drawn translucent.
	 */
	private CGRect roofRect;
	
	/**
	 * Collects world contacts; it is attached to the world only when the truck turns dynamic, so
	 * nothing is recorded before then.
	 */
	private MyContactListener _contactListener = new MyContactListener();
	/**
	 * Kept in a field so that the same instance passed to schedule can be passed to unschedule
	 * when play stops.
	 */
	private UpdateCallback tickCallback = new UpdateCallback() {
        public void update(float delta) {
        	LevelTwenty.this.tick(delta);
        }
    };
	
	/**
	 * Last rounded contact point already counted; each impact location adds to contacts once
	 * rather than on every tick.
	 */
	private Vector2 tempPos;
		
	/**
	 * Builds the whole level before the first tick: backgrounds, target, truck, scenery, then
	 * walls, and finally schedules tick, which reads the wheels, joints, rectangles and sprites
	 * set up by the earlier calls.
	 */
	protected LevelTwenty() 
	 {        
		setIsAccelerometerEnabled(false);
		final Vector2 gravity = new Vector2(0.0f, 0.0f);
		final boolean doSleep = true;
			
		// Gravity is zero because the world is viewed from above; motion comes only from the wheel
		// forces applied in tick.
		_world = new World(gravity, doSleep);
			 
		CCSprite _backgroundOne = CCSprite.sprite("mapThreeOne.jpg");
		// The four tiles sit at x = ±320 and y = ±200 px, forming a 2 by 2 grid centred on the
		// origin (-480 + 160 = -320).
		_backgroundOne.setPosition(CGPoint.make(-480 + 160,200));
		addChild(_backgroundOne);
		
		CCSprite _backgroundTwo = CCSprite.sprite("mapThreeTwo.jpg");
		_backgroundTwo.setPosition(CGPoint.make(480 - 160,200));
		addChild(_backgroundTwo);
		
		CCSprite _backgroundThree = CCSprite.sprite("mapThreeThree.jpg");
		_backgroundThree.setPosition(CGPoint.make(-480 + 160,-200));
		addChild(_backgroundThree);
		
		CCSprite _backgroundFour = CCSprite.sprite("mapThreeFour.jpg");
		_backgroundFour.setPosition(CGPoint.make(480 - 160,-200));
		addChild(_backgroundFour);
		
		tempPos = new Vector2(0,0);
		
		// Sprites added later draw above earlier ones at equal z-order, so the arrows and marker
		// added here lie under the truck and scenery.
		addParkingPlace();
		
		addTruck();
		
		addEnviroment();
		
		setScreenEdges();
		
		// Registered last, because tick dereferences the wheels, joints, rectangles and sprites
		// made above.
		schedule(tickCallback);
	}

	/**
	 * Creates the scene with the level layer first, then the chosen control node, then the HUD on
	 * top, and resets the shared counters. ster is set after the layer is built; the constructor
	 * does not read it, but tick and onExit do.
	 */
	public static CCScene scene(int steering) 
	{
		CCScene scene = CCScene.node();
     
		
		CCLayer layer = new LevelTwenty();
		scene.addChild(layer);
			
		ster = steering;
		
		// Any value other than 1 or 2 falls through to the steering wheel.
		if (ster == 1){
			Joy = new Joystick (true);
		 	scene.addChild(Joy);
		} 
		else 
	    if (ster == 2){
		 	Pedals = new Pedals();
		 	scene.addChild(Pedals);	
		} else {
			Wheel = new SteeringWheel();
			scene.addChild(Wheel);
		}
						
	    Hud = new Hud();
	    scene.addChild(Hud);
		
		// Cleared here so a new level does not inherit the counts or win flag of the previous one.
		contacts = 0;
		isWin = false;
		time = 0;
		
		return scene;
	}
	
	 /**
	  * Creates the truck as a static body with four dynamic wheels: the front wheels hang on
	  * motorised revolute joints for steering, and the rear wheels are held by prismatic joints
	  * with zero travel. Each body gets a sprite as user data for the sync loop in tick.
	  */
	 private void addTruck(){
		 
	     // In meters: -165/32 = -5.15625 and -265/32 = -8.28125.
	     final Vector2 CAR_STARTING_POS = new Vector2(-165f/PTM_RATIO, -265f/PTM_RATIO);
	     // Wheel offsets in metres from the truck centre before rotation: ±0.5 m sideways, +2.375
	     // m to the front axle and -2.4375 m to the rear axle.
	     Vector2 leftFrontWheelPosition = new Vector2(-0.5f,2.375f);
	     Vector2 rightFrontWheelPosition = new Vector2(0.5f, 2.375f);
	     Vector2 leftRearWheelPosition =  new Vector2( -0.5f,-2.4375f);
	     Vector2 rightRearWheelPosition =  new Vector2( 0.5f, -2.4375f);
	     	     	     	     
	     //Load our car image
	     CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
	     // All sprites start at the origin; the first tick moves each one onto its body.
	     _wheelOne.setPosition(CGPoint.ccp(0, 0));
	     addChild(_wheelOne);
	     
	     CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
	     _wheelTwo.setPosition(CGPoint.ccp(0, 0));
	     addChild(_wheelTwo);
	     	   
	     CCSprite _truck = CCSprite.sprite("bus1.png");
	     _truck.setPosition(CGPoint.ccp(0, 0));
	     addChild(_truck);
	     
	     _reverseLight = CCSprite.sprite("truckBack.png");
	     _reverseLight.setPosition(CGPoint.ccp(0, 0));
	     addChild(_reverseLight);
	     
	     _brakeLight = CCSprite.sprite("truckStop.png");
	     _brakeLight.setPosition(CGPoint.ccp(0, 0));
	     addChild(_brakeLight);
	     	     	     
	     // Create the truck body definition
	     BodyDef truckBodyDef = new BodyDef();
	     // Static at first so it cannot move or be pushed; tick switches it to dynamic on the 60th
	     // tick.
	     truckBodyDef.type = BodyDef.BodyType.StaticBody;
	     truckBodyDef.linearDamping = 0.5f;
	     truckBodyDef.angularDamping = 0.1f;
	     truckBodyDef.position.set(CAR_STARTING_POS);
	    
	     // Create the truck physics body.
	     truckBody = _world.createBody(truckBodyDef);
	     
	     BodyDef wheelBodyDef = new BodyDef();
	     // Each wheel starts at the truck start position plus its offset, e.g. the left front
	     // wheel at (-5.65625, -5.90625) m.
	     wheelBodyDef.position.set(CAR_STARTING_POS);
	     wheelBodyDef.type = BodyDef.BodyType.DynamicBody;
	     wheelBodyDef.position.add(leftFrontWheelPosition);
	     
	     leftWheel = _world.createBody(wheelBodyDef);
	     
	     wheelBodyDef = new BodyDef();
	     wheelBodyDef.position.set(CAR_STARTING_POS);
	     wheelBodyDef.type = BodyDef.BodyType.DynamicBody;
	     wheelBodyDef.position.add(rightFrontWheelPosition);
	     
	     rightWheel = _world.createBody(wheelBodyDef);
	     
	     wheelBodyDef = new BodyDef();
	     wheelBodyDef.position.set(CAR_STARTING_POS);
	     wheelBodyDef.type = BodyDef.BodyType.DynamicBody;
	     wheelBodyDef.position.add(leftRearWheelPosition);
	     
	     leftRearWheel = _world.createBody(wheelBodyDef);
	     
	     wheelBodyDef = new BodyDef();
	     wheelBodyDef.position.set(CAR_STARTING_POS);
	     wheelBodyDef.type = BodyDef.BodyType.DynamicBody;
	     wheelBodyDef.position.add(rightRearWheelPosition);
	     
	     rightRearWheel = _world.createBody(wheelBodyDef);
	     
	     // Set the truck bounding box
	     PolygonShape truckBoxDef = new PolygonShape();
	     // Half-extents of 20.5 px by 89.5 px, i.e. 0.640625 m by 2.796875 m, giving a 41 by 179
	     // px box.
	     truckBoxDef.setAsBox(20.5f/PTM_RATIO,89.5f/ PTM_RATIO);
	     
	     FixtureDef truckBodyFixtureDef = new FixtureDef();	     
	     truckBodyFixtureDef.shape = truckBoxDef;    
	     truckBodyFixtureDef.density = 1.0f;
	     truckBodyFixtureDef.restitution = 0;
	     
	     truckBody.createFixture(truckBodyFixtureDef);
	     
	     //Create front wheels fixtures
	     PolygonShape wheelShapeDef = new PolygonShape();
	     wheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

	     FixtureDef wheelShapeFixtureDef = new FixtureDef();
	     wheelShapeFixtureDef.shape = wheelShapeDef;
	     wheelShapeFixtureDef.density = 1.0f;
	     wheelShapeFixtureDef.friction = 1.0f;
	     
	     leftWheel.createFixture(wheelShapeFixtureDef);
	     
	     // Box2D copies the shape into the fixture, so the shape can be disposed and replaced once
	     // the fixture exists.
	     wheelShapeDef.dispose();
	     wheelShapeDef = new PolygonShape();
	     wheelShapeDef.setAsBox(wheelSizeX,wheelSizeY);

	     wheelShapeFixtureDef = new FixtureDef();
	     wheelShapeFixtureDef.shape = wheelShapeDef;
	     wheelShapeFixtureDef.density = 1.0f;
	     wheelShapeFixtureDef.friction = 1.0f;
	     
	     rightWheel.createFixture(wheelShapeFixtureDef);
	        
	     // Rear wheels
	     wheelShapeDef.dispose();
	     wheelShapeDef = new PolygonShape();
	     wheelShapeDef.setAsBox(wheelSizeX,wheelSizeY);

	     wheelShapeFixtureDef = new FixtureDef();
	     wheelShapeFixtureDef.shape = wheelShapeDef;
	     wheelShapeFixtureDef.density = 1.0f;
	     wheelShapeFixtureDef.friction = 1.0f;
	     // Fixtures sharing a negative group index never collide with each other, so the two rear
	     // wheels ignore each other; the front wheels are left in the default group.
	     wheelShapeFixtureDef.filter.groupIndex = -1;
	     
	     leftRearWheel.createFixture(wheelShapeFixtureDef);
	     
	     wheelShapeDef.dispose();
	     wheelShapeDef = new PolygonShape();
	     wheelShapeDef.setAsBox(wheelSizeX,wheelSizeY);

	     wheelShapeFixtureDef = new FixtureDef();
	     wheelShapeFixtureDef.shape = wheelShapeDef;
	     wheelShapeFixtureDef.density = 1.0f;
	     wheelShapeFixtureDef.friction = 1.0f;
	     wheelShapeFixtureDef.filter.groupIndex = -1;
	     
	     rightRearWheel.createFixture(wheelShapeFixtureDef);
	     				
	     
	     //create joints
	     RevoluteJointDef leftJointDef = new RevoluteJointDef();
	        // Anchoring at the wheel centre makes the wheel pivot in place; the joint angle counts
	        // from 0 at this pose.
	        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
	        leftJointDef.collideConnected = false;
	        // The motor is the steering actuator: tick sets its speed each frame, and
	        // maxMotorTorque caps the torque it may use to reach that speed.
	        leftJointDef.enableMotor = true;
	        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
	        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
	        leftJointDef.maxMotorTorque = 100f;
	        
	     RevoluteJointDef rightJointDef = new RevoluteJointDef();
	        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
	        rightJointDef.collideConnected = false;
	        rightJointDef.enableMotor = true;
	        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
	        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
	        rightJointDef.maxMotorTorque = 100f;
	        
	        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
	        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
	        
	     PrismaticJointDef leftRearJointDef = new PrismaticJointDef(); 
	     // A prismatic joint also blocks relative rotation, and with both translation limits at 0
	     // along the (1,0) axis the rear wheel is held to the truck.
	     leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1,0));
	     leftRearJointDef.enableLimit = true;
	     leftRearJointDef.upperTranslation = 0f;
	     leftRearJointDef.lowerTranslation = 0f;
	     leftRearJointDef.collideConnected = false;

	     PrismaticJointDef rightRearJointDef = new PrismaticJointDef(); 
	     rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1,0));
	     rightRearJointDef.enableLimit = true;
	     rightRearJointDef.upperTranslation = 0f;
	     rightRearJointDef.lowerTranslation = 0f;
	     rightRearJointDef.collideConnected = false;
	      
	     _world.createJoint(leftRearJointDef);
	     _world.createJoint(rightRearJointDef);
	        
	     //set the user data
	     rightWheel.setUserData(_wheelOne);  // Set the user data of the body of the wheelOne fixture to interface
	     leftWheel.setUserData(_wheelTwo);
	     rightRearWheel.setUserData(_reverseLight);
	     leftRearWheel.setUserData(_brakeLight);	     
	     truckBody.setUserData(_truck); //This sets CCSprite's postion to the postion of truckBody
	     	   
	     //set starting position
	     truckBody.setTransform(CAR_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(90));
	     
	     // Set the sleeping flags          
	     truckBody.setSleepingAllowed(false);
	     rightWheel.setSleepingAllowed(false);
	     leftWheel.setSleepingAllowed(false);
	     rightRearWheel.setSleepingAllowed(false);
	     leftRearWheel.setSleepingAllowed(false);
	     
	     // Scrolls the layer so the truck sprite stays in view as it moves.
	     runAction(CCFollow.action(_truck));
	        
	     truckBoxDef.dispose();
	     wheelShapeDef.dispose();
	 }
	 
	 /**
	  * Places the static scenery: sprites are added at the origin and moved onto their bodies by
	  * the first tick, except the roof shadow and fuel roof, which have no body and keep fixed
	  * pixel positions. One BodyDef, PolygonShape, CircleShape and FixtureDef are reused
	  * throughout.
	  */
	 private void addEnviroment(){
		 
		 CCSprite [] _cars = new CCSprite[5];
		 CCSprite [] _treesTwo = new CCSprite[10];
		 CCSprite [] _trash = new CCSprite[2];
		 CCSprite [] _trucks = new CCSprite [4];
		 CCSprite [] _trailers = new CCSprite [4];
		 
		 _cars[0] = CCSprite.sprite("car6.png");
		 _cars[0].setPosition(CGPoint.ccp(0, 0));
		 addChild(_cars[0]);
		 
		 _cars[1] = CCSprite.sprite("car7.png");
		 _cars[1].setPosition(CGPoint.ccp(0, 0));
		 addChild(_cars[1]);
		 
		 _cars[2] = CCSprite.sprite("car8.png");
		 _cars[2].setPosition(CGPoint.ccp(0, 0));
		 addChild(_cars[2]);
		 
		 _cars[3] = CCSprite.sprite("car9.png");
		 _cars[3].setPosition(CGPoint.ccp(0, 0));
		 addChild(_cars[3]);
		 
		 _cars[4] = CCSprite.sprite("car6.png");
		 _cars[4].setPosition(CGPoint.ccp(0, 0));
		 addChild(_cars[4]);
		 
		 _trucks[0] = CCSprite.sprite("scania.png");
		 _trucks[0].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trucks[0]);
		 
		 _trucks[1] = CCSprite.sprite("merc.png");
		 _trucks[1].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trucks[1]);
		 
		 _trucks[2] = CCSprite.sprite("volvo.png");
		 _trucks[2].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trucks[2]);
		 
		 _trucks[3] = CCSprite.sprite("merc.png");
		 _trucks[3].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trucks[3]);
		 
		 _trailers[0] = CCSprite.sprite("trailer1.png");
		 _trailers[0].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trailers[0]);
		 
		 _trailers[1] = CCSprite.sprite("trailer4.png");
		 _trailers[1].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trailers[1]);
		 
		 _trailers[2] = CCSprite.sprite("trailer2.png");
		 _trailers[2].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trailers[2]);
		 
		 _trailers[3] = CCSprite.sprite("trailer3.png");
		 _trailers[3].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trailers[3]);
		 
		 CCSprite _treesOne = CCSprite.sprite("tree2.png");
		 _treesOne.setPosition(CGPoint.ccp(0, 0));
		 addChild(_treesOne);
		 
		 // Ten tree sprites, matched by index to the ten tree bodies below.
		 for (int i=0; i < _treesTwo.length; i++){
			 
			 _treesTwo[i] = CCSprite.sprite("tree3.png");
			 _treesTwo[i].setPosition(CGPoint.ccp(0, 0));
			 addChild(_treesTwo[i]);		 
		 }
		 
		 CCSprite _roofShadow = CCSprite.sprite("roofShadow.png");
		 _roofShadow.setPosition(CGPoint.ccp(150, 95));
		 addChild(_roofShadow);
		 
		 _gasRoof = CCSprite.sprite("gasRoof.jpg");
		 _gasRoof.setPosition(CGPoint.ccp(180, 140));
		 addChild(_gasRoof);
		 
		 CCSprite _gasPrice = CCSprite.sprite("gasPrice.png");
		 _gasPrice.setPosition(CGPoint.ccp(0, 0));
		 addChild(_gasPrice);
		 
		 _trash[0] = CCSprite.sprite("trashClose.png");
		 _trash[0].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trash[0]);
		 
		 _trash[1] = CCSprite.sprite("trashClose.png");
		 _trash[1].setPosition(CGPoint.ccp(0, 0));
		 addChild(_trash[1]);
		 				 
		 // Every body here is created at the origin from this shared definition and then moved
		 // with setTransform.
		 BodyDef staticBodyDef = new BodyDef();
		 staticBodyDef.position.set(0,0);
		 staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		 // Reshaped before each group of bodies; earlier fixtures keep their own copies, so
		 // reshaping does not change them.
		 PolygonShape box = new PolygonShape();
		 // A 20 px square collider (0.3125 m half-extent) for the single large tree.
		 box.setAsBox(10f/PTM_RATIO , 10f/PTM_RATIO ); 
		 
		 FixtureDef boxFixture = new FixtureDef();		 
		 boxFixture.shape = box;
		 boxFixture.restitution = 0;
		
		 Body treesBodyOne = _world.createBody(staticBodyDef);
		
		 treesBodyOne.createFixture(boxFixture);
		 treesBodyOne.setUserData(_treesOne);
		 // PTM_RATIO is a float, so -325/PTM_RATIO is float division giving -10.15625 m rather
		 // than an integer quotient.
		 treesBodyOne.setTransform(-325/PTM_RATIO , 370/PTM_RATIO , treesBodyOne.getAngle());
		 
		 Body [] treesBodyTwo = new Body[10];
		 
		 // Smaller trees get a 10 px square collider.
		 box.setAsBox(5f/PTM_RATIO , 5f/PTM_RATIO ); 
		 boxFixture.shape = box;
		 
		 for (int i=0; i < treesBodyTwo.length; i++){
			 
			 treesBodyTwo[i] = _world.createBody(staticBodyDef);
			 treesBodyTwo[i].createFixture(boxFixture);
			 treesBodyTwo[i].setUserData(_treesTwo[i]);		 
		 }
				 
		 treesBodyTwo[0].setTransform(-255/PTM_RATIO , 160/PTM_RATIO , treesBodyTwo[0].getAngle());
		 treesBodyTwo[1].setTransform(-280/PTM_RATIO , -125/PTM_RATIO , treesBodyTwo[1].getAngle());
		 treesBodyTwo[2].setTransform(-155/PTM_RATIO , -125/PTM_RATIO , treesBodyTwo[2].getAngle());
		 treesBodyTwo[3].setTransform(-30/PTM_RATIO , -125/PTM_RATIO , treesBodyTwo[3].getAngle());
		 treesBodyTwo[4].setTransform(100/PTM_RATIO , -125/PTM_RATIO , treesBodyTwo[4].getAngle());
		 treesBodyTwo[5].setTransform(220/PTM_RATIO , -125/PTM_RATIO , treesBodyTwo[5].getAngle());
		 treesBodyTwo[6].setTransform(280/PTM_RATIO , -195/PTM_RATIO , treesBodyTwo[6].getAngle());
		 treesBodyTwo[7].setTransform(230/PTM_RATIO , -265/PTM_RATIO , treesBodyTwo[7].getAngle());
		 treesBodyTwo[8].setTransform(130/PTM_RATIO , -270/PTM_RATIO , treesBodyTwo[8].getAngle());
		 treesBodyTwo[9].setTransform(-340/PTM_RATIO , -220/PTM_RATIO , treesBodyTwo[9].getAngle());
		 
		 // Hedge bodies carry no user data, so they only collide and are never moved by the sync
		 // loop.
		 Body [] hedgeBodies = new Body[3];
		 		 
		 box.setAsBox(30/PTM_RATIO , 75/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 hedgeBodies[0] = _world.createBody(staticBodyDef);
		 hedgeBodies[0].createFixture(boxFixture);
		 hedgeBodies[0].setTransform(-400/PTM_RATIO , -185/PTM_RATIO , hedgeBodies[0].getAngle());
		 
		 box.setAsBox(65/PTM_RATIO , 15/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 hedgeBodies[1] = _world.createBody(staticBodyDef);
		 hedgeBodies[1].createFixture(boxFixture);
		 hedgeBodies[1].setTransform(-364/PTM_RATIO , 165/PTM_RATIO , hedgeBodies[1].getAngle());
		 
		 box.setAsBox(28/PTM_RATIO , 110/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 hedgeBodies[2] = _world.createBody(staticBodyDef);
		 hedgeBodies[2].createFixture(boxFixture);
		 hedgeBodies[2].setTransform(-401/PTM_RATIO , 290/PTM_RATIO , hedgeBodies[2].getAngle());
		 
		 box.setAsBox(18/PTM_RATIO , 368/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 // A 36 by 736 px wall at x = 621 px, on the right side of the map.
		 Body buildingBody = _world.createBody(staticBodyDef);
		 buildingBody.createFixture(boxFixture);
		 buildingBody.setTransform(621/PTM_RATIO , 32/PTM_RATIO , buildingBody.getAngle());
		 
		 box.setAsBox(13/PTM_RATIO , 122.5f/PTM_RATIO);
		 boxFixture.shape = box;
		 
		 Body [] flowerBodies = new Body[3];
		 
		 flowerBodies[0] = _world.createBody(staticBodyDef);
		 flowerBodies[0].createFixture(boxFixture);
		 flowerBodies[0].setTransform(604/PTM_RATIO , -212/PTM_RATIO , flowerBodies[0].getAngle());
		 
		 flowerBodies[1] = _world.createBody(staticBodyDef);
		 flowerBodies[1].createFixture(boxFixture);
		 flowerBodies[1].setTransform(604/PTM_RATIO , 159/PTM_RATIO , flowerBodies[1].getAngle());
		 
		 // Round obstacle of 100 px diameter for the third flower bed.
		 CircleShape circleBox = new CircleShape();
		 circleBox.setRadius(50/PTM_RATIO);
		 
		 boxFixture.shape = circleBox;
		 
		 flowerBodies[2] = _world.createBody(staticBodyDef);
		 flowerBodies[2].createFixture(boxFixture);
		 flowerBodies[2].setTransform(180/PTM_RATIO , -193/PTM_RATIO , flowerBodies[2].getAngle());
		 
		 box.setAsBox(80/PTM_RATIO , 10.5f/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 Body busStopBody = _world.createBody(staticBodyDef);
		 busStopBody.createFixture(boxFixture);
		 busStopBody.setTransform(-157/PTM_RATIO , -189/PTM_RATIO , busStopBody.getAngle());
		 
		 box.setAsBox(23/PTM_RATIO , 18/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 // The four distributor bodies share one 46 by 36 px box.
		 Body [] distributorBodies = new Body[4];
		 
		 distributorBodies[0] = _world.createBody(staticBodyDef);
		 distributorBodies[0].createFixture(boxFixture);
		 distributorBodies[0].setTransform(10/PTM_RATIO , 10/PTM_RATIO , distributorBodies[0].getAngle());
		 
		 distributorBodies[1] = _world.createBody(staticBodyDef);
		 distributorBodies[1].createFixture(boxFixture);
		 distributorBodies[1].setTransform(250/PTM_RATIO , 10/PTM_RATIO , distributorBodies[1].getAngle());
		 
		 distributorBodies[2] = _world.createBody(staticBodyDef);
		 distributorBodies[2].createFixture(boxFixture);
		 distributorBodies[2].setTransform(46/PTM_RATIO , 212/PTM_RATIO , distributorBodies[2].getAngle());
		 
		 distributorBodies[3] = _world.createBody(staticBodyDef);
		 distributorBodies[3].createFixture(boxFixture);
		 distributorBodies[3].setTransform(283/PTM_RATIO , 212/PTM_RATIO , distributorBodies[3].getAngle());
		 
		 // The same circle is shrunk to a 25 px diameter for the four roof posts.
		 circleBox.setRadius(12.5f/PTM_RATIO);
		 boxFixture.shape = circleBox;
		 
		 Body [] roofBodies = new Body[4];
		 
		 roofBodies[0] = _world.createBody(staticBodyDef);
		 roofBodies[0].createFixture(boxFixture);
		 roofBodies[0].setTransform(-45/PTM_RATIO , 11/PTM_RATIO , roofBodies[0].getAngle());
		 
		 roofBodies[1] = _world.createBody(staticBodyDef);
		 roofBodies[1].createFixture(boxFixture);
		 roofBodies[1].setTransform(302/PTM_RATIO , 11/PTM_RATIO , roofBodies[1].getAngle());
		 
		 roofBodies[2] = _world.createBody(staticBodyDef);
		 roofBodies[2].createFixture(boxFixture);
		 roofBodies[2].setTransform(-2/PTM_RATIO , 212/PTM_RATIO , roofBodies[2].getAngle());
		 
		 roofBodies[3] = _world.createBody(staticBodyDef);
		 roofBodies[3].createFixture(boxFixture);
		 roofBodies[3].setTransform(339/PTM_RATIO , 212/PTM_RATIO , roofBodies[3].getAngle());
		 
		 
		 // Six vertices in counterclockwise order make a convex hexagon 100 px wide and 30 px
		 // tall; box.set replaces the box outline with it.
		 Vector2 [] gasPriceVector = new Vector2[6];
		 gasPriceVector[0] = new Vector2(-50f/PTM_RATIO , -8f/PTM_RATIO );
		 gasPriceVector[1] = new Vector2(0 , -15f/PTM_RATIO );
		 gasPriceVector[2] = new Vector2(50f/PTM_RATIO , -8f/PTM_RATIO );
		 gasPriceVector[3] = new Vector2(50f/PTM_RATIO , 8f/PTM_RATIO );
		 gasPriceVector[4] = new Vector2(0 , 15f/PTM_RATIO );
		 gasPriceVector[5] = new Vector2(-50f/PTM_RATIO , 8f/PTM_RATIO );
		 
		 box.set(gasPriceVector);
		 
		 boxFixture.shape = box;
		 
		 Body gasPriceBody = _world.createBody(staticBodyDef);
		 gasPriceBody.createFixture(boxFixture);
		 gasPriceBody.setUserData(_gasPrice);
		 gasPriceBody.setTransform(-295/PTM_RATIO , 230/PTM_RATIO , gasPriceBody.getAngle());
		 
		 Body [] carsBodies = new Body[6];
		 
		 // Five car bodies, one per car sprite, share a 27 by 76 px box.
		 box.setAsBox(13.5f/PTM_RATIO , 38f/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 for (int i=0; i<5; i++){
			 
			 carsBodies[i] = _world.createBody(staticBodyDef);
			 carsBodies[i].createFixture(boxFixture);
			 carsBodies[i].setUserData(_cars[i]);		 
		 }
		 
		 // Angles are passed in radians; the sync loop negates them in degrees, so this -125
		 // degree body shows its sprite at rotation 125.
		 carsBodies[0].setTransform(490/PTM_RATIO , -10/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-125));
		 carsBodies[1].setTransform(490/PTM_RATIO , -140/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(50));
		 carsBodies[2].setTransform(490/PTM_RATIO , -205/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-125));
		 carsBodies[3].setTransform(490/PTM_RATIO , 80/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-125));
		 carsBodies[4].setTransform(-50/PTM_RATIO , -45/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 
		 box.setAsBox(23.5f/PTM_RATIO , 13.5f/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 Body [] trashBodies = new Body[2];
		 
		 trashBodies[0] = _world.createBody(staticBodyDef);
		 trashBodies[0].createFixture(boxFixture);
		 trashBodies[0].setUserData(_trash[0]);
		 
		 trashBodies[1] = _world.createBody(staticBodyDef);
		 trashBodies[1].createFixture(boxFixture);
		 trashBodies[1].setUserData(_trash[1]);
		 
		 trashBodies[0].setTransform(-240/PTM_RATIO , 275/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 trashBodies[1].setTransform(-240/PTM_RATIO , 355/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 
		 // The four parked-truck bodies share a 41 by 107 px box, all turned ±90 degrees below.
		 box.setAsBox(20.5f/PTM_RATIO , 53.5f/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 Body [] truckBodies = new Body[4];
		 
		 truckBodies[0] = _world.createBody(staticBodyDef);
		 truckBodies[0].createFixture(boxFixture);
		 truckBodies[0].setUserData(_trucks[0]);
		 
		 truckBodies[1] = _world.createBody(staticBodyDef);
		 truckBodies[1].createFixture(boxFixture);
		 truckBodies[1].setUserData(_trucks[1]);
		 
		 truckBodies[2] = _world.createBody(staticBodyDef);
		 truckBodies[2].createFixture(boxFixture);
		 truckBodies[2].setUserData(_trucks[2]);
		 
		 truckBodies[3] = _world.createBody(staticBodyDef);
		 truckBodies[3].createFixture(boxFixture);
		 truckBodies[3].setUserData(_trucks[3]);
		 
		 truckBodies[0].setTransform(355/PTM_RATIO , 70/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 truckBodies[1].setTransform(335/PTM_RATIO , 160/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 truckBodies[2].setTransform(350/PTM_RATIO , 360/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(90));
		 truckBodies[3].setTransform(-385/PTM_RATIO , -330/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(90));
		 
		 // The four trailers share a 40 by 215 px box; each lies 100 px from the truck it pairs
		 // with, along x.
		 box.setAsBox(20f/PTM_RATIO , 107.5f/PTM_RATIO );
		 boxFixture.shape = box;
		 
		 Body [] trailerBodies = new Body[4];
		 
		 trailerBodies[0] = _world.createBody(staticBodyDef);
		 trailerBodies[0].createFixture(boxFixture);
		 trailerBodies[0].setUserData(_trailers[0]);
		 
		 trailerBodies[1] = _world.createBody(staticBodyDef);
		 trailerBodies[1].createFixture(boxFixture);
		 trailerBodies[1].setUserData(_trailers[1]);
		 
		 trailerBodies[2] = _world.createBody(staticBodyDef);
		 trailerBodies[2].createFixture(boxFixture);
		 trailerBodies[2].setUserData(_trailers[2]);
		 
		 trailerBodies[3] = _world.createBody(staticBodyDef);
		 trailerBodies[3].createFixture(boxFixture);
		 trailerBodies[3].setUserData(_trailers[3]);
		 
		 trailerBodies[0].setTransform(255/PTM_RATIO , 70/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 trailerBodies[1].setTransform(235/PTM_RATIO , 160/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(-90));
		 trailerBodies[2].setTransform(450/PTM_RATIO , 360/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(90));
		 trailerBodies[3].setTransform(-285/PTM_RATIO , -330/PTM_RATIO , ccMacros.CC_DEGREES_TO_RADIANS(90));
		 // Fixtures hold their own shape copies, so the shared shapes can be freed here.
		 box.dispose();
		 circleBox.dispose();
	 }
	 
	 /**
	  * Encloses the playing area in four thin static walls so the truck cannot leave the map.
	  */
	 private void setScreenEdges()
	 {
		 
		 BodyDef staticBodyDef = new BodyDef();
		 staticBodyDef.position.set(0,0);
		 staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		 Body [] edgesBody = new Body[4];
		 
		 PolygonShape longBox = new PolygonShape();
		 // Horizontal walls are 1280 by 10 px; placed at y = ±405 px, their inner faces lie at y =
		 // ±400 px.
		 longBox.setAsBox(640/PTM_RATIO , 5/PTM_RATIO ); 
		 
		 PolygonShape shortBox = new PolygonShape();
		 // Vertical walls are 10 by 800 px; placed at x = ±645 px, their inner faces lie at x =
		 // ±640 px.
		 shortBox.setAsBox(5/PTM_RATIO , 400/PTM_RATIO);
		 
		 FixtureDef boxFixture = new FixtureDef();	     
		 boxFixture.shape = longBox;
		 boxFixture.restitution = 0;
			
		    
		 edgesBody[0] = _world.createBody(staticBodyDef);
		 edgesBody[0].createFixture(boxFixture);
		 edgesBody[0].setTransform(0 , -405/PTM_RATIO , edgesBody[0].getAngle());
		 
		 edgesBody[1] = _world.createBody(staticBodyDef);
		 edgesBody[1].createFixture(boxFixture);
		 edgesBody[1].setTransform(0 , 405/PTM_RATIO , edgesBody[1].getAngle());
		 
		 boxFixture.shape = shortBox;
		 
		 edgesBody[2] = _world.createBody(staticBodyDef);
		 edgesBody[2].createFixture(boxFixture);
		 edgesBody[2].setTransform(-645/PTM_RATIO , 0 , edgesBody[2].getAngle());
		 
		 edgesBody[3] = _world.createBody(staticBodyDef);
		 edgesBody[3].createFixture(boxFixture);
		 edgesBody[3].setTransform(645/PTM_RATIO , 0 , edgesBody[3].getAngle());
		 
		 longBox.dispose();
		 shortBox.dispose();
	 }
	 
	/**
	 * Adds the guide arrows and the blinking marker in pixels, and builds the two test rectangles
	 * in metres to match Box2D body positions.
	 */
	private void addParkingPlace(){
		
		 CCSprite [] _arrows = new CCSprite[3];
		 
		 _arrows[0] = CCSprite.sprite("arrow.png");
		 _arrows[0].setPosition(CGPoint.ccp(0, -345));
		 addChild(_arrows[0]);
		 _arrows[0].setRotation(90);
		 
		 _arrows[1] = CCSprite.sprite("arrow.png");
		 _arrows[1].setPosition(CGPoint.ccp(360, -130));
		 addChild(_arrows[1]);
		 _arrows[1].setRotation(-30);
		 
		 _arrows[2] = CCSprite.sprite("arrow.png");
		 _arrows[2].setPosition(CGPoint.ccp(-90, 120));
		 addChild(_arrows[2]);
		 
		 _parking = CCSprite.sprite("parkhere.png");
		 _parking.setPosition(CGPoint.ccp(25, 280));
		 addChild(_parking);
		 
		 CGPoint _originPark_One = new CGPoint();
		 // Target origin (-50, 240) px with size 190 by 90 px, so parkOne spans x -50..140 px and
		 // y 240..330 px, i.e. -1.5625..4.375 m by 7.5..10.3125 m.
		 _originPark_One = CGPoint.ccp(-50F/PTM_RATIO, 240F/PTM_RATIO);
		 
		 CGSize _sizePark_One = CGSize.make(190F/PTM_RATIO, 90F/PTM_RATIO);
		 
	 	 parkOne = new CGRect( _originPark_One, _sizePark_One);
	 	 
	 	CGPoint _originRoof = new CGPoint();
		 // Roof area spans x -92..418 px and y -64..336 px.
		 _originRoof = CGPoint.ccp(-92F/PTM_RATIO, -64F/PTM_RATIO);
		 
		 CGSize _sizeRoof = CGSize.make(510F/PTM_RATIO, 400F/PTM_RATIO);
		 
		 roofRect = new CGRect( _originRoof, _sizeRoof);
	 }
	 
	 /**
	  * Tests the four wheel body origins, in metres, against the roof and target rectangles. It
	  * sets the roof sprite's opacity as a side effect and returns true only when every wheel is
	  * inside parkOne.
	  */
	 private boolean checkPosition(int position){
		 
		 Vector2 posLeftWheel = leftWheel.getPosition();
		 CGPoint posLeft = new CGPoint();
		 posLeft.x = posLeftWheel.x;
		 posLeft.y = posLeftWheel.y;
		 
		 Vector2 posRightWheel = rightWheel.getPosition();
		 CGPoint posRight = new CGPoint();
		 posRight.x = posRightWheel.x;
		 posRight.y = posRightWheel.y;
		 
		 Vector2 posLeftRearWheel = leftRearWheel.getPosition();
		 CGPoint posLeftRear = new CGPoint();
		 posLeftRear.x = posLeftRearWheel.x;
		 posLeftRear.y = posLeftRearWheel.y;
		 
		 Vector2 posRightRearWheel = rightRearWheel.getPosition();
		 CGPoint posRightRear = new CGPoint();
		 posRightRear.x = posRightRearWheel.x;
		 posRightRear.y = posRightRearWheel.y;
		 
		 boolean leftOneRoof = CGRect.containsPoint(roofRect, posLeft);
		 boolean rightOneRoof = CGRect.containsPoint(roofRect, posRight);
		 boolean leftRearOneRoof = CGRect.containsPoint(roofRect, posLeftRear);
		 boolean rightRearOneRoof = CGRect.containsPoint(roofRect, posRightRear);
		 		//gasRoof
		 		if (leftOneRoof || rightOneRoof || leftRearOneRoof || rightRearOneRoof) {
		 			
		 			_gasRoof.setOpacity(100);
		 			
		 		} else {
		 			_gasRoof.setOpacity(255);
		 		}
		 		
		 boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
		 boolean rightOne = CGRect.containsPoint(parkOne, posRight);
		 boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
		 boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
		 		
		 // One wheel outside the target is enough to return false.
		 boolean isOnPos = (leftOne && rightOne && leftRearOne && rightRearOne);
		 		return isOnPos;
	 }
	 
		/**
		 * Reports each finished touch as handled without acting on it.
		 */
		@Override
		public boolean ccTouchesEnded(MotionEvent event) {	
			
			return true;
		}
	 
		/**
		 * Removes a wheel's sideways sliding: the dot product gives velocity along the body's
		 * local x axis, and an impulse of -mass times that velocity cancels it in one step.
		 * Example: front wheel mass 0.15625 kg (0.25 × 0.625 m² at density 1) sliding 2 m/s
		 * sideways gets an impulse of 0.3125 N·s against the slide. The angular impulse then
		 * removes 10% of the spin.
		 */
		private void killOrthogonalVelocity(Body targetBody){
		    Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1,0));	    
			float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
			currentRightNormal.x *= value;
			currentRightNormal.y *= value;
			currentRightNormal.x *= targetBody.getMass();
			currentRightNormal.y *= targetBody.getMass();
			currentRightNormal.x = -currentRightNormal.x;
			currentRightNormal.y = -currentRightNormal.y;
			Vector2 impulse = currentRightNormal;
			targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true); 
			targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true );
		}
		 /**
		  * Plain 2D dot product: (1,0)·(3,4) = 3.
		  */
		 private float b2Dot(Vector2 first, Vector2 second){
			return first.x * second.x + first.y * second.y;
		}
	
		 /**
		  * Static, so the count is shared by whichever instance is running; scene() and the 60th
		  * tick reset it to 0.
		  */
		 public static int getContacts(){
			 
			 return contacts;
		 }
		 
		 public static void setContacts(int cont){
			 
			 contacts = cont;
		 }
		 
		 public static boolean getWin(){
			 
			 return isWin;
		 }
		 
		 public static void setWin(boolean win){
			 
			 isWin = win;
		 }
		 
		 public static int getTime(){
			 
			 return time;
		 }
		 
		 public static void setTime(int newTime){
			 
			 time = newTime;
		 }	 	
	
		 /**
		  * Runs once per frame while scheduled: step physics, read controls, cancel wheel slide,
		  * drive and steer, advance the clock, handle braking, count collisions, test for a win,
		  * then sync sprites to bodies. Both unschedule calls let the rest of the current tick
		  * run, so the sprites still update on the last frame.
		  */
		 public synchronized void tick(float delta)
		    {
		        
			 	synchronized (_world){       	    	
		    	// Tell Box2D to step. Note the choice of time step and iterations.
			 	_world.step(delta, 8, 1);
		        }	        
		        
		        if (ster == 1){
			    	
		        	// x is negated and scaled: x = 0.5 gives a target of about -0.449 rad; y =
		        	// -0.4 gives engineSpeed -4 and turns the reverse light on.
		        	steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			        engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
			        if (Joy.getYpaddle() < 0){
			        	_reverseLight.setVisible(true);
			        }
			        else {
			        	_reverseLight.setVisible(false);
			        }
		        } else if(ster == 2) {steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
		        engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
		        if (Pedals.getYpaddle() < 0){
		        	_reverseLight.setVisible(true);
		        }
		        else {
		        	_reverseLight.setVisible(false);
		        }
		        } else{steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
		        engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
		        if (Wheel.getYpaddle() < 0){
		        	_reverseLight.setVisible(true);
		        }
		        else {
		        	_reverseLight.setVisible(false);
		        }
		        }
		  
		        // Sideways velocity is cancelled on all four wheels before drive force is added,
		        // so the truck rolls along each wheel's heading.
		        killOrthogonalVelocity(leftWheel);
		        killOrthogonalVelocity(rightWheel);
		        killOrthogonalVelocity(leftRearWheel);
		        killOrthogonalVelocity(rightRearWheel);
		        
		        //get the direction the wheel is pointing
		        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));    
		        ldirection.x = -ldirection.x * engineSpeed;
		        ldirection.y *= engineSpeed;
		        
		        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));    
		        rdirection.x = -rdirection.x * engineSpeed;
		        rdirection.y *= engineSpeed;
		        
		        //apply force in the direction of the wheel      
		        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		        //control steering     
		        float mspeed = steeringAngle - leftJoint.getJointAngle();    
		        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		        
		        mspeed = steeringAngle - rightJoint.getJointAngle();    
		        rightJoint.setMotorSpeed(STEER_SPEED * mspeed);
		        
		        timer++;
		        // Fires on every 61st tick; the HUD gets the value before it is incremented, so
		        // the first one shown is 0.
		        if (timer > 60){
		        	
		        	Hud.setTime(Integer.toString(time));
		        	time++;
		        	timer = 0;
		        	if (toogleParking){
		        		_parking.setVisible(false);
		        		toogleParking = false;
		        	} else {
		        		_parking.setVisible(true);
		        		toogleParking = true;
		        	}
		        }
		        
		        // Checked after the 61-tick rollover, so it fires on the 60th tick; the reset of
		        // isWin and contacts discards anything recorded while the truck was static.
		        if (timer == 60 && prepare){
		        	prepare = false;
		        	truckBody.setType(BodyDef.BodyType.DynamicBody);
		        	isWin = false;
		        	contacts = 0;
		        	_world.setContactListener(_contactListener);
		        }		        		        	        	      		   
		        
		        if (Hud.getBreaking()){
			    	
		        	Vector2 velocity = truckBody.getLinearVelocity();
			    	  
			    	// Braking replaces the velocity with 1/100 of it in the opposite direction:
			    	// (3, -2) m/s becomes (-0.03, 0.02) m/s.
			    	truckBody.setLinearVelocity(-velocity.x/100, -velocity.y/100);
			    	_brakeLight.setVisible(true);
			    } else {
			    	
			    	_brakeLight.setVisible(false);
			    }	  
		        
		        // Only the last contact in the list is kept, rounded to the nearest 0.5 m: x =
		        // 3.26 gives round(6.52) × 0.5 = 3.5. A point that differs from tempPos adds one
		        // collision and stops the ticking.
		        if (!_contactListener.mContacts.isEmpty()){
		        	
		        	Vector2 actPos = new Vector2();
		        	
		        	for(MyContactListener.MyContact contact : _contactListener.mContacts)
		        	{
		        		 actPos = new Vector2((float)(Math.round(contact.contactPoint.x*2)*0.5),(float)(Math.round(contact.contactPoint.y*2)*0.5));
		        	}
		        	
		        	if (actPos.x != tempPos.x || actPos.y != tempPos.y){
		        		
		        		tempPos = actPos;
		        		contacts++;
		        		unschedule(tickCallback);
		        	}
		        	       	
		        } else {
		        	
		        	// Forgetting the point once contacts end lets a later hit at the same spot
		        	// count again.
		        	tempPos = new Vector2(0,0);
		        }	
		        
		        //CHECK WIN POSITION
				if (checkPosition(1)){
				 	
					isWin = true;
					// time is lowered by one before the ticking stops on a win.
					time--;
					
					unschedule(tickCallback);
		        }
				
		        //move bodies		        
		        Array<Body> bodyArray = new Array<Body>();
		        _world.getBodies(bodyArray);
		        Iterator<Body> it = bodyArray.iterator();
		        while (it.hasNext()) {
		            Body body = it.next();
		            Object userData = body.getUserData();
		            if (userData != null && userData instanceof org.cocos2d.nodes.CCSprite) {
		                // Synchronize the Cocos2D Sprites to the Box2D bodies
		                org.cocos2d.nodes.CCSprite sprite = (org.cocos2d.nodes.CCSprite) userData;
		                sprite.setPosition(
		                		body.getPosition().x * PTM_RATIO,
		                		body.getPosition().y * PTM_RATIO
		                        );
		               
		                //If we have rotation change our sprite to correct orientation
		                sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(body.getAngle()));
		            }
		        }
		        
		    }
		    
		    /**
		     * Tears the level down: removes the control node chosen by ster, the HUD and the named
		     * sprites, then removes each body's sprite and destroys the body, disposes the world
		     * and removes the remaining children.
		     */
		    @Override
			public void onExit() {
			    super.onExit();
			    if (ster == 1){
		     	   removeChild(Joy, true);
			    } else if(ster == 2){
		     	   removeChild(Pedals, true);
			    }
			    else {
		     	   removeChild(Wheel, true);
			    }    
				removeChild(Hud, true);
				removeChild(_parking, true);
				removeChild(_gasRoof, true);
				removeChild(_reverseLight, true);
				removeChild(_brakeLight, true);
				
			    Array<Body> bodyArray = new Array<Body>();
			    // getBodies fills a separate Array, so destroying bodies while walking it does not
			    // change the list being iterated.
			    _world.getBodies(bodyArray);
			    Iterator<Body> it = bodyArray.iterator();
		        while (it.hasNext()) {
		            Body body = it.next();
		            Object userData = body.getUserData();
		            if (userData != null) {
		                // The cast relies on every user data set in this class being a CCSprite.
		                final org.cocos2d.nodes.CCSprite sprite = (org.cocos2d.nodes.CCSprite) userData;
		                removeChild(sprite, true);                
		            
		            }
		            _world.destroyBody(body);
		        }

			    // Disposed only after all bodies are destroyed; the world cannot be stepped
			    // afterwards.
			    _world.dispose();
			    removeAllChildren(true);
			    // Only a request to the JVM to collect the freed sprites and native wrappers; when
			    // it runs is not guaranteed.
			    System.gc();
			}
}
