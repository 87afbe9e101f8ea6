/*
 * Builds and runs one top-down truck-and-trailer parking level in a zero-gravity Box2D world. The
 * constructor lays out background tiles, the target and grip zones, the truck, the trailer, static
 * obstacles and boundary walls, then schedules tick every frame. scene wraps the layer in a scene
 * with one of three control overlays and a HUD, all kept in static fields that tick reads for
 * steering, throttle and braking. Each tick steps the world, turns control input into wheel forces
 * and steering motor speeds, and cancels sideways wheel slip, for the trailer only inside grip
 * zones. It also counts collisions and checks for a win, stopping the tick on either, and then
 * copies each body's position and angle onto its sprite.
 */
package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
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
 * Layer that owns the physics world and every level sprite; its static fields hold state that
 * scene sets and that public static accessors expose.
 */
public class LevelThirten extends CCLayer {

	/**
	 * Pixels per physics meter: a body at x = 10 m is drawn at x = 320 px, and 5 / PTM_RATIO gives
	 * a wall half-thickness of 0.15625 m.
	 */
	protected static final float PTM_RATIO = 32;
	/**
	 * Stepped by tick while holding its monitor; onExit destroys every body in it and then
	 * disposes it.
	 */
	protected final World _world;
	/**
	 * Truck chassis, four truck wheels, trailer chassis and two trailer wheels; the rear and
	 * trailer wheels are locked to their chassis, and only the front pair can turn.
	 */
	private Body rightWheel, leftWheel, rightTrailerWheel, leftTrailerWheel,
			leftRearWheel, rightRearWheel, truckBody, trailerBody;
	/**
	 * Motorized joints between truckBody and the front wheels; tick sets their motor speeds every
	 * frame to steer.
	 */
	private RevoluteJoint leftJoint, rightJoint;

	// Maximum steering angle of the front wheels (radians).
	private final float MAX_STEER_ANGLE = 0.8975979f;

	// Factor applied to the steering error to get the joint motor speed.
	private final float STEER_SPEED = 3f;

	// Horsepowers
	private final float HORSEPOWERS = 15f;

	/**
	 * Half-extents shared by every wheel box: 0.125 m by 0.3125 m, so each wheel is 0.25 m by
	 * 0.625 m, or 8 by 20 px on screen.
	 */
	private float wheelSizeX = 4 / PTM_RATIO;
	private float wheelSizeY = 10 / PTM_RATIO;

	/**
	 * Both are recomputed every tick from the active control: engineSpeed is the force applied
	 * along each front wheel, and steeringAngle is the target joint angle in radians.
	 */
	private float engineSpeed = 0;
	private float steeringAngle = 0;
	/**
	 * Static so that scene can set them after constructing the layer and tick can read them; only
	 * the control matching ster is created, and tick and onExit use the same ster branches to pick
	 * it.
	 */
	private static Hud Hud;
	private static SteeringWheel Wheel;
	private static Joystick Joy;
	private static Pedals Pedals;
	/**
	 * 1 selects the joystick, 2 the pedals, and any other value the steering wheel.
	 */
	private static int ster;
	/**
	 * Counts ticks toward the next step of time; it is reset to 0 once it passes 60.
	 */
	private int timer = 0;
	/**
	 * time, contacts and isWin are static and are reset by scene, so each new level starts at time
	 * 0 with no contacts and no win.
	 */
	private static int time = 0;
	private static int contacts = 0;
	private static boolean isWin = false;
	/**
	 * True until the one-time start-up step at tick 60 has run.
	 */
	private boolean prepare = true;
	/**
	 * Blink state of the parking sign and car alarm sprites.
	 */
	private boolean toogleParking = true;

	/**
	 * Registered with the world only at the start-up step, so collisions during the first 60 ticks
	 * are not recorded.
	 */
	private MyContactListener _contactListener = new MyContactListener();

	/**
	 * Rectangles in physics meters, each running from its origin toward positive x and y by its
	 * size; they are not bodies, only regions that tick tests wheel centers against.
	 */
	private CGRect parkOne, gripOne, gripTwo, gripThree, gripFour, gripFive,
			gripSix, gripSeven, gripEight;
	/**
	 * Kept as fields so tick can toggle their visibility and onExit can remove them; the four
	 * light sprites are also user data of wheel bodies, so they are drawn at those wheels.
	 */
	private CCSprite _reverseLight, _brakeLight, _trailerBrakeLight, _trailerReverseLight,  _carAlarm, _parking ;

	/**
	 * Rounded point of the last counted contact; tick resets it to (0,0) whenever the listener
	 * holds no contacts.
	 */
	private Vector2 tempPos;
	
	 /**
	  * Scheduled in the constructor and unscheduled by tick on a counted collision or on a win,
	  * which freezes the level.
	  */
	 private UpdateCallback tickCallback = new UpdateCallback() {

		      @Override
		      public void update(float d) {
		           tick(d);
		      }
		 };

