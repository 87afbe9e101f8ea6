/*
 * Builds and runs a top-down truck-parking level on a cocos2d layer, using a Box2D world with zero
 * gravity. The constructor lays out background tiles, the parking markers, a truck made of one
 * body and four wheel bodies, static obstacles and boundary walls, and then schedules tick to run
 * every frame. scene() wraps the layer with one input controller chosen by its argument and a HUD,
 * and resets the static counters that the static getters and setters expose. Each tick steps the
 * physics, turns controller input into wheel force and steering motor speed, counts new contacts,
 * checks the two-stage parking goal and copies body transforms onto sprites. onExit removes the
 * sprites, destroys every body and disposes the world.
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

public class LevelTwo extends CCLayer {

	/**
	 * 32 pixels per Box2D meter. Literal sizes and positions are written as pixels / PTM_RATIO.
	 */
	protected static final float PTM_RATIO = 32f;

	/**
	 * Radians; multiplied by the controller's x value to give the target steering joint angle, so
	 * an x of 1 gives -0.8976 rad.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	/**
	 * Proportional gain for the steering motor: motor speed is 3 times the angle error, so an
	 * error of 0.2 rad gives 0.6 rad/s.
	 */
	private final float STEER_SPEED = 3f;
	/**
	 * Scales the controller's y value into the drive force magnitude, so a y of 0.5 gives a force
	 * of 3.5 on each front wheel.
	 */
	private final float HORSEPOWERS = 7f;

	/**
	 * Half-extents in meters for setAsBox, so each wheel box is 8 by 20 pixels (0.25 by 0.625 m).
	 */
	private float wheelSizeX = 0.125f;
	private float wheelSizeY = 0.3125f;

	/**
	 * Every body in the level lives in this world; onExit destroys them and disposes it.
	 */
	protected final World _world;

	/**
	 * truckBody starts as a static body and is switched to dynamic by tick once 60 frames have
	 * passed.
	 */
	private Body rightWheel, leftWheel, leftRearWheel, rightRearWheel, truckBody;

	/**
	 * Kept so tick can read the front wheel angles and set their motor speeds; the rear prismatic
	 * joints are not stored.
	 */
	private RevoluteJoint leftJoint, rightJoint;

	private float engineSpeed = 0f;

	private float steeringAngle = 0f;

	/**
	 * Only the controller that matches ster is created by scene(); tick and onExit pick it with
	 * the same ster test.
	 */
	private static Joystick Joy;

	private static SteeringWheel Wheel;

	private static Pedals Pedals;

	private CCSprite _parking, _arrow, _reverseLight, _brakeLight;

	private CGRect parkOne, parkTwo;

	private static Hud Hud;

	/**
	 * These counters are static, so they outlive the layer; scene() resets them and so does the
	 * end of the preparation phase in tick.
	 */
	private static boolean isWin = false;

	private static int contacts = 0;

	/**
	 * Counts up by one on every 61st tick and is shown on the HUD.
	 */
	private static int time = 0;

	private static int ster;

	/**
	 * Frame counter that runs from 0 up to 61 and then wraps to 0 in tick.
	 */
	private int timer = 0;

	/**
	 * firstParking latches once the first spot is reached; prepare stays true until the truck is
	 * unlocked; toogleParking flips the parking marker's visibility each time the timer wraps.
	 */
	private boolean firstParking = false, prepare = true, toogleParking = true;

	/**
	 * Installed on the world only when the preparation phase ends, so contacts made during the
	 * first 60 frames are never recorded.
	 */
	private MyContactListener _contactListener = new MyContactListener();

	/**
	 * The same callback instance is passed to schedule and unschedule, which is how tick can stop
	 * itself.
	 */
	private UpdateCallback tickCallback = new UpdateCallback() {
		public void update(float d) {
			tick(d);
		}
	};

	/**
	 * Last contact point that was counted, rounded to 0.5 m; it is reset to (0, 0) whenever the
	 * listener holds no contacts.
	 */
	private Vector2 tempPos;

	protected LevelTwo() {
		setIsAccelerometerEnabled(false);

		Vector2 gravity = new Vector2(0f, 0f);
		boolean doSleep = true;

		// The world has to exist before the add methods below, because they create bodies in it.
		_world = new World(gravity, doSleep);

		// Background
		CCSprite _backOne = CCSprite.sprite("mapOneOne.jpg");
		// Four background tiles centred at (±320, ±200) pixels, one per quadrant around the
		// origin.
		_backOne.setPosition(CGPoint.make(-320f, 200f));
		addChild(_backOne);
		CCSprite _backTwo = CCSprite.sprite("mapOneTwo.jpg");
		_backTwo.setPosition(CGPoint.make(320f, 200f));
		addChild(_backTwo);
		CCSprite _backThree = CCSprite.sprite("mapOneThree.jpg");
		_backThree.setPosition(CGPoint.make(-320f, -200f));
		addChild(_backThree);
		CCSprite _backFour = CCSprite.sprite("mapOneFour.jpg");
		_backFour.setPosition(CGPoint.make(320f, -200f));
		addChild(_backFour);
		tempPos = new Vector2(0f, 0f);

		// Children are added in this order, so with equal z-order later sprites draw over earlier
		// ones: background, parking markers, truck, then environment.
		addParkingPlace();
		addTruck();
		addEnviroment();
		setScreenEdges();

		// From here tick runs on every frame until it unschedules itself.
		schedule(tickCallback);
	}

	// SCENE
	public static CCScene scene(int sterring) {
		CCScene scene = CCScene.node();
		// The layer is built before ster and the controller are set; its constructor only
		// schedules tick, which reads them on later frames.
		CCLayer layer = new LevelTwo();
		scene.addChild(layer);

		ster = sterring;
		// 1 gives a joystick, 2 gives pedals, and any other value gives a steering wheel.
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

		// Resets the static results left over from any earlier level run.
		contacts = 0;
		isWin = false;
		time = 0;

		return scene;
	}

	// CLASS METHODS

	private void addTruck() {
		// (100, -30) pixels, which is (3.125, -0.9375) m.
		Vector2 CAR_STARTING_POS = new Vector2(100f / PTM_RATIO, -30f / PTM_RATIO);

		// Wheel offsets from the truck centre before rotation: 15 pixels to each side and 40
		// pixels forward or back.
		Vector2 leftFrontWheelPosition = new Vector2(-15f / PTM_RATIO, 40f / PTM_RATIO);
		Vector2 rightFrontWheelPosition = new Vector2(15f / PTM_RATIO, 40f / PTM_RATIO);
		Vector2 leftRearWheelPosition = new Vector2(-15f / PTM_RATIO, -40f / PTM_RATIO);
		Vector2 rightRearWheelPosition = new Vector2(15f / PTM_RATIO, -40f / PTM_RATIO);

		// Wheels
		CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0f, 0f));
		addChild(_wheelOne);
		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0f, 0f));
		addChild(_wheelTwo);

		CCSprite _truck = CCSprite.sprite("volvo.png");
		_truck.setPosition(CGPoint.make(0f, 0f));
		addChild(_truck);
		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0f, 0f));
		addChild(_reverseLight);
		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0f, 0f));
		addChild(_brakeLight);

		// Keeps the layer scrolled so the truck sprite stays in view.
		runAction(CCFollow.action(_truck));

		BodyDef truckBodyDef = new BodyDef();
		// Static, so the truck cannot move while tick is still preparing; tick switches it to
		// dynamic.
		truckBodyDef.type = BodyDef.BodyType.StaticBody;
		truckBodyDef.linearDamping = 0.50f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);

		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
		// add changes position in place, so the wheel starts at the truck start plus its offset,
		// for example (2.656, 0.3125) m for the left front wheel.
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);

		BodyDef rightWheelDef = new BodyDef();
		rightWheelDef.position.set(CAR_STARTING_POS);
		rightWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightWheelDef.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rightWheelDef);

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

		// polygon shape
		PolygonShape truckBoxDef = new PolygonShape();

		// Half-extents, so the truck box is 41 by 107 pixels.
		truckBoxDef.setAsBox(20.5f / PTM_RATIO, 53.5f / PTM_RATIO);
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
		leftWheelShapeFixtureDef.friction = 1f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);

		PolygonShape rightWheelShapeDef = new PolygonShape();
		rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1.0f;
		rightWheelShapeFixtureDef.friction = 1f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);

		PolygonShape leftRearWheelShapeDef = new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1.0f;
		leftRearWheelShapeFixtureDef.friction = 1f;

		// Fixtures that share a negative group index never collide with each other, so the two
		// rear wheels ignore one another.
		leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
		leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

		PolygonShape rightRearWheelShapeDef = new PolygonShape();
		rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
		rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
		rightRearWheelShapeFixtureDef.density = 1.0f;
		rightRearWheelShapeFixtureDef.friction = 1f;

		rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
		rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		// Anchors the joint at the wheel's current centre; the local anchors are taken from where
		// both bodies stand now.
		leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;

		// The motor turns the joint toward steeringAngle at the speed tick sets each frame.
		leftJointDef.enableMotor = true;

		leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45f);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45f);

		// Caps the steering torque, which limits how hard the motor can turn a wheel against the
		// forces acting on it.
		leftJointDef.maxMotorTorque = 100f;

		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;

		rightJointDef.enableMotor = true;

		rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45f);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45f);

		rightJointDef.maxMotorTorque = 100f;

		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

		// Prismatic joints with zero translation hold the rear wheels in place
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		// With the axis along x and both translation limits at 0, the rear wheel cannot slide
		// relative to the truck.
		leftRearJointDef.initialize(truckBody, leftRearWheel,
				leftRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0f;
		leftRearJointDef.lowerTranslation = 0f;
		leftRearJointDef.collideConnected = false;

		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel,
				rightRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0f;
		rightRearJointDef.lowerTranslation = 0f;
		rightRearJointDef.collideConnected = false;

		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);

		// User data links each body to the sprite tick moves with it; the rear wheels carry the
		// reverse and brake light sprites, so those lights follow the rear wheel bodies.
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);

		// Sleeping is disabled so the bodies stay awake even at rest.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);

		// Turns the truck body -90 degrees at its start position; the wheel bodies are not moved
		// by this call.
		truckBody.setTransform(CAR_STARTING_POS,
				ccMacros.CC_DEGREES_TO_RADIANS(-90f));

		// Shapes can be disposed here because each fixture already holds its own copy.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}

	/**
	 * Creates tree, bollard, house and parked-car sprites at the origin, then static box bodies
	 * linked to them; tick later moves each sprite to its body's position.
	 */
	private void addEnviroment() {
		CCSprite _tree[] = new CCSprite[3];
		CCSprite _bollards[] = new CCSprite[10];
		for (int i = 0; i < 3; i++) {
			_tree[i] = CCSprite.sprite("tree1.png");
			_tree[i].setPosition(CGPoint.make(0f, 0f));
			addChild(_tree[i]);
		}
		for (int i = 0; i < 10; i++) {
			_bollards[i] = CCSprite.sprite("bollard.png");
			_bollards[i].setPosition(CGPoint.make(0f, 0f));
			addChild(_bollards[i]);
		}
		CCSprite _car5 = CCSprite.sprite("car5.png");
		_car5.setPosition(CGPoint.make(0f, 0f));
		addChild(_car5);
		CCSprite _car8 = CCSprite.sprite("car8.png");
		_car8.setPosition(CGPoint.make(0f, 0f));
		addChild(_car8);

		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0f, 0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		// Each tree gets a 20 by 20 pixel box.
		Body treesBody[] = new Body[3];

		// Box2D copies the shape into each fixture, so later setAsBox calls on box affect
		// only bodies created afterwards. The same BodyDef serves every static body.
		PolygonShape box = new PolygonShape();
		box.setAsBox(10f / PTM_RATIO, 10f / PTM_RATIO);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0f;

		for (int i = 0; i < 3; i++) {
			treesBody[i] = _world.createBody(staticBodyDef);
			treesBody[i].createFixture(boxFixture);
			treesBody[i].setUserData(_tree[i]);
		}
		// Bodies are created at the shared BodyDef's origin and only afterwards moved to their
		// spots.
		treesBody[0].setTransform(-190f / PTM_RATIO, -60f / PTM_RATIO, treesBody[0].getAngle());
		treesBody[1].setTransform(-260f / PTM_RATIO, 140f / PTM_RATIO, treesBody[1].getAngle());
		treesBody[2].setTransform(0f, -160f / PTM_RATIO, treesBody[2].getAngle());

		CCSprite _house = CCSprite.sprite("house1.png");
		_house.setPosition(CGPoint.make(0f, 0f));
		addChild(_house);

		Body houseBody = _world.createBody(staticBodyDef);
		// The house box is 154 by 76 pixels and is placed at (255, -150) pixels.
		box.setAsBox(77f / PTM_RATIO, 38f / PTM_RATIO);
		boxFixture.shape = box;
		houseBody.createFixture(boxFixture);
		houseBody.setUserData(_house);
		houseBody.setTransform(255f / PTM_RATIO, -150f / PTM_RATIO, houseBody.getAngle());

		Body bollardsBody[] = new Body[10];
		box.setAsBox(7f / PTM_RATIO, 7f / PTM_RATIO);
		boxFixture.shape = box;
		for (int i = 0; i < 10; i++) {
			bollardsBody[i] = _world.createBody(staticBodyDef);
			bollardsBody[i].createFixture(boxFixture);
			bollardsBody[i].setUserData(_bollards[i]);
		}
		// Two rows of four bollards, 95 pixels apart, at y 20 and y -75, plus two at x 560.
		bollardsBody[0].setTransform(240f / PTM_RATIO, 20f / PTM_RATIO, bollardsBody[0].getAngle());
		bollardsBody[1].setTransform(145f / PTM_RATIO, 20f / PTM_RATIO, bollardsBody[1].getAngle());
		bollardsBody[2].setTransform(50f / PTM_RATIO, 20f / PTM_RATIO, bollardsBody[2].getAngle());
		bollardsBody[3].setTransform(-45f / PTM_RATIO, 20f / PTM_RATIO, bollardsBody[3].getAngle());
		bollardsBody[4].setTransform(240f / PTM_RATIO, -75f / PTM_RATIO, bollardsBody[4].getAngle());
		bollardsBody[5].setTransform(145f / PTM_RATIO, -75f / PTM_RATIO, bollardsBody[5].getAngle());
		bollardsBody[6].setTransform(50f / PTM_RATIO, -75f / PTM_RATIO, bollardsBody[6].getAngle());
		bollardsBody[7].setTransform(-45f / PTM_RATIO, -75f / PTM_RATIO, bollardsBody[7].getAngle());
		bollardsBody[8].setTransform(560f / PTM_RATIO, 105f / PTM_RATIO, bollardsBody[8].getAngle());
		bollardsBody[9].setTransform(560f / PTM_RATIO, 265f / PTM_RATIO, bollardsBody[9].getAngle());

		Body carsBody[] = new Body[2];
		// The two parked cars get slightly different boxes: 28 by 72 and 27 by 76 pixels.
		box.setAsBox(14f / PTM_RATIO, 36f / PTM_RATIO);
		boxFixture.shape = box;
		carsBody[0] = _world.createBody(staticBodyDef);
		carsBody[0].createFixture(boxFixture);
		carsBody[0].setUserData(_car5);

		// car 2
		box.setAsBox(13.5f / PTM_RATIO, 38f / PTM_RATIO);
		boxFixture.shape = box;
		carsBody[1] = _world.createBody(staticBodyDef);
		carsBody[1].createFixture(boxFixture);
		carsBody[1].setUserData(_car8);

		carsBody[0].setTransform(590f / PTM_RATIO, 310f / PTM_RATIO, carsBody[0].getAngle());
		carsBody[1].setTransform(590f / PTM_RATIO, 60f / PTM_RATIO, carsBody[1].getAngle());

		box.dispose();
	}

	/**
	 * Encloses the play area with four static walls whose inner faces sit at x ±640 and y ±400
	 * pixels; for example, the bottom wall is centred at -405 with a half-height of 5, so it spans
	 * -410 to -400.
	 */
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0f, 0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		Body edgesBody[] = new Body[4];
		PolygonShape longBox = new PolygonShape();
		// The long walls are 1280 by 10 pixels and the short walls are 10 by 800 pixels.
		longBox.setAsBox(640f / PTM_RATIO, 5f / PTM_RATIO);
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(5f / PTM_RATIO, 400f / PTM_RATIO);

		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0f;

		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0f, -405f / PTM_RATIO, edgesBody[0].getAngle());

		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0f, 405f / PTM_RATIO, edgesBody[1].getAngle());

		boxFixture.shape = shortBox;

		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-645f / PTM_RATIO, 0f, edgesBody[2].getAngle());

		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(645f / PTM_RATIO, 0f, edgesBody[3].getAngle());
		longBox.dispose();
		shortBox.dispose();
	}

	/**
	 * Places the arrow and the blinking parking marker in pixels, then builds the two target
	 * rectangles in meters, since checkPosition compares them with Box2D positions.
	 */
	private void addParkingPlace() {
		_arrow = CCSprite.sprite("arrow.png");
		_arrow.setPosition(CGPoint.make(300f, -30f));
		_arrow.setRotation(90f);
		addChild(_arrow);
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(590f, 180f));
		addChild(_parking);
		_parking.setRotation(90f);

		CGPoint pointOne = new CGPoint();
		// parkOne spans x 17.34 to 19.69 m and y 3.75 to 7.81 m, which is 555 to 630 by 120 to 250
		// pixels, around the marker at (590, 180).
		pointOne = CGPoint.make(20f - 2.65625f, 5f - 1.25f);
		CGSize sizeOne = CGSize.make(3.34375f - 1f, 5.0625f - 1f);
		parkOne = new CGRect(pointOne, sizeOne);

		CGPoint pointTwo = new CGPoint();
		// parkTwo spans x -1.5625 to 7.5 m and y -2.1875 to 0.3125 m, which is -50 to 240 by -70
		// to 10 pixels.
		pointTwo = CGPoint.make(-3.125f + 1.5625f, -3.1875f + 1f);
		CGSize sizeTwo = CGSize.make(11.0625f - 2f, 3.5f - 1f);
		parkTwo = new CGRect(pointTwo, sizeTwo);
	}

	/**
	 * Returns true only when all four wheel centres lie inside the chosen rectangle; any place
	 * other than 1 or 2 gives false.
	 */
	private boolean checkPosition(int place) {
		boolean isOnPos = false;
		Vector2 leftWheelPos = leftWheel.getPosition();
		CGPoint posLeft = new CGPoint();
		posLeft.x = leftWheelPos.x;
		posLeft.y = leftWheelPos.y;
		Vector2 rightWheelPos = rightWheel.getPosition();
		CGPoint posRight = new CGPoint();
		posRight.x = rightWheelPos.x;
		posRight.y = rightWheelPos.y;
		Vector2 leftRearWheelPos = leftRearWheel.getPosition();
		CGPoint posLeftRear = new CGPoint();
		posLeftRear.x = leftRearWheelPos.x;
		posLeftRear.y = leftRearWheelPos.y;
		Vector2 rightRearWheelPos = rightRearWheel.getPosition();
		CGPoint posRightRear = new CGPoint();
		posRightRear.x = rightRearWheelPos.x;
		posRightRear.y = rightRearWheelPos.y;
		switch (place) {
		case 1:
			boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
			boolean rightOne = CGRect.containsPoint(parkOne, posRight);
			boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
			boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
			if (leftOne && rightOne && leftRearOne && rightRearOne) {
				// Once at the first spot, the arrow and the marker move to point at the second
				// spot; this runs again on every tick while the truck stays there.
				_arrow.setPosition(CGPoint.make(505f, 190f));
				_arrow.setRotation(-90f);
				_parking.setPosition(CGPoint.make(80f, -30f));
				_parking.setRotation(0f);
				isOnPos = true;
			}
			break;
		case 2:
			boolean leftTwo = CGRect.containsPoint(parkTwo, posLeft);
			boolean rightTwo = CGRect.containsPoint(parkTwo, posRight);
			boolean leftRearTwo = CGRect.containsPoint(parkTwo, posLeftRear);
			boolean rightRearTwo = CGRect.containsPoint(parkTwo, posRightRear);
			if (leftTwo && rightTwo && leftRearTwo && rightRearTwo) {
				isOnPos = true;
			}
			break;
		}
		return isOnPos;
	}

	/**
	 * Cancels the body's velocity along its local x axis with the impulse -m(n·v)n. For a wheel of
	 * mass 0.15625 at angle 0 with velocity (2, 1), n is (1, 0), the dot product is 2, the impulse
	 * is (-0.3125, 0), and the velocity becomes (0, 1).
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1.0f, 0.0f));
		float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
		currentRightNormal.x = currentRightNormal.x * value;
		currentRightNormal.y = currentRightNormal.y * value;
		currentRightNormal.x = currentRightNormal.x * targetBody.getMass();
		currentRightNormal.y = currentRightNormal.y * targetBody.getMass();
		currentRightNormal.x = -currentRightNormal.x;
		currentRightNormal.y = -currentRightNormal.y;
		Vector2 impulse = currentRightNormal;
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
		// Also removes a tenth of the current spin on each call.
		float angularImpulse = 0.1f * targetBody.getInertia()
				* -targetBody.getAngularVelocity();
		targetBody.applyAngularImpulse(angularImpulse, true);
	}

	private float b2Dot(Vector2 a, Vector2 b) {
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * Static accessors for the level results, shared by every instance of the layer.
	 */
	public static int getContacts() {
		return contacts;
	}

	public static void setContacts(int _contacts) {
		contacts = _contacts;
	}

	public static boolean getWin() {
		return isWin;
	}

	public static void setWin(boolean _win) {
		isWin = _win;
	}

	public static int getTime() {
		return time;
	}

	public static void setTime(int _time) {
		time = _time;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}

	// TICK
	public synchronized void tick(float delta) {

		// The world step is guarded by the world's monitor, and tick itself is synchronized on the
		// layer; each step uses 8 velocity iterations and 1 position iteration.
		synchronized (_world) {
			_world.step(delta, 8, 1);
		}

		// ster picks the controller the same way scene() created it: 1 is joystick, 2 is pedals,
		// anything else is the steering wheel. A paddle x of 0.5 gives steeringAngle -0.449 rad. A
		// negative y drives backwards and shows _reverseLight.
		if (ster == 1) {
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = HORSEPOWERS * Joy.getYpaddle();
			if (Joy.getYpaddle() < 0f) {
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		} else if (ster == 2) {
			steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = HORSEPOWERS * Pedals.getYpaddle();
			if (Pedals.getYpaddle() < 0f) {
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		} else {
			steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = HORSEPOWERS * Wheel.getYpaddle();
			if (Wheel.getYpaddle() < 0f) {
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		}
		// Sideways slip is cancelled on all four wheels before the drive force is applied.
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// (-sin a, cos a) is the wheel's local +y axis in world coordinates, so the force points
		// along the wheel; at angle 0 it is (0, engineSpeed). Only the front wheels are driven.
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y *= engineSpeed;

		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y *= engineSpeed;

		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// Proportional steering: a target of 0.449 with a current angle of 0.1 gives a motor speed
		// of 1.047 rad/s.
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

		timer++;
		// Once every 61 ticks, the HUD is shown time before it is incremented, and the parking
		// marker toggles its visibility.
		if (timer > 60) {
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
		// Because prepare is cleared here, this block runs only on the 60th tick. It unlocks the
		// truck, clears the results and starts listening for contacts.
		if (timer == 60 && prepare) {
			prepare = false;
			truckBody.setType(BodyDef.BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}

		// While braking, the truck's velocity is replaced by one hundredth of itself, reversed:
		// (3, -1) becomes (-0.03, 0.01). _brakeLight is visible only during this.
		if (Hud.getBreaking()) {
			Vector2 velocity = truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-velocity.x / 100, -velocity.y / 100);
			_brakeLight.setVisible(true);
		} else {
			_brakeLight.setVisible(false);
		}

		// Only the last contact in the listener's mContacts survives the loop, rounded to the
		// nearest 0.5 m: (3.3, -1.2) becomes (3.5, -1.0).
		if (!_contactListener.mContacts.isEmpty()) {
			Vector2 actPos = new Vector2();
			for (Iterator<MyContactListener.MyContact> iterator = _contactListener.mContacts.iterator(); iterator
					.hasNext();) {
				MyContactListener.MyContact contact = iterator.next();
				actPos = new Vector2(
						(float) (Math.round((contact.contactPoint.x * 2f) / 1f) * .5),
						(float) (Math.round((contact.contactPoint.y * 2f) / 1f) * .5));
			}
			// A rounded point equal to tempPos, including (0, 0) right after a reset, is not
			// counted. A new point adds a contact and stops all further ticks.
			if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
				tempPos = actPos;
				contacts++;
				unschedule(tickCallback);
			}
		} else {
			tempPos = new Vector2(0f, 0f);
		}

		// Stage two is tested only after stage one has latched; reaching it sets the win, takes
		// one off time and stops ticking.
		if (checkPosition(1)) {
			firstParking = true;
		}
		if (firstParking) {
			if (checkPosition(2)) {
				isWin = true;
				time--;
				unschedule(tickCallback);
			}
		}

		// Copies physics to the display: meters times 32 give pixels, and Box2D's counterclockwise
		// radians become cocos2d's clockwise degrees, so π/2 becomes -90.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> bodies = bodyArray.iterator();
		Object bodyData;

		while (bodies.hasNext()) {
			Body b = bodies.next();
			bodyData = b.getUserData();
			// Bodies without a sprite, such as the walls, are skipped.
			if (bodyData != null && bodyData instanceof CCSprite) {
				CCSprite sprite = (CCSprite) bodyData;
				sprite.setPosition(b.getPosition().x * PTM_RATIO,
						b.getPosition().y * PTM_RATIO);
				sprite.setRotation(-1
						* ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
			}
		}
	}

	@Override
	public void onExit() {
		super.onExit();

		if (ster == 1) {
			removeChild(Joy, true);
		} else if (ster == 2) {
			removeChild(Pedals, true);
		} else {
			removeChild(Wheel, true);
		}
		removeChild(Hud, true);
		removeChild(_parking, true);
		removeChild(_arrow, true);
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);

		// getBodies fills a separate Array, so bodies can be destroyed while it is being iterated.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> bodies = bodyArray.iterator();
		Object userData;

		while (bodies.hasNext()) {
			Body b = bodies.next();
			userData = b.getUserData();
			if (userData != null) {
				// Every user data value this class sets is a CCSprite, so the cast holds for those
				// bodies.
				CCSprite sprite = (CCSprite) userData;
				removeChild(sprite, true);
			}
			_world.destroyBody(b);
		}
		// After dispose, _world must not be stepped or queried again.
		_world.dispose();
		removeAllChildren(true);

		System.gc();
	}
}
