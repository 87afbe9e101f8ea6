/*
 * Runs one parking level in which a four-wheeled Box2D truck is driven across a top-down map and
 * must stop with all four wheels inside a marked rectangle. The constructor builds a zero-gravity
 * world, the backgrounds, the parking marker, the truck, the static obstacles and the border
 * walls, then schedules tick. Each tick steps the physics, turns control input into steering and
 * drive, moves one obstacle along a loop, cancels sideways wheel slip, counts time and collisions,
 * and checks for a win. Counters for time, contacts and win are static; scene() resets them, and a
 * collision or a win stops the tick. onExit tears down the sprites, the bodies and the world.
 */
package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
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
 * Layer holding the physics world and the sprites; each sprite tied to a body is repositioned from
 * that body every tick.
 */
public class LevelTwelve extends CCLayer {

	/**
	 * Box2D works in meters and cocos2d in pixels; every position here is divided by PTM_RATIO
	 * going in and multiplied by it coming out.
	 */
	protected final World _world;
	protected static final float PTM_RATIO = 32.0f; // 32 pixels = 1 meter
	// car constants
	private final float MAX_STEER_ANGLE = 0.8975979f;
	/**
	 * Gain of the steering motor: the motor speed is this times the gap between target and current
	 * wheel angle.
	 */
	private final float STEER_SPEED = 3.0f;
	/**
	 * Scales the drive input into the force applied to each front wheel, so an input of 1 gives 10
	 * units of force.
	 */
	private final float HORSEPOWERS = 10.0f;

	// car variables
	private float wheelSizeX = (4.0f / PTM_RATIO);
	/**
	 * Together with wheelSizeX, these are half-extents for setAsBox, so each wheel box is 8 by 20
	 * pixels, or 0.25 by 0.625 meters.
	 */
	private float wheelSizeY = (10.0f / PTM_RATIO);

	private float engineSpeed = 0.0f;
	private float steeringAngle = 0.0f;

	/**
	 * Position of the one moving obstacle, changed in place each tick and pushed to its body with
	 * setTransform.
	 */
	private Vector2 staticCarPos;

	private Body truckBody;
	private Body leftWheel;
	private Body rightWheel;
	private Body leftRearWheel;
	private Body rightRearWheel;
	private Body staticCar;

	/**
	 * Only the front wheels have revolute joints with motors; tick drives these to steer.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;

	private CCSprite _reverseLight;

	private CCSprite _parking;
	private CGRect parkOne;
	private CCSprite _brakeLight;

	/**
	 * Control mode chosen in scene(): 1 uses the joystick, 2 the pedals, any other value the
	 * steering wheel.
	 */
	private static int ster;
	private static Hud Hud;
	private static Joystick Joy;
	private static SteeringWheel Wheel;
	private static Pedals Pedals;

	/**
	 * Static counter raised once per 61 ticks and shown in the HUD; shared through getTime and
	 * setTime.
	 */
	private static int time = 0;
	/**
	 * Ticks since the last time increase; reset to 0 once it passes 60.
	 */
	private int timer = 0;

	/**
	 * True until the one-time setup at tick 60 has run, so that setup happens only once per layer.
	 */
	private boolean prepare = true;
	/**
	 * Holds the parking sprite's visibility so it can flip on each time increase, making the
	 * marker blink.
	 */
	private boolean toogleParking = true;
	private static int contacts = 0;
	private MyContactListener _contactListener;
	/**
	 * Last rounded contact point counted, so one continuing collision is counted only once.
	 */
	private Vector2 tempPos;
	/**
	 * Static win flag, reset in scene() and set by tick when the truck is parked.
	 */
	private static boolean isWin = false;

