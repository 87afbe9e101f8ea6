/*
 * Builds and runs one truck-parking level: a Box2D world with a truck, a hinged trailer, static
 * scenery and boundary walls, each body's sprite carried as its user data. The constructor builds
 * the level and schedules tick, which does all the per-frame work. Each tick steps the world,
 * reads the control picked by scene, cancels wheel side-slip, pushes and steers the front wheels,
 * counts collisions, checks parking, and copies body poses onto sprites. The level is won when
 * every wheel has been inside parkOne and then all six are inside parkTwo. Static fields share the
 * score with other classes; onExit destroys the bodies and disposes the world.
 */
package pl.renlenia.parkingtruck;

import static org.cocos2d.config.ccMacros.CC_DEGREES_TO_RADIANS;
import static org.cocos2d.config.ccMacros.CC_RADIANS_TO_DEGREES;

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
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class LevelThree extends CCLayer{
	
	/** Pixels to meters ratio. An object of one meter in size will be 
	 * PTM_RATIO pixels as displayed on the screen.*/
	protected final static float PTM_RATIO = 32;
	/**
	 * Owns every body and joint of the level. It is stepped in tick and disposed in onExit, so it
	 * must not be touched after onExit.
	 */
	protected final World _world;
	
// variables of sprites
	private static Joystick Joy;
	/**
	 * Only the control matching ster is created in scene. tick and onExit read only that one, so
	 * the other static controls can still point at objects from an earlier scene.
	 */
	private static SteeringWheel Wheel;
	private static Pedals Pedals;
	private static Hud Hud;
	private CCSprite _parking;
	private CCSprite _arrowright;
	/**
	 * The light sprites are set as user data on the rear wheel bodies, so tick positions them with
	 * those wheels and only switches their visibility.
	 */
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	private CCSprite _trailerBrakeLight;
	private CCSprite _trailerReverseLight;
	
// variables of bodies
	private Body leftWheel;
	private Body rightWheel;
	private Body truckBody;
	private Body leftRearWheel;
	private Body rightRearWheel;
	/**
	 * Created static, so it holds still until the start-up on the 60th tick makes it dynamic.
	 */
	private Body trailerBody;
	private Body leftTrailerWheel;
	private Body rightTrailerWheel;
	
// variables of joints
	private RevoluteJoint leftJoint;
	/**
	 * Motorized revolute joints that turn the front wheels. tick sets their motor speed from the
	 * gap between steeringAngle and the current joint angle.
	 */
	private RevoluteJoint rightJoint;
	
// variables of level condition
	private static int ster = 0;
	/**
	 * Static so other classes can reach them through the getters and setters below; scene resets
	 * time, contacts and isWin. time grows by one every 61 ticks, and contacts counts collisions
	 * at new points.
	 */
	private static int time = 0;
	private static int contacts = 0;
	private static boolean isWin = false;
	
// parking places
	private CGRect parkOne;
	/**
	 * Both rectangles are in meters, not pixels, and checkPosition tests wheel body positions
	 * against them.
	 */
	private CGRect parkTwo;
	
// truck properties
	private final float MAX_STEER_ANGLE = 0.8975979f;
	/**
	 * Gain of the steering motor: the motor speed is this value times the remaining angle error.
	 */
	private final float STEER_SPEED = 3.0f;
	/**
	 * Turns throttle input into a force. The joystick uses it in full, while pedals and the
	 * steering wheel use half.
	 */
	private float HORSEPOWERS = 20.0f;
	/**
	 * Half-extents in meters of every wheel box: 0.25 by 0.625 m, so a wheel of density 1 has a
	 * mass of 0.15625.
	 */
	private float wheelSizeX = .125f;
	private float wheelSizeY = .3125f;
	
// control of truck
	private float engineSpeed = 0.0f;
	/**
	 * Recomputed from the active control on every tick. engineSpeed is a force magnitude and
	 * steeringAngle is a target joint angle.
	 */
	private float steeringAngle = 0.0f;
	
// timer
	private UpdateCallback tickCallback;
	/**
	 * Counts ticks and restarts at 0 once it passes 60; tick uses it for the clock, the blinking
	 * and the start-up.
	 */
	private int timer = 0;
	
	/**
	 * Set once every wheel is inside parkOne and never cleared, so the second place counts only
	 * after the first.
	 */
	private boolean firstParking = false;
	/**
	 * Stays true until the one-time start-up on the 60th tick.
	 */
	private boolean prepare = true;
	/**
	 * Holds the current visibility of _parking so tick can make it blink.
	 */
	private boolean toogleParking = true;
	
	/**
	 * Collects contacts only after tick installs it on the world at start-up.
	 */
	private MyContactListener _contactListener = new MyContactListener();
	/**
	 * The last rounded contact point that was counted, so one collision lasting many ticks adds to
	 * contacts only once. It goes back to the origin whenever there are no contacts.
	 */
	private Vector2 tempPos;
	
	//klasa definiujaca warstwe juz na scenie , na scene mozemmy miec kilka warstw
	protected LevelThree()
	{
		setIsAccelerometerEnabled(false);
		
		//argumenty to grawitacja poziomo i pionowo
		Vector2 gravity = new Vector2(0.0f, 0.0f);
		boolean doSleep = true;
		_world = new World(gravity, doSleep);
		
		// Four background tiles centered at (±320, ±200) pixels, around the layer origin.
		CCSprite _backgroundOne = CCSprite.sprite("mapOneOne.jpg");
		_backgroundOne.setPosition(CGPoint.make(-320, 200));
		addChild(_backgroundOne);
		
		CCSprite _backgroundTwo = CCSprite.sprite("mapOneTwo.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320, 200));
		addChild(_backgroundTwo);
		
		CCSprite _backgroundThree = CCSprite.sprite("mapOneThree.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320, -200));
		addChild(_backgroundThree);
		
		CCSprite _backgroundFour = CCSprite.sprite("mapOneFour.jpg");
		_backgroundFour.setPosition(CGPoint.make(320, -200));
		addChild(_backgroundFour);
		
		tempPos = new Vector2(0.0f, 0.0f);
		
		// addTruck must run before addTrailer, because the hitch joint in addTrailer needs
		// truckBody. tick is scheduled last, once every body it reads exists.
		addParkingPlace();
		
		addTruck();
		
		addTrailer();
		
		addEnviroment();
		
		setScreenEdges();
		
		// Call tick every frame
		tickCallback = new UpdateCallback() {
		    public void update(float d) {
		        tick(d);
		    }
		};
		schedule(tickCallback);
	}
	
	
	/**
	 * Builds a scene holding a new level layer, the input control chosen by st (1 joystick, 2
	 * pedals, anything else the steering wheel) and a new Hud, then resets the shared score.
	 */
	public static CCScene scene(int st)
	{
		CCScene scene = CCScene.node();
		
		// The layer is built before ster is set. This works because the constructor never reads
		// ster; only tick and onExit do.
		CCLayer layer = new LevelThree();

		scene.addChild(layer);
		
		ster = st;
		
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
		
		// These are static and would otherwise carry over from a previous run of the level.
		contacts = 0;
		isWin = false;
		time = 0;
		
		return scene;
	}
	
	/**
	 * Creates the truck: a dynamic chassis box and four wheel boxes at (12.5, 0) ± (0.46875, 1.25)
	 * meters. The front wheels are hinged to the chassis with motorized revolute joints, and the
	 * rear wheels are held fixed by zero-travel prismatic joints.
	 */
	private void addTruck() {
		
		 Vector2 CAR_STARTING_POS = new Vector2(12.5f, 0.0f);
		 Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
		 Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
		 Vector2 leftRearWheelPosition = new Vector2(-0.46875f, -1.25f);
		 Vector2 rightRearWheelPosition = new Vector2(0.46875f, -1.25f);

		 CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		 _wheelOne.setPosition(CGPoint.make(0, 0));
		 addChild(_wheelOne);
		 
		 CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		 _wheelTwo.setPosition(CGPoint.make(0, 0));
		 addChild(_wheelTwo);
		 
		 CCSprite _truck = CCSprite.sprite("volvo.png");
		 _truck.setPosition(CGPoint.make(0, 0));
		 addChild(_truck);
		 
		 _reverseLight = CCSprite.sprite("truckBack.png");
		 _reverseLight.setPosition(CGPoint.make(0, 0));
		 addChild(_reverseLight);
		 
		 _brakeLight = CCSprite.sprite("truckStop.png");
		 _brakeLight.setPosition(CGPoint.make(0, 0));
		 addChild(_brakeLight);
		 
		 BodyDef truckBodyDef = new BodyDef();
		 // Damping slows the truck when no force is applied, since nothing else acts against its
		 // motion in zero gravity.
		 truckBodyDef.type = BodyType.DynamicBody;
		 truckBodyDef.linearDamping = 0.5f;
		 truckBodyDef.angularDamping = 0.1f;
		 truckBodyDef.position.set(CAR_STARTING_POS);
		 
		 truckBody = _world.createBody(truckBodyDef);
		 
		 BodyDef leftWheelDef = new BodyDef();
		 leftWheelDef.position.set(CAR_STARTING_POS);
		 leftWheelDef.type = BodyType.DynamicBody;
		 // Each wheel body starts at the truck position plus its offset, e.g. the left front at
		 // (12.5 - 0.46875, 0 + 1.25) = (12.03125, 1.25).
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
		 // The chassis measures 1.28125 by 3.34375 m. Its rear edge sits at y = -1.671875, which
		 // the trailer hitch point falls in front of.
		 truckBoxDef.setAsBox(0.640625f, 1.671875f);
		 FixtureDef truckBodyFixtureDef = new FixtureDef();
		 truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1.0f;
		truckBodyFixtureDef.restitution = 0;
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
		 // Group -1 is shared with the trailer body, the trailer wheels and the camera body. Box2D
		 // never collides fixtures of the same negative group, so the rear wheels pass over the
		 // trailer.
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
		 
		 // joints
		 RevoluteJointDef leftJointDef = new RevoluteJointDef();
		 // The hinge sits at each wheel's own center, so the wheel turns in place under the motor.
		 leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		 leftJointDef.collideConnected = false;
		 leftJointDef.enableMotor = true;
		 leftJointDef.upperAngle = CC_DEGREES_TO_RADIANS(-45.0f);
		 leftJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(45.0f);
		 // Caps the torque the steering motor may use to reach its commanded speed.
		 leftJointDef.maxMotorTorque = 100.0f;
	
		 RevoluteJointDef rightJointDef = new RevoluteJointDef();
		 rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
		 rightJointDef.collideConnected = false;
		 rightJointDef.enableMotor = true;
		 rightJointDef.upperAngle = CC_DEGREES_TO_RADIANS(-45.0f);
		 rightJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(45.0f);
		 rightJointDef.maxMotorTorque = 100.0f;
		 
		 leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		 rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
		 
		 PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		 // Upper and lower translation limits of 0 allow no sliding along the axis. Together with
		 // the prismatic joint's lock on rotation, this fixes each rear wheel to the chassis.
		 leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		 leftRearJointDef.enableLimit = true;
		 leftRearJointDef.upperTranslation = 0;
		 leftRearJointDef.lowerTranslation = 0;
		 leftRearJointDef.collideConnected = false;
		 
		 PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		 rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		 rightRearJointDef.enableLimit = true;
		 rightRearJointDef.upperTranslation = 0;
		 rightRearJointDef.lowerTranslation = 0;
		 rightRearJointDef.collideConnected = false;
		 
		 _world.createJoint(leftRearJointDef);
    	 _world.createJoint(rightRearJointDef);
		 
		 // tick and onExit find sprites through this user data. The rear wheels carry the light
		 // sprites rather than tyre sprites.
		 rightWheel.setUserData(_wheelOne);
		 leftWheel.setUserData(_wheelTwo);
    	 rightRearWheel.setUserData(_reverseLight);
    	 leftRearWheel.setUserData(_brakeLight);
    	 truckBody.setUserData(_truck);
    	 
    	 // Sleeping is off so these bodies stay simulated while the truck stands still and forces
    	 // resume at once.
    	 truckBody.setSleepingAllowed(false);
    	 rightWheel.setSleepingAllowed(false);
    	 leftWheel.setSleepingAllowed(false);
    	 rightRearWheel.setSleepingAllowed(false);
    	 leftRearWheel.setSleepingAllowed(false);
		
		 // Box2D copies a shape into its fixture, so the shapes can be freed once every
		 // createFixture call is done.
		 truckBoxDef.dispose();
		 leftWheelShapeDef.dispose();
		 rightWheelShapeDef.dispose();
		 leftRearWheelShapeDef.dispose();
		 rightRearWheelShapeDef.dispose();
	}
	
	/**
	 * Creates the trailer body, its two wheels, a hitch to the truck and a small camera body that
	 * the layer view follows.
	 */
	private void addTrailer() {
		
		// Wheel offsets are relative to the trailer start, so the trailer wheels sit at y = -3.125
		// - 2.96875 = -6.09375.
		Vector2 TRAILER_STARTING_POS = new Vector2(12.5f, -3.125f);
		Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f, -2.96875f);
		Vector2 rightTrailerWheelPosition = new Vector2(0.53125f, -2.96875f);
		Vector2 jointTrailerPosition = new Vector2(0.0f, 2.5f);
		
		CCSprite _trailer = CCSprite.sprite("trailer3.png");
		_trailer.setPosition(CGPoint.make(0, 0));
		addChild(_trailer);
		
		_trailerBrakeLight = CCSprite.sprite("trailerStop.png");
		_trailerBrakeLight.setPosition(CGPoint.make(0, 0));
		addChild(_trailerBrakeLight);
		
		_trailerReverseLight = CCSprite.sprite("trailerBack.png");
		_trailerReverseLight.setPosition(CGPoint.make(0, 0));
		addChild(_trailerReverseLight);
		
		BodyDef trailerBodyDef = new BodyDef();
		// Starts static; the start-up in tick switches it to dynamic.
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
		// Trailer fixtures join group -1, so they never collide with the rear truck wheels or with
		// each other.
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
		
		//joints trailer
		PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
		// The zero translation limits fix each trailer wheel to the trailer body, as with the
		// truck's rear wheels.
		leftTralerJointDef.initialize(trailerBody, leftTrailerWheel, leftTrailerWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftTralerJointDef.enableLimit = true;
		leftTralerJointDef.upperTranslation = 0;
		leftTralerJointDef.lowerTranslation = 0;
		 
		PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
		rightTralerJointDef.initialize(trailerBody, rightTrailerWheel, rightTrailerWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightTralerJointDef.enableLimit = true;
		rightTralerJointDef.upperTranslation = 0;
		rightTralerJointDef.lowerTranslation = 0;
		 
		_world.createJoint(leftTralerJointDef);
    	_world.createJoint(rightTralerJointDef);
    	
    	// joint for truck and trailer
    	RevoluteJointDef trailerJointDef = new RevoluteJointDef();
    	// The hitch point is the trailer center plus (0, 2.5): (12.5, -3.125) + (0, 2.5) = (12.5,
    	// -0.625), which lies under the truck chassis.
    	trailerJointDef.initialize(truckBody, trailerBody, trailerBody.getWorldCenter().add(jointTrailerPosition));
    	trailerJointDef.collideConnected = false;
    	trailerJointDef.enableMotor = false;
    	// The trailer may swing at most 110 degrees either way relative to the truck.
    	trailerJointDef.upperAngle = CC_DEGREES_TO_RADIANS(110.0f);
    	trailerJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(-110.0f);
    	trailerJointDef.enableLimit = true;
    	 
    	_world.createJoint(trailerJointDef);
		
		
		//camera body
		CCSprite _camera = CCSprite.sprite("camera.png");
		_camera.setPosition(0, 0);
		addChild(_camera);
		 
		BodyDef cameraBodyDef = new BodyDef();
		cameraBodyDef.type = BodyType.DynamicBody;
		cameraBodyDef.position.set(TRAILER_STARTING_POS);
		cameraBodyDef.position.add(0.0f, 0.6875f);
		Body cameraBody = _world.createBody(cameraBodyDef);
		 
		PolygonShape cameraBoxDef = new PolygonShape();
		cameraBoxDef.setAsBox(0.03125f, 0.03125f);
		FixtureDef cameraFixtureDef = new FixtureDef();
		cameraFixtureDef.shape = cameraBoxDef;
		cameraFixtureDef.density = 0.1f;
		// The low density and group -1 keep this tiny box from colliding with the trailer and
		// barely affect its motion.
		cameraFixtureDef.filter.groupIndex = -1;
		cameraBody.createFixture(cameraFixtureDef);
		 
		cameraBody.setUserData(_camera);
		 
		PrismaticJointDef cameraJointDef = new PrismaticJointDef();
		// Zero travel fixes the camera body to the trailer, so the view moves with the trailer.
		cameraJointDef.initialize(trailerBody, cameraBody, cameraBody.getWorldCenter(), new Vector2(1.0f, 0.0f));
		cameraJointDef.enableLimit = true;
		cameraJointDef.upperTranslation = 0;
		cameraJointDef.lowerTranslation = 0;
		 
		_world.createJoint(cameraJointDef);
		
		// hold picture from camera
		runAction(CCFollow.action(_camera));
		 
		// Trailer wheels carry the trailer light sprites, so the lights move with those wheels.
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
	 * Adds static scenery: three trees, a house, eight bollards and two parked cars, each a static
	 * box carrying its sprite.
	 */
	private void addEnviroment() {
		
		CCSprite[] _trees = new CCSprite[3];
		CCSprite[] _bollards = new CCSprite[8];
		int i;
		
		for (i=0; i<3; ++i) { 
			_trees[i] = CCSprite.sprite("tree1.png");
			_trees[i].setPosition(CGPoint.make(0, 0));
			addChild(_trees[i]);
		}
		
		for (i=0; i<8; ++i) { 
			_bollards[i] = CCSprite.sprite("bollard.png");
			_bollards[i].setPosition(CGPoint.make(0, 0));
			addChild(_bollards[i]);
		}
		
		CCSprite _carOne = CCSprite.sprite("car5.png");
		_carOne.setPosition(CGPoint.make(0, 0));
		addChild(_carOne);
		
		CCSprite _carTwo = CCSprite.sprite("car8.png");
		_carTwo.setPosition(CGPoint.make(0, 0));
		addChild(_carTwo);
		
		
		// One definition is shared by every scenery body. Each body is created at the origin and
		// then moved with setTransform.
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyType.StaticBody;
		
		Body[] treesBody = new Body[3];
		// The same shape is resized with setAsBox before each group. The fixture copies it at
		// createFixture, so earlier bodies keep their own size.
		PolygonShape box = new PolygonShape();
		box.setAsBox(0.3125f, 0.3125f);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0;
		
		for (i=0; i<3; ++i) {
			treesBody[i] = _world.createBody(staticBodyDef);
	        treesBody[i].createFixture(boxFixture);
	        treesBody[i].setUserData(_trees[i]);
		}
		// Positions are in meters; for example, tree 0 at (-5.9375, -1.875) m appears at (-190,
		// -60) pixels after tick scales by PTM_RATIO.
		treesBody[0].setTransform(-5.9375f, -1.875f, treesBody[0].getAngle());
		treesBody[1].setTransform(-8.125f, 4.375f, treesBody[1].getAngle());
		treesBody[2].setTransform(0.0f, -5.0f, treesBody[2].getAngle());
		
		CCSprite _house = CCSprite.sprite("house1.png");
		_house.setPosition(CGPoint.make(0, 0));
		addChild(_house);
		
		Body houseBody = _world.createBody(staticBodyDef);
		box.setAsBox(2.40625f, 1.1875f);
		boxFixture.shape = box;
        houseBody.createFixture(boxFixture);
        houseBody.setUserData(_house);
        houseBody.setTransform(7.96875f, -4.6875f, houseBody.getAngle());
        
        // Bollards are 0.4375 m square.
        Body[] bollardsBody = new Body[8];
        box.setAsBox(0.21875f, 0.21875f);
		boxFixture.shape = box;
		
		for (i=0; i<8; ++i) {
			bollardsBody[i] = _world.createBody(staticBodyDef);
	        bollardsBody[i].createFixture(boxFixture);
	        bollardsBody[i].setUserData(_bollards[i]);
		}
		
		// Two rows of four bollards at y = 0.625 and y = -2.34375, at the same four x values.
		bollardsBody[0].setTransform(7.5f, 0.625f, bollardsBody[0].getAngle());
		bollardsBody[1].setTransform(4.53125f, 0.625f, bollardsBody[1].getAngle());
		bollardsBody[2].setTransform(1.5625f, 0.625f, bollardsBody[2].getAngle());
		bollardsBody[3].setTransform(-1.40625f, 0.625f, bollardsBody[3].getAngle());
		bollardsBody[4].setTransform(7.5f, -2.34375f, bollardsBody[4].getAngle());
		bollardsBody[5].setTransform(4.53125f, -2.34375f, bollardsBody[5].getAngle());
		bollardsBody[6].setTransform(1.5625f, -2.34375f, bollardsBody[6].getAngle());
		bollardsBody[7].setTransform(-1.40625f, -2.34375f, bollardsBody[7].getAngle());
		
        // Only slots 0 and 1 are filled below.
        Body[] carBody = new Body[4];
        
        box.setAsBox(0.4375f, 1.125f);
		boxFixture.shape = box;
		carBody[0] = _world.createBody(staticBodyDef);
        carBody[0].createFixture(boxFixture);
        carBody[0].setUserData(_carOne);
        
        box.setAsBox(0.421875f, 1.1875f);
		boxFixture.shape = box;
		carBody[1] = _world.createBody(staticBodyDef);
        carBody[1].createFixture(boxFixture);
        carBody[1].setUserData(_carTwo);
        
        // Both cars stand at x = 18.4375 m, beside parkOne, which spans x from 17.5 to 20.
        carBody[0].setTransform(18.4375f, 9.6875f, carBody[0].getAngle());
        carBody[1].setTransform(18.4375f, 5.3125f, carBody[1].getAngle());
		
		// Freed once every fixture using it exists.
		box.dispose();
	}
	
	// add walls as static bodys
	private void setScreenEdges() {
		
		// Four thin static boxes whose inner faces enclose x from -20 to 20 and y from -12.5 to
		// 12.5 meters, which is ±640 by ±400 pixels.
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0, 0);
		staticBodyDef.type = BodyType.StaticBody;
		
		Body[] edgesBody = new Body[4];
		PolygonShape longBox = new PolygonShape();
		// The long box is 40 by 0.3125 m and serves as top and bottom; the short box is 0.3125 by
		// 25 m and serves as left and right.
		longBox.setAsBox(20.0f, 0.15625f);
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(0.15625f, 12.5f);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0;
		
		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		// The centers are set 0.15625 beyond the edge, e.g. -12.5 - 0.15625 = -12.65625, so the
		// inner face lies on y = -12.5.
		edgesBody[0].setTransform(0, -12.65625f, edgesBody[0].getAngle());
		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0, 12.65625f, edgesBody[1].getAngle());
		boxFixture.shape = shortBox;
		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-20.15625f, 0, edgesBody[2].getAngle());
		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(20.15625f, 0, edgesBody[3].getAngle());
		
		longBox.dispose();
		shortBox.dispose();
	}
	
	// adding tools which point to parking places
	private void addParkingPlace() {
		
		 // Sprite positions here are in pixels: (450, -35) is (14.0625, -1.09375) meters.
		 _arrowright = CCSprite.sprite("arrowleft.png");
		 _arrowright.setPosition(CGPoint.make(450, -35));
		 _arrowright.setRotation(180);
		 addChild(_arrowright);
		 
		 _parking = CCSprite.sprite("parkhere.png");
		 // (600, -270) pixels is (18.75, -8.4375) meters, inside parkOne.
		 _parking.setPosition(CGPoint.make(600f, -270f));
		 addChild(_parking);
		 _parking.setRotation(90);
		 
		 CGPoint anchorPointOne = CGPoint.make(17.5f, -12.5f);
		 CGSize sizeOne = CGSize.make(2.5f, 8.75f);
		 // parkOne covers x 17.5 to 20 and y -12.5 to -3.75 meters.
		 parkOne = new CGRect(anchorPointOne, sizeOne);
		 
		 CGPoint anchorPointTwo = CGPoint.make(-1.5625f, -2.1875f);
		 CGSize sizeTwo = CGSize.make(9.0625f, 2.5f);
		 // parkTwo covers x -1.5625 to 7.5 and y -2.1875 to 0.3125 meters, the strip between the
		 // two bollard rows.
		 parkTwo = new CGRect(anchorPointTwo, sizeTwo);
		
	}
	
	// check if all tyres of truck are in parking place
	private boolean checkPosition(int place) {
		
		// Returns true only when all six wheel bodies of truck and trailer lie inside the chosen
		// rectangle. Any place other than 1 or 2 yields false.
		boolean isOnPos = false;
		
		// Each Box2D position is copied into a CGPoint because CGRect.containsPoint takes that
		// type. Both use meters.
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
		
		switch (place) {
		case 1:
			boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
			boolean rightOne = CGRect.containsPoint(parkOne, posRight);
			boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
			boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
			boolean leftTrailerOne = CGRect.containsPoint(parkOne, posLeftTrailer);
			boolean rightTrailerOne = CGRect.containsPoint(parkOne, posRightTrailer);
			if (leftOne && rightOne && leftRearOne && rightRearOne && leftTrailerOne && rightTrailerOne) {
				// Runs on every tick while the rig is inside parkOne. It moves the markers to the
				// second place: (80, -30) pixels is (2.5, -0.9375) m, inside parkTwo.
				_arrowright.setPosition(CGPoint.make(600f, -60f));
				_arrowright.setRotation(0);
				_parking.setPosition(CGPoint.make(80f, -30f));
				_parking.setRotation(0);
				isOnPos = true;
			}
			break;
			
		case 2:
			boolean leftTwo = CGRect.containsPoint(parkTwo, posLeft);
			boolean rightTwo = CGRect.containsPoint(parkTwo, posRight);
			boolean leftRearTwo = CGRect.containsPoint(parkTwo, posLeftRear);
			boolean rightRearTwo = CGRect.containsPoint(parkTwo, posRightRear);
			boolean leftTrailerTwo = CGRect.containsPoint(parkTwo, posLeftTrailer);
			boolean rightTrailerTwo = CGRect.containsPoint(parkTwo, posRightTrailer);
			if (leftTwo && rightTwo && leftRearTwo && rightRearTwo && leftTrailerTwo && rightTrailerTwo) {
				isOnPos = true;
			}
			break;

		default:
			break;
		}
		
		return isOnPos;
		
	}
	
	// removes the sideways velocity of a wheel
	private void killOrthogonalVelocity(Body targetBody)
	{
		// Takes the wheel's local x axis in world space as its sideways direction. The dot product
		// gives the sideways speed, and an impulse of mass times that speed, applied the opposite
		// way, cancels it. For example, a sideways speed of 2 on a wheel of mass 0.15625 gives an
		// impulse of 0.3125 backward.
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
		// This cuts the wheel's angular velocity by a tenth on each call.
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
	}

	/**
	 * Plain 2D dot product.
	 */
	private float b2Dot(Vector2 a, Vector2 b)
	{
		return a.x * b.x + a.y * b.y;
	}
	
	/**
	 * Static accessors let other classes read and change the shared score.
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
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		return (true);
	}
	
// logic of game - change of parts of truck, positions, deferences between objects etc. 	
	public synchronized void tick(float delta)
	{
		// Stepping happens under the world's lock, so other code holding that lock never sees a
		// half-done step.
		synchronized(_world)
		{
			// Advances the world by the frame time with 8 velocity iterations and 1 position
			// iteration. Forces applied later in this tick act on the next step.
			_world.step(delta, 8, 1);
		}
		
		// The x paddle picks the steering target with its sign flipped, so x = -1 gives
		// +MAX_STEER_ANGLE. The y paddle times HORSEPOWERS gives the drive; the joystick gets full
		// power and the other controls half.
		if (ster == 1) {
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
	    	engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
	    	// A negative throttle means reversing, so both reverse lights are shown.
	    	if (Joy.getYpaddle() < 0) {
	    		_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
	    	}
	    	else {
	    		_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
	    	}
		} 
		else if (ster == 2) {
			steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
	    	engineSpeed = Pedals.getYpaddle() * HORSEPOWERS / 2;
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
			steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
	    	engineSpeed = Wheel.getYpaddle() * HORSEPOWERS / 2;
	    	if (Wheel.getYpaddle() < 0) {
	    		_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
	    	}
	    	else {
	    		_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
	    	}
		}
		
    	// Runs on all six wheels before the drive force, so each wheel rolls only along its own
    	// length.
    	killOrthogonalVelocity(leftWheel);
    	killOrthogonalVelocity(rightWheel);
    	killOrthogonalVelocity(leftRearWheel);
    	killOrthogonalVelocity(rightRearWheel);
    	killOrthogonalVelocity(rightTrailerWheel);
    	killOrthogonalVelocity(leftTrailerWheel);
    	
    	// The wheel's forward direction is (-sin a, cos a), scaled by engineSpeed. At angle 0 with
    	// full joystick throttle, this is (0, 20).
    	Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
    	ldirection.x *=  -engineSpeed;
    	ldirection.y *=  engineSpeed;
        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x *= -engineSpeed;
   	    rdirection.y *= engineSpeed;
   	    
        // Only the front wheels are pushed, at their centers; the rear wheels and the trailer are
        // pulled along through the joints.
        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);
        
        // Proportional steering: for a target of 0.5 with the joint at 0.2, the motor speed is 3 ×
        // 0.3 = 0.9, shrinking to zero as the wheel reaches the target.
        float mspeed = steeringAngle - leftJoint.getJointAngle();
        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
        mspeed = steeringAngle - rightJoint.getJointAngle();
        rightJoint.setMotorSpeed( STEER_SPEED * mspeed);
        
        // time rises and _parking toggles once per 61 ticks, because timer restarts at 0 after
        // passing 60.
        timer ++;
        if (timer > 60) {
        	// The HUD shows the value from before the increment.
        	Hud.setTime(Integer.toString(time));
        	time ++;
        	timer = 0;
        	if (toogleParking == true) {
        		_parking.setVisible(false);
        		toogleParking = false;
        	}
        	else {
        		_parking.setVisible(true);
        		toogleParking = true;
        	}
        	
        }
        
        // Runs once, when timer first reaches 60. It makes the trailer dynamic, clears the score
        // and only then installs the contact listener, so nothing touching before this point is
        // counted.
        if (timer == 60 && prepare == true) {
        	prepare = false;
        	truckBody.setType(BodyType.DynamicBody);
        	trailerBody.setType(BodyType.DynamicBody);
        	isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
        }

        // While Hud reports braking, the truck body's velocity is replaced by its negation over
        // 100; for example, (2, -4) becomes (-0.02, 0.04). Both brake lights are shown.
        if(Hud.getBreaking()) {
        	Vector2 velocity = truckBody.getLinearVelocity();
    		truckBody.setLinearVelocity(-velocity.x / 100f, -velocity.y / 100f);
    		_brakeLight.setVisible(true);
			_trailerBrakeLight.setVisible(true);
        }
        else {
        	_brakeLight.setVisible(false);
			_trailerBrakeLight.setVisible(false);
        }
        
        // search every contact
        if (!_contactListener.mContacts.isEmpty()) {
        	Vector2 actPos = new Vector2();
        	for (MyContactListener.MyContact contact : _contactListener.mContacts) {
        		// After the loop, actPos holds only the last contact's point, rounded to the
        		// nearest 0.5: for example, x = 3.7 becomes round(7.4) × 0.5 = 3.5.
        		actPos = new Vector2((float)(Math.round(contact.contactPoint.x * 2)*0.5), (float)(Math.round(contact.contactPoint.y * 2)*0.5));
		    }
        	// count a contact only when its rounded position has changed
        	if ((actPos.x != tempPos.x) || (actPos.y != tempPos.y) ) {	
        		tempPos = actPos;
        		contacts ++;
        		// Unscheduling tickCallback stops every later tick, so physics and sprite updates
        		// end after this counted contact.
        		unschedule(tickCallback);
        	}
        }
        // necessary for making right number of contacts
        else {
        	tempPos = new Vector2(0.0f ,0.0f);
        }
        
        // Checked on every tick; the first hit latches firstParking.
        if (checkPosition(1) == true) {
        	firstParking = true;
        }
        
        if (firstParking == true) {
        	if (checkPosition(2) == true) {
        		isWin = true;
        		// Takes back the increment that tick made for a period that has not yet finished;
        		// tick is then unscheduled, so the score freezes.
        		time --;
        		unschedule(tickCallback);
        	}
        	
        }
        
        // move sprites to their bodies
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while (it.hasNext()) 
        {
           Body b = it.next();
           Object userData = b.getUserData();
           if (userData != null && userData instanceof CCSprite){
	          CCSprite sprite = (CCSprite) userData;
              // World meters become layer pixels through PTM_RATIO, and the angle is negated
              // because Box2D turns counterclockwise in radians while cocos2d rotation is in
              // degrees clockwise.
              sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
              sprite.setRotation(-1 * CC_RADIANS_TO_DEGREES(b.getAngle()));                
           }
        }
		
	}
	
	@Override
	public void onExit()
	{
		// Removes the control, the HUD and the marker sprites, then destroys each body together
		// with its sprite.
		super.onExit();
		
		if (ster == 1) {
			removeChild(Joy, true);
		} 
		else if (ster == 2) {
			removeChild(Pedals, true);
		}
		else {
			removeChild(Wheel, true);
		}
		
		removeChild(Hud, true);
		
		removeChild(_parking, true);
		removeChild(_arrowright, true);
		
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);
		removeChild(_trailerBrakeLight, true);
		removeChild(_trailerReverseLight, true);
		
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
        while (it.hasNext()) 
        {
           Body b = it.next();
           Object userData = b.getUserData();
           // Every body given user data in this class holds a CCSprite, which this cast depends
           // on.
           if (userData != null){
			   		CCSprite sprite = (CCSprite) userData;
			   		removeChild(sprite, true);
	          }
           _world.destroyBody(b);
        }
        
		// Frees the native world after all bodies are gone. Nothing may use _world or any Body
		// afterwards.
		_world.dispose();
		removeAllChildren(true);
		System.gc();		
	}

}
