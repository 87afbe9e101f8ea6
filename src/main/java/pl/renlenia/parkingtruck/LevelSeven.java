/*
 * Builds and runs a top-down driving level in which a Box2D truck with a hinged trailer must be
 * parked inside a target area, and draws each body with the cocos2d sprite stored as its user
 * data. scene() creates the layer, picks one of three control overlays from the steering argument
 * and resets the static score state. The constructor builds the world once, and tick() runs every
 * frame through the scheduled callback: it steps physics, turns control input into steering and
 * drive forces, counts collisions, checks for a win and copies body poses onto sprites. The static
 * time, contacts and win fields are shared through static accessors, and onExit() tears down
 * bodies, world and children.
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
 * @tag Parking game, level seven
 */

public class LevelSeven extends CCLayer {

	/**
	 * Shared through static getters and setters, so they hold the state of the last level run;
	 * scene() resets all three, and tick() resets contacts and isWin again once the 60-tick start
	 * delay ends.
	 */
	private static int time = 0;
	private static int contacts = 0;
	private static boolean isWin = false;
	/**
	 * Control mode chosen in scene(): 1 selects the joystick, 2 the pedals, and any other value
	 * the steering wheel; tick() and onExit() branch on the same values.
	 */
	private static int ster;

	private CCSprite _parking;
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	private CCSprite _trailerBrakeLight;
	private CCSprite _trailerReverseLight;

	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;

	private Body truckBody;
	private Body leftWheel;
	private Body rightWheel;
	private Body leftRearWheel;
	private Body rightRearWheel;
	private Body trailerBody;
	private Body leftTrailerWheel;
	private Body rightTrailerWheel;

	private MyContactListener _contactListener;
	/**
	 * Pixels per world unit; positions and sizes in pixels are divided by it for Box2D and
	 * multiplied back when sprites are placed, e.g. 320 px becomes 10 world units.
	 */
	protected static final float PTM_RATIO = 32.0f;
	protected final World _world;

	/**
	 * Largest target steering angle in radians, reached when the control's x value is plus or
	 * minus 1.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	private final float STEER_SPEED = 3f;

	/**
	 * Half-extents of every wheel box: 4 and 10 px, giving an 8 by 20 px wheel.
	 */
	private float wheelSizeX = 4f / PTM_RATIO;
	private float wheelSizeY = 10f / PTM_RATIO;
	private final float HORSEPOWERS = 15;

	private float engineSpeed = 0;
	private float steeringAngle = 0;

	/**
	 * Only the control matching ster is created, so tick() and onExit() must read the same one;
	 * the others stay null or hold a previous scene's instance.
	 */
	private static SteeringWheel Wheel;
	private static Joystick Joy;
	private static Pedals Pedals;
	
	/**
	 * Stays true until the 60th tick, when the bodies are switched to dynamic and the contact
	 * listener is attached.
	 */
	private boolean prepare = true;
	/**
	 * Counts ticks; it is reset after passing 60, so one time unit is 61 ticks.
	 */
	private int timer = 0;
	private UpdateCallback tickCallback;

	private static Hud Hud;
	
	/**
	 * Target area, and six areas that decide when the trailer wheels also get their sideways slip
	 * removed; all are rectangles in world units with origin at the lower-left corner.
	 */
	private CGRect parkOne;
	private CGRect gripOne;
	private CGRect gripTwo;
	private CGRect gripThree;
	private CGRect gripFour;
	private CGRect gripFive;
	private CGRect gripSix;
	/**
	 * Alternates each time unit to blink the parking marker.
	 */
	private boolean toogleParking = true;
	/**
	 * Last counted contact point, snapped to half units; tick() uses it so that a contact staying
	 * at the same point is counted only once.
	 */
	private Vector2 tempPos;
	