	/**
	 * Order matters: the parking marker is added before the truck so it is drawn under it, the
	 * obstacles after it so they are drawn above it, and tick is scheduled only once the whole
	 * world exists.
	 */
	protected LevelTwelve() {

		_contactListener = new MyContactListener();
		// Kept in a field because the same callback instance has to be handed to unschedule when
		// the level stops.
		tickCallback = new UpdateCallback() {

			@Override
			public void update(float d) {
				LevelTwelve.this.tick(d);

			}
		};

		setIsAccelerometerEnabled(false);

		// Zero gravity because the map is seen from above; motion comes only from the forces
		// applied in tick.
		Vector2 gravity = new Vector2(0.0f, 0.0f);
		boolean doSleep = true;
		_world = new World(gravity, doSleep);

		// Four background tiles set around the origin at x of plus or minus 320 and y of plus or
		// minus 200 pixels.
		CCSprite _backgroundOne = CCSprite.sprite("mapTwoOne.jpg");
		_backgroundOne.setPosition(CGPoint.make(-320, 200));
		addChild(_backgroundOne);

		CCSprite _backgroundTwo = CCSprite.sprite("mapTwoTwo.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320, 200));
		addChild(_backgroundTwo);

		CCSprite _backgroundThree = CCSprite.sprite("mapTwoThree.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320, -200));
		addChild(_backgroundThree);

		CCSprite _backgroundFour = CCSprite.sprite("mapTwoFour.jpg");
		_backgroundFour.setPosition(CGPoint.make(320, -200));
		addChild(_backgroundFour);

		tempPos = new Vector2(0, 0);

		addParkingPlace();
		addTruck();
		addEnviroment();
		setScreenEdges();
		schedule(tickCallback);
	}

	// Method return scene
	public static CCScene scene(int steering) {
		CCScene scene = CCScene.node();
		CCLayer layer = new LevelTwelve();
		scene.addChild(layer);
		// The layer is built before ster and the control objects are set, so tick, which reads
		// them, depends on scene() assigning them before its first call.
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
		// These counters are static, so each new scene clears whatever the previous run left.
		contacts = 0;
		isWin = false;
		time = 0;
		return scene;
	}

	/**
	 * Builds the truck as a body plus four wheel bodies; the front wheels hinge on motorized
	 * revolute joints and the rear wheels are locked in place by prismatic joints.
	 */
	private void addTruck() {
		// Start in meters: -570/32 = -17.8125 and -10/32 = -0.3125. Wheel offsets are already in
		// meters, so the front axle sits 2.375 m, or 76 pixels, ahead of the truck centre.
		Vector2 CAR_STARTING_POS = new Vector2(-570f / PTM_RATIO, -10f / PTM_RATIO);
		Vector2 leftFrontWheelPosition = new Vector2(-0.5f, 2.375f);
		Vector2 rightFrontWheelPosition = new Vector2(0.5f, 2.375f);
		Vector2 leftRearWheelPosition = new Vector2(-0.5f, -2.4375f);
		Vector2 rightRearWheelPosition = new Vector2(0.5f, -2.4375f);

		CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0, 0));
		addChild(_wheelOne);

		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0, 0));
		addChild(_wheelTwo);

		CCSprite _truck = CCSprite.sprite("bus1.png");
		_truck.setPosition(CGPoint.make(0, 0));
		addChild(_truck);

		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0, 0));
		addChild(_reverseLight);

		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0, 0));
		addChild(_brakeLight);

		// Create the truck body & fixture
		BodyDef truckBodyDef = new BodyDef();
		// Damping slows the truck by itself when no force is applied.
		truckBodyDef.type = BodyDef.BodyType.DynamicBody;
		truckBodyDef.linearDamping = 0.5f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);

		// Create Front wheels, position them
		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
		// Each wheel starts at the truck position plus its offset, so the joints below can use the
		// wheel centres as anchors.
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);

		BodyDef rightWheelDef = new BodyDef();
		rightWheelDef.position.set(CAR_STARTING_POS);
		rightWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightWheelDef.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rightWheelDef);

		// Create Rear wheels, position them
		BodyDef leftRearWheelDef = new BodyDef();
		leftRearWheelDef.position.set(CAR_STARTING_POS);
		leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftRearWheelDef.position.add(leftRearWheelPosition);
		leftRearWheel = _world.createBody(leftRearWheelDef);

		BodyDef rightRearWheelDef = new BodyDef();
		rightRearWheelDef.position.set(CAR_STARTING_POS);
		rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightRearWheelDef.position.add(rightRearWheelPosition);
		rightRearWheel = _world.createBody(rightRearWheelDef);

		PolygonShape truckBoxDef = new PolygonShape();
		// Half-extents, giving a truck box of 41 by 179 pixels.
		truckBoxDef.setAsBox(20.5f / PTM_RATIO, 89.5f / PTM_RATIO);
		// Create the fixture for the shape
		FixtureDef truckBodyFixtureDef = new FixtureDef();
		truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1.0f;
		truckBodyFixtureDef.restitution = 0.f;
		truckBody.createFixture(truckBodyFixtureDef);

		PolygonShape leftWheelShapeDef = new PolygonShape();
		leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		// Create the fixture for the shape
		FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
		leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
		leftWheelShapeFixtureDef.density = 1.0f;
		leftWheelShapeFixtureDef.friction = 1.0f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);

		PolygonShape rightWheelShapeDef = new PolygonShape();
		rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		// Create the fixture for the shape
		FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1.0f;
		rightWheelShapeFixtureDef.friction = 1.0f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);

		PolygonShape leftRearWheelShapeDef = new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		// Create the fixture for the shape
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1.0f;
		leftRearWheelShapeFixtureDef.friction = 1.0f;
		// Fixtures sharing a negative group index never collide with each other, so the two rear
		// wheels do not collide together.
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

		// The anchor is the wheel centre, so the front wheel turns about its own middle;
		// collideConnected false stops the wheel colliding with the truck body.
		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		leftJointDef.initialize(truckBody, leftWheel,
				leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(-45.0f);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
		// Caps the torque the steering motor can use to reach the speed tick sets.
		leftJointDef.maxMotorTorque = 100.0f;

		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel,
				rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(-45.0f);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
		rightJointDef.maxMotorTorque = 100.0f;

		leftJoint = ((RevoluteJoint) _world.createJoint(leftJointDef));
		rightJoint = ((RevoluteJoint) _world.createJoint(rightJointDef));

		// Add some joints connecting the back wheels to the main body
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		leftRearJointDef.initialize(truckBody, leftRearWheel,
				leftRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		// A prismatic joint with both limits 0 allows no slide and no rotation, so each rear wheel
		// stays fixed to the body.
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0.f;
		leftRearJointDef.lowerTranslation = 0.f;
		leftRearJointDef.collideConnected = false;

		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel,
				rightRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0.f;
		rightRearJointDef.lowerTranslation = 0.0f;
		rightRearJointDef.collideConnected = false;

		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);

		// User data links bodies to sprites for tick's sync loop: the tyre sprites ride the front
		// wheels and the reverse and brake light sprites ride the rear wheels.
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);

		// Sleeping is turned off so the bodies keep responding to the forces and motor speeds set
		// every tick even when they are at rest.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);

		// Makes the layer scroll so the truck sprite stays in view.
		runAction(CCFollow.action(_truck));
		// The fixtures hold their own copies of the shapes, so the shape objects can be freed now.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}

	/**
	 * Places tree, lamp and car sprites on static bodies, and adds hedges, buildings, a flower bed
	 * and a bus stop as bodies with no sprite, which block the truck without being drawn by this
	 * layer.
	 */
	private void addEnviroment() {

		CCSprite[] _cars = new CCSprite[5];
		CCSprite[] _treesOne = new CCSprite[4];
		CCSprite[] _treesTwo = new CCSprite[3];
		CCSprite[] _treesThree = new CCSprite[10];
		CCSprite[] _lampOne = new CCSprite[3];
		CCSprite[] _lampTwo = new CCSprite[3];

		_cars[0] = CCSprite.sprite("car4.png");
		_cars[0].setPosition(CGPoint.make(0, 0));
		addChild(_cars[0]);

		_cars[1] = CCSprite.sprite("car6.png");
		_cars[1].setPosition(CGPoint.make(0, 0));
		addChild(_cars[1]);

		_cars[2] = CCSprite.sprite("car7.png");
		_cars[2].setPosition(CGPoint.make(0, 0));
		addChild(_cars[2]);

		_cars[3] = CCSprite.sprite("car8.png");
		_cars[3].setPosition(CGPoint.make(0, 0));
		addChild(_cars[3]);

		_cars[4] = CCSprite.sprite("car9.png");
		_cars[4].setPosition(CGPoint.make(0, 0));
		addChild(_cars[4]);

		for (int i = 0; i < 4; i++) {
			_treesOne[i] = CCSprite.sprite("tree1.png");
			_treesOne[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesOne[i]);
		}

		for (int i = 0; i < 3; i++) {
			_treesTwo[i] = CCSprite.sprite("tree2.png");
			_treesTwo[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesTwo[i]);
		}

		for (int i = 0; i < 10; i++) {
			_treesThree[i] = CCSprite.sprite("tree3.png");
			_treesThree[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesThree[i]);
		}

		for (int i = 0; i < 3; i++) {
			_lampOne[i] = CCSprite.sprite("lamp1.png");
			_lampOne[i].setPosition(CGPoint.make(0, 0));
			addChild(_lampOne[i]);
		}

		for (int i = 0; i < 3; i++) {
			_lampTwo[i] = CCSprite.sprite("lamp2.png");
			_lampTwo[i].setPosition(CGPoint.make(0, 0));
			addChild(_lampTwo[i]);
		}

		// One definition at the origin is reused for every body; each body is then moved with
		// setTransform.
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;

		Body[] treesBodyOne = new Body[4];
		// One shape is reshaped between groups; fixtures made earlier keep the size they had when
		// created.
		PolygonShape box = new PolygonShape();
		box.setAsBox(10f / PTM_RATIO, 10f / PTM_RATIO);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0.f;

		for (int i = 0; i < 4; i++) {
			treesBodyOne[i] = _world.createBody(staticBodyDef);
			treesBodyOne[i].createFixture(boxFixture);
			treesBodyOne[i].setUserData(_treesOne[i]);
		}

		treesBodyOne[0].setTransform(580f / PTM_RATIO, 330f / PTM_RATIO,
				treesBodyOne[0].getAngle());
		treesBodyOne[1].setTransform(580f / PTM_RATIO, 125f / PTM_RATIO,
				treesBodyOne[1].getAngle());
		treesBodyOne[2].setTransform(580f / PTM_RATIO, -235f / PTM_RATIO,
				treesBodyOne[2].getAngle());
		treesBodyOne[3].setTransform(-455f / PTM_RATIO, 210f / PTM_RATIO,
				treesBodyOne[2].getAngle());

		Body[] treesBodyTwo = new Body[3];
		box.setAsBox(7f / PTM_RATIO, 7f / PTM_RATIO);
		boxFixture.shape = box;

		for (int i = 0; i < 3; i++) {
			treesBodyTwo[i] = _world.createBody(staticBodyDef);
			treesBodyTwo[i].createFixture(boxFixture);
			treesBodyTwo[i].setUserData(_treesTwo[i]);
		}

		treesBodyTwo[0].setTransform(65f / PTM_RATIO, -280f / PTM_RATIO,
				treesBodyTwo[0].getAngle());
		treesBodyTwo[1].setTransform(-50f / PTM_RATIO, 50f / PTM_RATIO,
				treesBodyTwo[1].getAngle());
		treesBodyTwo[2].setTransform(-50f / PTM_RATIO, 210f / PTM_RATIO,
				treesBodyTwo[2].getAngle());

		Body[] treesBodyThree = new Body[10];
		box.setAsBox(5f / PTM_RATIO, 5f / PTM_RATIO);
		boxFixture.shape = box;

		for (int i = 0; i < 10; i++) {
			treesBodyThree[i] = _world.createBody(staticBodyDef);
			treesBodyThree[i].createFixture(boxFixture);
			treesBodyThree[i].setUserData(_treesThree[i]);
		}

		treesBodyThree[0].setTransform(-185f / PTM_RATIO, 370f / PTM_RATIO,
				treesBodyThree[0].getAngle());
		treesBodyThree[1].setTransform(300f / PTM_RATIO, 170f / PTM_RATIO,
				treesBodyThree[1].getAngle());
		treesBodyThree[2].setTransform(300f / PTM_RATIO, 30f / PTM_RATIO,
				treesBodyThree[2].getAngle());
		treesBodyThree[3].setTransform(300f / PTM_RATIO, -110f / PTM_RATIO,
				treesBodyThree[3].getAngle());
		treesBodyThree[4].setTransform(-410f / PTM_RATIO, -200f / PTM_RATIO,
				treesBodyThree[4].getAngle());
		treesBodyThree[5].setTransform(-410f / PTM_RATIO, -335f / PTM_RATIO,
				treesBodyThree[5].getAngle());
		treesBodyThree[6].setTransform(-300f / PTM_RATIO, -200f / PTM_RATIO,
				treesBodyThree[6].getAngle());
		treesBodyThree[7].setTransform(-300f / PTM_RATIO, -335f / PTM_RATIO,
				treesBodyThree[7].getAngle());
		treesBodyThree[8].setTransform(-190f / PTM_RATIO, -200f / PTM_RATIO,
				treesBodyThree[8].getAngle());
		treesBodyThree[9].setTransform(-190f / PTM_RATIO, -335f / PTM_RATIO,
				treesBodyThree[9].getAngle());

		Body[] lampBodyOne = new Body[3];
		box.setAsBox(4f / PTM_RATIO, 2f / PTM_RATIO);
		boxFixture.shape = box;

		for (int i = 0; i < 3; i++) {
			lampBodyOne[i] = _world.createBody(staticBodyDef);
			lampBodyOne[i].createFixture(boxFixture);
			lampBodyOne[i].setUserData(_lampOne[i]);
		}

		lampBodyOne[0].setTransform(-50f / PTM_RATIO, 135f / PTM_RATIO,
				lampBodyOne[0].getAngle());
		lampBodyOne[1].setTransform(-50f / PTM_RATIO, -25f / PTM_RATIO,
				lampBodyOne[1].getAngle());
		lampBodyOne[2].setTransform(-295f / PTM_RATIO, -260f / PTM_RATIO,
				lampBodyOne[2].getAngle());

		// No setAsBox call here, so these lamps use the 4 by 2 half-extent box from the group
		// above.
		Body[] lampBodyTwo = new Body[3];

		for (int i = 0; i < 3; i++) {
			lampBodyTwo[i] = _world.createBody(staticBodyDef);
			lampBodyTwo[i].createFixture(boxFixture);
			lampBodyTwo[i].setUserData(_lampTwo[i]);
		}

		lampBodyTwo[0].setTransform(590f / PTM_RATIO, 225f / PTM_RATIO,
				lampBodyTwo[0].getAngle());
		lampBodyTwo[1].setTransform(590f / PTM_RATIO, 25f / PTM_RATIO,
				lampBodyTwo[1].getAngle());
		lampBodyTwo[2].setTransform(590f / PTM_RATIO, -345f / PTM_RATIO,
				lampBodyTwo[2].getAngle());

		// Bodies without user data are skipped by tick's sprite sync.
		Body[] hedgeBodies = new Body[3];
		box.setAsBox(15f / PTM_RATIO, 27f / PTM_RATIO);
		boxFixture.shape = box;

		hedgeBodies[0] = _world.createBody(staticBodyDef);
		hedgeBodies[0].createFixture(boxFixture);
		hedgeBodies[0].setTransform(319f / PTM_RATIO, -372f / PTM_RATIO,
				hedgeBodies[0].getAngle());

		box.setAsBox(15f / PTM_RATIO, 219f / PTM_RATIO);
		boxFixture.shape = box;

		hedgeBodies[1] = _world.createBody(staticBodyDef);
		hedgeBodies[1].createFixture(boxFixture);
		hedgeBodies[1].setTransform(321f / PTM_RATIO, 11f / PTM_RATIO, hedgeBodies[1].getAngle());

		box.setAsBox(15f / PTM_RATIO, 26f / PTM_RATIO);
		boxFixture.shape = box;

		hedgeBodies[2] = _world.createBody(staticBodyDef);
		hedgeBodies[2].createFixture(boxFixture);
		hedgeBodies[2].setTransform(319f / PTM_RATIO, 374f / PTM_RATIO, hedgeBodies[2].getAngle());

		Body[] buildingBodies = new Body[3];
		box.setAsBox(192f / PTM_RATIO, 16f / PTM_RATIO);
		boxFixture.shape = box;

		buildingBodies[0] = _world.createBody(staticBodyDef);
		buildingBodies[0].createFixture(boxFixture);
		buildingBodies[0].setTransform(76f / PTM_RATIO, 383f / PTM_RATIO,
				buildingBodies[0].getAngle());

		buildingBodies[1] = _world.createBody(staticBodyDef);
		buildingBodies[1].createFixture(boxFixture);
		buildingBodies[1].setTransform(-432f / PTM_RATIO, 383f / PTM_RATIO,
				buildingBodies[1].getAngle());

		box.setAsBox(57.5f / PTM_RATIO, 72f / PTM_RATIO);
		boxFixture.shape = box;

		buildingBodies[2] = _world.createBody(staticBodyDef);
		buildingBodies[2].createFixture(boxFixture);
		buildingBodies[2].setTransform(-583f / PTM_RATIO, -226f / PTM_RATIO,
				buildingBodies[2].getAngle());

		box.setAsBox(13f / PTM_RATIO, 122.5f / PTM_RATIO);
		boxFixture.shape = box;

		Body flowerBody = _world.createBody(staticBodyDef);
		flowerBody.createFixture(boxFixture);
		flowerBody.setTransform(-390f / PTM_RATIO, 67f / PTM_RATIO, flowerBody.getAngle());

		box.setAsBox(10.5f / PTM_RATIO, 80f / PTM_RATIO);
		boxFixture.shape = box;

		Body busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform(-630f / PTM_RATIO, -15f / PTM_RATIO, busStopBody.getAngle());

		box.setAsBox(17.5f / PTM_RATIO, 44.5f / PTM_RATIO);
		boxFixture.shape = box;

		// The one moving obstacle; it starts at y -450 pixels and tick moves it.
		staticCarPos = new Vector2(490f / PTM_RATIO, -450f / PTM_RATIO);
		staticCar = _world.createBody(staticBodyDef);
		staticCar.createFixture(boxFixture);
		staticCar.setUserData(_cars[0]);
		// Move the car
		staticCar.setTransform(staticCarPos, staticCar.getAngle());

		// The four parked cars share one box and are turned by plus or minus 90 degrees.
		Body[] carsBodies = new Body[4];
		box.setAsBox(14.5f / PTM_RATIO, 39f / PTM_RATIO);
		boxFixture.shape = box;

		carsBodies[0] = _world.createBody(staticBodyDef);
		carsBodies[0].createFixture(boxFixture);
		carsBodies[0].setUserData(_cars[1]);
		carsBodies[0].setTransform(-280f / PTM_RATIO, 305f / PTM_RATIO,
				ccMacros
						.CC_DEGREES_TO_RADIANS(-90.0f));

		carsBodies[1] = _world.createBody(staticBodyDef);
		carsBodies[1].createFixture(boxFixture);
		carsBodies[1].setUserData(_cars[2]);
		carsBodies[1].setTransform(-455f / PTM_RATIO, -25f / PTM_RATIO,
				ccMacros
						.CC_DEGREES_TO_RADIANS(-90.0f));

		carsBodies[2] = _world.createBody(staticBodyDef);
		carsBodies[2].createFixture(boxFixture);
		carsBodies[2].setUserData(_cars[3]);
		carsBodies[2].setTransform(-452f / PTM_RATIO, 158f / PTM_RATIO,
				ccMacros
						.CC_DEGREES_TO_RADIANS(90.0f));

		carsBodies[3] = _world.createBody(staticBodyDef);
		carsBodies[3].createFixture(boxFixture);
		carsBodies[3].setUserData(_cars[4]);
		carsBodies[3].setTransform(26f / PTM_RATIO, 94f / PTM_RATIO,
				ccMacros
						.CC_DEGREES_TO_RADIANS(-90.0f));

		box.dispose();
	}

	// Builds static walls along the edges of the map
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;

		// Set up our fixture, giving it our ingredients
		Body[] edgesBody = new Body[4];
		PolygonShape longBox = new PolygonShape();
		// Long walls are 1280 by 10 pixels, short walls 10 by 800; at plus or minus 405 and 645
		// their inner faces lie at plus or minus 400 and 640 pixels.
		longBox.setAsBox(640f / PTM_RATIO, 5f / PTM_RATIO);
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(5f / PTM_RATIO, 400f / PTM_RATIO);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0.f;

		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0, -405f / PTM_RATIO, edgesBody[0].getAngle());

		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0, 405f / PTM_RATIO, edgesBody[1].getAngle());

		boxFixture.shape = shortBox;

		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-645f / PTM_RATIO, 0, edgesBody[2].getAngle());

		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(645f / PTM_RATIO, 0, edgesBody[3].getAngle());

		longBox.dispose();
		shortBox.dispose();
	}

	/**
	 * Adds the arrow sprites, the blinking parking marker and the target rectangle used by
	 * checkPosition.
	 */
	private void addParkingPlace() {

		CCSprite[] _arrows = new CCSprite[3];

		_arrows[0] = CCSprite.sprite("arrow.png");
		_arrows[0].setPosition(CGPoint.make(-575, 155));
		addChild(_arrows[0]);

		_arrows[1] = CCSprite.sprite("arrow.png");
		_arrows[1].setPosition(CGPoint.make(-270, 250));
		addChild(_arrows[1]);
		_arrows[1].setRotation(90);

		_arrows[2] = CCSprite.sprite("arrowright.png");
		_arrows[2].setPosition(CGPoint.make(270, 285));
		addChild(_arrows[2]);
		_arrows[2].setRotation(90);

		// Kept in a field so tick can blink it and onExit can remove it.
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(385, -30));
		addChild(_parking);
		_parking.setRotation(-90);

		// In meters, because it is compared with body positions; times 32, x runs from 350 to 445
		// pixels and y from -120 to 70 pixels.
		CGPoint point = CGPoint.make(10.9375f,-3.75f);
		CGSize size = CGSize.make(2.96875f,5.9375f);
		parkOne = new CGRect(point, size);
	}

	/**
	 * Copies each wheel's world position into a CGPoint so CGRect.containsPoint can test it
	 * against parkOne.
	 */
	private boolean checkPosition(int i) {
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

		boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
		boolean rightOne = CGRect.containsPoint(parkOne, posRight);
		boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
		boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);

		// Every wheel must be inside; three wheels in and one out still gives false.
		if (leftOne && rightOne && leftRearOne && rightRearOne) {
			isOnPos = true;
		}

		return isOnPos;
	}

	/**
	 * Removes the sideways slide of a wheel so it rolls like a tyre, and damps its spin.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		// The wheel's local x axis in world coordinates, which is the sideways direction.
		Vector2 sidewaysAxis = targetBody.getWorldVector(new Vector2(1, 0));
		// Sideways speed, the projection of the velocity on that axis.
		float dotprod = b2Dot(sidewaysAxis, targetBody.getLinearVelocity());

		sidewaysAxis.x *= dotprod;
		sidewaysAxis.y *= dotprod;

		// Impulse equals mass times change of velocity, so minus mass times sideways speed cancels
		// the slide in one step. For example a wheel of 0.25 by 0.625 m at density 1 weighs
		// 0.15625 kg, and a sideways speed of 2 m/s gives an impulse of 0.3125 against it.
		sidewaysAxis.x *= targetBody.getMass();
		sidewaysAxis.y *= targetBody.getMass();
		sidewaysAxis.x = -sidewaysAxis.x;
		sidewaysAxis.y = -sidewaysAxis.y;

		Vector2 impulse = sidewaysAxis;

		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);

		// Takes away 10 percent of the wheel's angular velocity each tick.
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia()
				* -targetBody.getAngularVelocity(), true);
	}

	private float b2Dot(Vector2 a, Vector2 b) {
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * Static accessors for the shared counters and flag; the values live across instances until
	 * scene() resets them.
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
	
	public static void setWin(boolean win){
		isWin = win;
	}

	public static int getTime() {
		return time;
	}
	
	public static void setTime(int newTime) {
		time = newTime;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {	
		
		// Reports the touch as handled without acting on it.
		return true;
	}
	
	/**
	 * Per-frame update; the order is step physics, read controls, move the obstacle, fix the
	 * wheels, drive and steer, then timers, braking, collisions, the win check and last the sprite
	 * sync so the sprites show the final positions.
	 */
	public synchronized void tick(float delta) {
		synchronized (_world) {
			// Uses 8 velocity iterations and 1 position iteration.
			_world.step(delta, 8, 1);
		}

		// Steering is the negated x input times MAX_STEER_ANGLE, and drive is the y input times
		// 10; an x of 0.5 gives a target of about -0.449 rad.
		if (ster == 1) {
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
			// _reverseLight is shown only while paddle Y is negative.
			if (Joy.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		} else if (ster == 2) {
			steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
			if (Pedals.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		} else {
			steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
			if (Wheel.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		}

		// Moves 2 pixels, 0.0625 m, per tick and jumps back to -450 pixels once it reaches 450, so
		// one loop takes 450 ticks.
		if (staticCarPos.y < 450f / PTM_RATIO) {
			staticCarPos.y += 2f / PTM_RATIO;
			staticCar.setTransform(staticCarPos, staticCar.getAngle());
		} else {
			staticCarPos.y = -450f / PTM_RATIO;
			staticCar.setTransform(staticCarPos, staticCar.getAngle());
		}

		// Runs after the physics step, so the cancelled slide applies to the next step.
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// (-sin a, cos a) is the wheel's local forward axis in world coordinates; at angle 0 and
		// engineSpeed 10 the force is (0, 10). Only the front wheels are driven.
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y *= engineSpeed;

		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y *= engineSpeed;

		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// Proportional steering: target 0.4 rad with the joint at 0.1 gives a motor speed of 3
		// times 0.3 = 0.9 rad/s, which drops to zero as the wheel reaches the target.
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

		// Counts ticks; on the 61st the value shown is the one before the increment.
		timer++;

		// Wypisz wartość timera
		if (timer > 60) {
			Hud.setTime(java.lang.Integer.toString(time));
			time++;
			timer = 0;
			// Flips the parking marker each time increase, so it blinks.
			if (toogleParking) {
				_parking.setVisible(false);
				toogleParking = false;
			} else {
				_parking.setVisible(true);
				toogleParking = true;
			}
		}

		// On the 60th tick only, thanks to prepare, the truck is set dynamic, the counters are
		// cleared and the contact listener installed, so contacts are not recorded before then.
		if (timer == 60 && prepare) {
			prepare = false;
			truckBody.setType(BodyDef.BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}

		// While braking, velocity becomes its negative divided by 100: (3, -4) turns into (-0.03,
		// 0.04).
		if (Hud.getBreaking()) {
			Vector2 velocity =  truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-velocity.x/100,-velocity.y/100);
			_brakeLight.setVisible(true);
		} else {
			_brakeLight.setVisible(false);
		}

		// Only the last contact in the list is kept after the loop.
		if (!_contactListener.mContacts.isEmpty()) {

			Vector2 actPos = new Vector2();
			Iterator<MyContactListener.MyContact> it = _contactListener.mContacts.iterator();

			while (it.hasNext()) {
				MyContactListener.MyContact contact = it.next();
				// Rounds to the nearest 0.5 m: x = 1.3 gives round(2.6) = 3, then 1.5.
				actPos = new Vector2((float) (Math.round(contact.contactPoint.x * 2)* 0.5),
						(float) (Math.round(contact.contactPoint.y * 2) * 0.5));
			}

			// A rounded point different from the last counted one adds one contact and stops the
			// tick; a contact that stays at the same point does not count again.
			if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
				tempPos = actPos;
				contacts++;
				unschedule(tickCallback);
			}
		} else {
			// With no contacts the remembered point is cleared, so the next touch is counted.
			tempPos = new Vector2(0, 0);
		}

		// A win sets the flag, takes one off the time counter and stops the tick.
		if (checkPosition(1)) {
			isWin = true;
			time--;
			unschedule(tickCallback);
		}

		// Set the sprites to follow the box2d world info
		Array<Body> bodyArray = new Array<Body>();
		// getBodies fills a separate Array, so walking it is not affected by the world.
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
		while (it.hasNext()) {
			Body b = it.next();
			Object userData = b.getUserData();
			if (userData != null && userData instanceof CCSprite) {
				CCSprite sprite = (CCSprite) userData;
				// Meters back to pixels: a body at (2, -1) m is drawn at (64, -32).
				sprite.setPosition(b.getPosition().x * PTM_RATIO,
						b.getPosition().y * PTM_RATIO);
				// Box2D angles are counterclockwise radians and cocos2d rotation is clockwise
				// degrees, hence the negated conversion.
				sprite.setRotation(-1
						* ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
			}
		}
	}

	
	@Override
	public void onExit() {
		super.onExit();
		
		// Removes whichever control scene() added for the current mode.
		if (ster == 1) {
			removeChild(Joy, true);
		} else if (ster == 2){
			removeChild(Pedals, true);
		} else {
			removeChild(Wheel, true);
		}
		removeChild(Hud, true);
		removeChild(_parking,true);
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);
		
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
		while (it.hasNext()) {
			Body b = it.next();
			Object userData = b.getUserData();
			if (userData != null) {
				// Every user data set in this class is a CCSprite, so the cast holds for any body
				// here.
				CCSprite sprite = (CCSprite) userData;
				removeChild(sprite, true);
			}
			// Destroying a body also destroys its joints and fixtures; every body is destroyed
			// before the world is disposed.
			_world.destroyBody(b);
		}
		// After this the world can no longer be used, so tick must not run again.
		_world.dispose();
		removeAllChildren(true);
		System.gc();
	}
	
	 /**
	  * Set once in the constructor and used for both schedule and unschedule.
	  */
	 private UpdateCallback tickCallback;
}
