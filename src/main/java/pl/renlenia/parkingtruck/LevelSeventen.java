/*
 * Runs a top-down truck parking level on a zero-gravity Box2D world drawn with cocos2d sprites.
 * The constructor lays out background tiles, the target parking rectangle, the truck with four
 * jointed wheels, static obstacles and boundary walls, then schedules tick once per frame. Each
 * tick steps physics and reads whichever control scene created (joystick, pedals or steering
 * wheel). It then drives and steers the front wheels, moves a passing car, counts collisions and
 * checks whether all four wheels sit inside the parking rectangle. The schedule stops on a new
 * collision or a win. Results live in static fields that other classes reach through the getters
 * and setters, and onExit destroys the world.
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
 * World coordinates are metres; every sprite tied to a body is placed at the body's metres times
 * PTM_RATIO pixels.
 */
public class LevelSeventen extends CCLayer {
	/**
	 * Owns every body and joint of the level; onExit destroys its bodies and disposes it, so it
	 * must not be stepped or queried after exit.
	 */
	protected final World _world;
	/**
	 * Pixels per metre: the truck's start (-18.4375, 8.75) m lands at (-590, 280) px.
	 */
	protected static final float PTM_RATIO = 32.0f;
	/**
	 * Seconds shown on the HUD, advanced in tick; static like the fields below, so it outlives the
	 * layer and is reset only in scene.
	 */
	private static int time = 0;
	/**
	 * Number of distinct collisions counted in tick.
	 */
	private static int contacts = 0;
	/**
	 * Set in tick when all four wheel centres are inside the parking rectangle.
	 */
	private static boolean isWin = false;
	/**
	 * Only the control matching ster is created in scene; tick and onExit use just that one, so
	 * ster and these fields must agree.
	 */
	private static Joystick Joy;
	private static Pedals Pedals;
	private static SteeringWheel Wheel;

	/**
	 * Control type chosen in scene: 1 joystick, 2 pedals, any other value steering wheel.
	 */
	private static int ster;
	private static Hud Hud;

	/**
	 * Front wheels are driven and steered through the revolute joints below; rear wheels are fixed
	 * to the truck by prismatic joints.
	 */
	private Body leftWheel;
	private Body rightWheel;
	private Body leftRearWheel;
	private Body rightRearWheel;
	private Body truckBody;
	/**
	 * Static body that tick moves along y every frame as passing traffic.
	 */
	private Body staticCar;
	/**
	 * Mutated in place by tick to move staticCar.
	 */
	private Vector2 staticCarPos;
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	/**
	 * Reverse and brake light sprites are the user data of the rear wheel bodies, so the sync loop
	 * in tick moves them with those wheels.
	 */
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	private CCSprite _parking;
	private CCSprite _gasRoof;
	/**
	 * Target and roof areas in metres, tested against wheel body positions in checkPosition.
	 */
	private CGRect parkOne;
	private CGRect roofRect;
	/**
	 * Largest steering angle in radians, about 51.4 degrees; a paddle X of -1 or 1 maps to plus or
	 * minus this.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	/**
	 * Gain of the proportional steering controller in tick.
	 */
	private final float STEER_SPEED = 3.0f;
	/**
	 * Scale from paddle Y to drive force: a paddle of 0.5 pushes each front wheel with 3.5 N.
	 */
	private final float HORSEPOWERS = 7.0f;
	/**
	 * Half extents of each wheel box in metres, giving 8 by 20 pixel wheels.
	 */
	private float wheelSizeX = 0.125f;
	private float wheelSizeY = 0.3125f;
	/**
	 * Drive force and target steering angle, recomputed from the control every tick.
	 */
	private float engineSpeed = 0;
	private float steeringAngle = 0;
	/**
	 * Counts frames from 0 up to 61; tick uses it for the one-step clock and the start-up switch.
	 */
	private int timer = 0;
	/**
	 * True until the truck becomes dynamic on frame 60.
	 */
	private boolean prepare = true;
	/**
	 * Current blink state of the park-here sign.
	 */
	private boolean toogleParking = true;
	/**
	 * Rounded point of the last counted contact, so one ongoing collision is not counted again.
	 */
	private Vector2 tempPos;

	/**
	 * Installed on the world only after the start-up delay in tick; its contact list is read every
	 * tick.
	 */
	private MyContactListener _contactListener = new MyContactListener();