	/**
	 * addTruck must run before addTrailer, because the hitch joint attaches to truckBody; schedule
	 * comes last so the first tick finds every body in place.
	 */
	protected LevelThirten() {
		this.setIsAccelerometerEnabled(false);

		// Zero gravity suits a top-down view; sleeping is allowed world-wide, but the vehicle
		// bodies turn it off individually.
		Vector2 gravity = new Vector2(0.0f, 0.0f);
		boolean doSleep = true;
		_world = new World(gravity, doSleep);

		// Four background tiles centered at (±320, ±200) px around the layer origin.
		CCSprite _backgroundOne = CCSprite.sprite("mapTwoOneIce.jpg");
		_backgroundOne.setPosition(CGPoint.make(-320, 200));
		this.addChild(_backgroundOne);

		CCSprite _backgroundTwo = CCSprite.sprite("mapTwoTwoIce.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320, 200));
		this.addChild(_backgroundTwo);

		CCSprite _backgroundThree = CCSprite.sprite("mapTwoThreeIce.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320, -200));
		this.addChild(_backgroundThree);

		CCSprite _backgroundFour = CCSprite.sprite("mapTwoFourIce.jpg");
		_backgroundFour.setPosition(CGPoint.make(320, -200));
		this.addChild(_backgroundFour);

		// Starts at the origin, the same value tick uses when it resets.
		tempPos = new Vector2(0,0);
		
		addParkingPlace();
		addTruck();
		addTrailer();
		addEnviroment();
		setScreenEdges();

		schedule(tickCallback);
	}

	/**
	 * Builds the scene in layers: the level first, then the one control overlay chosen by
	 * steering, then the HUD on top, each added to the scene rather than to the layer. The static
	 * counters are cleared last, so a replay starts at time 0 with no contacts and no win.
	 */
	public static CCScene scene(int steering) {

		CCScene scene = CCScene.node();
		CCLayer layer = new LevelThirten();
		scene.addChild(layer);

		// Must be stored before the first tick, which reads ster and the matching control object.
		ster = steering;

		if (ster == 1) {
			Joy = new Joystick(true);
			scene.addChild(Joy);
		} else if (ster == 2) {
			Pedals = new Pedals();
			scene.addChild(Pedals);
		} else {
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
	 * Creates the truck chassis and four wheels at CAR_STARTING_POS in meters. The front wheels
	 * hang on motorized revolute joints used for steering. The rear wheels hang on prismatic
	 * joints whose translation limits are both zero, which pins them to the chassis. Each body
	 * gets a sprite as user data so tick can draw it, sleeping is disabled on all five bodies, and
	 * the temporary shapes are disposed once fixtures hold copies of them.
	 */
	private void addTruck() {

		final Vector2 CAR_STARTING_POS = new Vector2(-7.65625f, -5.78125f);
		// Wheel offsets are relative to the chassis center: ±0.46875 m across (±15 px) and ±1.25 m
		// along (±40 px).
		final Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
		final Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
		final Vector2 leftRearWheelPosition = new Vector2(-0.46875f, -1.25f);
		final Vector2 rightRearWheelPosition = new Vector2(0.46875f, -1.25f);

		// Sprites start at (0,0); tick moves them onto their bodies every frame.
		CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0, 0));
		this.addChild(_wheelOne);

		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0, 0));
		this.addChild(_wheelTwo);

		CCSprite _truck = CCSprite.sprite("volvo.png");
		_truck.setPosition(CGPoint.make(0, 0));
		this.addChild(_truck);

		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0, 0));
		this.addChild(_reverseLight);

		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0, 0));
		this.addChild(_brakeLight);

		BodyDef truckBodyDef = new BodyDef();
		truckBodyDef.type = BodyType.DynamicBody;
		// Damping slows the truck and its spin when no force acts on it.
		truckBodyDef.linearDamping = 0.5f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);

		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyType.DynamicBody;
		// Each wheel body starts at the chassis position plus its offset; for example, the left
		// front wheel starts at (-7.65625 - 0.46875, -5.78125 + 1.25) = (-8.125, -4.53125).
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
		// setAsBox takes half-extents, so the chassis is 1.28125 by 3.34375 m, or 41 by 107 px.
		truckBoxDef.setAsBox(0.640625f, 1.671875f);

		FixtureDef truckBodyFixtureDef = new FixtureDef();
		truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1;
		truckBodyFixtureDef.restitution = 0;
		truckBody.createFixture(truckBodyFixtureDef);

		PolygonShape leftWheelShapeDef = new PolygonShape();
		leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
		leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
		leftWheelShapeFixtureDef.density = 1;
		leftWheelShapeFixtureDef.friction = 1.0f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);

		PolygonShape rightWheelShapeDef = new PolygonShape();
		rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1;
		rightWheelShapeFixtureDef.friction = 1.0f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);

		PolygonShape leftRearWheelShapeDef = new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1;
		leftRearWheelShapeFixtureDef.friction = 1.0f;
		// Group -1 is also used by the trailer body, the trailer wheels and the camera body;
		// fixtures sharing a negative group never collide with one another, while the front wheels
		// keep the default group.
		leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
		leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

		PolygonShape rightRearWheelShapeDef = new PolygonShape();
		rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
		rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
		rightRearWheelShapeFixtureDef.density = 1;
		rightRearWheelShapeFixtureDef.friction = 1.0f;
		rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
		rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		// Anchoring at the wheel center makes the wheel pivot in place rather than swing around
		// the chassis.
		leftJointDef.initialize(truckBody, leftWheel,
				leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;
		// The motor drives the wheel toward steeringAngle in tick, and maxMotorTorque caps how
		// hard it can do so.
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
		leftJointDef.maxMotorTorque = 100;

		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel,
				rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
		rightJointDef.maxMotorTorque = 100;

		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		// Axis (1,0) with both translation limits at zero leaves no free motion, so each rear
		// wheel moves rigidly with the chassis.
		leftRearJointDef.initialize(truckBody, leftRearWheel,
				leftRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0;
		leftRearJointDef.lowerTranslation = 0;
		leftRearJointDef.collideConnected = false;

		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel,
				rightRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0;
		rightRearJointDef.lowerTranslation = 0;
		rightRearJointDef.collideConnected = false;

		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);

		// tick draws every body that has a sprite as user data; because the rear wheels carry the
		// reverse and brake light sprites, those lights are placed at the wheel positions.
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);

		// With sleep disabled, these bodies keep responding to forces every step even after coming
		// to rest.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
		// Each fixture holds its own copy of its shape, so the native shapes can be freed here.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}

	/**
	 * Creates the trailer, its two locked wheels, a hitch to the truck and a small camera body
	 * that the layer follows. It needs truckBody to exist already. The trailer starts as a static
	 * body and becomes dynamic at the start-up step in tick.
	 */
	private void addTrailer() {

		// The trailer center sits 3.125 m (100 px) behind the truck center at the same x, and its
		// wheels sit 2.96875 m behind the trailer center.
		final Vector2 TRAILER_STARTING_POS = new Vector2(-7.65625f, -8.90625f);
		final Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f, -2.96875f);
		final Vector2 rightTrailerWheelPosition = new Vector2(0.53125f, -2.96875f);
		final Vector2 jointTrailerPosition = new Vector2(0f, 2.5f);

		CCSprite _trailer = CCSprite.sprite("trailer2.png");
		_trailer.setPosition(CGPoint.make(0, 0));
		this.addChild(_trailer);

		_trailerBrakeLight = CCSprite.sprite("trailerStop.png");
		_trailerBrakeLight.setPosition(CGPoint.make(0, 0));
		this.addChild(_trailerBrakeLight);

		_trailerReverseLight = CCSprite.sprite("trailerBack.png");
		_trailerReverseLight.setPosition(CGPoint.make(0, 0));
		this.addChild(_trailerReverseLight);

		BodyDef trailerBodyDef = new BodyDef();
		// Static until the start-up step in tick switches it to dynamic, so the truck cannot move
		// it before then.
		trailerBodyDef.type = BodyType.StaticBody;
		trailerBodyDef.linearDamping = 1f;
		trailerBodyDef.angularDamping = 1f;
		trailerBodyDef.position.set(TRAILER_STARTING_POS);
		trailerBody = _world.createBody(trailerBodyDef);

		PolygonShape trailerBoxDef = new PolygonShape();
		// The trailer is 1.25 by 6.71875 m, or 40 by 215 px.
		trailerBoxDef.setAsBox(0.625f, 3.359375f);

		FixtureDef trailerFixtureDef = new FixtureDef();
		trailerFixtureDef.shape = trailerBoxDef;
		trailerFixtureDef.density = 1;
		trailerFixtureDef.filter.groupIndex = -1;
		trailerBody.createFixture(trailerFixtureDef);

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
		leftTrailerWheelShapeFixtureDef.density = 1;
		leftTrailerWheelShapeFixtureDef.friction = 1.0f;
		leftTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
		leftTrailerWheel.createFixture(leftTrailerWheelShapeFixtureDef);

		PolygonShape rightTrailerWheelShapeDef = new PolygonShape();
		rightTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightTrailerWheelShapeFixtureDef = new FixtureDef();
		rightTrailerWheelShapeFixtureDef.shape = rightTrailerWheelShapeDef;
		rightTrailerWheelShapeFixtureDef.density = 1;
		rightTrailerWheelShapeFixtureDef.friction = 1.0f;
		rightTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
		rightTrailerWheel.createFixture(rightTrailerWheelShapeFixtureDef);

		// Uses the same zero-length prismatic lock as the truck rear wheels.
		PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
		leftTralerJointDef.initialize(trailerBody, leftTrailerWheel,
				leftTrailerWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftTralerJointDef.enableLimit = true;
		leftTralerJointDef.upperTranslation = 0;
		leftTralerJointDef.lowerTranslation = 0;

		PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
		rightTralerJointDef.initialize(trailerBody, rightTrailerWheel,
				rightTrailerWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightTralerJointDef.enableLimit = true;
		rightTralerJointDef.upperTranslation = 0;
		rightTralerJointDef.lowerTranslation = 0;

		_world.createJoint(leftTralerJointDef);
		_world.createJoint(rightTralerJointDef);

		RevoluteJointDef trailerJointDef = new RevoluteJointDef();
		// The hitch point is 2.5 m ahead of the trailer center, at (-7.65625, -6.40625), which is
		// 0.625 m behind the truck center; the trailer may swing there within ±110 degrees.
		trailerJointDef.initialize(truckBody, trailerBody,
				trailerBody.getWorldCenter().add(jointTrailerPosition));
		trailerJointDef.collideConnected = false;
		trailerJointDef.enableMotor = false;
		trailerJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(110);
		trailerJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(-110);
		trailerJointDef.enableLimit = true;

		_world
				.createJoint(trailerJointDef);

		// The camera body sits 22 / 32 = 0.6875 m ahead of the trailer center and is locked to the
		// trailer, so the view tracks the trailer.
		CCSprite _camera = CCSprite.sprite("camera.png");
		_camera.setPosition(0, 0);
		this.addChild(_camera);

		BodyDef cameraBodyDef = new BodyDef();
		cameraBodyDef.type = BodyType.DynamicBody;
		cameraBodyDef.position.set(TRAILER_STARTING_POS);
		cameraBodyDef.position.add(0f, 22f / PTM_RATIO);

		Body cameraBody = _world.createBody(cameraBodyDef);

		PolygonShape cameraBoxDef = new PolygonShape();
		cameraBoxDef.setAsBox(1f / PTM_RATIO, 1f / PTM_RATIO);

		FixtureDef cameraFixtureDef = new FixtureDef();
		cameraFixtureDef.shape = cameraBoxDef;
		// Its low density adds little mass, and group -1 keeps it from colliding with the vehicle
		// parts in that group.
		cameraFixtureDef.density = 0.1f;
		cameraFixtureDef.filter.groupIndex = -1;
		cameraBody.createFixture(cameraFixtureDef);
		cameraBody.setUserData(_camera);

		PrismaticJointDef cameraJointDef = new PrismaticJointDef();
		cameraJointDef.initialize(trailerBody, cameraBody,
				cameraBody.getWorldCenter(), new Vector2(1.0f, 0.0f));
		cameraJointDef.enableLimit = true;
		cameraJointDef.upperTranslation = 0;
		cameraJointDef.lowerTranslation = 0;

		_world.createJoint(cameraJointDef);

		// CCFollow keeps the layer centered on the camera sprite, which tick moves onto the camera
		// body every frame.
		this.runAction(CCFollow.action(_camera));

		// The trailer wheels carry the trailer light sprites, so those lights follow the wheels.
		leftTrailerWheel.setUserData(_trailerBrakeLight);
		rightTrailerWheel.setUserData(_trailerReverseLight);
		trailerBody.setUserData(_trailer);

		trailerBody.setSleepingAllowed(false);
		leftTrailerWheel.setSleepingAllowed(false);
		rightTrailerWheel.setSleepingAllowed(false);

		trailerBoxDef.dispose();
		leftTrailerWheelShapeDef.dispose();
		rightTrailerWheelShapeDef.dispose();
		cameraBoxDef.dispose();
	}

	/**
	 * Places static obstacles. Trees, lamps and parked vehicles get sprites, while hedges,
	 * buildings, flowerBody and busStopBody have no user data, so they collide but tick draws
	 * nothing for them. One BodyDef, one shape and one FixtureDef are reused throughout; the shape
	 * is resized before each group, and each fixture copies it when created.
	 */
	private void addEnviroment() {
		// Sprites are made at (0,0) and placed by tick from their bodies.
		final CCSprite[] _cars = new CCSprite[7];
		final CCSprite[] _treesOne = new CCSprite[4];
		final CCSprite[] _treesTwo = new CCSprite[3];
		final CCSprite[] _treesThree = new CCSprite[10];
		final CCSprite[] _lampOne = new CCSprite[3];
		final CCSprite[] _lampTwo = new CCSprite[3];

		_cars[0] = CCSprite.sprite("car4.png");
		_cars[0].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[0]);

		_cars[1] = CCSprite.sprite("car6.png");
		_cars[1].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[1]);

		_cars[2] = CCSprite.sprite("car7.png");
		_cars[2].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[2]);

		_cars[3] = CCSprite.sprite("car8.png");
		_cars[3].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[3]);

		_cars[4] = CCSprite.sprite("car6.png");
		_cars[4].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[4]);

		_cars[5] = CCSprite.sprite("merc.png");
		_cars[5].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[5]);

		_cars[6] = CCSprite.sprite("trailer4.png");
		_cars[6].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[6]);

		for (int i = 0; i < 4; i++) {
			_treesOne[i] = CCSprite.sprite("tree1ice.png");
			_treesOne[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_treesOne[i]);
		}
		
		for (int i = 0; i < 3; i++) {
			_treesTwo[i] = CCSprite.sprite("tree2ice.png");
			_treesTwo[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_treesTwo[i]);
		}
		
		for (int i = 0; i < 10; i++) {
			_treesThree[i] = CCSprite.sprite("tree3ice.png");
			_treesThree[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_treesThree[i]);
		}
		
		for (int i = 0; i < 3; i++) {
			_lampOne[i] = CCSprite.sprite("lamp1.png");
			_lampOne[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_lampOne[i]);
		}
		
		for (int i = 0; i < 3; i++) {
			_lampTwo[i] = CCSprite.sprite("lamp2.png");
			_lampTwo[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_lampTwo[i]);
		}

		// Every obstacle is created at the origin and moved into place afterward with
		// setTransform.
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyType.StaticBody;

		Body[] treesBodyOne = new Body[4];
		PolygonShape box = new PolygonShape();
		// Half-extents: trees in this group are 0.625 m squares, or 20 px.
		box.setAsBox(0.3125f, 0.3125f);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0;

		for (int i = 0; i < 4; i++) {
			treesBodyOne[i] = _world.createBody(staticBodyDef);
			treesBodyOne[i].createFixture(boxFixture);
			treesBodyOne[i].setUserData(_treesOne[i]);
		}

		// Positions are in meters; x = 18.125 is drawn at 580 px.
		treesBodyOne[0].setTransform(18.125f, 10.3125f,
				treesBodyOne[0].getAngle());
		treesBodyOne[1].setTransform(18.125f, 3.90625f,
				treesBodyOne[1].getAngle());
		treesBodyOne[2].setTransform(18.125f, -7.34375f,
				treesBodyOne[2].getAngle());
		treesBodyOne[3].setTransform(-14.21875f, 6.5625f,
				treesBodyOne[2].getAngle());

		Body[] treesBodyTwo = new Body[3];
		box.setAsBox(0.21875f, 0.21875f);
		boxFixture.shape = box;

		for (int i = 0; i < 3; i++) {
			treesBodyTwo[i] = _world.createBody(staticBodyDef);
			treesBodyTwo[i].createFixture(boxFixture);
			treesBodyTwo[i].setUserData(_treesTwo[i]);
		}

		treesBodyTwo[0].setTransform(2.03125f,
				-8.75f, treesBodyTwo[0].getAngle());
		treesBodyTwo[1].setTransform(-1.5625f,
				1.5625f, treesBodyTwo[1].getAngle());
		treesBodyTwo[2].setTransform(-1.5625f,
				6.5625f, treesBodyTwo[2].getAngle());

		Body[] treesBodyThree = new Body[10];
		box.setAsBox(0.15625f, 0.15625f);
		boxFixture.shape = box;

		for (int i = 0; i < 10; i++) {
			treesBodyThree[i] = _world.createBody(staticBodyDef);
			treesBodyThree[i].createFixture(boxFixture);
			treesBodyThree[i].setUserData(_treesThree[i]);
		}

		treesBodyThree[0].setTransform(-5.78125f,
				11.5625f, treesBodyThree[0].getAngle());
		treesBodyThree[1].setTransform(9.375f,
				5.3125f, treesBodyThree[1].getAngle());
		treesBodyThree[2].setTransform(9.375f,
				0.9375f, treesBodyThree[2].getAngle());
		treesBodyThree[3].setTransform(9.375f,
				-3.4375f, treesBodyThree[3].getAngle());
		treesBodyThree[4].setTransform(-12.8125f,
				-6.25f, treesBodyThree[4].getAngle());
		treesBodyThree[5].setTransform(-12.8125f,
				-10.46875f, treesBodyThree[5].getAngle());
		treesBodyThree[6].setTransform(-9.375f,
				-6.25f, treesBodyThree[6].getAngle());
		treesBodyThree[7].setTransform(-9.375f,
				-10.46875f, treesBodyThree[7].getAngle());
		treesBodyThree[8].setTransform(-5.9375f,
				-6.25f, treesBodyThree[8].getAngle());
		treesBodyThree[9].setTransform(-5.9375f,
				-10.46875f, treesBodyThree[9].getAngle());

		Body[] lampBodyOne = new Body[3];
		box.setAsBox(0.125f, 0.0625f);
		boxFixture.shape = box;

		for (int i = 0; i < 3; i++) {
			lampBodyOne[i] = _world.createBody(staticBodyDef);
			lampBodyOne[i].createFixture(boxFixture);
			lampBodyOne[i].setUserData(_lampOne[i]);
		}

		lampBodyOne[0].setTransform(-1.5625f,
				4.21875f, lampBodyOne[0].getAngle());
		lampBodyOne[1].setTransform(-1.5625f,
				-0.78125f, lampBodyOne[1].getAngle());
		lampBodyOne[2].setTransform(-9.21875f,
				-8.125f, lampBodyOne[2].getAngle());

		// Reuses the 0.25 by 0.125 m lamp box set for lampBodyOne.
		Body[] lampBodyTwo = new Body[3];

		for (int i = 0; i < 3; i++) {
			lampBodyTwo[i] = _world.createBody(staticBodyDef);
			lampBodyTwo[i].createFixture(boxFixture);
			lampBodyTwo[i].setUserData(_lampTwo[i]);
		}

		lampBodyTwo[0].setTransform(18.4375f,
				7.03125f, lampBodyTwo[0].getAngle());
		lampBodyTwo[1].setTransform(18.4375f,
				0.78125f, lampBodyTwo[1].getAngle());
		lampBodyTwo[2].setTransform(18.4375f,
				-10.78125f, lampBodyTwo[2].getAngle());

		
		Body[] hedgeBodies = new Body[3];
		box.setAsBox(0.46875f, 0.84375f);
		boxFixture.shape = box;

		hedgeBodies[0] = _world.createBody(staticBodyDef);
		hedgeBodies[0].createFixture(boxFixture);
		hedgeBodies[0].setTransform(9.96875f, -11.625f,
				hedgeBodies[0].getAngle());

		// The long hedge is 0.9375 by 13.6875 m centered near x = 10, between the two short hedge
		// pieces.
		box.setAsBox(0.46875f, 6.84375f);
		boxFixture.shape = box;

		hedgeBodies[1] = _world.createBody(staticBodyDef);
		hedgeBodies[1].createFixture(boxFixture);
		hedgeBodies[1].setTransform(10.03125f, 0.34375f,
				hedgeBodies[1].getAngle());

		box.setAsBox(0.46875f, 0.8125f);
		boxFixture.shape = box;

		hedgeBodies[2] = _world.createBody(staticBodyDef);
		hedgeBodies[2].createFixture(boxFixture);
		hedgeBodies[2].setTransform(9.96875f, 11.6875f,
				hedgeBodies[2].getAngle());

		Body[] buildingBodies = new Body[3];
		box.setAsBox(6f, 0.5f);
		boxFixture.shape = box;

		buildingBodies[0] = _world.createBody(staticBodyDef);
		buildingBodies[0].createFixture(boxFixture);
		buildingBodies[0].setTransform(2.375f, 11.96875f,
				buildingBodies[0].getAngle());

		buildingBodies[1] = _world.createBody(staticBodyDef);
		buildingBodies[1].createFixture(boxFixture);
		buildingBodies[1].setTransform(-13.5f, 11.96875f,
				buildingBodies[1].getAngle());
		
		box.setAsBox(1.796875f, 2.25f);
		boxFixture.shape = box;

		buildingBodies[2] = _world.createBody(staticBodyDef);
		buildingBodies[2].createFixture(boxFixture);
		buildingBodies[2].setTransform(-18.21875f, -7.0625f,
				buildingBodies[2].getAngle());

		box.setAsBox(0.40625f, 3.828125f);
		boxFixture.shape = box;

		Body flowerBody = _world.createBody(staticBodyDef);
		flowerBody.createFixture(boxFixture);
		flowerBody.setTransform(-12.1875f, 2.09375f,
				flowerBody.getAngle());

		
		box.setAsBox(0.328125f, 2.5f);
		boxFixture.shape = box;

		Body busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform(-19.6875f, -0.46875f,
				busStopBody.getAngle());
		
		
		Body[] carsBodies = new Body[7];
		box.setAsBox(0.546875f, 1.390625f);
		boxFixture.shape = box;

		carsBodies[0] = _world.createBody(staticBodyDef);
		carsBodies[0].createFixture(boxFixture);
		carsBodies[0].setUserData(_cars[0]);
		// The angle is given in degrees and converted; tick draws it on the sprite as -90 degrees
		// because sprite rotation runs the opposite way.
		carsBodies[0].setTransform(-3.8125f, 2.8125f,
				ccMacros.CC_DEGREES_TO_RADIANS(90));

		box.setAsBox(0.453125f, 1.21875f);
		boxFixture.shape = box;

		carsBodies[1] = _world.createBody(staticBodyDef);
		carsBodies[1].createFixture(boxFixture);
		carsBodies[1].setUserData(_cars[1]);
		carsBodies[1].setTransform(-3.75f, -0.78125f,
				ccMacros.CC_DEGREES_TO_RADIANS(-90));

		carsBodies[2] = _world.createBody(staticBodyDef);
		carsBodies[2].createFixture(boxFixture);
		carsBodies[2].setUserData(_cars[2]);
		carsBodies[2].setTransform(-14.21875f, 3.125f,
				ccMacros.CC_DEGREES_TO_RADIANS(-90));

		carsBodies[3] = _world.createBody(staticBodyDef);
		carsBodies[3].createFixture(boxFixture);
		carsBodies[3].setUserData(_cars[3]);
		carsBodies[3].setTransform(-14.125f, 4.9375f,
				ccMacros.CC_DEGREES_TO_RADIANS(90));

		carsBodies[4] = _world.createBody(staticBodyDef);
		carsBodies[4].createFixture(boxFixture);
		carsBodies[4].setUserData(_cars[4]);
		carsBodies[4].setTransform(10.9375f, -9.6875f,
				ccMacros.CC_DEGREES_TO_RADIANS(140));

		// Same box as the truck chassis.
		box.setAsBox(0.640625f, 1.671875f);
		boxFixture.shape = box;

		carsBodies[5] = _world.createBody(staticBodyDef);
		carsBodies[5].createFixture(boxFixture);
		carsBodies[5].setUserData(_cars[5]);
		carsBodies[5].setTransform(8.28125f, -8.4375f,
				ccMacros.CC_DEGREES_TO_RADIANS(-120));

		// Same box as the trailer.
		box.setAsBox(0.625f, 3.359375f);
		boxFixture.shape = box;

		carsBodies[6] = _world.createBody(staticBodyDef);
		carsBodies[6].createFixture(boxFixture);
		carsBodies[6].setUserData(_cars[6]);
		carsBodies[6].setTransform(5.15625f, -7.5f,
				ccMacros.CC_DEGREES_TO_RADIANS(-100));

		// A single dispose suffices because one shape was reused for every fixture.
		box.dispose();
	}

	/**
	 * Encloses the level with four thin static walls. The long walls are 40 by 0.3125 m at y =
	 * ±12.65625, and the short walls are 0.3125 by 25 m at x = ±20.15625. Their inner faces
	 * therefore lie at y = ±12.5 and x = ±20, leaving a 40 by 25 m area, or 1280 by 800 px.
	 */
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyType.StaticBody;

		Body[] edgesBody = new Body[4];
		PolygonShape longBox = new PolygonShape();
		longBox.setAsBox(20.0f, 5 / PTM_RATIO);
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(5 / PTM_RATIO, 12.5f);

		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0;

		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0, -12.65625f,
				edgesBody[0].getAngle());

		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0, 12.65625f,
				edgesBody[1].getAngle());

		boxFixture.shape = shortBox;

		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-20.15625f, 0,
				edgesBody[2].getAngle());

		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(20.15625f, 0,
				edgesBody[3].getAngle());

		longBox.dispose();
		shortBox.dispose();
	}

	/**
	 * Adds the pixel-placed arrows and the blinking target and alarm sprites, then builds the
	 * target rectangle and eight grip rectangles in meters. None of these rectangles are physics
	 * bodies; tick tests wheel positions against them.
	 */
	private void addParkingPlace() {

		final CCSprite[] _arrows = new CCSprite[3];
				
		_arrows[0] = CCSprite.sprite("arrow.png");
		_arrows[0].setPosition(CGPoint.make(-240, -90));
		this.addChild(_arrows[0]);

		_arrows[1] = CCSprite.sprite("arrow.png");
		_arrows[1].setPosition(CGPoint.make(-235, 260));
		this.addChild(_arrows[1]);
		_arrows[1].setRotation(90);

		_arrows[2] = CCSprite.sprite("arrowright.png");
		_arrows[2].setPosition(CGPoint.make(370, 280));
		this.addChild(_arrows[2]);
		_arrows[2].setRotation(90);

		_carAlarm = CCSprite.sprite("carAlarm.png");
		_carAlarm.setPosition(CGPoint.make(350, -310));
		this.addChild(_carAlarm);
		_carAlarm.setRotation(-140);

		
		_parking = CCSprite.sprite("parkhere.png");
		// At (385, -90) px, which is (12.03, -2.81) m, inside parkOne.
		_parking.setPosition(CGPoint.make(385 , -90));
		this.addChild(_parking);
		_parking.setRotation(90);
		
		CGPoint[] parkPoints = new CGPoint[1];
		parkPoints[0] = CGPoint.make(10.78125f, -6.5625f);

		// parkOne spans x from 10.78125 to 13.59375 m and y from -6.5625 to 0.9375 m.
		CGSize size = CGSize.make(2.8125f, 7.5f);
		parkOne = new CGRect(parkPoints[0], size);

		CGPoint[] gripPoints = new CGPoint[8];
		gripPoints[0] = CGPoint.make(10.625f, -12.5f);
		gripPoints[1] = CGPoint.make(-4.84375f, -6.25f);
		gripPoints[2] = CGPoint.make(5.15625f, -1.875f);
		gripPoints[3] = CGPoint.make(-11.875f, -1.875f);
		gripPoints[4] = CGPoint.make(-11.25f, 7.03125f);
		gripPoints[5] = CGPoint.make(-8.75f, -12.5f);
		gripPoints[6] = CGPoint.make(-16.09375f, -12.5f);
		gripPoints[7] = CGPoint.make(-18.75f, -3.4375f);

		final CGSize[] gripSizes = new CGSize[8];
		// For example, gripOne spans x from 10.625 to 16.5625 m and y from -12.5 to 12.5 m, so
		// parkOne lies entirely inside it.
		gripSizes[0] = CGSize.make(5.9375f, 25.0f);
		gripSizes[1] = CGSize.make(12.5f, 4.21875f);
		gripSizes[2] = CGSize.make(2.5f, 9.0625f);
		gripSizes[3] = CGSize.make(2.8125f, 9.0625f);
		gripSizes[4] = CGSize.make(19.6875f, 2.1875f);
		gripSizes[5] = CGSize.make(2.1875f, 8.125f);
		gripSizes[6] = CGSize.make(2.1875f, 8.125f);
		gripSizes[7] = CGSize.make(2.03125f, 6.09375f);

		gripOne = new CGRect(gripPoints[0], gripSizes[0]);
		gripTwo = new CGRect(gripPoints[1], gripSizes[1]);
		gripThree = new CGRect(gripPoints[2], gripSizes[2]);
		gripFour = new CGRect(gripPoints[3], gripSizes[3]);
		gripFive = new CGRect(gripPoints[4], gripSizes[4]);
		gripSix = new CGRect(gripPoints[5], gripSizes[5]);
		gripSeven = new CGRect(gripPoints[6], gripSizes[6]);
		gripEight = new CGRect(gripPoints[7], gripSizes[7]);

	}

	/**
	 * Returns true when both trailer wheel centers lie inside the same grip rectangle, any one of
	 * the eight. Wheels split across two rectangles, or with either wheel outside all of them,
	 * give false. tick uses the result to decide whether the trailer wheels lose sideways slip and
	 * whether braking slows the truck.
	 */
	private boolean checkGrip() {
		// Box2D positions are copied into CGPoints because CGRect.containsPoint takes cocos2d
		// points; the units stay in meters.
		Vector2 posLeftWheelTrailer = leftTrailerWheel.getPosition();
		CGPoint posLeftTrailer = new CGPoint();
		posLeftTrailer.x = posLeftWheelTrailer.x;
		posLeftTrailer.y = posLeftWheelTrailer.y;

		Vector2 posRightWheelTrailer = rightTrailerWheel.getPosition();
		CGPoint posRightTrailer = new CGPoint();
		posRightTrailer.x = posRightWheelTrailer.x;
		posRightTrailer.y = posRightWheelTrailer.y;

		boolean sectOne = false, sectTwo = false, sectThree = false, sectFour = false, sectFive = false, 
				sectSix = false, sectSeven = false, sectEight = false;
		
		if ((CGRect.containsPoint(gripOne, posLeftTrailer) && CGRect
				.containsPoint(gripOne, posRightTrailer))) {
			 sectOne = true;
			}

			if ((CGRect.containsPoint(gripTwo, posLeftTrailer) && CGRect
					.containsPoint(gripTwo, posRightTrailer))) {
				 sectTwo = true;
				}
			
			if ((CGRect.containsPoint(gripThree, posLeftTrailer) && CGRect
					.containsPoint(gripThree, posRightTrailer))) {
				sectThree = true;
				}
			
			if ((CGRect.containsPoint(gripFour, posLeftTrailer) && CGRect
					.containsPoint(gripFour, posRightTrailer))) {
				sectFour = true;
				}
			
			if ((CGRect.containsPoint(gripFive, posLeftTrailer) && CGRect
					.containsPoint(gripFive, posRightTrailer))) {
				sectFive = true;
				}
			
			if ((CGRect.containsPoint(gripSix, posLeftTrailer) && CGRect
					.containsPoint(gripSix, posRightTrailer))) {
				 sectSix = true;
				}
			
			if ((CGRect.containsPoint(gripSeven, posLeftTrailer) && CGRect
					.containsPoint(gripSeven, posRightTrailer))) {
				 sectSeven = true;
				}
			
			if ((CGRect.containsPoint(gripEight, posLeftTrailer) && CGRect
					.containsPoint(gripEight, posRightTrailer))) {
				 sectEight = true;
				}
		
			boolean grip;
			
			// A single true flag is enough to give grip.
			if(sectOne == false && sectTwo == false && sectThree == false && sectFour == false && sectFive 
					== false && sectSix == false && sectSeven == false && sectEight == false) {
				grip = false;
			} else {
				grip = true;
			}
		
		return grip;
	}
	
	/**
	 * Win test: returns true only when all six wheel centers, four on the truck and two on the
	 * trailer, lie inside parkOne at the same time.
	 */
	private boolean checkPosition(int position) {
		boolean isOnPos = false;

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

		Vector2 posLeftWheelTrailer = leftTrailerWheel.getPosition();
		CGPoint posLeftTrailer = new CGPoint();
		posLeftTrailer.x = posLeftWheelTrailer.x;
		posLeftTrailer.y = posLeftWheelTrailer.y;

		Vector2 posRightWheelTrailer = rightTrailerWheel.getPosition();
		CGPoint posRightTrailer = new CGPoint();
		posRightTrailer.x = posRightWheelTrailer.x;
		posRightTrailer.y = posRightWheelTrailer.y;

		boolean leftOne, rightOne, rightRearOne, leftRearOne, leftTrailerOne, rightTrailerOne;

		leftOne = false;
		rightOne = false;
		rightRearOne = false;
		leftRearOne = false;
		leftTrailerOne = false;
		rightTrailerOne = false;

		if (CGRect.containsPoint(parkOne, posLeft)) {
			leftOne = true;
		}

		if (CGRect.containsPoint(parkOne, posRight)) {
			rightOne = true;
		}

		if (CGRect.containsPoint(parkOne, posLeftRear)) {
			leftRearOne = true;
		}

		if (CGRect.containsPoint(parkOne, posRightRear)) {
			rightRearOne = true;
		}

		if (CGRect.containsPoint(parkOne, posLeftTrailer)) {
			leftTrailerOne = true;
		}

		if (CGRect.containsPoint(parkOne, posRightTrailer)) {
			rightTrailerOne = true;
		}
		
		// The non-short-circuit & gives the same result as && here, because every operand is an
		// already computed boolean.
		if (leftOne == true & rightOne == true & leftRearOne == true
				& rightRearOne == true & leftTrailerOne == true & rightTrailerOne == true) {

			isOnPos = true;
		}

		return isOnPos;
	}

	/**
	 * Cancels a body's sideways motion in one impulse, so a wheel rolls only along its length. The
	 * body's local x axis in world space is the sideways normal, and projecting velocity onto it
	 * gives the lateral speed v. An impulse of -mass * v along that normal brings the lateral
	 * speed to zero; for example, mass 2 and v = 0.5 give an impulse of 1 against that direction.
	 * A further angular impulse of -0.1 * inertia * angularVelocity removes 10% of the spin.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		Vector2 currentRightNormal = targetBody
				.getWorldVector(new Vector2(1, 0));
		float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
		currentRightNormal.x *= value;
		currentRightNormal.y *= value;

		currentRightNormal.x *= targetBody.getMass();
		currentRightNormal.y *= targetBody.getMass();

		currentRightNormal.x = -currentRightNormal.x;
		currentRightNormal.y = -currentRightNormal.y;
		Vector2 impulse = currentRightNormal;
		// Applying it at the center of mass adds no torque.
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);

		targetBody
				.applyAngularImpulse(0.1f * targetBody.getInertia()
						* -targetBody.getAngularVelocity(), true);
	}

	/**
	 * Plain 2D dot product of the two vectors.
	 */
	private float b2Dot(Vector2 first, Vector2 second) {
		return first.x * second.x + first.y * second.y;
	}
	
	/**
	 * Static accessors for the level counters; scene and tick also reset and update these fields
	 * directly.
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
	
	public static int getTime() {
		return time;
	}

	public static void setTime(int newTime) {
		time = newTime;
	}
	
	/**
	 * Consumes touch-end events without acting on them.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}

	/**
	 * Per-frame update, run in a fixed order. It steps physics, reads the controls, removes
	 * sideways slip, applies drive force, sets the steering motors and advances the clock. It then
	 * handles contacts and the win, and finally syncs the sprites. A counted collision and a win
	 * both unschedule this callback, though the rest of the current pass still runs.
	 */
	public synchronized void tick(float delta) {

		synchronized (_world) {
			// Each step uses eight velocity iterations and one position iteration over the frame's
			// delta time.
			_world.step(delta, 8, 1);
		}
		if (ster == 1) {
			// The X reading is negated, so a positive X gives a negative, clockwise target angle;
			// the Y reading times HORSEPOWERS is the drive force, so Y = 0.5 gives 7.5 on each
			// front wheel.
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Joy.getYpaddle() * HORSEPOWERS;

			// A negative Y reading means reversing, which is shown on both the truck and trailer
			// reverse lights.
			if (Joy.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		} else if (ster == 2) {
			steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;

			if (Pedals.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		} else {
			steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
			if (Wheel.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		}

		// All four truck wheels always lose sideways slip; the trailer wheels lose it only inside
		// a grip rectangle.
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);

		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		if (checkGrip()) {
			killOrthogonalVelocity(rightTrailerWheel);
			killOrthogonalVelocity(leftTrailerWheel);
			// Braking acts only inside a grip rectangle, where the truck velocity is replaced by
			// its negation divided by 100; for example, (3, -2) becomes (-0.03, 0.02). Outside
			// grip rectangles, braking only lights the brake lights.
			if (Hud.getBreaking()) {
				Vector2 velocity = truckBody.getLinearVelocity();
				truckBody.setLinearVelocity(-velocity.x / 100, -velocity.y
						/ 100);
				_brakeLight.setVisible(true);
				_trailerBrakeLight.setVisible(true);
			} else {
				_brakeLight.setVisible(false);
				_trailerBrakeLight.setVisible(false);
			}
		} else {
			if (Hud.getBreaking()) {
				_brakeLight.setVisible(true);
				_trailerBrakeLight.setVisible(true);
			} else {
				_brakeLight.setVisible(false);
				_trailerBrakeLight.setVisible(false);
			}
		}

		// (-sin a, cos a) is the wheel's local +y axis in world space, its rolling direction;
		// scaled by engineSpeed, an angle of 0 gives (0, engineSpeed).
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y = ldirection.y * engineSpeed;
		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y = rdirection.y * engineSpeed;
		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// Proportional steering: the motor speed is 3 times the angle error. A target of 0.8976
		// rad from a joint angle of 0 gives 2.69 rad/s, easing to zero as the wheel reaches the
		// target.
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

		// timer counts 1 to 61, and at 61 the clock ticks and timer resets, so one unit of time
		// spans 61 ticks.
		timer++;

		if (timer > 60) {
			// The HUD shows the value from before the increment.
			Hud.setTime(Integer.toString(time));
			time++;
			timer = 0;
			// The parking sign and alarm switch visibility once per unit of time, making them
			// blink.
			if (toogleParking) {
				_parking.setVisible(false);
				_carAlarm.setVisible(false);
				toogleParking = false;
			} else {
				_parking.setVisible(true);
				_carAlarm.setVisible(true);
				toogleParking = true;
			}
		}
		
		// Runs once, on the first pass where timer equals 60. The trailer becomes dynamic (the
		// truck already is), the counters are cleared and the contact listener is installed, so
		// during the first 60 ticks the trailer cannot move and collisions go uncounted.
		if (timer == 60 && prepare) {
			prepare = false;
			truckBody.setType(BodyType.DynamicBody);
			trailerBody.setType(BodyType.DynamicBody);

			isWin = false;
			contacts = 0;

			_world.setContactListener(_contactListener);
		}

		// Collisions are counted by position. Only the last contact in the listener's list is
		// kept, rounded to the nearest 0.5 m; for example, (3.3, -1.2) becomes (3.5, -1.0).
		if (!_contactListener.mContacts.isEmpty()) {
			
			Vector2 actPos = new Vector2();
			
			Iterator<MyContactListener.MyContact> it = _contactListener.mContacts
					.iterator();
			
			while (it.hasNext()) {
				MyContactListener.MyContact contact = it.next();
			      actPos = new Vector2((float)(Math.round(contact.contactPoint.x * 2) * 0.5), 
			    		  (float)(Math.round(contact.contactPoint.y * 2)  * 0.5));
			}
			
			// A point that differs from the last counted one adds a contact and stops the tick.
			// The same point, including (0,0) right after a reset, is not counted again.
			if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
				tempPos = actPos;
				contacts++;
				unschedule(tickCallback);
			}
		} else {
			// No contacts are present now, so the last counted point is forgotten.
			tempPos = new Vector2(0, 0);
		}

		// Checked even on a pass that just counted a collision; a win sets isWin, decrements time
		// and stops the tick.
		if (checkPosition(1)) {
			isWin = true;
			time--;
			unschedule(tickCallback);
		}
		// Draws every body that has a sprite as user data. Position is meters times PTM_RATIO, and
		// rotation is the negated angle in degrees, because cocos2d rotates clockwise and Box2D
		// counter-clockwise. For example, a body at (-7.65625, -5.78125) is drawn at (-245, -185)
		// px.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
		while (it.hasNext()) {
			Body b = it.next();
			Object userData = b.getUserData();
			if (userData != null && userData instanceof CCSprite) {
				CCSprite sprite = (CCSprite) userData;
				sprite.setPosition(b.getPosition().x * PTM_RATIO, b
						.getPosition().y * PTM_RATIO);
				sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b
						.getAngle()));
			}
		}
	}

	/**
	 * Tears the level down. It removes the control, the HUD, and the light and sign sprites, then
	 * for each body removes its sprite and destroys the body. Finally it disposes the world and
	 * removes any remaining children, after which the world is no longer usable.
	 */
	@Override
	public void onExit() {
		super.onExit();

		// Uses the same ster branch as scene, so the control removed is the one that scene
		// created.
		if (ster == 1) {
			this.removeChild(Joy, true);
		} else if (ster == 2) {
			this.removeChild(Pedals, true);
		} else {
			this.removeChild(Wheel, true);
		}

		this.removeChild(Hud, true);
		this.removeChild(_parking, true);
		this.removeChild(_carAlarm, true);
		this.removeChild(_reverseLight, true);
		this.removeChild(_brakeLight, true);
		this.removeChild(_trailerBrakeLight, true);
		this.removeChild(_trailerReverseLight, true);

		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();

		while (it.hasNext()) {
			Body b = it.next();
			Object userData = b.getUserData();

			if (userData != null) {
				// Every user data set in this class is a CCSprite, so the cast holds for these
				// bodies.
				CCSprite sprite = (CCSprite) userData;

				this.removeChild(sprite, true);
			}
			// Bodies without user data, such as walls and hedges, are destroyed as well.
			_world.destroyBody(b);
		}
		// Disposed only after all its bodies are destroyed; the world must not be stepped again
		// after this.
		_world.dispose();
		removeAllChildren(true);
		System.gc();	
	}
}
