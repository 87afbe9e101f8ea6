/*
 * Builds and runs one truck-and-trailer parking level on a zero-gravity Box2D world that is drawn
 * with cocos2d sprites. The constructor lays out the background, the parking target, the player's
 * truck and trailer, the obstacles and the map walls, then schedules tick for every frame. scene
 * adds the control widget chosen by the steering code and a HUD, and resets the shared static
 * counters. tick steps the world, turns input into a steering target and a front-wheel force,
 * strips sideways wheel speed, moves two cars and counts seconds. It stops itself on a new
 * collision point or when all six wheels are inside the parking rectangle. Results stay in static
 * fields read through the static accessors, and onExit destroys every body and then the world.
 */
package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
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

public class LevelNineten extends CCLayer {
	
	/**
	 * Zero-gravity world that holds every body of the level; tick locks on it while stepping and
	 * onExit disposes it.
	 */
	protected final World _world;
	/**
	 * Pixels per metre. Positions written as px/PTM_RATIO are pixel positions turned into
	 * metres, so -325f/PTM_RATIO is -10.16 m.
	 */
	protected static final float PTM_RATIO = 32;
	// maximum steering angle of the front wheels
	private final float MAX_STEER_ANGLE = 0.8975979f;
	// speed at which the steering angle changes
	private final float STEER_SPEED = 3;
	// acceleration applied to the car
	private final float HORSEPOWERS = 20;
	
	/**
	 * Half-extents in metres passed to setAsBox, so every wheel box is 0.25 m by 0.625 m, or 8 by
	 * 20 pixels. The long side is the local y axis, which is the rolling direction used by tick
	 * and killOrthogonalVelocity.
	 */
	private float wheelSizeX = 0.125f;
	private float wheelSizeY = 0.3125f;
	
	// variables which hold the actual speed and direction of the car
	private float engineSpeed = 0.0f;
	/**
	 * Target angle in radians for the front-wheel joints, set from input each tick; the joint
	 * motors are driven toward it, never set to it.
	 */
	private float steeringAngle = 0.0f;
	
	/**
	 * Rounded point of the last counted contact. It is reset to (0,0) whenever the listener
	 * reports no contacts, so a contact that lasts several frames is counted once.
	 */
	private Vector2 tempPos;
	
	/**
	 * True until the 60th tick, when the truck and trailer are switched to dynamic and contacts
	 * start being counted.
	 */
	private boolean prepare = true;
	/**
	 * Whether the parking sign is visible; flipped once per counted second to make it blink.
	 */
	private boolean toogleParking = true;
	
	/**
	 * The input widgets and HUD are static, so each call to scene replaces them and tick reads
	 * whichever ones the last scene created.
	 */
	private static SteeringWheel Wheel;
	private static Pedals Pedals;
	private static Joystick Joy;
	private static Hud Hud;
	/**
	 * Control mode chosen in scene: 1 is the joystick, 2 the pedals, and any other value the
	 * steering wheel; tick and onExit branch on it.
	 */
	private static int ster;
	//timer
	private static int time = 0;
    /**
     * Ticks since the last counted second; a second is counted once this passes 60, so each one
     * lasts 61 ticks.
     */
    private int timer = 0;
    //contacts
    private static int contacts = 0;
	//win condition
    private static boolean isWin = false;
    //moving cars
    private Vector2 staticCarOnePos;
    /**
     * Positions in metres of the two moving cars; tick mutates them in place and writes them back
     * with setTransform.
     */
    private Vector2 staticCarTwoPos;
    /**
     * Static bodies even though they move: tick teleports them each frame instead of letting the
     * solver drive them.
     */
    private Body staticCarOne, staticCarTwo;
    
    /**
     * Target area and gas-station roof area, both in metres so that checkPosition can test Box2D
     * wheel positions against them.
     */
    private CGRect parkOne;
    private CGRect roofRect;
    
    /**
     * Revolute joints between the truck body and the front wheels; their motors do the steering.
     */
    private RevoluteJoint leftJoint, rightJoint;
    private Body leftWheel, rightWheel;
    /**
     * The rear wheel bodies carry the truck's reverse and brake light sprites as user data, so the
     * lights follow them.
     */
    private Body leftRearWheel, rightRearWheel, truckBody;
    private Body trailerBody;
    private Body leftTrailerWheel, rightTrailerWheel;
    /**
     * Kept as fields because tick toggles their visibility, checkPosition changes the opacity of
     * _gasRoof and onExit removes them.
     */
    private CCSprite _reverseLight, _brakeLight, _trailerBrakeLight, _trailerReverseLight, _parking, _gasRoof;
	
	/**
	 * Attached to the world only once physics starts in tick; from then on tick reads its
	 * mContacts list every frame.
	 */
	private MyContactListener _contactListener = new MyContactListener();
	
	/**
	 * The same callback instance is passed to schedule and unschedule, which is what lets tick
	 * stop itself.
	 */
	private UpdateCallback tickCallback = new UpdateCallback() {
		
		@Override
		public void update(float d) {
			tick(d);
		}
		
	};
	
	/**
	 * Adds the level layer first, then one control widget chosen by steering, then the HUD. The
	 * static fields are reset here because they outlive a level instance. ster is set after the
	 * layer is built, which works because the constructor never reads it and tick only runs on
	 * later frames.
	 */
	public static CCScene scene(int steering)
    {
		CCScene scene = CCScene.node();
    	LevelNineten layer = new LevelNineten();
		scene.addChild(layer);
		ster = steering;
		if (ster == 1) {
			Joy = new Joystick(true);
			scene.addChild(Joy);
		}
		else if (ster == 2) {
			Pedals = new Pedals();
			scene.addChild(Pedals);
		}
		else {
			Wheel = new SteeringWheel();
			scene.addChild(Wheel);
		}
		Hud = new Hud();
		scene.addChild(Hud);
		contacts = 0;
		isWin = false;
		time = 0;
		
		return scene;
    }
	
    /**
     * Zero gravity gives a top-down world where only forces and collisions move bodies.
     */
    protected LevelNineten() {
		setIsAccelerometerEnabled(false);
		
		// Construct a world object, which will hold and simulate the rigid bodies.
		Vector2 gravity = new Vector2(0.0f,0.0f);
		// Lets resting bodies sleep; the player's rig opts out later with
		// setSleepingAllowed(false).
		boolean doSleep = true;
		
		_world = new World(gravity, doSleep);
		
		CCSprite _backgroundOne;
		CCSprite _backgroundTwo;
		CCSprite _backgroundThree;
		CCSprite _backgroundFour;
		
		// Four tiles centred at (±320, ±200) pixels in a 2x2 grid around the origin, added first
		// so that later sprites draw over them.
		_backgroundOne = CCSprite.sprite("mapThreeOne.jpg");
	    _backgroundOne.setPosition(CGPoint.make(-320, 200));
	    addChild(_backgroundOne);
	    
	    _backgroundTwo = CCSprite.sprite("mapThreeTwo.jpg");
	    _backgroundTwo.setPosition(CGPoint.make(320, 200));
	    addChild(_backgroundTwo);
	    
	    _backgroundThree = CCSprite.sprite("mapThreeThree.jpg");
	    _backgroundThree.setPosition(CGPoint.make(-320, -200));
	    addChild(_backgroundThree);
	    
	    _backgroundFour = CCSprite.sprite("mapThreeFour.jpg");
	    _backgroundFour.setPosition(CGPoint.make(320, -200));
	    addChild(_backgroundFour);
	    
	    tempPos = new Vector2(0.0f,0.0f);
	    
	    // addTruck must come before addTrailer, because the hitch joint built there connects to
	    // truckBody.
	    addParkingPlace(); 
		addTruck();
		addTrailer();
		addEnviroment();
		setScreenEdges();
		// Scheduled last so that the first tick finds every body, sprite and field already built.
		schedule(tickCallback);
	}	
	