	/**
	 * Zero gravity makes the truck move only under the forces tick applies; sleeping is allowed
	 * for the world, but the truck and wheels opt out in addTruck.
	 */
	protected LevelSeventen() {
		setIsAccelerometerEnabled(false);

		Vector2 gravity = new Vector2(0.0f, 0.0f);

		boolean doSleep = true;
		_world = new World(gravity, doSleep);

		// Four background tiles centred at plus or minus 320 by 200 pixels; the walls from
		// setScreenEdges have inner faces at plus or minus 640 by 400 pixels.
		CCSprite _backgroundOne = CCSprite.sprite("mapThreeOne.jpg");
		_backgroundOne.setPosition(CGPoint.make(-320, 200));
		this.addChild(_backgroundOne);

		CCSprite _backgroundTwo = CCSprite.sprite("mapThreeTwo.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320, 200));
		this.addChild(_backgroundTwo);

		CCSprite _backgroundThree = CCSprite.sprite("mapThreeThree.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320, -200));
		this.addChild(_backgroundThree);

		CCSprite _backgroundFour = CCSprite.sprite("mapThreeFour.jpg");
		_backgroundFour.setPosition(CGPoint.make(320, -200));
		this.addChild(_backgroundFour);

		// Must exist before the first tick compares contact points with it.
		tempPos = new Vector2(0, 0);

		// parkOne and roofRect are created here and must exist before the first tick; children
		// added later at the same z order draw over earlier ones, so the truck covers the parking
		// sprite.
		addParkingPlace();
		addTruck();
		addEnviroment();
		setScreenEdges();

		// tickCallback is a field initializer, so it is already set when the constructor body
		// reaches this call.
		schedule(tickCallback);
	}

	/**
	 * Builds the layer first, then puts the chosen control and the HUD on top of it, and resets
	 * the shared results; ster is assigned after the layer exists, which works because tick first
	 * reads it on a later frame.
	 */
	public static CCScene scene(int steering) {
		CCScene scene = CCScene.node();
		CCLayer layer = new LevelSeventen();
		scene.addChild(layer);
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

		// Reset here so a replay does not inherit the last run's collision count, win or time.
		contacts = 0;
		isWin = false;
		time = 0;

		return scene;
	}

	/**
	 * Creates the truck box and four wheel bodies around CAR_STARTING_POS, joins them, attaches
	 * sprites as user data and makes the layer follow the truck sprite.
	 */
	private void addTruck() {

		// Wheel offsets are relative to the truck centre: front axle 2.375 m ahead, rear 2.4375 m
		// behind, wheels 1 m apart, so the wheelbase is 4.8125 m.
		final Vector2 CAR_STARTING_POS = new Vector2((-18.4375f), (8.75f));
		final Vector2 leftFrontWheelPosition = new Vector2(
				(-0.5f), (2.375f));
		final Vector2 rightFrontWheelPosition = new Vector2(
				(0.5f), (2.375f));
		final Vector2 leftRearWheelPosition = new Vector2(
				(-0.5f), (-2.4375f));
		final Vector2 rightRearWheelPosition = new Vector2(
				(0.5f), (-2.4375f));
		// Sprites start at the origin; the sync loop in tick moves each to its body on the first
		// frame.
		final CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0, 0));
		this.addChild(_wheelOne);

		final CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0, 0));
		this.addChild(_wheelTwo);

		final CCSprite _truck = CCSprite.sprite("bus1.png");
		_truck.setPosition(CGPoint.make(0, 0));
		this.addChild(_truck);
		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0, 0));
		this.addChild(_reverseLight);

		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0, 0));
		this.addChild(_brakeLight);

		// create truck rectangular body, static until the level starts
		BodyDef truckBodyDef = new BodyDef();
		truckBodyDef.type = BodyDef.BodyType.StaticBody;
		// Linear damping 0.5 bleeds off speed whenever drive force stops; it only acts once the
		// body is dynamic.
		truckBodyDef.linearDamping = 0.5f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);

		truckBody = _world.createBody(truckBodyDef);

		// create dynamic left front wheel body
		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);

		// create dynamic right front wheel body
		BodyDef rightWheelDef = new BodyDef();
		rightWheelDef.position.set(CAR_STARTING_POS);
		rightWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightWheelDef.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rightWheelDef);

		// create dynamic left rear wheel body
		BodyDef leftRearWheelDef = new BodyDef();
		leftRearWheelDef.position.set(CAR_STARTING_POS);
		leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftRearWheelDef.position.add(leftRearWheelPosition);
		leftRearWheel = _world.createBody(leftRearWheelDef);

		// create dynamic right rear wheel body
		BodyDef rightRearWheelDef = new BodyDef();
		rightRearWheelDef.position.set(CAR_STARTING_POS);
		rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightRearWheelDef.position.add(rightRearWheelPosition);
		rightRearWheel = _world.createBody(rightRearWheelDef);

		// add box shape to truck body
		PolygonShape truckBoxDef;
		truckBoxDef = new PolygonShape();
		// Half extents 0.640625 by 2.796875 m give a 41 by 179 pixel box, long along local y, the
		// forward axis tick drives along.
		truckBoxDef.setAsBox(0.640625f, 2.796875f);
		FixtureDef truckBodyFixtureDef = new FixtureDef();
		truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1.0f; // density describes how heavy it is
		truckBodyFixtureDef.restitution = 0.0f;
		truckBody.createFixture(truckBodyFixtureDef);

		// create left front wheel shape
		PolygonShape leftWheelShapeDef = new PolygonShape();
		leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
		leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
		leftWheelShapeFixtureDef.density = 1.0f;
		leftWheelShapeFixtureDef.friction = 1.0f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);

		// create right front wheel shape
		PolygonShape rightWheelShapeDef = new PolygonShape();
		rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1.0f;
		rightWheelShapeFixtureDef.friction = 1.0f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);

		// create left rear wheel shape
		PolygonShape leftRearWheelShapeDef = new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1.0f;
		leftRearWheelShapeFixtureDef.friction = 1.0f;
		// Fixtures sharing a negative group index never collide with each other, so the two rear
		// wheels ignore each other.
		leftRearWheelShapeFixtureDef.filter.groupIndex = (short) (-1);
		leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

		// create right rear wheel shape
		PolygonShape rightRearWheelShapeDef = new PolygonShape();
		rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
		rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
		rightRearWheelShapeFixtureDef.density = 1.0f;
		rightRearWheelShapeFixtureDef.friction = 1.0f;
		rightRearWheelShapeFixtureDef.filter.groupIndex = (short) (-1);
		rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

		// create front left joint def
		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		// Anchored at the wheel centre so the wheel pivots in place; tick sets the motor speed
		// each frame to turn it toward steeringAngle, with torque capped at 100.
		leftJointDef.initialize(truckBody, leftWheel, leftWheel
				.getWorldCenter());
		// Keeps each wheel from colliding with the truck box it overlaps.
		leftJointDef.collideConnected = false;
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
		leftJointDef.maxMotorTorque = 100.0f;

		// create front right joint def
		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel, rightWheel
				.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
		rightJointDef.maxMotorTorque = 100.0f;

		// Kept because tick reads their angle and sets their motor speed.
		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

		// create left rear joint def
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		// Both translation limits at 0 with limits on stop any slide along the axis, and a
		// prismatic joint already forbids relative rotation, so each rear wheel is held rigidly to
		// the truck.
		leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel
				.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0.f;
		leftRearJointDef.lowerTranslation = 0.f;
		leftRearJointDef.collideConnected = false;

		// create right rear joint def
		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel
				.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0.f;
		rightRearJointDef.lowerTranslation = 0.f;
		rightRearJointDef.collideConnected = false;

		// Rear joints are not stored; nothing later changes them.
		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);
		// setup user data for sprites
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		// Each light sprite is drawn at its rear wheel's position and angle.
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);

		// Turns the truck body half a turn at its start position; only this body is moved, and the
		// wheels stay linked to it through the joints.
		truckBody.setTransform(CAR_STARTING_POS, ccMacros
				.CC_DEGREES_TO_RADIANS(180.0f));
		// Sleeping is disabled so the forces from tick always act, even after the truck has come
		// to rest.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
		// The layer scrolls to keep the truck sprite in view.
		this.runAction(CCFollow.action(_truck));

		// createFixture copies the shape, so the shape objects can be freed once all fixtures
		// exist.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}

	/**
	 * Creates static obstacles and the moving car. One BodyDef, one PolygonShape and one
	 * CircleShape are reused; reshaping between calls is fine because each createFixture copies
	 * the current shape, so a body keeps the outline it had when its fixture was made.
	 */
	private void addEnviroment() {
		final CCSprite[] _cars = new CCSprite[5];
		final CCSprite[] _treesTwo = new CCSprite[10];
		final CCSprite[] _trash = new CCSprite[2];
		final CCSprite[] _trucks = new CCSprite[2];
		final CCSprite[] _trailers = new CCSprite[2];

		_cars[0] = CCSprite.sprite("car6.png");
		_cars[0].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[0]);

		_cars[1] = CCSprite.sprite("car7.png");
		_cars[1].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[1]);

		_cars[2] = CCSprite.sprite("car8.png");
		_cars[2].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[2]);

		_cars[3] = CCSprite.sprite("car9.png");
		_cars[3].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[3]);

		_cars[4] = CCSprite.sprite("car4.png");
		_cars[4].setPosition(CGPoint.make(0, 0));
		this.addChild(_cars[4]);

		_trucks[0] = CCSprite.sprite("scania.png");
		_trucks[0].setPosition(CGPoint.make(0, 0));
		this.addChild(_trucks[0]);

		_trucks[1] = CCSprite.sprite("merc.png");
		_trucks[1].setPosition(CGPoint.make(0, 0));
		this.addChild(_trucks[1]);

		_trailers[0] = CCSprite.sprite("trailer1.png");
		_trailers[0].setPosition(CGPoint.make(0, 0));
		this.addChild(_trailers[0]);

		_trailers[1] = CCSprite.sprite("trailer3.png");
		_trailers[1].setPosition(CGPoint.make(0, 0));
		this.addChild(_trailers[1]);

		final CCSprite _treesOne = CCSprite.sprite("tree2.png");
		_treesOne.setPosition(CGPoint.make(0, 0));
		this.addChild(_treesOne);

		for (int i = 0; i < 10; i++) {
			_treesTwo[i] = CCSprite.sprite("tree3.png");
			_treesTwo[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_treesTwo[i]);
		}

		// Roof shadow and gas roof are placed directly in pixels with no body; checkPosition fades
		// the roof while a wheel is under it.
		final CCSprite _roofShadow = CCSprite.sprite("roofShadow.png");
		_roofShadow.setPosition(CGPoint.make(150, 95));
		this.addChild(_roofShadow);

		_gasRoof = CCSprite.sprite("gasRoof.jpg");
		_gasRoof.setPosition(CGPoint.make(180, 140));
		this.addChild(_gasRoof);

		final CCSprite _gasPrice = CCSprite.sprite("gasPrice.png");
		_gasPrice.setPosition(CGPoint.make(0, 0));
		this.addChild(_gasPrice);

		_trash[0] = CCSprite.sprite("trashClose.png");
		_trash[0].setPosition(CGPoint.make(0, 0));
		this.addChild(_trash[0]);

		_trash[1] = CCSprite.sprite("trashClose.png");
		_trash[1].setPosition(CGPoint.make(0, 0));
		this.addChild(_trash[1]);

		// Every body starts at the origin and is moved with setTransform afterwards.
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;

		PolygonShape box = new PolygonShape();
		box.setAsBox(.3125f, .3125f);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0f;

		Body treesBodyOne = _world.createBody(staticBodyDef);
		treesBodyOne.createFixture(boxFixture);
		treesBodyOne.setUserData(_treesOne);
		// setTransform keeps the current angle; this tree's box is 0.3125 m half-size, 20 by 20
		// pixels.
		treesBodyOne.setTransform((-10.15625f), 11.5625f, treesBodyOne
				.getAngle());

		Body treesBodyTwo[] = new Body[10];

		box.setAsBox(.15625f, .15625f);
		boxFixture.shape = box;

		for (int i = 0; i < 10; i++) {
			treesBodyTwo[i] = _world.createBody(staticBodyDef);
			treesBodyTwo[i].createFixture(boxFixture);
			treesBodyTwo[i].setUserData(_treesTwo[i]);
		}

		treesBodyTwo[0].setTransform((-7.96875f), (5f), treesBodyTwo[0]
				.getAngle());
		treesBodyTwo[1].setTransform((-8.75f), (-3.90625f), treesBodyTwo[1]
				.getAngle());
		treesBodyTwo[2].setTransform((-4.84375f), (-3.90625f), treesBodyTwo[2]
				.getAngle());
		treesBodyTwo[3].setTransform((-0.9375f), (-3.90625f), treesBodyTwo[3]
				.getAngle());
		treesBodyTwo[4].setTransform((3.125f), (-3.90625f), treesBodyTwo[4]
				.getAngle());
		treesBodyTwo[5].setTransform((6.875f), (-3.90625f), treesBodyTwo[5]
				.getAngle());
		treesBodyTwo[6].setTransform((8.75f), (-6.09375f), treesBodyTwo[6]
				.getAngle());
		treesBodyTwo[7].setTransform((7.1875f), (-8.28125f), treesBodyTwo[7]
				.getAngle());
		treesBodyTwo[8].setTransform((4.0625f), (-8.4375f), treesBodyTwo[8]
				.getAngle());
		treesBodyTwo[9].setTransform((-10.625f), (-6.875f), treesBodyTwo[9]
				.getAngle());

		// Hedges, building, flower beds, bus stop, distributors and roof pillars get no user data,
		// so they collide but the sync loop never moves a sprite for them.
		Body hedgeBodies[] = new Body[3];

		box.setAsBox(.9375f, 2.34375f);
		boxFixture.shape = box;
		hedgeBodies[0] = _world.createBody(staticBodyDef);
		hedgeBodies[0].createFixture(boxFixture);
		hedgeBodies[0].setTransform((-12.5f), (-5.78125f), hedgeBodies[0]
				.getAngle());

		box.setAsBox(2.03125f, .46875f);
		boxFixture.shape = box;
		hedgeBodies[1] = _world.createBody(staticBodyDef);
		hedgeBodies[1].createFixture(boxFixture);
		hedgeBodies[1].setTransform((-11.375f), (5.15625f), hedgeBodies[1]
				.getAngle());

		box.setAsBox(.875f, 3.4375f);
		boxFixture.shape = box;
		hedgeBodies[2] = _world.createBody(staticBodyDef);
		hedgeBodies[2].createFixture(boxFixture);
		hedgeBodies[2].setTransform((-12.53125f), (9.0625f), hedgeBodies[2]
				.getAngle());

		box.setAsBox(.5625f, 11.5f);
		boxFixture.shape = box;

		Body buildingBody = _world.createBody(staticBodyDef);
		buildingBody.createFixture(boxFixture);
		buildingBody.setTransform((19.40625f), 1f, buildingBody.getAngle());

		box.setAsBox(.40625f, 3.828125f);
		boxFixture.shape = box;

		Body flowerBodies[] = new Body[3];

		flowerBodies[0] = _world.createBody(staticBodyDef);
		flowerBodies[0].createFixture(boxFixture);
		flowerBodies[0].setTransform((18.875f), (-6.625f), flowerBodies[0]
				.getAngle());

		flowerBodies[1] = _world.createBody(staticBodyDef);
		flowerBodies[1].createFixture(boxFixture);
		flowerBodies[1]
				.setTransform((18.875f), (4.96875f), flowerBodies[1]
						.getAngle());

		// A circle of radius 1.5625 m, 50 pixels.
		CircleShape circleBox = new CircleShape();
		circleBox.setRadius(1.5625f);
		boxFixture.shape = circleBox;
		flowerBodies[2] = _world.createBody(staticBodyDef);
		flowerBodies[2].createFixture(boxFixture);
		flowerBodies[2].setTransform((5.625f), (-6.03125f), flowerBodies[2]
				.getAngle());

		box.setAsBox(2.5f, .328125f);
		boxFixture.shape = box;
		Body busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform((-4.90625f), (-5.90625f), busStopBody
				.getAngle());

		box.setAsBox(.71875f, .5625f);
		boxFixture.shape = box;
		Body[] distributorBodies = new Body[4];
		distributorBodies[0] = _world.createBody(staticBodyDef);
		distributorBodies[0].createFixture(boxFixture);
		distributorBodies[0].setTransform((0.3125f), (0.3125f),
				distributorBodies[0].getAngle());
		distributorBodies[1] = _world.createBody(staticBodyDef);
		distributorBodies[1].createFixture(boxFixture);
		distributorBodies[1].setTransform((7.8125f), (0.3125f),
				distributorBodies[1].getAngle());
		distributorBodies[2] = _world.createBody(staticBodyDef);
		distributorBodies[2].createFixture(boxFixture);
		distributorBodies[2].setTransform((1.4375f), (6.625f),
				distributorBodies[2].getAngle());

		distributorBodies[3] = _world.createBody(staticBodyDef);
		distributorBodies[3].createFixture(boxFixture);
		distributorBodies[3].setTransform((8.84375f), (6.625f),
				distributorBodies[3].getAngle());

		// moving car
		box.setAsBox(.546875f, 1.390625f);
		boxFixture.shape = box;
		// Starts below the bottom wall's inner face at y -12.5; tick raises it each frame and puts
		// it back at y -14.0625 after it reaches 14.0625.
		staticCarPos = new Vector2((-15.625f), (-14.375f));
		staticCar = _world.createBody(staticBodyDef);
		staticCar.createFixture(boxFixture);
		staticCar.setUserData(_cars[4]);
		staticCar.setTransform(staticCarPos, staticCar.getAngle());

		// Shrinking the shared circle to 0.390625 m leaves flowerBodies[2] at 1.5625 m, because
		// its fixture was already created.
		circleBox.setRadius(0.390625f);
		boxFixture.shape = circleBox;
		final Body[] roofBodies = new Body[4];
		roofBodies[0] = _world.createBody(staticBodyDef);
		roofBodies[0].createFixture(boxFixture);
		roofBodies[0].setTransform((-1.40625f), (.34375f), roofBodies[0]
				.getAngle());

		roofBodies[1] = _world.createBody(staticBodyDef);
		roofBodies[1].createFixture(boxFixture);
		roofBodies[1].setTransform((9.4375f), (.34375f), roofBodies[1]
				.getAngle());

		roofBodies[2] = _world.createBody(staticBodyDef);
		roofBodies[2].createFixture(boxFixture);
		roofBodies[2].setTransform((-0.0625f), (6.625f), roofBodies[2]
				.getAngle());
		roofBodies[3] = _world.createBody(staticBodyDef);
		roofBodies[3].createFixture(boxFixture);
		roofBodies[3].setTransform((10.59375f), (6.625f), roofBodies[3]
				.getAngle());

		// Six vertices in counter-clockwise order form a convex hexagon 3.125 m wide and 0.9375 m
		// tall.
		Vector2[] gasPriceVector = new Vector2[6];
		gasPriceVector[0] = new Vector2((-1.5625f), (-0.25f));
		gasPriceVector[1] = new Vector2((0f), (-0.46875f));
		gasPriceVector[2] = new Vector2((1.5625f), (-0.25f));
		gasPriceVector[3] = new Vector2((1.5625f), (0.25f));
		gasPriceVector[4] = new Vector2((0f), (0.46875f));
		gasPriceVector[5] = new Vector2((-1.5625f), (0.25f));

		box.set(gasPriceVector);
		boxFixture.shape = box;
		Body gasPriceBody = _world.createBody(staticBodyDef);
		gasPriceBody.createFixture(boxFixture);
		gasPriceBody.setUserData(_gasPrice);
		gasPriceBody.setTransform((-9.21875f), (7.1875f), gasPriceBody
				.getAngle());

		// Parked cars use _cars[0] to _cars[3]; _cars[4] already belongs to the moving car.
		final Body[] carsBodies = new Body[4];
		box.setAsBox(.421875f, 1.1875f);
		boxFixture.shape = box;

		for (int i = 0; i < 4; i++) {
			carsBodies[i] = _world.createBody(staticBodyDef);
			carsBodies[i].createFixture(boxFixture);
			carsBodies[i].setUserData(_cars[i]);
		}
		// Angles are radians; -125 and 50 degrees differ by 175 degrees, so the second car faces
		// almost the opposite way.
		carsBodies[0].setTransform((15.3125f), (-0.3125f),
				ccMacros.CC_DEGREES_TO_RADIANS(-125.0f));
		carsBodies[1].setTransform((15.3125f), (-4.375f),
				ccMacros.CC_DEGREES_TO_RADIANS(50.0f));
		carsBodies[2].setTransform((15.3125f), (-6.40625f),
				ccMacros.CC_DEGREES_TO_RADIANS(-125.0f));
		carsBodies[3].setTransform((15.3125f), (-8.59375f),
				ccMacros.CC_DEGREES_TO_RADIANS(-125.0f));

		box.setAsBox(.734375f, .421875f);
		boxFixture.shape = box;
		final Body[] trashBodies = new Body[2];
		trashBodies[0] = _world.createBody(staticBodyDef);
		trashBodies[0].createFixture(boxFixture);
		trashBodies[0].setUserData(_trash[0]);
		trashBodies[1] = _world.createBody(staticBodyDef);
		trashBodies[1].createFixture(boxFixture);
		trashBodies[1].setUserData(_trash[1]);
		trashBodies[0].setTransform((-7.5f), (8.59375f),
				ccMacros.CC_DEGREES_TO_RADIANS(-90.0f));
		trashBodies[1].setTransform((-7.5f), (11.09375f),
				ccMacros.CC_DEGREES_TO_RADIANS(-90.0f));

		box.setAsBox(.640625f, 1.671875f);
		boxFixture.shape = box;
		Body[] truckBodies = new Body[2];
		truckBodies[0] = _world.createBody(staticBodyDef);
		truckBodies[0].createFixture(boxFixture);
		truckBodies[0].setUserData(_trucks[0]);
		truckBodies[1] = _world.createBody(staticBodyDef);
		truckBodies[1].createFixture(boxFixture);
		truckBodies[1].setUserData(_trucks[1]);
		truckBodies[0].setTransform((9.375f), (2.1875f),
				ccMacros.CC_DEGREES_TO_RADIANS(-90.0f));
		truckBodies[1].setTransform((10.46875f), (5f),
				ccMacros.CC_DEGREES_TO_RADIANS(-90.0f));

		box.setAsBox(.625f, 3.359375f);
		boxFixture.shape = box;
		Body[] trailerBodies = new Body[2];
		trailerBodies[0] = _world.createBody(staticBodyDef);
		trailerBodies[0].createFixture(boxFixture);
		trailerBodies[0].setUserData(_trailers[0]);
		trailerBodies[1] = _world.createBody(staticBodyDef);
		trailerBodies[1].createFixture(boxFixture);
		trailerBodies[1].setUserData(_trailers[1]);
		trailerBodies[0].setTransform((6.25f), (2.1875f),
				ccMacros.CC_DEGREES_TO_RADIANS(-90.0f));
		trailerBodies[1].setTransform((7.34375f), (5f),
				ccMacros.CC_DEGREES_TO_RADIANS(-90.0f));

		// Freed last, after every fixture that used them.
		box.dispose();
		circleBox.dispose();
	}

	/**
	 * Four thin static boxes wall the world in: long boxes 40 by 0.3125 m at y plus or minus
	 * 12.65625 put their inner faces at plus or minus 12.5 m, and short boxes at x plus or minus
	 * 20.15625 put theirs at plus or minus 20 m, a 1280 by 800 pixel playable area.
	 */
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;

		Body edgesBody[] = new Body[4];
		PolygonShape longBox = new PolygonShape();
		longBox.setAsBox(20f, 0.15625f);

		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(0.15625f, 12.5f);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0f;
		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0, (-12.65625f), edgesBody[0].getAngle());

		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0, (12.65625f), edgesBody[1].getAngle());

		boxFixture.shape = shortBox;
		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform((-20.15625f), 0, edgesBody[2].getAngle());

		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform((20.15625f), 0, edgesBody[3].getAngle());

		longBox.dispose();
		shortBox.dispose();
	}

	/**
	 * Adds guide arrows and the park-here sign in pixels and defines both test rectangles in
	 * metres.
	 */
	private void addParkingPlace() {
		final CCSprite[] _arrows = new CCSprite[3];
		_arrows[0] = CCSprite.sprite("arrowleft.png");
		_arrows[0].setPosition(CGPoint.make(-585, -35));
		this.addChild(_arrows[0]);
		_arrows[0].setRotation(180);

		_arrows[1] = CCSprite.sprite("arrow.png");
		_arrows[1].setPosition(CGPoint.make(-60, -50));
		this.addChild(_arrows[1]);
		_arrows[1].setRotation(90);

		_arrows[2] = CCSprite.sprite("arrow.png");
		_arrows[2].setPosition(CGPoint.make(355, -180));
		this.addChild(_arrows[2]);
		_arrows[2].setRotation(180);

		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(-165, -265));
		this.addChild(_parking);


		// parkOne spans x -8.90625 to -1.40625 and y -9.0625 to -7.34375; its centre (-5.15625,
		// -8.203125) m is near the sign at (-165, -265) px, that is (-5.15625, -8.28125) m. At
		// 1.71875 m tall it fits the 4.8125 m wheelbase only with the truck lying along x.
		CGPoint point = new CGPoint();
		point = CGPoint.make((-8.90625f), (-9.0625f));
		CGSize size = CGSize.make(7.5f, 1.71875f);
		parkOne = new CGRect(point, size);

		// roofRect spans x -2.875 to 12.75 and y -2 to 10.1875 metres.
		point = new CGPoint();
		point = CGPoint.make(-2.875f, -2f);
		size = CGSize.make(15.625f, 12.1875f);
		roofRect = new CGRect(point, size);

	}

	/**
	 * Fades the gas roof to opacity 100 of 255 while any wheel centre is inside roofRect and
	 * restores 255 otherwise; returns true only when all four wheel centres lie in parkOne. Only
	 * wheel centres are tested, not the truck outline.
	 */
	private boolean checkPosition(int nr) {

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
		boolean leftOneRoof = false;
		boolean rightOneRoof = false;
		boolean leftRearOneRoof = false;
		boolean rightRearOneRoof = false;

		leftOneRoof = CGRect.containsPoint(roofRect, posLeft);
		rightOneRoof = CGRect.containsPoint(roofRect, posRight);
		leftRearOneRoof = CGRect.containsPoint(roofRect, posLeftRear);
		rightRearOneRoof = CGRect.containsPoint(roofRect, posRightRear);

		if (leftOneRoof || rightOneRoof || leftRearOneRoof || rightRearOneRoof) {
			_gasRoof.setOpacity(100);
		} else
			_gasRoof.setOpacity(255);

		boolean leftOne = false;
		boolean rightOne = false;
		boolean leftRearOne = false;
		boolean rightRearOne = false;

		leftOne = CGRect.containsPoint(parkOne, posLeft);
		rightOne = CGRect.containsPoint(parkOne, posRight);
		leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
		rightRearOne = CGRect.containsPoint(parkOne, posRightRear);

		if (leftOne && rightOne && leftRearOne && rightRearOne) {
			isOnPos = true;
			return isOnPos;
		} else
			return isOnPos;
	}

	/**
	 * Projects the velocity onto the body's local x axis, the wheel's side, and applies minus mass
	 * times that component at the centre, cancelling the sideways motion in one step. A wheel of
	 * mass 0.15625 kg (density 1 times 0.25 by 0.625 m) sliding at 2 m/s gets 0.3125 opposite. The
	 * angular impulse removes a tenth of the spin each call.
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
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia()
				* -targetBody.getAngularVelocity(), true);
	}

	/**
	 * Plain 2D dot product for the projection above.
	 */
	private float b2Dot(Vector2 a, Vector2 b) {
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * Static accessors let other classes read and change the shared results; values persist across
	 * scenes until scene resets them.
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
	 * Touches end here with no action; driving input is read from the control layer in tick.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}

	/**
	 * Forwards each scheduled frame to tick; unscheduling this same object stops the level.
	 */
	private UpdateCallback tickCallback = new UpdateCallback() {
		@Override
		public void update(float d) {
			tick(d);
		}
	};

	/**
	 * The physics step comes first, so forces and impulses applied below take effect in the next
	 * frame's step, and the sprite sync at the end draws this step's results plus any setTransform
	 * made here.
	 */
	public synchronized void tick(float delta) {

		synchronized (_world) {
			// Fixed 8 velocity and 1 position iterations; the frame delta goes in directly, so the
			// step length varies with frame rate.
			_world.step(delta, 8, 1);
		}
		// Paddle X is negated into the steering target and paddle Y scales drive force; a negative
		// Y drives backwards and lights the reverse lamp. X 0.5 gives a target of about -0.449
		// rad.
		if (ster == 1) {
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
			if (Joy.getYpaddle() < 0)
				_reverseLight.setVisible(true);
			else
				_reverseLight.setVisible(false);
		} else if (ster == 2) {

			steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
			if (Pedals.getYpaddle() < 0)
				_reverseLight.setVisible(true);
			else
				_reverseLight.setVisible(false);
		} else {

			steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
			if (Wheel.getYpaddle() < 0)
				_reverseLight.setVisible(true);
			else
				_reverseLight.setVisible(false);
		}

		// move the passing car upwards, wrapping back to the bottom
		if (staticCarPos.y < 14.0625f) {
			// 0.078125 m, 2.5 pixels, per frame; from -14.0625 to 14.0625 takes 360 frames before
			// the wrap below.
			staticCarPos.y += 0.078125f;
			staticCar.setTransform(staticCarPos, staticCar.getAngle());
		} else {
			staticCarPos.y = (-14.0625f);
			staticCar.setTransform(staticCarPos, staticCar.getAngle());
		}

		// kill sideways velocity of each wheel so the truck does not drift
		killOrthogonalVelocity(leftWheel);
		// All four wheels lose their sideways velocity, which makes the truck follow the front
		// wheels' heading instead of sliding.
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// we calculate forward movement of truck
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y *= engineSpeed;

		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y *= engineSpeed;

		// Only the front wheels receive drive force, applied at their centres.
		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// we calc diff between actual and targeted turn angle of motor
		float mspeed;
		// Proportional steering: motor speed is 3 times the remaining angle error, so with target
		// 0.8976 rad and the joint at 0 the wheel turns at about 2.69 rad/s and slows as it closes
		// in.
		mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

		// The branch below fires on the 61st frame and resets, so time advances once every 61
		// frames.
		timer++;

		if (timer > 60) {
			// The HUD gets the value before the increment, so the first update shows 0; the
			// park-here sign flips visibility each time, making it blink.
			Hud.setTime(Integer.toString(time));
			time++;
			timer = 0;
			if (toogleParking) {
				_parking.setVisible(false);
				toogleParking = false;
			} else {
				_parking.setVisible(true);
				toogleParking = true;
			}
		}

		// Fires once, on frame 60: the truck becomes dynamic, shared results are cleared and the
		// contact listener is installed, so nothing touched earlier counts as a collision.
		if (timer == 60 && prepare) {
			prepare = false;
			truckBody.setType(BodyDef.BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}

		// While the HUD reports braking, the truck body's velocity becomes one hundredth of itself
		// pointing the other way: (4, -2) m/s turns into (-0.04, 0.02). Wheel velocities are not
		// set here.
		if (Hud.getBreaking()) {
			Vector2 velocity = truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-velocity.x / 100.0f, -velocity.y
					/ 100.0f);
			_brakeLight.setVisible(true);
		} else {
			_brakeLight.setVisible(false);
		}

		// Each contact point is rounded to the nearest 0.5 m and only the last one in the list is
		// kept; (3.26, -1.74) rounds to (3.5, -1.5). A rounded point different from the remembered
		// one counts as a new collision and stops the schedule.
		if (!_contactListener.mContacts.isEmpty()) {

			Vector2 actPos = new Vector2();
			for (MyContactListener.MyContact contact : _contactListener.mContacts) {
				actPos = new Vector2((float) (Math.round(contact.contactPoint.x * 2) * 0.5),
	                     (float) (Math.round(contact.contactPoint.y * 2) * 0.5));
			}
			if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
				tempPos = actPos;
				contacts++;
				unschedule(tickCallback);
			}
		} else {
			// With no contacts the remembered point returns to (0, 0), so a later collision
			// elsewhere counts again.
			tempPos = new Vector2(0,0);
		}

		// A win also stops the schedule, with time lowered by one first.
		if (checkPosition(1)) {
			isWin = true;
			time--;
			unschedule(tickCallback);
		}

		// Iterate over the bodies in the physics world
		Array<Body> bodyArray = new Array<Body>();
		// Filled afresh each frame with every body, including the moving car repositioned above.
		_world.getBodies(bodyArray);
		for (Iterator<Body> it = bodyArray.iterator(); it.hasNext();) {
			Body b = it.next();

			Object userData = b.getUserData();

			if (userData != null && userData instanceof CCSprite) {
				// Update the sprite's position to match its body's position
				CCSprite sprite = (CCSprite) userData;
				// Metres times 32 give pixels, and the angle is negated because cocos2d rotates
				// clockwise in degrees while Box2D angles run counter-clockwise in radians: a body
				// at (1, -2) m with angle pi/2 puts its sprite at (32, -64) px rotated -90
				// degrees.
				sprite.setPosition(b.getPosition().x * PTM_RATIO,
						b.getPosition().y * PTM_RATIO);
				sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b
						.getAngle()));
			}
		}
	}

	/**
	 * Detaches the control, HUD and stored sprites, then destroys every body, which also destroys
	 * their joints, and disposes the native world; the cast below holds because every shown
	 * setUserData call passes a CCSprite.
	 */
	@Override
	public void onExit() {
		super.onExit();
		if (ster == 1)
			removeChild(Joy, true);
		else if (ster == 2)
			removeChild(Pedals, true);
		else
			removeChild(Wheel, true);

		removeChild(Hud, true);
		removeChild(_parking, true);
		removeChild(_gasRoof, true);
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);

		// Bodies are copied into a separate array first, so destroying them does not disturb the
		// list being walked.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		for (Iterator<Body> it = bodyArray.iterator(); it.hasNext();) {
			Body b = it.next();
			Object userData = b.getUserData();
			if (userData != null) {
				CCSprite sprite = (CCSprite) userData;
				removeChild(sprite, true);
			}
			_world.destroyBody(b);
		}
		// After dispose the world must not be stepped or queried again.
		_world.dispose();
		this.removeAllChildren(true);
		System.gc();

	}
}
