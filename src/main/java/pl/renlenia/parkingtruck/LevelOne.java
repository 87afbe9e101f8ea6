/*
 * Runs one truck-parking level: a cocos2d layer that scrolls with the truck, backed by a Box2D
 * world with no gravity whose bodies carry their sprites as user data. The constructor lays out
 * the background, the parking markers, the truck, the obstacles and the outer walls, then
 * schedules tick once per frame. scene(int) builds the scene around a new layer, adds one of three
 * input controls and a Hud, and resets the static counters. Each tick steps the world, turns
 * control input into steering and drive forces, counts seconds and collisions, checks the two
 * parking spots in order, and copies body positions onto sprites. onExit destroys every body and
 * disposes the world.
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
import static org.cocos2d.config.ccMacros.CC_DEGREES_TO_RADIANS;
import static org.cocos2d.config.ccMacros.CC_RADIANS_TO_DEGREES;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class LevelOne extends CCLayer {

	/**
	 * Controls and the HUD are static so that tick and onExit reach the instances scene() created;
	 * ster picks which control tick reads: 1 is the joystick, 2 the pedals, any other value the
	 * steering wheel.
	 */
	private static Joystick Joy;
	private static Pedals Pedals;
	private static SteeringWheel Wheel;
	private static int ster;
	/**
	 * Seconds counter shown on the Hud; tick raises it once every 61 ticks, and scene() resets it,
	 * together with contacts and isWin, because static values outlive a layer.
	 */
	private static int time = 0;
	private static Hud Hud;
	/**
	 * Number of distinct collision points counted by tick since the contact listener was armed.
	 */
	private static int contacts = 0;
	private static boolean isWin = false;
	private CCSprite _arrrow;
	private CCSprite _parking;
	/**
	 * Target rectangles in world meters, not pixels, because checkPosition tests them against
	 * wheel body positions.
	 */
	private CGRect parkOne;
	private CGRect parkTwo;
	/**
	 * Steering limit in radians; tick multiplies it by the control's x value, so x = 0.5 asks for
	 * about 0.449 rad.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	private final float STEER_SPEED = 3f;
	/**
	 * Scales the control's y value into the drive force for each front wheel: y = 0.5 gives an
	 * engineSpeed of 3.5, and a negative y drives backwards.
	 */
	private final float HORSEPOWERS = 7;
	/** Pixels per meter. */
	protected final static float PTM_RATIO = 32f; // pixel to meter ratio
	protected final World _world;
	private Body truckBody; // truck chassis
	private Body leftWheel; // left front steering wheel
	private Body rightWheel; // right front steering wheel
	private Body leftRearWheel; // left rear wheel
	private Body rightRearWheel; // right rear wheel
	/**
	 * Wheel half-extents in meters, so each wheel box is 8 × 20 pixels at 32 pixels per meter.
	 */
	private float wheelSizeX = 0.125f, wheelSizeY = 0.3125f;
	private RevoluteJoint leftJoint; // left rev. joint
	private RevoluteJoint rightJoint; // right rev. joint
	private float engineSpeed = 0f; // positive speeds forward
	private float steeringAngle = 0f; // angle of wheels
	/**
	 * Ticks since the last whole second; reset to 0 when it passes 60.
	 */
	private int timer = 0;
	/**
	 * Latched to true once all four wheels sit in the first spot; the second spot only counts
	 * after that.
	 */
	private boolean firstParking = false;
	/**
	 * True until the 60th tick, when tick makes the chassis dynamic and installs the contact
	 * listener, once only.
	 */
	private boolean prepare = true;
	/**
	 * Blink state of the parking marker, flipped with each second.
	 */
	private boolean toogleParking = true;
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	private MyContactListener _contactListener = new MyContactListener();
	/**
	 * Last counted contact point, rounded to a 0.5 m grid, so one touch is not counted again on
	 * every frame it lasts.
	 */
	private Vector2 tempPos;
		
	/**
	 * Children added later are drawn above earlier ones, so the order here keeps the background at
	 * the bottom, then the markers, the truck and the obstacles on top.
	 */
	protected LevelOne() {

		this.setIsAccelerometerEnabled(false);
		
		// Set up the physics world without gravity
		Vector2 gravity = new Vector2(0.0f, 0.0f);
		// The truck bodies opt out of sleeping in addTruck, so this only affects the static
		// scenery and walls.
		boolean doSleep = true;
		_world = new World(gravity, doSleep);

		
		// Four background tiles centred at (±320, ±200) pixels form a 2 × 2 grid around the
		// origin; setScreenEdges walls off the area from −640 to 640 in x and −400 to 400 in y.
		CCSprite _backgroundOne = CCSprite.sprite("mapOneOne.jpg");
		_backgroundOne.setPosition(CGPoint.make(-320, 200));
		this.addChild(_backgroundOne);

		CCSprite _backgroundTwo = CCSprite.sprite("mapOneTwo.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320, 200));
		this.addChild(_backgroundTwo);
		
		CCSprite _backgroundThree = CCSprite.sprite("mapOneThree.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320, -200));
		this.addChild(_backgroundThree);
		
		CCSprite _backgroundFour = CCSprite.sprite("mapOneFour.jpg");
		_backgroundFour.setPosition(CGPoint.make(320, -200));
		this.addChild(_backgroundFour);
		
		// Starts at the origin, so a first contact anywhere except (0, 0) counts as new.
		tempPos = new Vector2(0,0);

		// Build the level
		addParkingPlace();
		addTruck();
		addEnviroment();
		setScreenEdges();
		
		// Run the physics engine
		schedule(tickCallback);

	}
	
	/**
	 * Held in a field so tick can pass the same reference to unschedule and stop the level after a
	 * collision or a win.
	 */
	private UpdateCallback tickCallback = new UpdateCallback() {

		@Override
		public void update(float delta) {

			tick(delta);
			
		}

	};
	
	/**
	 * Builds a fresh layer and scene each time; ster is stored statically after the layer exists,
	 * which is in time because tick only reads it when the first frame runs.
	 */
	public static CCScene scene(int sterring) {
		CCScene scene = CCScene.node();
		CCLayer layer = new LevelOne();
		scene.addChild(layer);
		ster = sterring;
		if(ster == 1){
			Joy = new Joystick(true);
			scene.addChild(Joy);
		} else if(ster == 2){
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
	
	private void addTruck() {
		
		// Pixel values are divided by PTM_RATIO into meters: the start point (−130, −360) px is
		// (−4.0625, −11.25) m, and the wheels sit 15 px to each side and 40 px ahead of or behind
		// it.
		Vector2 CAR_STARTING_POS = new Vector2(-130/PTM_RATIO, -360/PTM_RATIO);
		Vector2 leftFrontWheelPosition = new Vector2(-15 / PTM_RATIO,40 / PTM_RATIO);
		Vector2 rightFrontWheelPosition = new Vector2(15 / PTM_RATIO, 40 / PTM_RATIO);
		Vector2 leftRearWheelPosition = new Vector2(-15 / PTM_RATIO, -40 / PTM_RATIO);
		Vector2 rightRearWheelPosition = new Vector2(15 / PTM_RATIO, -40 / PTM_RATIO);
		
		// Sprites start at the origin; tick moves each one to the body that holds it as user data,
		// and CCFollow keeps the view centred on the truck sprite.
		CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0.0f, 0.0f));
		this.addChild(_wheelOne);
		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0.0f, 0.0f));
		this.addChild(_wheelTwo);
		CCSprite _truck = CCSprite.sprite("volvo.png");
		_truck.setPosition(CGPoint.make(0.0f, 0.0f));
		this.addChild(_truck);
		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0.0f, 0.0f));
		this.addChild(_reverseLight);
		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0.0f, 0.0f));
		this.addChild(_brakeLight);
		runAction(CCFollow.action(_truck));

		// The chassis starts static, so neither input nor collisions move it for the first 60
		// ticks; tick makes it dynamic then, and only from that point do the damping values take
		// effect.
		BodyDef truckBodyDef = new BodyDef();
		truckBodyDef.type = BodyType.StaticBody;
		truckBodyDef.linearDamping = 0.5f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);

		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyType.DynamicBody;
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
		// Half-extents of 41/64 and 107/64 m give a chassis of 41 × 107 pixels.
		truckBoxDef.setAsBox(41f/ 64f, 107f / 64f);
		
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
		// Fixtures that share a negative group index never collide with each other, so the two
		// rear wheels ignore each other.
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
		
		// Front wheels hinge on the chassis at their own centres; enableMotor lets tick steer them
		// by setting motor speed, and maxMotorTorque caps how hard the motor can turn them.
		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = CC_DEGREES_TO_RADIANS(-45f);
		leftJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(45f);
		leftJointDef.maxMotorTorque = 100.0f;

		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = CC_DEGREES_TO_RADIANS(-45f);
		rightJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(45f);
		rightJointDef.maxMotorTorque = 100.0f;		
		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
		
		// A prismatic joint along the x axis whose translation limits are both 0 allows neither
		// sliding nor rotation, so each rear wheel stays rigidly fixed to the chassis.
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		leftRearJointDef.initialize(truckBody, leftRearWheel,leftRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0.0f;
		leftRearJointDef.lowerTranslation = 0.0f;
		leftRearJointDef.collideConnected = false;

		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel,rightRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0.0f;
		rightRearJointDef.lowerTranslation = 0.0f;
		rightRearJointDef.collideConnected = false;
		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);
		
		// User data links each body to the sprite tick moves with it; the rear wheels carry the
		// reverse-light and brake-light sprites, so those lights follow the rear of the truck.
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);
		
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
		// Only the chassis is turned 90 degrees here; the joints, whose anchors were fixed before
		// the turn, pull the wheels after it as the world steps.
		truckBody.setTransform(CAR_STARTING_POS,
				CC_DEGREES_TO_RADIANS(90));

		// Each fixture keeps its own copy of its shape, so the shapes can be freed once all
		// fixtures exist.
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}
	
	/**
	 * One body definition and one box shape are reused for every obstacle; setAsBox resizes the
	 * shape between groups, and fixtures already created keep the size they copied.
	 */
	private void addEnviroment() {

		CCSprite[] _trees = new CCSprite[3];
		CCSprite[] _bollards = new CCSprite[8];
		CCSprite[] _barriers = new CCSprite[2];
		
		for (int i = 0; i < 3; i++){		
			_trees[i] = CCSprite.sprite("tree1.png");
			_trees[i].setPosition(CGPoint.make(0f, 0f));
			this.addChild(_trees[i]);
		}
		
		for (int i = 0; i < 8; i++){
			_bollards[i] = CCSprite.sprite("bollard.png");
			_bollards[i].setPosition(CGPoint.make(0f, 0f));
			this.addChild(_bollards[i]);
		}
		
		_barriers[0] = CCSprite.sprite("barrier1.png");
		_barriers[0].setPosition(CGPoint.make(0f, 0f));
		this.addChild(_barriers[0]);
		_barriers[1] = CCSprite.sprite("barrier2.png");
		_barriers[1].setPosition(CGPoint.make(0f, 0f));
		this.addChild(_barriers[1]);

		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0f, 0f);
		staticBodyDef.type = BodyType.StaticBody;

		Body[] treesBody = new Body[3];
		PolygonShape box = new PolygonShape();
		// Trees collide as 20 × 20 pixel boxes.
		box.setAsBox(10f/PTM_RATIO, 10f/PTM_RATIO); 

		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0.0f;
		
		for (int i = 0; i < 3; i++){
		    treesBody[i] = _world.createBody(staticBodyDef);
		    treesBody[i].createFixture(boxFixture);
		    treesBody[i].setUserData(_trees[i]);
		}
		// Bodies are created at the origin and then moved, keeping their angle; pixel coordinates
		// are divided into meters.
		treesBody[0].setTransform(-190/PTM_RATIO, -60/PTM_RATIO, treesBody[0].getAngle());
		treesBody[1].setTransform(-260/PTM_RATIO, 140/PTM_RATIO, treesBody[1].getAngle());
		treesBody[2].setTransform(0/PTM_RATIO, -160/PTM_RATIO, treesBody[2].getAngle());
		
	    CCSprite _house = CCSprite.sprite("house1.png");
	    _house.setPosition(CGPoint.make(0f,0f));
	    this.addChild(_house);
	    
		Body houseBody = _world.createBody(staticBodyDef);
		// The house box is 154 × 76 pixels.
		box.setAsBox(77f/PTM_RATIO, 38f/PTM_RATIO); 
		boxFixture.shape = box;
		houseBody.createFixture(boxFixture);
		houseBody.setUserData(_house);
	    houseBody.setTransform(255/PTM_RATIO, -150/PTM_RATIO, houseBody.getAngle());
		
		Body[] bollardsBody = new Body[8];
		// Bollards are 14 × 14 pixel boxes.
		box.setAsBox(7f/PTM_RATIO, 7f/PTM_RATIO); 
		boxFixture.shape = box;
		
	    for (int i = 0; i < 8; i++){
	    	bollardsBody[i] = _world.createBody(staticBodyDef);
	    	bollardsBody[i].createFixture(boxFixture);
	    	bollardsBody[i].setUserData(_bollards[i]);
	    }
	    bollardsBody[0].setTransform(-65/PTM_RATIO, -310/PTM_RATIO, bollardsBody[0].getAngle());
	    bollardsBody[1].setTransform(-195/PTM_RATIO, -310/PTM_RATIO, bollardsBody[1].getAngle());
	    bollardsBody[2].setTransform(-300/PTM_RATIO, -310/PTM_RATIO, bollardsBody[2].getAngle());
	    bollardsBody[3].setTransform(-425/PTM_RATIO, -310/PTM_RATIO, bollardsBody[3].getAngle());
	    bollardsBody[4].setTransform(-515/PTM_RATIO, -265/PTM_RATIO, bollardsBody[4].getAngle());
	    bollardsBody[5].setTransform(-545/PTM_RATIO, -145/PTM_RATIO, bollardsBody[5].getAngle());
	    bollardsBody[6].setTransform(-545/PTM_RATIO, -16/PTM_RATIO, bollardsBody[6].getAngle());
	    bollardsBody[7].setTransform(-610/PTM_RATIO, -365/PTM_RATIO, bollardsBody[7].getAngle());
	    
	    Body[] barriersBody = new Body[2];
	    // Barriers are 4 × 59 pixels, upright; the second is turned −90 degrees so it lies flat.
	    box.setAsBox(2f/PTM_RATIO, 29.5f/PTM_RATIO); 
	    boxFixture.shape = box;
	    
	    for (int i = 0; i < 2; i++){
	    	barriersBody[i] = _world.createBody(staticBodyDef);
	    	barriersBody[i].createFixture(boxFixture);
	    	barriersBody[i].setUserData(_barriers[i]);
	    }
	    barriersBody[0].setTransform(-55/PTM_RATIO, -360/PTM_RATIO, barriersBody[0].getAngle());
	    barriersBody[1].setTransform(-590/PTM_RATIO, -5/PTM_RATIO, CC_DEGREES_TO_RADIANS(-90));
		box.dispose();
	}
	
	/**
	 * Four static walls with no sprites: the long ones are 1280 × 10 pixels centred at y = ±405,
	 * the short ones 10 × 800 centred at x = ±645, so their inner faces sit at y = ±400 and x =
	 * ±640.
	 */
	private void setScreenEdges(){
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0f, 0f);
		staticBodyDef.type = BodyType.StaticBody;
		
		Body[] edgesBody = new Body[4];
		PolygonShape longBox = new PolygonShape();
		longBox.setAsBox(640f/PTM_RATIO, 5/PTM_RATIO);
		
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(5/PTM_RATIO, 400f/PTM_RATIO);
		
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0.0f;
		
		edgesBody[0] = _world.createBody(staticBodyDef);
	    edgesBody[0].createFixture(boxFixture);
	    edgesBody[0].setTransform(0, -405/PTM_RATIO, edgesBody[0].getAngle());
	    
	    edgesBody[1] = _world.createBody(staticBodyDef);
	    edgesBody[1].createFixture(boxFixture);
	    edgesBody[1].setTransform(0, 405/PTM_RATIO, edgesBody[1].getAngle());
	    
	    boxFixture.shape = shortBox;
	    
	    edgesBody[2] = _world.createBody(staticBodyDef);
	    edgesBody[2].createFixture(boxFixture);
	    edgesBody[2].setTransform(-645/PTM_RATIO, 0, edgesBody[2].getAngle());
	    
	    edgesBody[3] = _world.createBody(staticBodyDef);
	    edgesBody[3].createFixture(boxFixture);
	    edgesBody[3].setTransform(645/PTM_RATIO, 0, edgesBody[3].getAngle());
		longBox.dispose();
		shortBox.dispose();
	}
	
	/**
	 * The marker starts near the centre of parkOne and is rotated to match it; the arrow starts
	 * beside the truck.
	 */
	private void addParkingPlace(){
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(-592f, -80f));
		this.addChild(_parking);
		_parking.setRotation(-90);
		_arrrow = CCSprite.sprite("arrow.png");
		_arrrow.setPosition(CGPoint.make(-280, -360));
		this.addChild(_arrrow);
		_arrrow.setRotation(-90);
		
		CGPoint point = new  CGPoint();		
		point = CGPoint.make(-633.0f/PTM_RATIO, -142/PTM_RATIO);
		CGSize size = CGSize.make(80f/PTM_RATIO, 128f/PTM_RATIO);
		
		// With the origin at the lower-left corner, parkOne covers x from −633 to −553 px and y
		// from −142 to −14 px.
		parkOne = new CGRect(point, size);
		
		CGPoint point2 = new  CGPoint();
		point2 = CGPoint.make(-195f/PTM_RATIO, -398/PTM_RATIO);
		CGSize size2 = CGSize.make(130/PTM_RATIO, 80/PTM_RATIO);
		
		// parkTwo covers x from −195 to −65 px and y from −398 to −318 px, which contains the
		// truck's start point (−130, −360), so the level is won by reaching parkOne and then
		// returning to where the truck began.
		parkTwo = new CGRect(point2, size2);
	}
	
	/**
	 * Converts each wheel centre to a CGPoint and requires all four inside the chosen rectangle;
	 * any place other than 1 or 2 returns false.
	 */
	private boolean checkPosition(int place){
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
		
		
		switch (place){
		case 1:
			boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
			boolean rightOne = CGRect.containsPoint(parkOne, posRight);
			boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
			boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
			
			if(leftOne && rightOne && leftRearOne && rightRearOne){
				// Reaching the first spot moves the marker to the start point and points the arrow
				// at it; this repeats on every tick the truck stays inside.
				_parking.setPosition(CGPoint.make(-130f, -360f));
				_parking.setRotation(0);
				isOnPos = true;
				_arrrow.setPosition(CGPoint.make(-595, -200));
				_arrrow.setRotation(-180);
			}
			break;
			
		case 2:
			boolean leftTwo = CGRect.containsPoint(parkTwo, posLeft);
			boolean rightTwo = CGRect.containsPoint(parkTwo, posRight);
			boolean leftRearTwo = CGRect.containsPoint(parkTwo, posLeftRear);
			boolean rightRearTwo = CGRect.containsPoint(parkTwo, posRightRear);
			
			if(leftTwo && rightTwo && leftRearTwo && rightRearTwo){
				isOnPos = true;
			}
			break;
		}
		
		return isOnPos;
	}
	
	/**
	 * The wheel's local x axis is its sideways direction, because the boxes are long along y.
	 * Projecting velocity onto it and applying minus mass times that speed cancels all sideways
	 * slip. Example: mass 0.15625 kg (0.25 × 0.625 m at density 1) sliding sideways at 2 m/s
	 * receives an impulse of 0.3125 in the opposite direction. The angular impulse removes 10% of
	 * the spin on each call.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		Vector2 localPoint = new Vector2(1,0);
		Vector2 currentRightNormal = targetBody.getWorldVector(localPoint);
		float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
		currentRightNormal.x *= value;
		currentRightNormal.y *= value;
		currentRightNormal.x *= targetBody.getMass();
		currentRightNormal.y *= targetBody.getMass();
		currentRightNormal.x = -currentRightNormal.x;
		currentRightNormal.y = -currentRightNormal.y;
		Vector2 impulse = currentRightNormal;
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);

		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
	}
	
	private float b2Dot(Vector2 a, Vector2 b)
	{
		return a.x * b.x + a.y * b.y;
	}
	
	/**
	 * Static accessors for the counters scene() resets, readable without a layer reference.
	 */
	public static int getContacts() {
		return contacts;
	}

	public static void setContacts(int cont) {
		LevelOne.contacts = cont;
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
		LevelOne.time = newTime;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}

	/**
	 * Holds the world lock only for the step; the rest of the frame works on the results of that
	 * step.
	 */
	public synchronized void tick(float delta) {

		synchronized (_world) {
			int velocityIterations = 8;
			int positionIterations = 1;
			_world.step(delta, velocityIterations, positionIterations);
		}
		
		if(ster == 1){
			// Steering is the negated control x times MAX_STEER_ANGLE; drive is control y times
			// HORSEPOWERS, and a negative y shows the reverse light.
			steeringAngle = (-Joy.getXpaddle() * MAX_STEER_ANGLE);
			engineSpeed = (Joy.getYpaddle() * HORSEPOWERS);
			if(Joy.getYpaddle() < 0){
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		} else if (ster == 2){
			steeringAngle = (-Pedals.getXpaddle() * MAX_STEER_ANGLE);
			engineSpeed = (Pedals.getYpaddle() * HORSEPOWERS);
			if(Pedals.getYpaddle() < 0){
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			} 
		} else { 
			steeringAngle = (-Wheel.getXpaddle() * MAX_STEER_ANGLE);
			engineSpeed = (Wheel.getYpaddle() * HORSEPOWERS);
			if(Wheel.getYpaddle() < 0){
				_reverseLight.setVisible(true);
			} else {
				_reverseLight.setVisible(false);
			}
		}

		// apply forcible drag to all wheels
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// (−sin a, cos a) is the wheel's local y axis in world space, so the force pushes along
		// the wheel's length; at angle 0 it is (0, engineSpeed). Only the front wheels are driven.
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y *= engineSpeed;
		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y *= engineSpeed;
		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// Calculate turning speed, and constantly adjust 
		// to match the steering input
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);
		
		timer++;
		// The check fires when timer reaches 61; the Hud shows the value from before the
		// increment, and the parking marker flips visibility, which makes it blink.
		if(timer > 60){
			Hud.setTime(Integer.toString(time));
			time ++;
			timer = 0;
			if(toogleParking){
				_parking.setVisible(false);
				toogleParking = false;
			} else {
				_parking.setVisible(true);
				toogleParking = true;
			}
		}
		
		// timer is exactly 60 only on the tick before the first reset, so this runs once after 60
		// ticks. Clearing isWin and contacts here drops anything recorded while the truck settled.
		if (timer == 60 && prepare){
			prepare = false;
			truckBody.setType(BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}
		

		if(Hud.getBreaking()){
			// Sets the chassis velocity to −1/100 of its current value, so (3, 0) becomes (−0.03,
			// 0).
			Vector2 velocity = truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-velocity.x/100, -velocity.y/100);
		    _brakeLight.setVisible(true);
		} else {
			_brakeLight.setVisible(false);
		}
		
		// Only the last contact in the listener's list is kept, rounded to the nearest 0.5 m (1.3
		// becomes 1.5). A point that differs from tempPos counts as a new collision and stops the
		// tick callback; once no contacts remain, tempPos is reset so the same place can count
		// again later.
		if (!_contactListener.mContacts.isEmpty()) {
			 Vector2 actPos = new Vector2();
			for (MyContactListener.MyContact contact : _contactListener.mContacts) {
				actPos = new Vector2(
						(float) (Math.round(contact.contactPoint.x*2)*0.5),(float) (Math.round(contact.contactPoint.y*2)*0.5)
						);
			}
			if(actPos.x != tempPos.x || actPos.y != tempPos.y){
				tempPos = actPos;
				contacts ++;
				unschedule(tickCallback);				
			}								
		} else {
			tempPos = new Vector2(0,0);
		}
		
		// firstParking never goes back to false, so once the first spot has been reached, reaching
		// the second one wins, lowers time by one and stops ticking.
		if(checkPosition(1)){
			firstParking = true;
		}
		
		if(firstParking){
			if(checkPosition(2)){
				isWin = true;
				time--;
				unschedule(tickCallback);
			}
		}
		
		// Box2D works in meters and counter-clockwise radians, cocos2d in pixels and clockwise
		// degrees, so positions are multiplied by 32 and angles negated after conversion.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> bi = bodyArray.iterator();
		while (bi.hasNext()) {
			Body b = bi.next();
			Object userData = b.getUserData();

			if (userData != null) {
				if (userData instanceof CCSprite) {
					CCSprite sprite = (CCSprite) userData;
					sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
					sprite.setRotation(-1 * CC_RADIANS_TO_DEGREES(b.getAngle()));
				}
			}
		}		
	}
	
	/**
	 * Bodies are collected into an Array first, so destroying them does not disturb the world's
	 * own list; destroying a body also removes its joints. Every body that has user data in this
	 * layer holds a CCSprite, which the cast relies on. The world is disposed only after every
	 * body is gone.
	 */
	@Override
	public void onExit() {
		super.onExit();
		if(ster == 1){
			this.removeChild(Joy, true);
		} else if(ster == 2){
			this.removeChild(Pedals, true);
		} else {
			this.removeChild(Wheel, true);
		}				
		this.removeChild(Hud, true);
		this.removeChild(_parking, true);
		this.removeChild(_arrrow, true);
		this.removeChild(_reverseLight, true);
		this.removeChild(_brakeLight, true);
		
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> bi = bodyArray.iterator();
		while (bi.hasNext()) {
			Body b = bi.next();
			Object userData = b.getUserData();

			if (userData != null) {
				CCSprite sprite = (CCSprite) userData;
				this.removeChild(sprite, true);
			}
			_world.destroyBody(b);
		}
		_world.dispose();
		this.removeAllChildren(true);
		System.gc();
	}
}