	/**
	 * Builds the player's truck: a chassis box with four wheel boxes. The front two wheels sit on
	 * motorised revolute joints for steering, and the rear two are locked by prismatic joints with
	 * zero travel. The chassis is 1.28 m by 3.34 m, or 41 by 107 pixels, and the wheels sit 0.47 m
	 * to either side and 1.25 m ahead of or behind its centre.
	 */
	private void addTruck() {
		//constants necessary, because physics engine doesn't like to deal with screen coordinates
		Vector2 CAR_STARTING_POS = new Vector2(-3.75f, 5.0f);
		Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
		Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
		Vector2 leftRearWheelPosition = new Vector2(-0.46875f, -1.25f);
		Vector2 rightRearWheelPosition = new Vector2(0.46875f, -1.25f);
		
		CCSprite _wheelOne, _wheelTwo, _truck;
		// Sprites start at the origin; tick moves each one to its body's position once the sprite
		// is bound as user data.
		_wheelOne = CCSprite.sprite("tyre.jpg");
	    _wheelOne.setPosition(CGPoint.make(0, 0));
	    addChild(_wheelOne);
	    _wheelTwo = CCSprite.sprite("tyre.jpg");
	    _wheelTwo.setPosition(CGPoint.make(0, 0));
	    addChild(_wheelTwo);
	    _truck = CCSprite.sprite("merc.png");
	    _truck.setPosition(CGPoint.make(0, 0));
	    addChild(_truck);
	    _reverseLight = CCSprite.sprite("truckBack.png");
	    _reverseLight.setPosition(CGPoint.make(0, 0));
	    addChild(_reverseLight);
	    _brakeLight = CCSprite.sprite("truckStop.png");
	    _brakeLight.setPosition(CGPoint.make(0, 0));
	    addChild(_brakeLight);
	    
	    BodyDef truckBodyDef = new BodyDef();
	    // Static until tick switches it to DynamicBody on the 60th tick, so the truck cannot move
	    // during the first 60 ticks.
	    truckBodyDef.type = BodyType.StaticBody;
	    truckBodyDef.linearDamping = 0.5f;
	    truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);
		
		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyType.DynamicBody;
		// Wheel position is start plus offset; for the left front wheel that is (-3.75 - 0.46875,
		// 5 + 1.25) = (-4.21875, 6.25) m.
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);
		
		BodyDef rightWheelDef = new BodyDef();
		rightWheelDef.position.set(CAR_STARTING_POS);
		rightWheelDef.type = BodyType.DynamicBody;
		rightWheelDef.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rightWheelDef);
		
		BodyDef leftRearWheelDef = new BodyDef();
		leftRearWheelDef.position.set(CAR_STARTING_POS);
		leftRearWheelDef.type = BodyType.DynamicBody;
		leftRearWheelDef.position.add(leftRearWheelPosition);
		leftRearWheel = _world.createBody(leftRearWheelDef);
		
		BodyDef rightRearWheelDef = new BodyDef();
		rightRearWheelDef.position.set(CAR_STARTING_POS);
		rightRearWheelDef.type = BodyType.DynamicBody;
		rightRearWheelDef.position.add(rightRearWheelPosition);
		rightRearWheel = _world.createBody(rightRearWheelDef);
		
		PolygonShape truckBoxDef = new PolygonShape();
		truckBoxDef.setAsBox(0.640625f, 1.671875f);
		
		FixtureDef truckBodyFixtureDef = new FixtureDef();
		truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1.0f;
		truckBodyFixtureDef.restitution = 0.0f;
		truckBody.createFixture(truckBodyFixtureDef);
		
		PolygonShape leftWheelShapeDef = new PolygonShape();
		leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
		leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
		leftWheelShapeFixtureDef.density = 1.0f;
		leftWheelShapeFixtureDef.friction = 1.0f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);
		
		PolygonShape rightWheelShapeDef = new PolygonShape();
		rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1.0f;
		rightWheelShapeFixtureDef.friction = 1.0f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);
		
		PolygonShape leftRearWheelShapeDef = new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1.0f;
		leftRearWheelShapeFixtureDef.friction = 1.0f;
		// Fixtures with the same negative group index never collide with each other. The group
		// here holds the rear wheels, the trailer, the trailer wheels and the camera box; the
		// front wheels are not in it.
		leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
		leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);
		
		PolygonShape rightRearWheelShapeDef = new PolygonShape();
		rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
		rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
		rightRearWheelShapeFixtureDef.density = 1.0f;
		rightRearWheelShapeFixtureDef.friction = 1.0f;
		rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
		rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
		
		//define joint to the front wheels
		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		// initialize takes the anchor at the wheel centre and stores it in the local frames of
		// both bodies.
		leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;
		// The motor is what steers: tick sets its speed each frame, and maxMotorTorque 100 caps
		// the torque it may use.
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
		leftJointDef.maxMotorTorque = 100;
		
		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
		rightJointDef.maxMotorTorque = 100;
		
		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
		
		//define rear wheels
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		// A prismatic joint fixes the relative angle, and with both translation limits at 0 each
		// rear wheel is also fixed in position, so it is held rigidly to the chassis.
		leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1,0));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0;
		leftRearJointDef.lowerTranslation = 0;
		leftRearJointDef.collideConnected = false;
		
		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1,0));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0;
		rightRearJointDef.lowerTranslation = 0;
		rightRearJointDef.collideConnected = false;
		
		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);
		
		//add sprites to the physical bodies,so they have to be rotate while collide with car
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);
		
		//physic engine need this
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
		
		// Turns the chassis to 180 degrees after the joints are built; this call moves only
		// truckBody, not the wheels.
		truckBody.setTransform(CAR_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(180));
		// Each fixture keeps its own copy of the shape, so the shapes can be freed once all
		// fixtures exist.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}
	
	/**
	 * Builds the trailer: a static box with two wheels locked by zero-travel prismatic joints, a
	 * revolute hitch to truckBody limited to ±110 degrees, and a tiny camera body that the layer
	 * follows. The trailer box is 1.25 m by 6.72 m, or 40 by 215 pixels, centred 3.125 m above the
	 * truck's start.
	 */
	private void addTrailer() {
		//set constants for physic engine
		Vector2 TRAILER_STARTING_POS = new Vector2(-3.75f, 8.125f);
		Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f, -2.96875f);
		Vector2 rightTrailerWheelPosition = new Vector2(0.53125f, -2.96875f);
		Vector2 jointTrailerPosition = new Vector2(0.0f, -2.50f);
		
		CCSprite _trailer;
		_trailer = CCSprite.sprite("trailer3.png");
	    _trailer.setPosition(CGPoint.make(0, 0));
	    addChild(_trailer);
	    _trailerBrakeLight = CCSprite.sprite("trailerStop.png");
	    _trailerBrakeLight.setPosition(CGPoint.make(0, 0));
	    addChild(_trailerBrakeLight);
	    _trailerReverseLight = CCSprite.sprite("trailerBack.png");
	    _trailerReverseLight.setPosition(CGPoint.make(0, 0));
	    addChild(_trailerReverseLight);
		
	    //define trailer
	    BodyDef trailerBodyDef = new BodyDef();
	    trailerBodyDef.type = BodyType.StaticBody;
	    trailerBodyDef.linearDamping = 1.0f;
	    trailerBodyDef.angularDamping = 1.0f;
	    trailerBodyDef.position.set(TRAILER_STARTING_POS);
		trailerBody = _world.createBody(trailerBodyDef);
		
		PolygonShape trailerBoxDef = new PolygonShape();
		trailerBoxDef.setAsBox(0.625f, 3.359375f);
		
		FixtureDef trailerFixtureDef = new FixtureDef();
		trailerFixtureDef.shape = trailerBoxDef;
		trailerFixtureDef.density = 1.0f;
		// Group -1 keeps the trailer from colliding with its own wheels, with the truck's rear
		// wheels and with the camera box.
		trailerFixtureDef.filter.groupIndex = -1;
		trailerBody.createFixture(trailerFixtureDef);
		
		//define trailer wheels
		BodyDef rightTrailerWheelDef = new BodyDef();
		rightTrailerWheelDef.position.set(TRAILER_STARTING_POS);
		rightTrailerWheelDef.type = BodyType.DynamicBody;
		rightTrailerWheelDef.position.add(rightTrailerWheelPosition);
		rightTrailerWheel = _world.createBody(rightTrailerWheelDef);
		
		BodyDef leftTrailerWheelDef = new BodyDef();
		leftTrailerWheelDef.position.set(TRAILER_STARTING_POS);
		leftTrailerWheelDef.type = BodyType.DynamicBody;
		leftTrailerWheelDef.position.add(leftTrailerWheelPosition);
		leftTrailerWheel = _world.createBody(leftTrailerWheelDef);
		
		PolygonShape leftTrailerWheelShapeDef = new PolygonShape();
		leftTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef leftTrailerWheelShapeFixtureDef = new FixtureDef();
		leftTrailerWheelShapeFixtureDef.shape = leftTrailerWheelShapeDef;
		leftTrailerWheelShapeFixtureDef.density = 1.0f;
		leftTrailerWheelShapeFixtureDef.friction = 1.0f;
		leftTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
		leftTrailerWheel.createFixture(leftTrailerWheelShapeFixtureDef);
		
		PolygonShape rightTrailerWheelShapeDef = new PolygonShape();
		rightTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef rightTrailerWheelShapeFixtureDef = new FixtureDef();
		rightTrailerWheelShapeFixtureDef.shape = rightTrailerWheelShapeDef;
		rightTrailerWheelShapeFixtureDef.density = 1.0f;
		rightTrailerWheelShapeFixtureDef.friction = 1.0f;
		rightTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
		rightTrailerWheel.createFixture(rightTrailerWheelShapeFixtureDef);
		
		//define joint between wheels and trailer to the rear wheels
		PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
		leftTralerJointDef.initialize(trailerBody, leftTrailerWheel, leftTrailerWheel.getWorldCenter(), new Vector2(1,0));
		leftTralerJointDef.enableLimit = true;
		leftTralerJointDef.upperTranslation = 0;
		leftTralerJointDef.lowerTranslation = 0;
		
		PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
		rightTralerJointDef.initialize(trailerBody, rightTrailerWheel, rightTrailerWheel.getWorldCenter(), new Vector2(1,0));
		rightTralerJointDef.enableLimit = true;
		rightTralerJointDef.upperTranslation = 0;
		rightTralerJointDef.lowerTranslation = 0;
		
		_world.createJoint(leftTralerJointDef);
		_world.createJoint(rightTralerJointDef);
		// Rotated before the hitch is built, so the getWorldCenter call below reads the final
		// pose.
		trailerBody.setTransform(TRAILER_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(180));
		
		//joint between trailer and truck
		RevoluteJointDef trailerJointDef = new RevoluteJointDef();
		// The hitch anchor is the trailer centre plus (0, -2.5): (-3.75, 8.125 - 2.5) = (-3.75,
		// 5.625) m. That is 0.625 m from the truck centre and inside its box.
		trailerJointDef.initialize(truckBody, trailerBody, trailerBody.getWorldCenter().add(jointTrailerPosition));
		trailerJointDef.collideConnected = false;
		trailerJointDef.enableMotor = false;
		trailerJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(110.0f);
		trailerJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(-110.0f);
		// With the limit enabled, the trailer can swing at most 110 degrees either way relative to
		// the truck.
		trailerJointDef.enableLimit = true;
		_world.createJoint(trailerJointDef);
		
		CCSprite _camera;
		_camera = CCSprite.sprite("camera.png");
	    _camera.setPosition(0, 0);
	    addChild(_camera);
		
	    //camera joint with trailer
		BodyDef cameraBodyDef = new BodyDef();
		// A dynamic 0.0625 m square of low density, 0.6875 m below the trailer's start and locked
		// to the trailer by a zero-travel prismatic joint, so it moves with the trailer.
		cameraBodyDef.type = BodyType.DynamicBody;
		cameraBodyDef.position.set(TRAILER_STARTING_POS);
		cameraBodyDef.position.add(0, -0.6875f);
		Body cameraBody = _world.createBody(cameraBodyDef);
		
		PolygonShape cameraBoxDef = new PolygonShape();
		cameraBoxDef.setAsBox(0.03125f, 0.03125f);
		
		FixtureDef cameraFixtureDef = new FixtureDef();
		cameraFixtureDef.shape = cameraBoxDef;
		cameraFixtureDef.density = 0.1f;
		cameraFixtureDef.filter.groupIndex = -1;
		cameraBody.createFixture(cameraFixtureDef);
		
		cameraBody.setUserData(_camera);
		
		PrismaticJointDef cameraJointDef = new PrismaticJointDef();
		cameraJointDef.initialize(trailerBody, cameraBody, cameraBody.getWorldCenter(), new Vector2(1,0));
		cameraJointDef.enableLimit = true;
		cameraJointDef.upperTranslation = 0;
		cameraJointDef.lowerTranslation = 0;
		
		_world.createJoint(cameraJointDef);
		
		// CCFollow keeps the layer scrolled so the camera sprite stays centred. Since tick copies
		// the camera body's pose to that sprite, the view tracks the trailer.
		CCFollow follow = CCFollow.action(_camera);
		runAction(follow);
		
		// The trailer wheels carry the trailer's brake and reverse light sprites.
		leftTrailerWheel.setUserData(_trailerBrakeLight);
		rightTrailerWheel.setUserData(_trailerReverseLight);
		trailerBody.setUserData(_trailer);
		
		//physic engine needs this
		trailerBody.setSleepingAllowed(false);
		leftTrailerWheel.setSleepingAllowed(false);
		rightTrailerWheel.setSleepingAllowed(false);
		
		trailerBoxDef.dispose();
		leftTrailerWheelShapeDef.dispose();
		rightTrailerWheelShapeDef.dispose();
		cameraBoxDef.dispose();
	}
	
	/**
	 * Places every obstacle as a static body. Bodies with a sprite in user data are drawn by tick.
	 * The hedges, building, flower beds, bus stop, distributors and roof posts get no sprite, so
	 * they only collide and nothing in this class draws them. Most positions are pixels divided by
	 * PTM_RATIO; a few are written directly in metres.
	 */
	private void addEnviroment() {
		BodyDef staticBodyDef;
		PolygonShape box;
		FixtureDef boxFixture;
		CircleShape circleBox;
		Body [] hedgeBodies;
		Body [] carsBodies;
		Body [] trailerBodies;
		Body [] truckBodies;
		Body [] trashBodies;
		Body [] distributorBodies;
		Body [] roofBodies;
		Body [] treesBodyTwo;
		Body treesBodyOne;
		Body buildingBody;
		Body [] flowerBodies;
		Body busStopBody;
		Body gasPriceBody;
		
		CCSprite _gasPrice, _treesOne, _roofShadow;
		// Eight car sprites: indices 0 to 4 go to parked car bodies, 5 to the bus-sized body, and
		// 6 and 7 to the two moving cars.
		CCSprite [] _cars = new CCSprite[8];
		CCSprite [] _treesTwo = new CCSprite[10];
		CCSprite [] _trash = new CCSprite[2];
		CCSprite [] _trucks = new CCSprite[3];
		CCSprite [] _trailers = new CCSprite[3];
		
		_cars[0] = CCSprite.sprite("car6.png");
		_cars[0].setPosition(CGPoint.make(0,0));
	    addChild(_cars[0]);
	    _cars[1] = CCSprite.sprite("car7.png");
	    _cars[1].setPosition(CGPoint.make(0,0));
	    addChild(_cars[1]);
	    _cars[2] = CCSprite.sprite("car8.png");
	    _cars[2].setPosition(CGPoint.make(0,0));
	    addChild(_cars[2]);
	    _cars[3] = CCSprite.sprite("car9.png");
	    _cars[3].setPosition(CGPoint.make(0,0));
	    addChild(_cars[3]);
	    _cars[4] = CCSprite.sprite("car6.png");
	    _cars[4].setPosition(CGPoint.make(0,0));
	    addChild(_cars[4]);
	    _cars[5] = CCSprite.sprite("bus1.png");
	    _cars[5].setPosition(CGPoint.make(0,0));
	    addChild(_cars[5]);
	    _cars[6] = CCSprite.sprite("car8.png");
	    _cars[6].setPosition(CGPoint.make(0,0));
	    addChild(_cars[6]);
	    _cars[7] = CCSprite.sprite("car7.png");
	    _cars[7].setPosition(CGPoint.make(0,0));
	    addChild(_cars[7]);

	    _trucks[0] = CCSprite.sprite("scania.png");
	    _trucks[0].setPosition(CGPoint.make(0,0));
	    addChild(_trucks[0]);
	    _trucks[1] = CCSprite.sprite("merc.png");
	    _trucks[1].setPosition(CGPoint.make(0,0));
	    addChild(_trucks[1]);
	    _trucks[2] = CCSprite.sprite("volvo.png");
	    _trucks[2].setPosition(CGPoint.make(0,0));
	    addChild(_trucks[2]);
	    
	    _trailers[0] = CCSprite.sprite("trailer1.png");
	    _trailers[0].setPosition(CGPoint.make(0,0));
	    addChild(_trailers[0]);
	    _trailers[1] = CCSprite.sprite("trailer4.png");
	    _trailers[1].setPosition(CGPoint.make(0,0));
	    addChild(_trailers[1]);
	    _trailers[2] = CCSprite.sprite("trailer2.png");
	    _trailers[2].setPosition(CGPoint.make(0,0));
	    addChild(_trailers[2]);
	    
	    _treesOne = CCSprite.sprite("tree2.png");
	    _treesOne.setPosition(CGPoint.make(0,0));
	    addChild(_treesOne);
	    
	    for (int i = 0; i < 10; i++) {
	    	_treesTwo[i] = CCSprite.sprite("tree3.png");
	    	_treesTwo[i].setPosition(CGPoint.make(0,0));
	    	addChild(_treesTwo[i]);
	    }

	    // The roof and its shadow use fixed pixel positions and have no body. At the same z-order
	    // the roof is added after the truck, so it draws over the rig, and checkPosition fades it
	    // when the rig drives under it.
	    _roofShadow = CCSprite.sprite("roofShadow.png");
	    _roofShadow.setPosition(CGPoint.make(150, 95));
	    addChild(_roofShadow);
	    
	    _gasRoof = CCSprite.sprite("gasRoof.jpg");
	    _gasRoof.setPosition(CGPoint.make(180, 140));
	    addChild(_gasRoof);
	    
	    _gasPrice = CCSprite.sprite("gasPrice.png");
        _gasPrice.setPosition(CGPoint.make(0, 0));
        addChild(_gasPrice);
	    
	    _trash[0] = CCSprite.sprite("trashClose.png");
	    _trash[0].setPosition(CGPoint.make(0,0));
	    addChild(_trash[0]);
	    _trash[1] = CCSprite.sprite("trashClose.png");
	    _trash[1].setPosition(CGPoint.make(0,0));
	    addChild(_trash[1]);
	    
	    // One static definition at the origin is reused for every body; each body is moved
	    // afterwards with setTransform.
	    staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0,0);
		staticBodyDef.type = BodyType.StaticBody;
		
	    // box is reshaped and reused for many fixtures. createFixture copies the shape at that
	    // moment, so later setAsBox calls leave earlier fixtures unchanged.
	    box = new PolygonShape();
		box.setAsBox(0.3125f, 0.3125f);
		
	    boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0.0f;
		
		treesBodyOne = _world.createBody(staticBodyDef);
		treesBodyOne.createFixture(boxFixture);
		treesBodyOne.setUserData(_treesOne);
		// The angle is kept at its current value, 0, so only the position changes; the same
		// pattern repeats below.
		treesBodyOne.setTransform(-325f/PTM_RATIO, 370f/PTM_RATIO, treesBodyOne.getAngle());
		
		treesBodyTwo = new Body[10];
		
		// The small trees are a 0.3125 m square, 10 pixels, against 0.625 m, 20 pixels, for the
		// big tree.
		box.setAsBox(0.15625f, 0.15625f);
		
		boxFixture.shape = box;
		
		for (int i = 0; i < 10; i++) {
			treesBodyTwo[i] = _world.createBody(staticBodyDef);
			treesBodyTwo[i].createFixture(boxFixture);
			treesBodyTwo[i].setUserData(_treesTwo[i]);
		}

		treesBodyTwo[0].setTransform(-255f/PTM_RATIO, 160f/PTM_RATIO, treesBodyTwo[0].getAngle());
		treesBodyTwo[1].setTransform(-280f/PTM_RATIO, -125f/PTM_RATIO, treesBodyTwo[1].getAngle());
		treesBodyTwo[2].setTransform(-155f/PTM_RATIO, -125f/PTM_RATIO, treesBodyTwo[2].getAngle());
		treesBodyTwo[3].setTransform(-30f/PTM_RATIO, -125f/PTM_RATIO, treesBodyTwo[3].getAngle());
		treesBodyTwo[4].setTransform(100f/PTM_RATIO, -125f/PTM_RATIO, treesBodyTwo[4].getAngle());
		treesBodyTwo[5].setTransform(220f/PTM_RATIO, -125f/PTM_RATIO, treesBodyTwo[5].getAngle());
		treesBodyTwo[6].setTransform(280f/PTM_RATIO, -195f/PTM_RATIO, treesBodyTwo[6].getAngle());
		treesBodyTwo[7].setTransform(230f/PTM_RATIO, -265f/PTM_RATIO, treesBodyTwo[7].getAngle());
		treesBodyTwo[8].setTransform(130f/PTM_RATIO, -270f/PTM_RATIO, treesBodyTwo[8].getAngle());
		treesBodyTwo[9].setTransform(-340f/PTM_RATIO, -220f/PTM_RATIO, treesBodyTwo[9].getAngle());
        
		hedgeBodies = new Body[3];
		
		// The hedges have no sprite; their sizes are half-extents, so the first is 1.875 m by
		// 4.6875 m, or 60 by 150 pixels.
		box.setAsBox(0.9375f, 2.34375f);
		boxFixture.shape = box;
		hedgeBodies[0] = _world.createBody(staticBodyDef);
		hedgeBodies[0].createFixture(boxFixture);
		hedgeBodies[0].setTransform(-400f/PTM_RATIO, -185f/PTM_RATIO, hedgeBodies[0].getAngle());
		
		box.setAsBox(2.03125f, 0.46875f);
		boxFixture.shape = box;
		hedgeBodies[1] = _world.createBody(staticBodyDef);
		hedgeBodies[1].createFixture(boxFixture);
		hedgeBodies[1].setTransform(-364f/PTM_RATIO, 165f/PTM_RATIO, hedgeBodies[1].getAngle());
		
		box.setAsBox(0.875f, 3.4375f);
		boxFixture.shape = box;
		hedgeBodies[2] = _world.createBody(staticBodyDef);
		hedgeBodies[2].createFixture(boxFixture);
		hedgeBodies[2].setTransform(-401f/PTM_RATIO, 290f/PTM_RATIO, hedgeBodies[2].getAngle());
		
		// The building wall is 1.125 m by 23 m, or 36 by 736 pixels, centred at x = 621/32 = 19.4
		// m, just inside the right map wall at 20.16 m.
		box.setAsBox(0.5625f, 11.5f);
		boxFixture.shape = box;
		buildingBody = _world.createBody(staticBodyDef);
		buildingBody.createFixture(boxFixture);
		buildingBody.setTransform(621f/PTM_RATIO, 32f/PTM_RATIO, buildingBody.getAngle());
		
		box.setAsBox(0.40625f, 3.828125f);
		boxFixture.shape = box;
		flowerBodies = new Body[3];
		flowerBodies[0] = _world.createBody(staticBodyDef);
		flowerBodies[0].createFixture(boxFixture);
		flowerBodies[0].setTransform(604f/PTM_RATIO, -212f/PTM_RATIO, flowerBodies[0].getAngle());
		
		flowerBodies[1] = _world.createBody(staticBodyDef);
		flowerBodies[1].createFixture(boxFixture);
		flowerBodies[1].setTransform(604f/PTM_RATIO, 159f/PTM_RATIO, flowerBodies[1].getAngle());
		
		// The round flower bed is a circle of radius 1.5625 m, 50 pixels; boxFixture points at
		// circleBox until it is switched back to box.
		circleBox = new CircleShape();
		circleBox.setRadius(1.5625f);
		boxFixture.shape = circleBox;
		flowerBodies[2] = _world.createBody(staticBodyDef);
		flowerBodies[2].createFixture(boxFixture);
		flowerBodies[2].setTransform(180f/PTM_RATIO, -193f/PTM_RATIO, flowerBodies[2].getAngle());
		
		box.setAsBox(2.5f, 0.328125f);
		boxFixture.shape = box;
		busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform(-157f/PTM_RATIO, -189f/PTM_RATIO, busStopBody.getAngle());
		
		box.setAsBox(0.71875f, 0.5625f);
		boxFixture.shape = box;
		distributorBodies = new Body[4];
		distributorBodies[0] = _world.createBody(staticBodyDef);
		distributorBodies[0].createFixture(boxFixture);
		// Distributor and roof-post positions are written in metres; for example, 7.8125 m is 250
		// pixels.
		distributorBodies[0].setTransform((0.3125f), (0.3125f), distributorBodies[0].getAngle());
		
		distributorBodies[1] = _world.createBody(staticBodyDef);
		distributorBodies[1].createFixture(boxFixture);
		distributorBodies[1].setTransform((7.8125f), (0.3125f), distributorBodies[1].getAngle());
		
		distributorBodies[2] = _world.createBody(staticBodyDef);
		distributorBodies[2].createFixture(boxFixture);
		distributorBodies[2].setTransform((1.4375f), 6.625f, distributorBodies[2].getAngle());
		
		distributorBodies[3] = _world.createBody(staticBodyDef);
		distributorBodies[3].createFixture(boxFixture);
		distributorBodies[3].setTransform((8.84375f), 6.625f, distributorBodies[3].getAngle());
		
		circleBox.setRadius(0.390625f);
		boxFixture.shape = circleBox;
		roofBodies = new Body[4];
		roofBodies[0] = _world.createBody(staticBodyDef);
		roofBodies[0].createFixture(boxFixture);
		roofBodies[0].setTransform((-1.40625f), (0.34375f), roofBodies[0].getAngle());
		
		roofBodies[1] = _world.createBody(staticBodyDef);
		roofBodies[1].createFixture(boxFixture);
		roofBodies[1].setTransform((9.4375f), 0.34375f, roofBodies[1].getAngle());
		
		roofBodies[2] = _world.createBody(staticBodyDef);
		roofBodies[2].createFixture(boxFixture);
		roofBodies[2].setTransform((-0.0625f), 6.625f, roofBodies[2].getAngle());
		
		roofBodies[3] = _world.createBody(staticBodyDef);
		roofBodies[3].createFixture(boxFixture);
		roofBodies[3].setTransform((10.59375f), 6.625f, roofBodies[3].getAngle());
		
		// Six vertices in counter-clockwise order make a convex hexagon 3.125 m wide and 0.9375 m
		// tall, or 100 by 30 pixels. Box2D polygons need convex, counter-clockwise points.
		Vector2 gasPriceVector[] = new Vector2[6];
		gasPriceVector[0] = new Vector2(-1.5625f, -0.25f);
		gasPriceVector[1] = new Vector2(0, -0.46875f);
		gasPriceVector[2] = new Vector2(1.5625f, -0.25f);
		gasPriceVector[3] = new Vector2(1.5625f, 0.25f);
		gasPriceVector[4] = new Vector2(0, 0.46875f);
		gasPriceVector[5] = new Vector2(-1.5625f, 0.25f);
		
		box.set(gasPriceVector);
		boxFixture.shape = box;
		gasPriceBody = _world.createBody(staticBodyDef);
		gasPriceBody.createFixture(boxFixture);
		gasPriceBody.setUserData(_gasPrice);
		gasPriceBody.setTransform(-295f/PTM_RATIO, 230f/PTM_RATIO, gasPriceBody.getAngle());
		
		// Six slots: the loop fills slots 0 to 4 with one car size, and slot 5 gets a bigger box
		// for the bus sprite after the loop.
		carsBodies = new Body[6];
		box.setAsBox(0.421875f, 1.1875f);
		boxFixture.shape = box;
		for (int i = 0; i < 5; i++) {
			carsBodies[i] = _world.createBody(staticBodyDef);
			carsBodies[i].createFixture(boxFixture);
			carsBodies[i].setUserData(_cars[i]);
		}
		// Degrees are converted to radians; for example, -125 degrees is about -2.18 rad.
		carsBodies[0].setTransform((490f/PTM_RATIO), (-10f/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-125));
		carsBodies[1].setTransform((490f/PTM_RATIO), (-140f/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(50));
		carsBodies[2].setTransform((490f/PTM_RATIO), (-205f/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-125));
		carsBodies[3].setTransform((490f/PTM_RATIO), 80f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-125));
		carsBodies[4].setTransform(-50f/PTM_RATIO, -45f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		box.setAsBox(0.640625f, 2.796875f);
		boxFixture.shape = box;
		carsBodies[5] = _world.createBody(staticBodyDef);
		carsBodies[5].createFixture(boxFixture);
		carsBodies[5].setUserData(_cars[5]);
		carsBodies[5].setTransform((-165f/PTM_RATIO), (-265f/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(90));

		box.setAsBox(0.546875f, 1.390625f);
		boxFixture.shape = box;
		// The moving cars keep their position vectors in fields because tick advances them every
		// frame; car one starts at y = -470/32 = -14.6875 m.
		staticCarOnePos = new Vector2((-495f/PTM_RATIO), (-470f/PTM_RATIO));
		staticCarOne = _world.createBody(staticBodyDef);
		staticCarOne.createFixture(boxFixture);
		staticCarOne.setUserData(_cars[6]);
		staticCarOne.setTransform(staticCarOnePos, staticCarOne.getAngle());
		
		box.setAsBox(0.453125f, 1.21875f);
		boxFixture.shape = box;
		staticCarTwoPos = new Vector2((-585f/PTM_RATIO), (460f/PTM_RATIO));
		staticCarTwo = _world.createBody(staticBodyDef);
		staticCarTwo.createFixture(boxFixture);
		staticCarTwo.setUserData(_cars[7]);
		staticCarTwo.setTransform(staticCarTwoPos, ccMacros.CC_DEGREES_TO_RADIANS(180));
		
		box.setAsBox(0.734375f, 0.421875f);
		boxFixture.shape = box;
		trashBodies = new Body[2];
		trashBodies[0] = _world.createBody(staticBodyDef);
		trashBodies[0].createFixture(boxFixture);
		trashBodies[0].setUserData(_trash[0]);
		trashBodies[1] = _world.createBody(staticBodyDef);
		trashBodies[1].createFixture(boxFixture);
		trashBodies[1].setUserData(_trash[1]);
		
		trashBodies[0].setTransform((-240f/PTM_RATIO), 275f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		trashBodies[1].setTransform((-240f/PTM_RATIO), 355f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		
		// This is the same box as the player's truck, and the next one matches the trailer.
		box.setAsBox(0.640625f, 1.671875f);
		boxFixture.shape = box;
	    truckBodies = new Body [3];
		truckBodies[0] = _world.createBody(staticBodyDef);
		truckBodies[0].createFixture(boxFixture);
		truckBodies[0].setUserData(_trucks[0]);
		truckBodies[1] = _world.createBody(staticBodyDef);
		truckBodies[1].createFixture(boxFixture);
		truckBodies[1].setUserData(_trucks[1]);
		truckBodies[2] = _world.createBody(staticBodyDef);
		truckBodies[2].createFixture(boxFixture);
		truckBodies[2].setUserData(_trucks[2]);
		truckBodies[0].setTransform(355f/PTM_RATIO, 70f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		truckBodies[1].setTransform(335f/PTM_RATIO, 160f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		truckBodies[2].setTransform(350f/PTM_RATIO, 360f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(90));
		
		box.setAsBox(0.625f, 3.359375f);
		boxFixture.shape = box;
		trailerBodies = new Body [3];
		trailerBodies[0] = _world.createBody(staticBodyDef);
		trailerBodies[0].createFixture(boxFixture);
		trailerBodies[0].setUserData(_trailers[0]);
		trailerBodies[1] = _world.createBody(staticBodyDef);
		trailerBodies[1].createFixture(boxFixture);
		trailerBodies[1].setUserData(_trailers[1]);
		trailerBodies[2] = _world.createBody(staticBodyDef);
		trailerBodies[2].createFixture(boxFixture);
		trailerBodies[2].setUserData(_trailers[2]);
		trailerBodies[0].setTransform(255f/PTM_RATIO, 70f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		trailerBodies[1].setTransform(235f/PTM_RATIO, 160f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		trailerBodies[2].setTransform(450f/PTM_RATIO, 360f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS(90));
		// Disposed only after the last fixture is created, since each fixture holds its own copy.
		box.dispose();
		circleBox.dispose();
	}
	
	/**
	 * Surrounds the map with four thin static walls. The long walls are 40 m by 0.3125 m, or 1280
	 * by 10 pixels, at y = ±405/32 = ±12.66 m. The short walls are 0.3125 m by 25 m at x = ±645/32
	 * = ±20.16 m.
	 */
	private void setScreenEdges() {
	    //define physical edges of map
		BodyDef staticBodyDef;
		PolygonShape longBox;
		PolygonShape shortBox;
		FixtureDef boxFixture;
		Body [] edgesBody;
		
 		staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyType.StaticBody;
		
		edgesBody = new Body[4];
		
		longBox = new PolygonShape();
		longBox.setAsBox(20f, 0.15625f);
		
		shortBox = new PolygonShape();
		shortBox.setAsBox(0.15625f, 12.5f);
		
		boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0.0f;
		
		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0, -405f/PTM_RATIO, edgesBody[0].getAngle());
		
		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0, 405f/PTM_RATIO, edgesBody[1].getAngle());

		// The same fixture definition is switched to the short box for the left and right walls.
		boxFixture.shape = shortBox;
		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-645f/PTM_RATIO, 0, edgesBody[2].getAngle());
		
		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(645f/PTM_RATIO, 0, edgesBody[3].getAngle());
		longBox.dispose();
		shortBox.dispose();
	}
	
	/**
	 * Places the guide arrows and the blinking parking sign in pixels, then builds parkOne and
	 * roofRect in metres for checkPosition.
	 */
	private void addParkingPlace() {
		CGPoint point;
		CGSize size;
		CCSprite [] _arrows = new CCSprite[2];
		
		_arrows[0] = CCSprite.sprite("arrowright.png");
	    _arrows[0].setPosition(CGPoint.make(320 + 50, -200 - 50));
	    addChild(_arrows[0]);
	    _arrows[0].setRotation(180);
	    
	    _arrows[1] = CCSprite.sprite("arrow.png");
	    _arrows[1].setPosition(CGPoint.make(-5 - 90, 200 - 50));
	    addChild(_arrows[1]);
	    _arrows[1].setRotation(120);

	    _parking = CCSprite.sprite("parkhere.png");
	    _parking.setPosition(CGPoint.make(-320, -350));
	    addChild(_parking);
	    
	    point = new CGPoint();
        // parkOne starts at (-13.75, -12.03) m and is 8.75 by 2.5 m, so it spans x from -13.75 to
        // -5.0 and y from -12.03 to -9.53. The sign at (-320, -350) pixels, or (-10, -10.94) m,
        // lies inside it.
        point = CGPoint.make(-440f/PTM_RATIO, -385.0f/PTM_RATIO);
		size = CGSize.make(280f/PTM_RATIO, 80f/PTM_RATIO);
	    parkOne = new CGRect(point, size);
        
        point = new CGPoint();
        // The roof area spans x from -2.875 to 13.06 m and y from -2.0 to 10.5 m.
        point = CGPoint.make(-92f/PTM_RATIO, -64f/PTM_RATIO);
		size = CGSize.make(510f/PTM_RATIO, 400f/PTM_RATIO);
        roofRect = new CGRect(point, size);
	}
	
	
	/**
	 * Tests the six wheel centres, four on the truck and two on the trailer, in metres. If any one
	 * lies inside roofRect, the roof sprite fades to opacity 100 of 255 so the rig shows through
	 * it. The method returns true only when all six lie inside parkOne.
	 */
	private boolean checkPosition(int i) {
		boolean isOnPos = false;
		boolean rearOne, rearTwo,frontOne, frontTwo;
		boolean rearOneRoof, rearTwoRoof;
		boolean rearTrailerOneRoof, rearTrailerTwoRoof;
		boolean rearTrailerOne, rearTrailerTwo;
		
		//physic engine pos
		Vector2 posLeftWheel = leftWheel.getPosition();
		// Vector2 positions are copied into CGPoints because CGRect.containsPoint takes a CGPoint.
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
		
		Vector2 posLeftWheelTrailer = leftTrailerWheel.getPosition();
		CGPoint posLeftTrailer = new CGPoint();
		posLeftTrailer.x = posLeftWheelTrailer.x;
		posLeftTrailer.y = posLeftWheelTrailer.y;
		
		Vector2 posRightWheelTrailer = rightTrailerWheel.getPosition();
		CGPoint posRightTrailer = new CGPoint();
		posRightTrailer.x = posRightWheelTrailer.x;
		posRightTrailer.y = posRightWheelTrailer.y;
		
		//check gas roof
		frontOne = CGRect.containsPoint(roofRect, posLeft);
		frontTwo = CGRect.containsPoint(roofRect, posRight);
		rearOneRoof = CGRect.containsPoint(roofRect, posLeftRear);
		rearTwoRoof = CGRect.containsPoint(roofRect, posRightRear);
		rearTrailerOneRoof = CGRect.containsPoint(roofRect, posLeftTrailer);
		rearTrailerTwoRoof = CGRect.containsPoint(roofRect, posRightTrailer);

		if (frontOne || frontTwo || rearOneRoof || rearTwoRoof || rearTrailerOneRoof || rearTrailerTwoRoof) {
			_gasRoof.setOpacity(100);
		}
		else {
			_gasRoof.setOpacity(255);
		}

		//check parking place
		frontOne = CGRect.containsPoint(parkOne, posLeft);
		frontTwo = CGRect.containsPoint(parkOne, posRight);
		rearOne = CGRect.containsPoint(parkOne, posLeftRear);
		rearTwo = CGRect.containsPoint(parkOne, posRightRear);
		rearTrailerOne = CGRect.containsPoint(parkOne, posLeftTrailer);
		rearTrailerTwo = CGRect.containsPoint(parkOne, posRightTrailer);
		// All six must be inside; a trailer wheel at y = -9.4 m is above the top edge at -9.53 m,
		// so the level is not won yet.
		if (frontOne && frontTwo && rearOne && rearTwo && rearTrailerOne && rearTrailerTwo) {
			isOnPos = true;
		}
		return isOnPos;
	}
	
	/**
	 * Cancels a wheel's sideways slide so it rolls only along its long local y axis. The body's
	 * local x axis in world coordinates is the sideways normal n, and the impulse -m(v·n)n removes
	 * the whole sideways speed in one step. A wheel of 0.15625 kg (density 1, 0.25 by 0.625 m)
	 * sliding sideways at 2 m/s gets an impulse of 0.3125 against n, which changes its sideways
	 * speed by -2 m/s.
	 */
	private void killOrthogonalVelocity(Body targetBody)
	{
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
		// An angular impulse of -0.1·I·ω removes a tenth of the spin each call, so 5 rad/s drops
		// to 4.5 rad/s.
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
		
	}
	
	/**
	 * Dot product of two 2D vectors, which is the component of b along a when a has unit length.
	 */
	private float b2Dot(Vector2 a, Vector2 b)
	{
		return a.x * b.x + a.y * b.y;
	}
    
   /**
    * Static accessors for the level result. The values are shared across instances and reset both
    * by scene and when physics starts in tick.
    */
   public static int getContacts() {
    		return contacts;
    }
   
    public static void setContacts(int cont) {
    		contacts = cont;
    }
    
    public static boolean getWin() {
    		return isWin;
    }
    
    public static void setWin(boolean win) {
    		isWin = win;
    }
    
    /**
     * time counts seconds; tick advances it after each HUD update.
     */
    public static int getTime() {
    		return time;
    }
    
    public static void setTime(int newTime) {
    		time = newTime;
    }
	
	/**
	 * Consumes touch-up events without acting on them.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}		

	/**
	 * Runs once per frame: steps physics, reads the active control, moves the two cars, applies
	 * wheel forces and steering, then counts time. After that it handles braking, contacts and the
	 * win test, and copies each body's pose to its sprite. Sprites are synced last so they show
	 * this frame's result, and unscheduling mid-tick still lets the rest of the method finish.
	 */
	public synchronized void tick(float delta) {
		// The world is locked while stepping, with 8 velocity iterations and 1 position iteration
		// passed to the solver.
		synchronized (_world) {
			_world.step(delta, 8, 1);
		}
		
		//UPDATE THE CAR'S STEERING ANGLE AND ACCELERATION BASED ON INPUT
		if (ster==1) {
			// Input x scales the maximum angle and is negated, so x = 0.5 gives a target of -0.449
			// rad. Joystick y gives the full 20 force units.
			steeringAngle = -Joy.getXpaddle()*MAX_STEER_ANGLE;
			engineSpeed = Joy.getYpaddle()*HORSEPOWERS;
			
			// Negative y means reverse, so both reverse-light sprites are shown.
			if (Joy.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			}
			else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		}
		else if (ster==2) {
			steeringAngle = -Pedals.getXpaddle()*MAX_STEER_ANGLE;
			// The pedals and the steering wheel get half the force, so y = 1 gives 10 instead of
			// 20.
			engineSpeed = Pedals.getYpaddle()*HORSEPOWERS/2;
			
			if (Pedals.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			}
			else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		}
		else {
			steeringAngle = -Wheel.getXpaddle()*MAX_STEER_ANGLE;
			engineSpeed = Wheel.getYpaddle()*HORSEPOWERS/2;
			
			if (Wheel.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			}
			else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		}
		
		// Car one climbs 0.0625 m, 2 pixels, per tick until it reaches 225/16 = 14.0625 m, then
		// jumps back to -14.0625 m. Because the position is set directly, the speed is per tick,
		// not per second.
		if (staticCarOnePos.y < 225f/16) {
			staticCarOnePos.y = staticCarOnePos.y + 0.0625f;
			staticCarOne.setTransform(staticCarOnePos, staticCarOne.getAngle());
		}
		else {
			staticCarOnePos.y = -225f/16;
			staticCarOne.setTransform(staticCarOnePos, staticCarOne.getAngle());
		}
		
		// Car two descends 0.078125 m, 2.5 pixels, per tick from 14.375 m, and wraps to 14.0625 m
		// once it is at or below -14.0625 m.
		if (staticCarTwoPos.y > -225f/16) {
			staticCarTwoPos.y = staticCarTwoPos.y - 0.078125f;
			staticCarTwo.setTransform(staticCarTwoPos, staticCarTwo.getAngle());
		}
		else {
			staticCarTwoPos.y = 225f/16;
			staticCarTwo.setTransform(staticCarTwoPos, staticCarTwo.getAngle());
		}
		
		//kill sideways velocity
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);
		killOrthogonalVelocity(rightTrailerWheel);
		killOrthogonalVelocity(leftTrailerWheel);
		
		
		//apply engine force
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y = ldirection.y * engineSpeed;
		
		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y = rdirection.y * engineSpeed;
		
		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);
		
		//control steering
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);
		
		timer++;
		// Fires on the 61st tick. The HUD shows the count before it is incremented, and the
		// parking sign toggles, so it blinks with a 122-tick period.
		if (timer > 60) {
			Hud.setTime(Integer.toString(time));
			time++;
			timer = 0;
			if (toogleParking) {
				_parking.setVisible(false);
				toogleParking = false;
			}
			else {
				_parking.setVisible(true);
				toogleParking = true;
			}
		}
		
		// Runs once, on the 60th tick. The rig becomes dynamic and only now is the contact
		// listener attached, with contacts and isWin reset, so nothing before this point counts.
		if (timer == 60 && prepare) {
			prepare = false;
			truckBody.setType(BodyType.DynamicBody);
			trailerBody.setType(BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}
		
		// Braking replaces the truck chassis velocity with its negation scaled to 1%, so (3, 0)
		// m/s becomes (-0.03, 0). The trailer's velocity is not touched here.
		if (Hud.getBreaking()) {
			Vector2 velocity = truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-velocity.x/100, -velocity.y/100);
			_brakeLight.setVisible(true);
			_trailerBrakeLight.setVisible(true);
		}
		else {
			_brakeLight.setVisible(false);
			_trailerBrakeLight.setVisible(false);
		}
		
		if(!_contactListener.mContacts.isEmpty()) {
			Vector2 actPos = new Vector2();
			for (MyContactListener.MyContact contact : _contactListener.mContacts) {
				// Only the last listed contact decides the point, rounded to the nearest 0.5 m:
				// 3.3 gives round(6.6) = 7, times 0.5, which is 3.5.
				float xPos = (float) (Math.round(contact.contactPoint.x * 2) * 0.5);
				float yPos = (float) (Math.round(contact.contactPoint.y * 2) * 0.5);
				actPos = new Vector2(xPos, yPos);
			}
			// A point that differs from the last counted one adds a contact and stops further
			// ticks. A contact held at the same rounded spot is counted once, and a point that
			// rounds to exactly (0, 0) matches the reset value and is not counted.
			if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
				tempPos = actPos;
				contacts++;
				unschedule(tickCallback);
			}
		}
		else {
			// Cleared when no contacts remain, so the next touch at the same spot counts again.
			tempPos = new Vector2(0.0f,0.0f);
		}
		// After each HUD update, the stored time is one ahead of the number on screen, so time--
		// brings it back to the shown value before ticks stop.
		if (checkPosition(1)) {
			isWin = true;
			time--;
			unschedule(tickCallback);
		}
		
		//UPDATE THE PROPS BASED ON THE BOX2D STUFF
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
		while (it.hasNext()) {
			Body b = it.next();
			Object userData = b.getUserData();
			if (userData != null && userData instanceof CCSprite) {
				CCSprite sprite = (CCSprite) userData;
				sprite.setPosition(b.getPosition().x * PTM_RATIO,
						b.getPosition().y * PTM_RATIO);
				sprite.setRotation(
						-1*ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
			}
		}
	}

	/**
	 * Tears the level down when the layer leaves the stage. It removes the control widget, the HUD
	 * and the sprites kept in fields, removes each body's sprite, destroys the body, then disposes
	 * the world. Bodies are first collected into a separate Array, so destroying them does not
	 * disturb the iteration.
	 */
	@Override
	public void onExit() {
		super.onExit();
		if (ster==1) {
			removeChild(Joy, true);
		}
		else if (ster==2) {
			removeChild(Pedals,true);
		}
		else {
			removeChild(Wheel,true);
		}
		removeChild(Hud, true);
		removeChild(_parking, true);
		removeChild(_gasRoof, true);
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);
		removeChild(_trailerBrakeLight, true);
		removeChild(_trailerReverseLight, true);
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		final Iterator<Body> it = bodyArray.iterator();
		while(it.hasNext()) {
			final Body b = it.next();
		    final Object o = b.getUserData();
		    if(o != null) {
		    	// User data is cast straight to CCSprite; in this class every body given user data
		    	// receives a CCSprite.
		    	CCSprite sprite = (CCSprite) o;
		    	removeChild(sprite, true);
		    }
		    _world.destroyBody(b);
		}
		// Once disposed, the world must not be stepped or queried again.
		_world.dispose();
		removeAllChildren(true);
		System.gc();
	}
}