	protected LevelSeven() {

		_contactListener = new MyContactListener();

		tickCallback = new UpdateCallback() {

			public void update(final float d) {
				tick(d);
			}
		};

		setIsAccelerometerEnabled(false);

		// Zero gravity because the level is viewed from above; movement comes only from the forces
		// tick() applies.
		final Vector2 gravity = new Vector2(0, 0);
		final boolean doSleep = true;
		_world = new World(gravity, doSleep);

		// The four background tiles are centred at (plus or minus 320, plus or minus 200) px,
		// matching the 1280 by 800 px area that setScreenEdges() walls in.
		CCSprite _backgroundOne = CCSprite.sprite("mapOneOneIce.jpg");
		_backgroundOne.setPosition(CGPoint.make(-320, 200));
		addChild(_backgroundOne);
		
		CCSprite _backgroundTwo = CCSprite.sprite("mapOneTwoIce.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320, 200));
		addChild(_backgroundTwo);
		
		CCSprite _backgroundThree = CCSprite.sprite("mapOneThreeIce.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320, -200));
		addChild(_backgroundThree);

		CCSprite _backgroundFour = CCSprite.sprite("mapOneFourIce.jpg");
		_backgroundFour.setPosition(CGPoint.make(320, -200));
		addChild(_backgroundFour);

		tempPos = new Vector2(0,0);
		
		// Order matters: addTrailer() joins the trailer to truckBody, so addTruck() must run
		// first, and sprites added earlier are drawn under later ones at equal z-order, which
		// keeps the parking marker beneath the truck.
		addParkingPlace();
		addTruck();
		addTrailer();
		addEnviroment();
		setScreenEdges();

		// From here on tick() runs every frame until it unschedules itself on a counted contact or
		// on a win.
		schedule(tickCallback);
	}

	/**
	 * Builds the scene with this layer, then adds the chosen control and the HUD on top as
	 * siblings of the layer rather than its children.
	 */
	public static CCScene scene(int steering) {
		final CCScene scene = CCScene.node();
		final CCLayer layer = new LevelSeven();

		scene.addChild(layer);

		ster = steering;
		
		if(ster == 1)
		{
			Joy = new Joystick(true);
			scene.addChild(Joy);
		}
		else if(ster == 2)
		{
			Pedals = new Pedals();
			scene.addChild(Pedals);
		}
		else
		{
			Wheel = new SteeringWheel();
			scene.addChild(Wheel);
		}
		
		// The HUD is read in tick() for the brake state and written with the elapsed time.
		Hud = new Hud();
		scene.addChild(Hud);
		// Reset so a new run does not inherit the score of the previous one.
		contacts = 0;
		isWin = false;
		time = 0;

		return scene;
	}

	/**
	 * Creates the truck: a 41 by 107 px body and four wheel bodies, the front two on motorised
	 * revolute joints for steering and the rear two locked to the body, then turns the whole truck
	 * by 180 degrees.
	 */
	private void addTruck() {
		// World units; multiplied by 32 this is (-350, 170) px.
		final Vector2 CAR_STARTING_POS = new Vector2(-10.9375f, 5.3125f);

		// Wheel offsets from the truck centre, added to the start position below; e.g. the left
		// front wheel starts at (-11.40625, 6.5625).
		final Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
		final Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
		final Vector2 leftRearWheelPosition = new Vector2(-0.46875f,
				-1.25f);
		final Vector2 rightRearWheelPosition = new Vector2(0.46875f,
				-1.25f);
		
		CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0, 0));
		addChild(_wheelOne);
		
		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0, 0));
		addChild(_wheelTwo);

		CCSprite _truck = CCSprite.sprite("scania.png");
		_truck.setPosition(CGPoint.make(0, 0));
		addChild(_truck);

		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0, 0));
		addChild(_reverseLight);
		
		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0, 0));
		addChild(_brakeLight);
		
		// Damping slows the truck when no force is applied, 0.5 for straight motion and 0.1 for
		// spin.
		BodyDef truckBodyDef = new BodyDef();
		truckBodyDef.type = BodyDef.BodyType.DynamicBody;
		truckBodyDef.linearDamping = 0.5f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);

		truckBody = _world.createBody(truckBodyDef);

		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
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

		// Half-extents 20.5 by 53.5 px; addEnviroment() reuses these sizes for the parked truck.
		PolygonShape truckBoxDef = new PolygonShape();
		truckBoxDef.setAsBox(20.5f / PTM_RATIO, 53.5f / PTM_RATIO);
		FixtureDef truckBodyFixtureDef = new FixtureDef();
		truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1f;
		truckBodyFixtureDef.restitution = 0f;
		truckBody.createFixture(truckBodyFixtureDef);

		PolygonShape leftWheelShapeDef = new PolygonShape();
		leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
		leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
		leftWheelShapeFixtureDef.density = 1f;
		leftWheelShapeFixtureDef.friction = 1f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);

		PolygonShape rightWheelShapeDef = new PolygonShape();
		rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1f;
		rightWheelShapeFixtureDef.friction = 1f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);

		PolygonShape leftRearWheelShapeDef = new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1f;
		leftRearWheelShapeFixtureDef.friction = 1f;
		// Fixtures sharing a negative group index never collide with each other, so the rear
		// wheels, trailer, trailer wheels and camera body pass through one another.
		leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
		leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

		PolygonShape rightRearWheelShapeDef = new PolygonShape();
		rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
		rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
		rightRearWheelShapeFixtureDef.density = 1f;
		rightRearWheelShapeFixtureDef.friction = 1f;
		rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
		rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

		// The anchor is the wheel's own centre, so the wheel turns about itself; tick() drives the
		// motor toward the target steering angle with torque capped at 100.
		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		leftJointDef.initialize(truckBody, leftWheel,
				leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(-45);
		leftJointDef.lowerAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(45);
		leftJointDef.maxMotorTorque = 100.0f;

		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel,
				rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(-45);
		rightJointDef.lowerAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(45);
		rightJointDef.maxMotorTorque = 100.0f;

		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

		// Zero upper and lower translation with the limit on leaves no slide along the axis, and a
		// prismatic joint also blocks relative rotation, so each rear wheel stays fixed to the
		// truck.
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		leftRearJointDef.initialize(truckBody, leftRearWheel,
				leftRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0.0f;
		leftRearJointDef.lowerTranslation = 0.0f;
		leftRearJointDef.collideConnected = false;

		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel,
				rightRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0.0f;
		rightRearJointDef.lowerTranslation = 0.0f;
		rightRearJointDef.collideConnected = false;

		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);

		// Each sprite follows its body in tick(); the rear wheels carry the reverse and brake
		// light sprites, so those lights track the rear axle.
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);

		// With sleeping disabled the solver keeps updating these bodies even when they come to
		// rest.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);

		// Turns only the truck body, after the joints were created, so the joints keep the local
		// anchors computed in the unrotated pose.
		truckBody.setTransform(CAR_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(180));
		// Libgdx shapes hold native memory; each fixture already has its own copy, so the shapes
		// can be freed here.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}

	/**
	 * Creates the trailer body and its two locked wheels, hinges the trailer to the truck with a
	 * limited revolute joint, and adds a small body fixed to the trailer that the view follows.
	 */
	private void addTrailer() {
		// World units; 8.4375 times 32 is 270 px, 100 px above the truck start.
		final Vector2 TRAILER_STARTING_POS = new Vector2(-10.9375f, 8.4375f);
		
		final Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f,
				-2.96875f);
		final Vector2 rightTrailerWheelPosition = new Vector2(0.53125f,
				-2.96875f);
		
		// Offset from the trailer centre to the hitch; from the start position the anchor is
		// (-10.9375, 5.9375), 0.625 units above the truck centre.
		final Vector2 jointTrailerPosition = new Vector2(0, -2.5f);

		CCSprite _trailer = CCSprite.sprite("trailer5.png");
		_trailer.setPosition(CGPoint.make(0, 0));
		addChild(_trailer);

		_trailerBrakeLight = CCSprite.sprite("trailerStop.png");
		_trailerBrakeLight.setPosition(CGPoint.make(0, 0));
		addChild(_trailerBrakeLight);
		
		_trailerReverseLight = CCSprite.sprite("trailerBack.png");
		_trailerReverseLight.setPosition(CGPoint.make(0, 0));
		addChild(_trailerReverseLight);
		
		// Create trailer body
		BodyDef trailerBodyDef = new BodyDef();
		// Static until tick() switches it to dynamic on the 60th tick, so the trailer cannot be
		// moved before then.
		trailerBodyDef.type = BodyDef.BodyType.StaticBody;
		trailerBodyDef.linearDamping = 1.0f;
		trailerBodyDef.angularDamping = 1.0f;
		trailerBodyDef.position.set(TRAILER_STARTING_POS);

		trailerBody = _world.createBody(trailerBodyDef);

		PolygonShape trailerBoxDef = new PolygonShape();
		trailerBoxDef.setAsBox(20f / PTM_RATIO, 107.5f / PTM_RATIO);
		FixtureDef trailerFixtureDef = new FixtureDef();
		trailerFixtureDef.shape = trailerBoxDef;
		trailerFixtureDef.density = 1f;
		// Shares group -1 with the rear and trailer wheels, so the trailer box does not push
		// against them.
		trailerFixtureDef.filter.groupIndex = -1;
		trailerBody.createFixture(trailerFixtureDef);

		BodyDef rightTrailerWheelDef = new BodyDef();
		rightTrailerWheelDef.position.set(TRAILER_STARTING_POS);
		rightTrailerWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightTrailerWheelDef.position.add(rightTrailerWheelPosition);
		rightTrailerWheel = _world.createBody(rightTrailerWheelDef);

		BodyDef leftTrailerWheelDef = new BodyDef();
		leftTrailerWheelDef.position.set(TRAILER_STARTING_POS);
		leftTrailerWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftTrailerWheelDef.position.add(leftTrailerWheelPosition);
		leftTrailerWheel = _world.createBody(leftTrailerWheelDef);

		PolygonShape leftTrailerWheelShapeDef = new PolygonShape();
		leftTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftTrailerWheelShapeFixtureDef = new FixtureDef();
		leftTrailerWheelShapeFixtureDef.shape = leftTrailerWheelShapeDef;
		leftTrailerWheelShapeFixtureDef.density = 1f;
		leftTrailerWheelShapeFixtureDef.friction = 1f;
		leftTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
		leftTrailerWheel.createFixture(leftTrailerWheelShapeFixtureDef);

		PolygonShape rightTrailerWheelShapeDef = new PolygonShape();
		rightTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightTrailerWheelShapeFixtureDef = new FixtureDef();
		rightTrailerWheelShapeFixtureDef.shape = rightTrailerWheelShapeDef;
		rightTrailerWheelShapeFixtureDef.density = 1f;
		rightTrailerWheelShapeFixtureDef.friction = 1f;
		rightTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
		rightTrailerWheel.createFixture(rightTrailerWheelShapeFixtureDef);

		// Same zero-translation lock as the truck's rear wheels, fixing each trailer wheel to the
		// trailer body.
		PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
		leftTralerJointDef.initialize(trailerBody, leftTrailerWheel,
				leftTrailerWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftTralerJointDef.enableLimit = true;
		leftTralerJointDef.upperTranslation = 0.0f;
		leftTralerJointDef.lowerTranslation = 0.0f;

		PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
		rightTralerJointDef.initialize(trailerBody, rightTrailerWheel,
				rightTrailerWheel.getWorldCenter(), new Vector2(1.0f,
						0.0f));
		rightTralerJointDef.enableLimit = true;
		rightTralerJointDef.upperTranslation = 0.0f;
		rightTralerJointDef.lowerTranslation = 0.0f;

		_world.createJoint(leftTralerJointDef);
		_world.createJoint(rightTralerJointDef);

		trailerBody.setTransform(TRAILER_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(180));
		
		// The hitch lets the trailer swing up to 110 degrees either way relative to the truck;
		// with collideConnected false the truck and trailer boxes do not collide.
		RevoluteJointDef trailerJointDef = new RevoluteJointDef();
		trailerJointDef.initialize(truckBody, trailerBody,
				trailerBody.getWorldCenter().add(jointTrailerPosition));
		trailerJointDef.collideConnected = false;
		trailerJointDef.enableMotor = false;
		trailerJointDef.upperAngle =  ccMacros
				.CC_DEGREES_TO_RADIANS(110);
		trailerJointDef.lowerAngle = ccMacros
				.CC_DEGREES_TO_RADIANS(-110);
		trailerJointDef.enableLimit = true;
	     
		_world.createJoint(trailerJointDef);
		
		CCSprite _camera = CCSprite.sprite("camera.png");
		_camera.setPosition(0, 0);
		addChild(_camera);
		
		// A 2 by 2 px dynamic body placed 22 px below the trailer start, about 0.6875 units.
		BodyDef cameraBodyDef = new BodyDef();
		cameraBodyDef.type = BodyDef.BodyType.DynamicBody;
		
		cameraBodyDef.position.set(TRAILER_STARTING_POS);
		cameraBodyDef.position.add(0, -22/PTM_RATIO);
		Body cameraBody = _world.createBody(cameraBodyDef);
		
		PolygonShape cameraBoxDef = new PolygonShape();
		cameraBoxDef.setAsBox(1f / PTM_RATIO, 1f / PTM_RATIO);
		FixtureDef cameraFixtureDef = new FixtureDef();
		cameraFixtureDef.shape = cameraBoxDef;
		cameraFixtureDef.density = 0.1f;
		cameraFixtureDef.filter.groupIndex = -1;
		cameraBody.createFixture(cameraFixtureDef);
		
		cameraBody.setUserData(_camera);
		
		// Locked to the trailer like the wheels, so it moves and turns with it.
		PrismaticJointDef cameraJointDef = new PrismaticJointDef();
		cameraJointDef.initialize(trailerBody, cameraBody,
				cameraBody.getWorldCenter(), new Vector2(1.0f, 0.0f));
		cameraJointDef.enableLimit = true;
		cameraJointDef.upperTranslation = 0.0f;
		cameraJointDef.lowerTranslation = 0.0f;

		_world.createJoint(cameraJointDef);
		
		// The layer follows the camera sprite, which tick() moves with the camera body, so the
		// view tracks the trailer.
		runAction(CCFollow.action(_camera));
		
		// The trailer light sprites ride on the trailer wheels, which tick() shows or hides with
		// the truck lights.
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
	 * Places the static obstacles, three trees, a house, a parked trailer and truck and seven
	 * barriers, each as a static box body carrying its sprite.
	 */
	private void addEnviroment() {
		CCSprite [] _barriers = new CCSprite[7];
		CCSprite [] _trees = new CCSprite[3];
		
		for(int i = 0; i < 7; i++)
		{
			_barriers[i] = CCSprite.sprite("barrier1.png");
			_barriers[i].setPosition(CGPoint.make(0, 0));
			addChild(_barriers[i]);	
		}
		
		for(int i = 0; i < 3; i++)
		{
			_trees[i] = CCSprite.sprite("tree1ice.png");
			_trees[i].setPosition(CGPoint.make(0, 0));
			addChild(_trees[i]);
		}
		
		CCSprite _truckStatic = CCSprite.sprite("volvo.png");
		_truckStatic.setPosition(CGPoint.make(0, 0));
		addChild(_truckStatic);	
		
		CCSprite _trailerStaticTwo = CCSprite.sprite("trailer2.png");
		_trailerStaticTwo.setPosition(CGPoint.make(0, 0));
		addChild(_trailerStaticTwo);
		
		// One definition serves every static body; each is created at the origin and then moved
		// with setTransform().
		BodyDef staticBodyDef = new BodyDef();
	    staticBodyDef.position.set(0, 0); 
	    staticBodyDef.type = BodyDef.BodyType.StaticBody; 

		Body [] treesBody = new Body[3];
		
	    // One shape is resized between groups; createFixture() copies the shape, so resizing it
	    // later does not change fixtures already made.
	    PolygonShape box = new PolygonShape();
	    box.setAsBox(10f / PTM_RATIO, 10f / PTM_RATIO); 
	    
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0f;
		
		for(int i = 0; i < 3; i++)
		{
			// All three trees get the same 20 by 20 px box.
			treesBody[i] = _world.createBody(staticBodyDef);
		    treesBody[i].createFixture(boxFixture);
		    treesBody[i].setUserData(_trees[i]);
		}
	    
	    treesBody[0].setTransform(-190f / PTM_RATIO,
	    		-60f / PTM_RATIO, treesBody[0].getAngle());
	    
	    treesBody[1].setTransform(-260f / PTM_RATIO,
	    		140f / PTM_RATIO, treesBody[1].getAngle());
	    
	    treesBody[2].setTransform(0f / PTM_RATIO,
	    		-160f / PTM_RATIO, treesBody[2].getAngle());
	    
	    CCSprite _house = CCSprite.sprite("house1ice.png");
		_house.setPosition(CGPoint.make(0, 0));
		addChild(_house);	
	    
	    Body houseBody = _world.createBody(staticBodyDef);
	    
	    // House box of 154 by 76 px placed at (255, -150) px.
	    box.setAsBox(77f / PTM_RATIO, 38f / PTM_RATIO); 
	    boxFixture.shape = box;
	    houseBody.createFixture(boxFixture);
	    houseBody.setUserData(_house);
	    
	    houseBody.setTransform(255f / PTM_RATIO,
	    		-150f / PTM_RATIO, houseBody.getAngle());
	    
		Body [] carBody = new Body[2];
		 
		box.setAsBox(20f / PTM_RATIO, 107.5f / PTM_RATIO);
		boxFixture.shape = box;
	    carBody[0] = _world.createBody(staticBodyDef);
	    carBody[0].createFixture(boxFixture);
	    carBody[0].setUserData(_trailerStaticTwo);
	    
	    box.setAsBox(20.5f / PTM_RATIO, 53.5f / PTM_RATIO); 
	    boxFixture.shape = box;
	    carBody[1] = _world.createBody(staticBodyDef);
	    carBody[1].createFixture(boxFixture);
	    carBody[1].setUserData(_truckStatic);
	    
	    // Both parked vehicles use the same box sizes as the player's trailer and truck, turned by
	    // 210 degrees.
	    carBody[0].setTransform(45f / PTM_RATIO,
	    		280f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(210));
	    
	    carBody[1].setTransform(90f / PTM_RATIO,
	    		200f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(210));
	    
	    // Seven 4 by 59 px barrier boxes; six are turned by 30 degrees in two rows and barriers[3]
	    // by 90 degrees across them.
	    Body [] barriersBody = new Body[7];
	    
	    box.setAsBox(2f / PTM_RATIO, 29.5f / PTM_RATIO);
	    boxFixture.shape = box;
	    
	    for(int i = 0; i < 7; i++)
		{
	    	barriersBody[i] = _world.createBody(staticBodyDef);
		    barriersBody[i].createFixture(boxFixture);
		    barriersBody[i].setUserData(_barriers[i]);
		}
	    
	    barriersBody[0].setTransform(-155f / PTM_RATIO,
	    		360f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(30));
	    
	    barriersBody[1].setTransform(-115f / PTM_RATIO,
	    		280f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(30));
	    
	    barriersBody[2].setTransform(-70f / PTM_RATIO,
	    		200f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(30));
	    
	    barriersBody[3].setTransform(-90f / PTM_RATIO,
	    		145f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(90));
	    
	    barriersBody[4].setTransform(-160f / PTM_RATIO,
	    		200f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(30));
	    
	    barriersBody[5].setTransform(-210f / PTM_RATIO,
	    		280f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(30));
	    
	    barriersBody[6].setTransform(-250f / PTM_RATIO,
	    		360f / PTM_RATIO, ccMacros
				.CC_DEGREES_TO_RADIANS(30));
	    // Freed once the last fixture has been created from it.
	    box.dispose();
	}
	
	/**
	 * Walls in the level with four static boxes: two 1280 px long ones at y = plus or minus 405 px
	 * and two 800 px tall ones at x = plus or minus 645 px, so the bodies stay in the area the
	 * backgrounds cover.
	 */
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
	    staticBodyDef.position.set(0, 0); 
	    staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
	    Body [] edgesBody = new Body[4];
	    
	    // Half-extents 640 by 5 px for the top and bottom walls; shortBox is 5 by 400 px for the
	    // sides.
	    PolygonShape longBox = new PolygonShape();
	    longBox.setAsBox(640f / PTM_RATIO, 5f / PTM_RATIO);
	    
	    PolygonShape shortBox = new PolygonShape();
	    shortBox.setAsBox(5f / PTM_RATIO, 400f / PTM_RATIO); 
	    
	    FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0f;
		
	    edgesBody[0] = _world.createBody(staticBodyDef);
	    edgesBody[0].createFixture(boxFixture);
	    
	    edgesBody[0].setTransform(0f / PTM_RATIO,
	    		-405f / PTM_RATIO, edgesBody[0].getAngle());
	    
	    edgesBody[1] = _world.createBody(staticBodyDef);
	    edgesBody[1].createFixture(boxFixture);
	    
	    edgesBody[1].setTransform(0f / PTM_RATIO,
	    		405f / PTM_RATIO, edgesBody[1].getAngle());
	    
	    boxFixture.shape = shortBox;
	    edgesBody[2] = _world.createBody(staticBodyDef);
	    edgesBody[2].createFixture(boxFixture);
	    
	    edgesBody[2].setTransform(-645f / PTM_RATIO,
	    		0f / PTM_RATIO, edgesBody[2].getAngle());
	    
	    edgesBody[3] = _world.createBody(staticBodyDef);
	    edgesBody[3].createFixture(boxFixture);
	    
	    edgesBody[3].setTransform(645f / PTM_RATIO,
	    		0f / PTM_RATIO, edgesBody[3].getAngle());
	    longBox.dispose();
	    shortBox.dispose();
	}

	/**
	 * Places the blinking marker sprite and builds the target rectangle and the six grip
	 * rectangles.
	 */
	private void addParkingPlace() {
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(-45, 260));
		addChild(_parking);
		_parking.setRotation(60);
		
		// Areas are in world units (pixels / PTM_RATIO)
		CGPoint point = new CGPoint();
		// PTM_RATIO is a float, so these are real divisions; parkOne spans x from -5.47 to 2.03
		// and y from 4.375 to 12.34 world units.
		point = CGPoint.make(-175/PTM_RATIO, 140/PTM_RATIO);
		CGSize size = CGSize.make(240/PTM_RATIO, 255/PTM_RATIO);
		parkOne = new CGRect(point,size);
		
		point = new CGPoint();
		// gripOne spans x from -16.09 to -9.53 and y from -7.97 to 11.41; the trailer wheels are
		// created at about (-11.47, 5.47) and (-10.41, 5.47), which lie inside it.
		point = CGPoint.make(-515/PTM_RATIO, -255/PTM_RATIO);
		size = CGSize.make(210/PTM_RATIO, 620/PTM_RATIO);
		gripOne = new CGRect(point,size);
		
		point = new CGPoint();
		point = CGPoint.make(-305/PTM_RATIO, -285/PTM_RATIO);
		size = CGSize.make(315/PTM_RATIO, 170/PTM_RATIO);
		gripTwo = new CGRect(point,size);
		
		point = new CGPoint();
		point = CGPoint.make(-640/PTM_RATIO, -400/PTM_RATIO);
		size = CGSize.make(95/PTM_RATIO, 380/PTM_RATIO);
		gripThree = new CGRect(point,size);
		
		point = new CGPoint();
		point = CGPoint.make(-550/PTM_RATIO, -400/PTM_RATIO);
		size = CGSize.make(485/PTM_RATIO, 85/PTM_RATIO);
		gripFour = new CGRect(point,size);
		
		point = new CGPoint();
		point = CGPoint.make(-135/PTM_RATIO, 105/PTM_RATIO);
		size = CGSize.make(200/PTM_RATIO, 295/PTM_RATIO);
		gripFive = new CGRect(point,size);
		
		point = new CGPoint();
		point = CGPoint.make(175/PTM_RATIO, 145/PTM_RATIO);
		size = CGSize.make(400/PTM_RATIO, 215/PTM_RATIO);
		gripSix = new CGRect(point,size);
	}
	
	/**
	 * Returns true when both trailer wheels lie in the same grip rectangle; one wheel in gripOne
	 * and the other in gripTwo gives false unless both also share some other rectangle.
	 */
	private boolean checkGrip()
	{
		boolean sectOne = false;
		boolean sectTwo = false;
		boolean sectThree = false;
		boolean sectFour = false;
		boolean sectFive = false;
		boolean sectSix = false;
		
		boolean grip = false;
		
		Vector2 posLeftWheelTrailer = leftTrailerWheel.getPosition();
		CGPoint posLeftTrailer = new CGPoint();
		posLeftTrailer.x = posLeftWheelTrailer.x;
		posLeftTrailer.y = posLeftWheelTrailer.y;
		
		Vector2 posRightWheelTrailer = rightTrailerWheel.getPosition();
		CGPoint posRightTrailer = new CGPoint();
		posRightTrailer.x = posRightWheelTrailer.x;
		posRightTrailer.y = posRightWheelTrailer.y;
	    
		// Both points must pass the test for the same rectangle before it counts.
		if(CGRect.containsPoint(gripOne, posLeftTrailer))
		{
			if(CGRect.containsPoint(gripOne, posRightTrailer))
			{
				sectOne = true;
			}
		}
		
		if(CGRect.containsPoint(gripTwo, posLeftTrailer))
		{
			if(CGRect.containsPoint(gripTwo, posRightTrailer))
			{
				sectTwo = true;
			}
		}
		
		if(CGRect.containsPoint(gripThree, posLeftTrailer))
		{
			if(CGRect.containsPoint(gripThree, posRightTrailer))
			{
				sectThree = true;
			}
		}
		
		if(CGRect.containsPoint(gripFour, posLeftTrailer))
		{
			if(CGRect.containsPoint(gripFour, posRightTrailer))
			{
				sectFour = true;
			}
		}
		
		if(CGRect.containsPoint(gripFive, posLeftTrailer))
		{
			if(CGRect.containsPoint(gripFive, posRightTrailer))
			{
				sectFive = true;
			}
		}
		
		if(CGRect.containsPoint(gripSix, posLeftTrailer))
		{
			if(CGRect.containsPoint(gripSix, posRightTrailer))
			{
				sectSix = true;
			}
		}
		
		// Any single shared rectangle is enough.
		if(sectOne || sectTwo || sectThree || sectFour || sectFive || sectSix)
			grip = true;
		
		return grip;
	}
	
	/**
	 * Returns true only when all six wheel bodies, four truck and two trailer wheels, have their
	 * origin inside parkOne; the box bodies are not tested, so only wheel positions decide a win.
	 */
	private boolean checkPosition(int i)
	{
		boolean isOnPos = false; 
		
		boolean leftOne = false;
		boolean rightOne = false;
		boolean leftRearOne = false;
		boolean rightRearOne = false;
		boolean leftTrailerOne = false;
		boolean rightTrailerOne = false;
		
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
	    
		// Each wheel is tested on its own, against the rectangle in world units.
		if(CGRect.containsPoint(parkOne, posLeft))
			leftOne = true;
		
		if(CGRect.containsPoint(parkOne, posRight))
			rightOne = true;
		
		if(CGRect.containsPoint(parkOne, posLeftRear))
			leftRearOne = true;
		
		if(CGRect.containsPoint(parkOne, posRightRear))
			rightRearOne = true;
		
		if(CGRect.containsPoint(parkOne, posLeftTrailer))
			leftTrailerOne = true;
		
		if(CGRect.containsPoint(parkOne, posRightTrailer))
			rightTrailerOne = true;
		
		if(leftOne && rightOne && leftRearOne && rightRearOne && leftTrailerOne && rightTrailerOne)
			isOnPos = true;
		
		return isOnPos;
	}
	
	/**
	 * Removes the body's velocity along its local x axis, so a wheel rolls along its own length
	 * and does not slide sideways. The impulse is minus mass times that velocity: mass 2, axis (1,
	 * 0) and velocity (3, 4) give value 3 and impulse (-6, 0), cutting x speed to 0 and leaving y
	 * speed 4.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		Vector2 currentRightNormal = targetBody.getWorldVector(
				new Vector2(1.0f, 0.0f));
		float value = b2Dot(currentRightNormal,
				targetBody.getLinearVelocity());
		currentRightNormal.x *= value;
		currentRightNormal.y *= value;
		currentRightNormal.x *= targetBody.getMass();
		currentRightNormal.y *= targetBody.getMass();
		currentRightNormal.x = -currentRightNormal.x;
		currentRightNormal.y = -currentRightNormal.y;
		Vector2 impulse = currentRightNormal;
		// Applied at the centre of mass so it changes only linear velocity.
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
		// Also removes a tenth of the spin each call, e.g. angular velocity 2 loses 0.2.
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia()
				* -targetBody.getAngularVelocity(), true);

	}

	/**
	 * Dot product of two 2D vectors, e.g. (1, 0) with (3, 4) gives 3.
	 */
	private float b2Dot(Vector2 a, Vector2 b) {
		return a.x * b.x + a.y * b.y;
	}
	
	/**
	 * Static accessors so the HUD or result screens can read and change the score state of the
	 * current run.
	 */
	public static int getContacts()
	{
		return contacts;
	}
	
	public static void setContacts(int cont)
	{
		contacts = cont;
	}
	
	public static boolean getWin()
	{
		return isWin;
	}
	
	public static void setWin(boolean win)
	{
		isWin = win;
	}
	
	public static int getTime()
	{
		return time;
	}
	
	public static void setTime(int newTime)
	{
		time = newTime;
	}
	
	/**
	 * Touch handling is done by the control layers; this only consumes the end event.
	 */
	@Override
	public boolean ccTouchesEnded(final MotionEvent event) {
		return true;
	}
	
	/**
	 * One frame: physics step, control input, sideways-slip removal, lights, timer, start delay,
	 * contact counting, win check, then sprite sync; later steps read the positions produced by
	 * the step at the top.
	 */
	public synchronized void  tick(final float delta) {
		
		synchronized(_world) {
			// 8 velocity and 1 position iterations per step; the lock keeps other threads from
			// using the world mid-step.
			_world.step(delta, 8, 1);
		}

		// The active control's x value sets the target steering angle with its sign flipped, e.g.
		// x 0.5 gives -0.449 rad, and y times 15 is the drive force, negative y meaning reverse
		// and lighting the reverse lamps.
		if (ster == 1) {
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
			if (Joy.getYpaddle() < 0) {
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		} else if(ster == 2) {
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

		// All four truck wheels lose sideways slip every frame; the trailer wheels only inside a
		// grip area.
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);

		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// Inside a grip area with the brake held, the truck's velocity is replaced by minus one
		// hundredth of itself, e.g. (3, -2) becomes (-0.03, 0.02); outside the areas the brake
		// only switches the lights.
		if (checkGrip()) {
			killOrthogonalVelocity(rightTrailerWheel);
			killOrthogonalVelocity(leftTrailerWheel);
			if (Hud.getBreaking()) {
				final Vector2 velocity = truckBody.getLinearVelocity();
				truckBody.setLinearVelocity(-velocity.x / 100, -velocity.y / 100);
				_brakeLight.setVisible(true);
				_trailerBrakeLight.setVisible(true);
			} 
			else
			{
				_brakeLight.setVisible(false);
				_trailerBrakeLight.setVisible(false);
			}
		} 
		else if(Hud.getBreaking()) {
			_brakeLight.setVisible(true);
			_trailerBrakeLight.setVisible(true);
		}
		else
		{
			_brakeLight.setVisible(false);
			_trailerBrakeLight.setVisible(false);
		}

		// Forward direction of a wheel at angle a is (-sin a, cos a); at a = 0 and engineSpeed 15
		// the force is (0, 15). Only the front wheels are driven.
		final Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y = ldirection.y * engineSpeed;

		final Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y = rdirection.y * engineSpeed;

		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// Motor speed is proportional to the steering error: target -0.449 with the joint at 0
		// gives -1.35 rad/s, and the speed falls to 0 as the wheel reaches the target.
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

		// Every 61 ticks the HUD shows the current time before it is incremented, and the parking
		// marker switches visibility.
		timer++;
		
		if(timer > 60)
		{
			Hud.setTime(Integer.toString(time));
			time++;
			timer = 0;
			
			if(toogleParking)
			{
				_parking.setVisible(false);
				toogleParking = false;
			}
			else
			{
				_parking.setVisible(true);
				toogleParking = true;
			}
		}
		
		// timer reaches 60 once in the first cycle; at that point the trailer becomes dynamic, the
		// score is cleared and collisions start being reported.
		if(timer == 60 && prepare)
		{
			prepare = false;
			
			truckBody.setType(BodyDef.BodyType.DynamicBody);
			trailerBody.setType(BodyDef.BodyType.DynamicBody);
			
			isWin = false;
			contacts = 0;
			
			_world.setContactListener(_contactListener);
		}
		
		Vector2 actPos;
		
		// Each frame reads the listener's list; actPos ends up as the last contact in it, snapped
		// to the nearest half unit, e.g. 3.3 becomes round(6.6) * 0.5 = 3.5.
		if(!_contactListener.mContacts.isEmpty())
		{
			actPos = new Vector2();
			
			for(MyContactListener.MyContact contact : _contactListener.mContacts)
			{
				actPos = new Vector2((float)(Math.round(contact.contactPoint.x * 2) * 0.5), (float)(Math.round(contact.contactPoint.y * 2) * 0.5)); 
			}
			
			// A new snapped point counts as one contact and stops the tick callback; the same
			// point on the next frame is not counted again, and an empty list resets tempPos to
			// (0, 0).
			if(actPos.x != tempPos.x || actPos.y != tempPos.y)
			{
				tempPos = actPos;
				contacts++;
				
				// Unscheduling takes effect for later frames; the rest of this tick still runs.
				unschedule(tickCallback);
			}
		}
		else
			tempPos = new Vector2(0,0);
		
		// On a win the time is reduced by one and ticking stops, so the final poses stay as they
		// are.
		if(checkPosition(1))
		{
			isWin = true;
			time--;
			unschedule(tickCallback);
		}
		
		// Copies each body's pose to its sprite: position times 32, e.g. (-10.9375, 5.3125)
		// becomes (-350, 170) px, and angle as negated degrees, since cocos2d rotates clockwise,
		// e.g. pi becomes -180.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
		while (it.hasNext()) {
			final Body b = it.next();
			final Object userData = b.getUserData();
			if (userData != null && (userData instanceof CCSprite)) {
				final CCSprite sprite = (CCSprite) userData;
				sprite.setPosition(b.getPosition().x * PTM_RATIO, b
						.getPosition().y * PTM_RATIO);
				sprite.setRotation(-1 * ccMacros
						.CC_RADIANS_TO_DEGREES(b.getAngle()));
			}
		}
	}
	
	/**
	 * Removes the controls, HUD and light sprites, then each body's sprite, destroys every body
	 * and the world, and clears the layer's children.
	 */
	@Override
	public void onExit() {
		
		super.onExit();
		
		// Uses ster to find which static control was created for this scene.
		if(ster == 1)
		{
			removeChild(Joy, true);
		}
		else if(ster == 2)
		{
			removeChild(Pedals, true);
		}
		else
		{
			removeChild(Wheel, true);
		}
		
		removeChild(Hud, true);
    	removeChild(_parking, true);
    	removeChild(_reverseLight, true);
    	removeChild(_brakeLight, true);
    	removeChild(_trailerBrakeLight, true);
    	removeChild(_trailerReverseLight, true);
    	
    	// The body list is copied into bodyArray first, so destroying bodies inside the loop does
    	// not change the list being walked.
    	Array<Body> bodyArray = new Array<Body>();
    	_world.getBodies(bodyArray);
    	final Iterator<Body> it = bodyArray.iterator();
		
		while (it.hasNext())
		{
			final Body b = it.next();
			final Object userData = b.getUserData();
			if (userData != null)
			{
				// Every user data value set in this class is a CCSprite; bodies without one, such
				// as the walls, are only destroyed.
				CCSprite sprite = (CCSprite) userData;
				removeChild(sprite, true);
		    }
			 
			_world.destroyBody(b);
		}
    	
    	// Called after all bodies are destroyed, freeing the world's native memory; _world must
    	// not be used after this.
    	_world.dispose();
    	removeAllChildren(true);
    	
        System.gc();
	}
}
