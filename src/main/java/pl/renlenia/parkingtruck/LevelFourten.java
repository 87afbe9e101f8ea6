/*
 * Runs one top-down truck-parking level on a Box2D world with no gravity, drawn with cocos2d
 * sprites whose positions are copied from the bodies after every physics step. The static scene()
 * method builds a scene that holds this layer, one control node chosen by the steering argument,
 * and a Hud. It also resets the static counters that other code reads through the accessors. The
 * constructor builds the world, sprites, target and grip rectangles, truck, obstacles and borders,
 * then schedules tick(). Each tick steps the physics, turns control input into steering and engine
 * force, counts time and collisions, and checks the two parking targets in order. onExit destroys
 * the bodies and disposes the world.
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

public class LevelFourten extends CCLayer {	
	private Body truckBody;
	private Body leftWheel;
	private Body rightWheel;
	private Body leftRearWheel;
	private Body rightRearWheel;
	/**
	 * Static obstacle body that blocks the level until the first target is reached; tick then
	 * destroys it.
	 */
	private Body crashCar;
	/**
	 * Revolute joints of the two front wheels. tick sets their motor speeds to turn the wheels
	 * toward steeringAngle.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	/**
	 * Sprite of the car carried on the truck. It stays hidden until the truck first parks in
	 * parkOne.
	 */
	private CCSprite _car;
	/**
	 * These light sprites are the user data of the rear wheel bodies, so they follow those wheels;
	 * tick only toggles their visibility.
	 */
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	private CCSprite _parking;
    private CCSprite _arrow;
    private CCSprite _carAlarm;
    private CCSprite _crashCar;
	/**
	 * Every tick steps this world while holding the world's own lock, and onExit disposes of it.
	 */
	protected final World _world;	
	/**
	 * Pixels per Box2D meter: a body at x = 12.03125 m is drawn at 12.03125 * 32 = 385 px.
	 */
	protected static final float PTM_RATIO = 32;
	/**
	 * These controls are static, and scene() creates only the one that matches the steering
	 * argument. tick and onExit pick one by the same ster value, so the others can be null or
	 * belong to an older scene.
	 */
	private static Joystick Joy;
	private static Pedals Pedals;
	private static SteeringWheel Wheel;
	private static Hud Hud;
	/**
	 * Multiplies the control's x paddle value to give the target front-wheel joint angle in
	 * radians.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	/**
	 * Gain that turns the gap between the target angle and the current joint angle into a motor
	 * speed.
	 */
	private final float STEER_SPEED = 3.0f;
	/**
	 * Multiplies the control's y paddle value to give the force applied at each front wheel.
	 */
	private final float HORSEPOWERS = 7.0f;	
	/**
	 * Half extents of every wheel box: each wheel is 0.25 by 0.625 m, so at density 1 its mass is
	 * 0.15625.
	 */
	private float wheelSizeX = 0.125f;
	private float wheelSizeY = 0.3125f;
	private float engineSpeed = 0.0f;
	private float steeringAngle = 0.0f;
	/**
	 * Elapsed-time counter shown on the Hud and raised once per 61 ticks. It is static, so scene()
	 * must reset it for each new level.
	 */
	private static int time = 0;
	/**
	 * Number of ticks since time was last raised.
	 */
	private int timer = 0;
	/**
	 * Number of distinct collisions counted after the contact listener is armed.
	 */
	private static int contacts = 0;
	private static boolean isWin = false;
	/**
	 * Steering mode passed to scene(): 1 means the joystick, 2 means the pedals, and any other
	 * value means the steering wheel.
	 */
	private static int ster;	
	/**
	 * Set once, when all four wheels first lie inside parkOne. After that only parkTwo is checked
	 * for the win.
	 */
	private boolean firstParking = false;
	/**
	 * True until tick 60. On that tick the contact listener is attached, so contacts made during
	 * the first second are not counted.
	 */
	private boolean prepare = true;
	/**
	 * Flips on each time step to flash the parking marker and the car alarm sprite.
	 */
	private boolean toogleParking = true;
	private boolean toogleCarAlarm = true;
		
	/**
	 * Parking targets in meters, each built from its lower-left corner and its size, as used by
	 * CGRect.containsPoint.
	 */
	private CGRect parkOne;
	private CGRect parkTwo;	
	
	/**
	 * Grip areas in meters. The rear wheels lose their sideways velocity only while both rear
	 * wheels lie inside one of these.
	 */
	private CGRect gripOne;
	private CGRect gripTwo;
	private CGRect gripThree;
	private CGRect gripFour;
	private CGRect gripFive;
	private CGRect gripSix;
	private CGRect gripSeven;
	private CGRect gripEight;
			
	/**
	 * Collects contacts in its mContacts list. tick hands it to the world only on tick 60.
	 */
	private MyContactListener _contactListener = new MyContactListener();
	private UpdateCallback tickCallback;
	
	/**
	 * Rounded point of the last counted contact. tick resets it to (0,0) whenever the contact list
	 * is empty.
	 */
	private Vector2 tempPos;
	
	/**
	 * Builds the level scene. The layer is constructed before ster is stored, which works because
	 * only tick and onExit read ster, and both run later.
	 */
	public static CCScene scene(int steering)
	{
		CCScene scene = CCScene.node();
		CCLayer layer = new LevelFourten();
		scene.addChild(layer);
		ster = steering;
		if (ster == 1)
		{
			Joy = new Joystick(true);
			scene.addChild(Joy);
		}
        else if (ster == 2)
		{
        	Pedals = new Pedals();
			scene.addChild(Pedals);
		}
        else
        {
        	Wheel = new SteeringWheel();
			scene.addChild(Wheel);
        }
		Hud = new Hud();		
		scene.addChild(Hud);
		// The counters are static and outlive earlier level instances, so they are reset here for
		// each new scene.
		contacts = 0;
		isWin = false;
		time = 0;
		return scene;
	}
	
	protected LevelFourten()
	{
		// Keeps one callback object so that schedule and the later unschedule calls refer to the
		// same object. Unscheduling it freezes the level.
		tickCallback = new UpdateCallback()
		{
			@Override
			public void update(float delta)
			{
				tick(delta);
			}
		};
		
		setIsAccelerometerEnabled(false);

		// Zero gravity, because the scene is seen from above; all motion comes from the engine
		// forces and impulses applied in tick.
		final Vector2 gravity = new Vector2(0.0f, 0.0f);
		final boolean doSleep = true;
		// Sleeping is allowed in the world, but addTruck turns it off for the truck and wheels so
		// they stay active.
		_world = new World(gravity, doSleep);

		// Four background tiles, centred at (±320, ±200) px around the origin.
		CCSprite _backgroundOne = CCSprite.sprite("mapTwoOneIce.jpg");
        _backgroundOne.setPosition(CGPoint.make(-320, 200));
        addChild(_backgroundOne);        
        CCSprite _backgroundTwo = CCSprite.sprite("mapTwoTwoIce.jpg");
        _backgroundTwo.setPosition(CGPoint.make(320, 200));
        addChild(_backgroundTwo);        
        CCSprite _backgroundThree = CCSprite.sprite("mapTwoThreeIce.jpg");
        _backgroundThree.setPosition(CGPoint.make(-320, -200));
        addChild(_backgroundThree);
        CCSprite _backgroundFour = CCSprite.sprite("mapTwoFourIce.jpg");
        _backgroundFour.setPosition(CGPoint.make(320, -200));
        addChild(_backgroundFour);
		
        tempPos = new Vector2(0,0);
        
        // addParkingPlace runs first because it creates _arrow, _parking, _carAlarm and the
        // rectangles that tick reads. The call order also sets the order in which sprites are
        // added as children.
        addParkingPlace();
        addTruck();        
        addEnviroment();
        setScreenEdges();
		
        // Scheduling comes last, so tick never runs against bodies or sprites that are not yet
        // built.
        schedule(tickCallback);
	}
	
	private void addTruck()
	{
        // car pieces and starting position
		final Vector2 CAR_STARTING_POS = new Vector2(12.03125f, 8.90625f);
		final Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.5625f);
		final Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.5625f);
		final Vector2 leftRearWheelPosition = new Vector2(-0.53125f, -1.71875f);
		final Vector2 rightRearWheelPosition = new Vector2(0.53125f, -1.71875f);

        // tyres images
        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
        _wheelOne.setPosition(CGPoint.make(0, 0));
        addChild(_wheelOne);
        CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
        _wheelTwo.setPosition(CGPoint.make(0, 0));
        addChild(_wheelTwo);
        // truck image
        CCSprite _truck = CCSprite.sprite("helptruck.png");
        _truck.setPosition(CGPoint.make(0, 0));
        addChild(_truck);        
        // reverse light image
        _reverseLight = CCSprite.sprite("trailerBack.png");
        _reverseLight.setPosition(CGPoint.make(0, 0));
        addChild(_reverseLight);
        // break light image
        _brakeLight = CCSprite.sprite("trailerStop.png");
        _brakeLight.setPosition(CGPoint.make(0, 0));
        addChild(_brakeLight);
        
        // truck body
        BodyDef truckBodyDef = new BodyDef();
        truckBodyDef.type = BodyDef.BodyType.DynamicBody;
        // Linear damping slowly slows the truck when no force is applied; angular damping does the
        // same for spinning.
        truckBodyDef.linearDamping = 0.5f;
        truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        truckBody = _world.createBody(truckBodyDef);

        // left wheel (front)
        BodyDef leftWheelDef = new BodyDef();
        leftWheelDef.position.set(CAR_STARTING_POS);
        leftWheelDef.type = BodyDef.BodyType.DynamicBody;
        // Each wheel body starts at the start point plus its offset, so the joints below are built
        // with the wheels already in place.
        leftWheelDef.position.add(leftFrontWheelPosition);
        leftWheel = _world.createBody(leftWheelDef);

        // right wheel (front)
        BodyDef rightWheelDef = new BodyDef();
        rightWheelDef.position.set(CAR_STARTING_POS);
        rightWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightWheelDef.position.add(rightFrontWheelPosition);
        rightWheel = _world.createBody(rightWheelDef);
        
        // left wheel (rear)
        BodyDef leftRearWheelDef = new BodyDef();
        leftRearWheelDef.position.set(CAR_STARTING_POS);
        leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftRearWheelDef.position.add(leftRearWheelPosition);
        leftRearWheel = _world.createBody(leftRearWheelDef);

        // right wheel (rear)
        BodyDef rightRearWheelDef = new BodyDef();
        rightRearWheelDef.position.set(CAR_STARTING_POS);
        rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightRearWheelDef.position.add(rightRearWheelPosition);
        rightRearWheel = _world.createBody(rightRearWheelDef);
        
        // truck shape definition
        PolygonShape truckBoxDef = new PolygonShape();
        // The truck box is 1.3125 by 4.15625 m.
        truckBoxDef.setAsBox(0.65625f, 2.078125f);
        
        // truck fixture
        FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1.0f;
        truckBodyFixtureDef.restitution = 0.0f;
        truckBody.createFixture(truckBodyFixtureDef);

        // left wheel shape definition
        PolygonShape leftWheelShapeDef = new PolygonShape();
        leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        // left wheel fixture definition
        FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
        leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
        leftWheelShapeFixtureDef.density = 1f;
        leftWheelShapeFixtureDef.friction = 1f;
        // left wheel fixture
        leftWheel.createFixture(leftWheelShapeFixtureDef);

        // right wheel shape definition
        PolygonShape rightWheelShapeDef = new PolygonShape();
        rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        // right wheel fixture definition
        FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
        rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
        rightWheelShapeFixtureDef.density = 1f;
        rightWheelShapeFixtureDef.friction = 1f;
        // right wheel fixture
        rightWheel.createFixture(rightWheelShapeFixtureDef);
        
        // left rear wheel shape definition
        PolygonShape leftRearWheelShapeDef = new PolygonShape();
        leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        // left rear wheel fixture definition
        FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
        leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
        leftRearWheelShapeFixtureDef.density = 1f;
        leftRearWheelShapeFixtureDef.friction = 1f;
        // The rear wheels and the carried car share negative group -1, so those three fixtures
        // never collide with one another.
        leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
        // left rear wheel fixture
        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

        // right rear wheel shape definition
        PolygonShape rightRearWheelShapeDef = new PolygonShape();
        rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        // right rear wheel fixture definition
        FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
        rightRearWheelShapeFixtureDef.density = 1f;
        rightRearWheelShapeFixtureDef.friction = 1f;
        rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
        // right rear wheel fixture
        rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
      
        // car image
        _car = CCSprite.sprite("car6.png");
        _car.setPosition(0, 0);
        addChild(_car);
        // car body
        BodyDef carBodyDef = new BodyDef();
        carBodyDef.type = BodyDef.BodyType.DynamicBody;
        carBodyDef.position.set(CAR_STARTING_POS);
        // The carried car sits 0.71875 m behind the truck centre along the truck's y axis before
        // the truck is turned.
        carBodyDef.position.add(0, -0.71875f);
        Body carBody = _world.createBody(carBodyDef);
        // car shape definition
        PolygonShape carBoxDef = new PolygonShape();
        // A tiny 0.0625 m box at density 0.1 (mass 0.000390625), so the car body adds almost no
        // weight and mainly carries its sprite.
        carBoxDef.setAsBox(0.03125f, 0.03125f);
        // car fixture definition
        FixtureDef carFixtureDef = new FixtureDef();
        carFixtureDef.shape = carBoxDef;
        carFixtureDef.density = 0.1f;
        carFixtureDef.filter.groupIndex = -1;
        // car fixture
        carBody.createFixture(carFixtureDef);
        carBody.setUserData(_car);
        // car holder joint definiton
        PrismaticJointDef carJointDef = new PrismaticJointDef();
        // A prismatic joint whose upper and lower limits are both zero lets the car body slide
        // nowhere, so it stays fixed to the truck.
        carJointDef.initialize(truckBody, carBody, carBody.getWorldCenter(), new Vector2(1,0));
        carJointDef.enableLimit = true;
        carJointDef.upperTranslation = 0.0f;
        carJointDef.lowerTranslation = 0.0f;
        _world.createJoint(carJointDef);
        
        // Hidden now; tick shows it once checkPosition(1) first succeeds.
        _car.setVisible(false);

        // front left wheel joint definition
        RevoluteJointDef leftJointDef = new RevoluteJointDef();
        // Each front wheel pivots about its own centre. tick drives the joint motor toward
        // steeringAngle, and maxMotorTorque caps how hard the motor can turn it.
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected = false;
        leftJointDef.enableMotor = true;
        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        leftJointDef.maxMotorTorque = 100.0f;
        // front right wheel joint definition
        RevoluteJointDef rightJointDef = new RevoluteJointDef();
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
        rightJointDef.collideConnected = false;
        rightJointDef.enableMotor = true;
        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        rightJointDef.maxMotorTorque = 100.0f;
        // front left joint
        leftJoint = (RevoluteJoint)_world.createJoint(leftJointDef);
        // front right joint
        rightJoint = (RevoluteJoint)_world.createJoint(rightJointDef);
        
        // rear left wheel joint definition
        PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
        // Rear wheels are held by prismatic joints with a zero translation range, so they cannot
        // slide or turn relative to the truck.
        leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(),new Vector2(1,0));
        leftRearJointDef.enableLimit=true;
        // -0 / PTM_RATIO evaluates to 0, so both limits are zero.
        leftRearJointDef.upperTranslation=(-0 / PTM_RATIO);
        leftRearJointDef.lowerTranslation=(-0 / PTM_RATIO);
        leftRearJointDef.collideConnected = false;
        // rear right wheel joint definition
        PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
        rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(),new Vector2(1,0));
        rightRearJointDef.enableLimit=true;
        rightRearJointDef.upperTranslation=(-0 / PTM_RATIO);
        rightRearJointDef.lowerTranslation=(-0 / PTM_RATIO);
        rightRearJointDef.collideConnected = false;
        // rear left joint
        _world.createJoint(leftRearJointDef);
        // rear right joint
        _world.createJoint(rightRearJointDef);

        // Links each body to its sprite; the sync loop in tick copies body positions and angles to
        // these sprites.
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);
        
        // Turns the truck body 180 degrees at the start point after the joints are built. Only the
        // truck body is moved here.
        truckBody.setTransform(CAR_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(180));
        
        // disable the sleeping for body and wheels
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);

        // Makes the layer follow the truck sprite, which tick moves every frame, keeping the view
        // on the truck.
        runAction(CCFollow.action(_truck));
        // Safe to dispose here because each createFixture already copied its shape into the
        // fixture.
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
        carBoxDef.dispose();
	}

	/**
	 * Adds the parked cars, trees, lamps and hidden colliders as static bodies. Every obstacle
	 * sprite starts at (0,0), and the sync loop in tick moves it onto its body.
	 */
	private void addEnviroment()
	{
		// enviroment
		CCSprite _cars[] = new CCSprite[8];
		CCSprite _treesOne[] = new CCSprite[4];
		CCSprite _treesTwo[] = new CCSprite[3];
		CCSprite _treesThree[] = new CCSprite[10];
		CCSprite _lampOne[] = new CCSprite[3];
		CCSprite _lampTwo[] = new CCSprite[3];		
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
        _cars[4] = CCSprite.sprite("merc.png");
        _cars[4].setPosition(CGPoint.make(0, 0));
        addChild(_cars[4]);
        _cars[5] = CCSprite.sprite("trailer4.png");
        _cars[5].setPosition(CGPoint.make(0, 0));
        addChild(_cars[5]);
        _cars[6] = CCSprite.sprite("volvo.png");
        _cars[6].setPosition(CGPoint.make(0, 0));
        addChild(_cars[6]);
        _cars[7] = CCSprite.sprite("trailer2.png");
        _cars[7].setPosition(CGPoint.make(0, 0));
        addChild(_cars[7]);
        // A separate sprite, so tick can remove it together with crashCar after the first parking.
        _crashCar = CCSprite.sprite("car6.png");
        _crashCar.setPosition(CGPoint.make(0, 0));
        addChild(_crashCar);
        
        for(int i=0; i < 4; i++)
        {
        	_treesOne[i] = CCSprite.sprite("tree1ice.png");
        	_treesOne[i].setPosition(CGPoint.make(0, 0));
        	addChild(_treesOne[i]);
        }
        for(int i=0; i < 3; i++)
        {
        	_treesTwo[i] = CCSprite.sprite("tree2ice.png");
        	_treesTwo[i].setPosition(CGPoint.make(0, 0));
        	addChild(_treesTwo[i]);
        }
        for(int i=0; i < 10; i++)
        {
        	_treesThree[i] = CCSprite.sprite("tree3ice.png");
        	_treesThree[i].setPosition(CGPoint.make(0, 0));
        	addChild(_treesThree[i]);
        }
        for(int i=0; i < 3; i++)
        {
        	_lampOne[i] = CCSprite.sprite("lamp1.png");
        	_lampOne[i].setPosition(CGPoint.make(0, 0));
        	addChild(_lampOne[i]);
        }
        for(int i=0; i < 3; i++)
        {
        	_lampTwo[i] = CCSprite.sprite("lamp2.png");
        	_lampTwo[i].setPosition(CGPoint.make(0, 0));
        	addChild(_lampTwo[i]);
        }
		
        // body definition
        BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyDef.BodyType.StaticBody;
        
        Body treesBodyOne[] = new Body[4];        
        // big trees shape definition
        PolygonShape box = new PolygonShape();        
        // Big trees are 0.625 m square; later resizes give 0.4375 m small trees and 0.3125 m
        // bushes.
        box.setAsBox(0.3125f, 0.3125f);
        // big trees fixture definition
        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = box;
        boxFixture.restitution = 0.0f;        
        // create big trees
        for(int i=0; i < 4; i++)
        {
        	treesBodyOne[i] = _world.createBody(staticBodyDef);
        	treesBodyOne[i].createFixture(boxFixture);
        	treesBodyOne[i].setUserData(_treesOne[i]);
        }        
        // change big trees position
        treesBodyOne[0].setTransform(18.125f,10.3125f,treesBodyOne[0].getAngle());
        treesBodyOne[1].setTransform(18.125f,3.90625f,treesBodyOne[1].getAngle());
        treesBodyOne[2].setTransform(18.125f,-7.34375f,treesBodyOne[2].getAngle());
        treesBodyOne[3].setTransform(-14.21875f,6.5625f,treesBodyOne[2].getAngle());
        
        Body treesBodyTwo[] = new Body[3];
        // small trees shape definition
        box.setAsBox(0.21875f, 0.21875f);
        // small trees fixture definition
        boxFixture.shape = box;
        // create small trees
        for(int i=0; i < 3; i++)
        {
        	treesBodyTwo[i] = _world.createBody(staticBodyDef);
        	treesBodyTwo[i].createFixture(boxFixture);
        	treesBodyTwo[i].setUserData(_treesTwo[i]);
        }
        // change small trees position
        treesBodyTwo[0].setTransform(2.03125f,-8.75f,treesBodyTwo[0].getAngle());
        treesBodyTwo[1].setTransform(-1.5625f,1.5625f,treesBodyTwo[1].getAngle());
        treesBodyTwo[2].setTransform(-1.5625f,6.5625f,treesBodyTwo[2].getAngle());

        Body treesBodyThree[] = new Body[10];
        // bush shape definition
        box.setAsBox(0.15625f, 0.15625f);
        // bush fixture definition
        boxFixture.shape = box;       
        // create bushes
        for(int i=0; i < 10; i++)
        {
        	treesBodyThree[i] = _world.createBody(staticBodyDef);
        	treesBodyThree[i].createFixture(boxFixture);
        	treesBodyThree[i].setUserData(_treesThree[i]);
        }
        // change bushes position
        treesBodyThree[0].setTransform(-5.78125f,11.5625f,treesBodyThree[0].getAngle());
        treesBodyThree[1].setTransform(9.375f,5.3125f,treesBodyThree[1].getAngle());
        treesBodyThree[2].setTransform(9.375f,0.9375f,treesBodyThree[2].getAngle());
        treesBodyThree[3].setTransform(9.375f,-3.4375f,treesBodyThree[3].getAngle());
        treesBodyThree[4].setTransform(-12.8125f,-6.25f, treesBodyThree[4].getAngle());
        treesBodyThree[5].setTransform(-12.8125f,-10.46875f, treesBodyThree[5].getAngle());
        treesBodyThree[6].setTransform(-9.375f,-6.25f, treesBodyThree[6].getAngle());
        treesBodyThree[7].setTransform(-9.375f,-10.46875f, treesBodyThree[7].getAngle());
        treesBodyThree[8].setTransform(-5.9375f,-6.25f, treesBodyThree[8].getAngle());
        treesBodyThree[9].setTransform(-5.9375f,-10.46875f, treesBodyThree[9].getAngle());
        
        Body lampBodyOne[] = new Body[3];
        // lamp1 shape definition
        box.setAsBox(0.125f, 0.0625f);
        // lamp1 fixture definition
        boxFixture.shape = box;       
        // create lamp1
        for(int i=0; i < 3; i++)
        {
        	lampBodyOne[i] = _world.createBody(staticBodyDef);
        	lampBodyOne[i].createFixture(boxFixture);
        	lampBodyOne[i].setUserData(_lampOne[i]);
        }
        // change lamp1 position
        lampBodyOne[0].setTransform(-1.5625f,4.21875f,lampBodyOne[0].getAngle());
        lampBodyOne[1].setTransform(-1.5625f,-0.78125f,lampBodyOne[1].getAngle());
        lampBodyOne[2].setTransform(-9.21875f,-8.125f,lampBodyOne[2].getAngle());
        
        Body lampBodyTwo[] = new Body[3];
        // create lamp2
        for(int i=0; i < 3; i++)
        {
        	lampBodyTwo[i] = _world.createBody(staticBodyDef);
        	lampBodyTwo[i].createFixture(boxFixture);
        	lampBodyTwo[i].setUserData(_lampTwo[i]);
        }
        // change lamp2 position
        lampBodyTwo[0].setTransform(18.4375f,7.03125f,lampBodyTwo[0].getAngle());
        lampBodyTwo[1].setTransform(18.4375f,0.78125f,lampBodyTwo[1].getAngle());
        lampBodyTwo[2].setTransform(18.4375f,-10.78125f,lampBodyTwo[2].getAngle());
        
        // Hedges, walls, the flower bed and the bus stop get no user data, so they have no sprite
        // and the sync loop skips them; they only block the truck.
        Body buildingHedgeBodies[] = new Body[3];
        // hedge shape definition
        box.setAsBox(0.46875f, 0.84375f);
        // hedge fixture definition
        boxFixture.shape = box;
        // create first hedge
        buildingHedgeBodies[0] = _world.createBody(staticBodyDef);
        buildingHedgeBodies[0].createFixture(boxFixture);
        // change first hedge position
        buildingHedgeBodies[0].setTransform(9.96875f,-11.625f,buildingHedgeBodies[0].getAngle());        
        // hedge shape definition
        box.setAsBox(0.46875f, 6.84375f);
        // hedge fixture definition
        boxFixture.shape = box;
        // create second hedge
        buildingHedgeBodies[1] = _world.createBody(staticBodyDef);
        buildingHedgeBodies[1].createFixture(boxFixture);
        // change second hedge position
        buildingHedgeBodies[1].setTransform(10.03125f,0.34375f,buildingHedgeBodies[1].getAngle());
        // hedge shape definition
        box.setAsBox(0.46875f, 0.8125f);
        // hedge fixture definition
        boxFixture.shape = box;
        // create third hedge
        buildingHedgeBodies[2] = _world.createBody(staticBodyDef);
        buildingHedgeBodies[2].createFixture(boxFixture);
        // change third hedge position
        buildingHedgeBodies[2].setTransform(9.96875f,11.6875f,buildingHedgeBodies[2].getAngle());

        // The first two walls share one 12 by 1 m box; the third is resized first.
        Body buildingWallBodies[] = new Body[3];
        // wall shape definition
        box.setAsBox(6.0f, 0.5f);
        // wall fixture definition
        boxFixture.shape = box;
        // create first wall
        buildingWallBodies[0] = _world.createBody(staticBodyDef);
        buildingWallBodies[0].createFixture(boxFixture);
        // change first wall position
        buildingWallBodies[0].setTransform(2.375f,11.96875f,buildingWallBodies[0].getAngle());
        // create second wall
        buildingWallBodies[1] = _world.createBody(staticBodyDef);
        buildingWallBodies[1].createFixture(boxFixture);
        // change second wall position
        buildingWallBodies[1].setTransform(-13.5f,11.96875f, buildingWallBodies[1].getAngle());
        
        // wall shape definition
        box.setAsBox(1.796875f, 2.25f);
        // wall fixture definition
        boxFixture.shape = box;
        // create third wall
        buildingWallBodies[2] = _world.createBody(staticBodyDef);
        buildingWallBodies[2].createFixture(boxFixture);
        // change third wall position
        buildingWallBodies[2].setTransform(-18.21875f,-7.0625f,buildingWallBodies[2].getAngle());
        
        // flower shape definition
        box.setAsBox(0.40625f, 3.828125f);
        // flower fixture definition
        boxFixture.shape = box;
        // create flower
        Body flowerBody = _world.createBody(staticBodyDef);
        flowerBody.createFixture(boxFixture);
        // change flower position
        flowerBody.setTransform(-12.1875f,2.09375f,flowerBody.getAngle());
        
        // bus stop shape definition
        box.setAsBox(0.328125f, 2.5f);
        // bus stop fixture definition
        boxFixture.shape = box;
        // create bus stop
        Body busStopBody = _world.createBody(staticBodyDef);
        busStopBody.createFixture(boxFixture);
        // change bus stop position
        busStopBody.setTransform(-19.6875f,-0.46875f,busStopBody.getAngle());

        // The car slots are filled out of index order, grouped by shared box size, and each slot
        // is filled exactly once.
        Body carsBodies[] = new Body[8];
      
        // car shape definition
        box.setAsBox(0.546875f, 1.390625f);
        // car fixture definition
        boxFixture.shape = box;
        
        // create car
        carsBodies[0] = _world.createBody(staticBodyDef);
        carsBodies[0].createFixture(boxFixture);
        carsBodies[0].setUserData(_cars[0]);
        // change car position
        carsBodies[0].setTransform(-3.8125f,2.8125f,ccMacros.CC_DEGREES_TO_RADIANS(90));
      
        // car shape definition
        box.setAsBox(0.453125f, 1.21875f);
        // car fixture definition
        boxFixture.shape = box;
        
        // create car
        carsBodies[1] = _world.createBody(staticBodyDef);
        carsBodies[1].createFixture(boxFixture);
        carsBodies[1].setUserData(_cars[1]);
        // change car position
        carsBodies[1].setTransform(-3.75f,-0.78125f,ccMacros.CC_DEGREES_TO_RADIANS(-90));
      
        // create car
        carsBodies[2] = _world.createBody(staticBodyDef);
        carsBodies[2].createFixture(boxFixture);
        carsBodies[2].setUserData(_cars[2]);
        // change car position
        carsBodies[2].setTransform(-14.21875f,3.125f,ccMacros.CC_DEGREES_TO_RADIANS(-90));
      
        // create car
        carsBodies[3] = _world.createBody(staticBodyDef);
        carsBodies[3].createFixture(boxFixture);
        carsBodies[3].setUserData(_cars[3]);
        // change car position
        carsBodies[3].setTransform(-14.125f,4.9375f,ccMacros.CC_DEGREES_TO_RADIANS(90));
      
        // create car
        crashCar = _world.createBody(staticBodyDef);
        crashCar.createFixture(boxFixture);
        crashCar.setUserData(_crashCar);
        // change car position
        crashCar.setTransform(10.9375f,-9.6875f,ccMacros.CC_DEGREES_TO_RADIANS(140));
      
        // car shape definition
        box.setAsBox(0.640625f, 1.671875f);
        // car fixture definition
        boxFixture.shape = box;
        
        // create car
        carsBodies[4] = _world.createBody(staticBodyDef);
        carsBodies[4].createFixture(boxFixture);
        carsBodies[4].setUserData(_cars[4]);
        // change car position
        carsBodies[4].setTransform(8.28125f,-8.4375f,ccMacros.CC_DEGREES_TO_RADIANS(-120));
        
        // create car
        carsBodies[6] = _world.createBody(staticBodyDef);
        carsBodies[6].createFixture(boxFixture);
        carsBodies[6].setUserData(_cars[6]);
        // change car position
        carsBodies[6].setTransform(12.03125f,-5.9375f,ccMacros.CC_DEGREES_TO_RADIANS(180));
              
        
        // car shape definition
        box.setAsBox(0.625f, 3.359375f);
        // car fixture definition
        boxFixture.shape = box;
        
        // create car
        carsBodies[5] = _world.createBody(staticBodyDef);
        carsBodies[5].createFixture(boxFixture);
        carsBodies[5].setUserData(_cars[5]);
        // change car position
        carsBodies[5].setTransform(5.15625f,-7.5f,ccMacros.CC_DEGREES_TO_RADIANS(-100));
              
        // create car
        carsBodies[7] = _world.createBody(staticBodyDef);
        carsBodies[7].createFixture(boxFixture);
        carsBodies[7].setUserData(_cars[7]);
        // change car position
        carsBodies[7].setTransform(12.03125f,-2.8125f,ccMacros.CC_DEGREES_TO_RADIANS(180));
        // The shared shape is disposed once, after its last copy has been made into a fixture.
        box.dispose();
	}
	/**
	 * Encloses the play area with four thin static boxes. Their inner faces lie at x = ±20 m and y
	 * = ±12.5 m, which is 1280 by 800 px centred on the origin at 32 px per meter.
	 */
	private void setScreenEdges()
	{
		// body definition
        BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyDef.BodyType.StaticBody;

        Body edgesBody[] = new Body[4];
        // line shape definition
        PolygonShape longBox = new PolygonShape();
        longBox.setAsBox(20.0f, 0.15625f);
        // poly line shape definition
        PolygonShape shortBox = new PolygonShape();
        shortBox.setAsBox(0.15625f, 12.5f);
        // line, polyline fixture definition
        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = longBox;
        boxFixture.restitution = 0.0f;
        // create lines
        edgesBody[0] = _world.createBody(staticBodyDef);
        edgesBody[0].createFixture(boxFixture);
        // Centred 12.65625 m from the origin with a half-thickness of 0.15625, so the inner face
        // sits at exactly ±12.5.
        edgesBody[0].setTransform(0f,-12.65625f,edgesBody[0].getAngle());
        edgesBody[1] = _world.createBody(staticBodyDef);
        edgesBody[1].createFixture(boxFixture);
        edgesBody[1].setTransform(0f,12.65625f,edgesBody[1].getAngle());
        // create poly lines
        boxFixture.shape = shortBox;
        edgesBody[2] = _world.createBody(staticBodyDef);
        edgesBody[2].createFixture(boxFixture);
        // Side bars sit at ±20.15625 and have a half-height of 12.5, which closes the corners with
        // the top and bottom bars.
        edgesBody[2].setTransform(-20.15625f,0,edgesBody[2].getAngle());
        edgesBody[3] = _world.createBody(staticBodyDef);
        edgesBody[3].createFixture(boxFixture); 
        edgesBody[3].setTransform(20.15625f,0,edgesBody[3].getAngle());
        longBox.dispose();
        shortBox.dispose();
	}
	
	/**
	 * Places the marker sprites in pixels and builds the target and grip rectangles in meters.
	 * Each rectangle is given as its lower-left corner and size, so it spans origin to origin plus
	 * size.
	 */
	private void addParkingPlace()
	{
		// turn behind
        _arrow = CCSprite.sprite("arrow.png");
        _arrow.setPosition(CGPoint.make(385, 160));
        addChild(_arrow);
        // The arrow starts turned 180 degrees; checkPosition(1) later turns it to 0 and moves it.
        _arrow.setRotation(180);
        // carAlarm
        _carAlarm = CCSprite.sprite("carAlarm.png");
        _carAlarm.setPosition(CGPoint.make(350, -310));
        addChild(_carAlarm);
        _carAlarm.setRotation(-140);
        // parking
        _parking = CCSprite.sprite("parkhere.png");
        _parking.setPosition(CGPoint.make(480, -310));
        addChild(_parking);
        _parking.setRotation(90);
        
        CGPoint parkOnePoint = new CGPoint();
        // parkOne spans x from 13.75 to 16.5625 and y from -12.5 to -7.1875.
        parkOnePoint = CGPoint.make(13.75f,-12.5f);
        CGSize parkOneSize = CGSize.make(2.8125f, 5.3125f);
        parkOne = new CGRect(parkOnePoint, parkOneSize);

        CGPoint parkTwoPoint = new CGPoint();
        // parkTwo spans x from 13.75 to 16.5625 and y from 7.5 to 12.5.
        parkTwoPoint = CGPoint.make(13.75f,7.5f);
        CGSize parkTwoSize = CGSize.make(2.8125f, 5.0f);
        parkTwo = new CGRect(parkTwoPoint, parkTwoSize);

        CGPoint gripOnePoint = new CGPoint();
        // gripOne spans x from 10.625 to 16.5625 over the full height from -12.5 to 12.5, which
        // covers both parking targets.
        gripOnePoint = CGPoint.make(10.625f,-12.5f);
        CGSize gripOneSize = CGSize.make(5.9375f, 25f);
        gripOne = new CGRect(gripOnePoint, gripOneSize);

        CGPoint gripTwoPoint = new CGPoint();
        gripTwoPoint = CGPoint.make(-4.84375f,-6.25f);
        CGSize gripTwoSize = CGSize.make(12.5f, 4.21875f);
        gripTwo = new CGRect(gripTwoPoint, gripTwoSize);

        CGPoint gripThreePoint = new CGPoint();
        gripThreePoint = CGPoint.make(5.15625f,-1.875f);
        CGSize gripThreeSize = CGSize.make(2.5f, 9.0625f);
        gripThree = new CGRect(gripThreePoint, gripThreeSize);

        CGPoint gripFourPoint = new CGPoint();
        gripFourPoint = CGPoint.make(-11.875f,-1.875f);
        CGSize gripFourSize = CGSize.make(2.8125f, 9.0625f);
        gripFour = new CGRect(gripFourPoint, gripFourSize);
        
        CGPoint gripFivePoint = new CGPoint();
        gripFivePoint = CGPoint.make(-11.25f,7.03125f);
        CGSize gripFiveSize = CGSize.make(19.6875f, 2.1875f);
        gripFive = new CGRect(gripFivePoint, gripFiveSize);
        
        CGPoint gripSixPoint = new CGPoint();
        gripSixPoint = CGPoint.make(-8.75f,-12.5f);
        CGSize gripSixSize = CGSize.make(2.1875f, 8.125f);
        gripSix = new CGRect(gripSixPoint, gripSixSize);
        
        CGPoint gripSevenPoint = new CGPoint();
        gripSevenPoint = CGPoint.make(-16.09375f,-12.5f);
        CGSize gripSevenSize = CGSize.make(2.1875f, 8.125f);
        gripSeven = new CGRect(gripSevenPoint, gripSevenSize);
        
        CGPoint gripEightPoint = new CGPoint();
        gripEightPoint = CGPoint.make(-18.75f,-3.4375f);
        CGSize gripEightSize = CGSize.make(2.03125f, 6.09375f);
        gripEight = new CGRect(gripEightPoint, gripEightSize);
	}

	/**
	 * Returns true when both rear wheel centres lie inside the same grip rectangle. With the left
	 * wheel in gripTwo and the right in gripThree, no single rectangle holds both, so the result
	 * is false.
	 */
	private boolean checkGrip()
	{
		// get position of left, right rear wheels
		Vector2 posLeftWheel = leftRearWheel.getPosition();
		CGPoint posLeft = new CGPoint();
		posLeft.x = posLeftWheel.x;
		posLeft.y = posLeftWheel.y;
		Vector2 posRightWheel = rightRearWheel.getPosition();
		CGPoint posRight = new CGPoint();
		posRight.x = posRightWheel.x;
		posRight.y = posRightWheel.y;
		
		boolean hasGrip = false;
		boolean sectOne = false;
		boolean sectTwo = false;
		boolean sectThree = false;
		boolean sectFour = false;
		boolean sectFive = false;
		boolean sectSix = false;
		boolean sectSeven = false;
		boolean sectEight = false;
		
		// check if rear wheels are in grip or not
	    if(CGRect.containsPoint(gripOne,posLeft) && CGRect.containsPoint(gripOne,posRight))
	    {
	    	hasGrip = true;
	    	sectOne = true;
	    }
	    else
	    	sectOne = false;
	    if(CGRect.containsPoint(gripTwo,posLeft) && CGRect.containsPoint(gripTwo,posRight))
	    {
	    	hasGrip = true;
	    	sectTwo = true;
	    }
	    else
	    	sectTwo = false;
	    if(CGRect.containsPoint(gripThree,posLeft) && CGRect.containsPoint(gripThree,posRight))
	    {
	    	hasGrip = true;
	    	sectThree = true;
	    }
	    else
	    	sectThree = false;
	    if(CGRect.containsPoint(gripFour,posLeft) && CGRect.containsPoint(gripFour,posRight))
	    {
	    	hasGrip = true;
	    	sectFour = true;
	    }
	    else
	    	sectFour = false;
	    if(CGRect.containsPoint(gripFive,posLeft) && CGRect.containsPoint(gripFive,posRight))
	    {
	    	hasGrip = true;
	    	sectFive = true;
	    }
	    else
	    	sectFive = false;
	    if(CGRect.containsPoint(gripSix,posLeft) && CGRect.containsPoint(gripSix,posRight))
	    {
	    	hasGrip = true;
	    	sectSix = true;
	    }
	    else
	    	sectSix = false;
	    if(CGRect.containsPoint(gripSeven,posLeft) && CGRect.containsPoint(gripSeven,posRight))
	    {
	    	hasGrip = true;
	    	sectSeven = true;
	    }
	    else
	    	sectSeven = false;
	    if(CGRect.containsPoint(gripEight,posLeft) && CGRect.containsPoint(gripEight,posRight))
	    {
	    	hasGrip = true;
	    	sectEight = true;
	    }
	    else
	    	sectEight = false;
	
	    // The final OR gives the same value as the hasGrip flags set above.
	    if(sectOne || sectTwo || sectThree || sectFour || sectFive || sectSix || sectSeven || sectEight)
	    	hasGrip = true;
	    else
	    	hasGrip = false;
	    	    
	    return hasGrip;
	}
	/**
	 * Returns true only when all four wheel centres lie inside the target chosen by place (1 or
	 * 2); any other place gives false. Case 1 also moves the marker and arrow each time it
	 * succeeds.
	 */
	private boolean checkPosition(int place)
	{
		boolean isOnPos = false;
		
		// get position of front left, right wheels
		Vector2 posLeftWheel = leftWheel.getPosition();
		CGPoint posLeft = new CGPoint();
		posLeft.x = posLeftWheel.x;
		posLeft.y = posLeftWheel.y;
		Vector2 posRightWheel = rightWheel.getPosition();
		CGPoint posRight = new CGPoint();
		posRight.x = posRightWheel.x;
		posRight.y = posRightWheel.y;
		// get position of back left, right wheels
		Vector2 posLeftRearWheel = leftRearWheel.getPosition();
		CGPoint posLeftRear = new CGPoint();
		posLeftRear.x = posLeftRearWheel.x;
		posLeftRear.y = posLeftRearWheel.y;
		Vector2 posRightRearWheel = rightRearWheel.getPosition();
		CGPoint posRightRear = new CGPoint();
		posRightRear.x = posRightRearWheel.x;
		posRightRear.y = posRightRearWheel.y; 
				
		switch(place)
		{
			case 1: // check if each wheel is in correct position or not 
				boolean leftOne = false;
				boolean rightOne = false;
				boolean leftRearOne = false;
				boolean rightRearOne = false;
				leftOne = CGRect.containsPoint(parkOne, posLeft);
				rightOne = CGRect.containsPoint(parkOne, posRight);
				leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
				rightRearOne = CGRect.containsPoint(parkOne, posRightRear);			
								
				if(leftOne && rightOne && leftRearOne && rightRearOne)
				{
					// Moves the parking marker to (480, 325) px and points the arrow the other way
					// at (480, -220) px, toward the second target. tick calls this every frame, so
					// the move repeats while the truck stays in parkOne.
					_parking.setPosition(CGPoint.make(480, 325));
					isOnPos = true;
					_arrow.setPosition(CGPoint.make(480, -220));
					_arrow.setRotation(0);
				}
				break;
				
			case 2: // check if each wheel is in correct position or not 
				boolean leftTwo = false;
				boolean rightTwo = false;
				boolean leftRearTwo = false;
				boolean rightRearTwo = false;
				leftTwo = CGRect.containsPoint(parkTwo, posLeft);
				rightTwo = CGRect.containsPoint(parkTwo, posRight);
				leftRearTwo = CGRect.containsPoint(parkTwo, posLeftRear);
				rightRearTwo = CGRect.containsPoint(parkTwo, posRightRear);
								
				if(leftTwo && rightTwo && leftRearTwo && rightRearTwo)
					isOnPos = true;
				break;			
		}
			
		return isOnPos;
	}
	
	/**
	 * Cancels the body's sideways velocity in one impulse. The local x axis is the wheel's side
	 * direction, and the impulse is -mass * (v · axis) * axis. For a wheel of mass 0.15625 with
	 * axis (1,0) and velocity (2,3), the dot product is 2 and the impulse is (-0.3125, 0), which
	 * leaves velocity (0,3).
	 */
	private void killOrthogonalVelocity(Body targetBody)
	{
		Vector2 velocity = targetBody.getLinearVelocity();

		Vector2 sidewaysAxis = targetBody.getWorldVector(new Vector2(1, 0));
		float dotprod = b2Dot(sidewaysAxis, velocity);
		// scaledBy refers to the same vector object as sidewaysAxis, so the axis is scaled in
		// place.
		Vector2 scaledBy = sidewaysAxis;
		scaledBy.x = scaledBy.x * dotprod;
		scaledBy.y = scaledBy.y * dotprod;

		scaledBy.x = scaledBy.x * targetBody.getMass();
		scaledBy.y = scaledBy.y * targetBody.getMass();

		scaledBy.x = -scaledBy.x;
		scaledBy.y = -scaledBy.y;

		Vector2 impulse = scaledBy;

		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
		// Also removes a tenth of the current spin each call, as angular impulse = 0.1 * inertia *
		// -omega.
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
	}

	/**
	 * Two-dimensional dot product of a and b.
	 */
	private float b2Dot(Vector2 a, Vector2 b)
	{
		return a.x * b.x + a.y * b.y;
	}
	
	/**
	 * Consumes every touch-end event without acting on it.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		return true;
	}
	
	/**
	 * Static accessors let other classes read and change the level's shared counters and win flag;
	 * the values live in static fields, not in the layer instance.
	 */
	public static int getContacts()
	{
		return contacts;
	}
	
	public static void setContacts(int newContacts)
	{
		contacts = newContacts;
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
	 * Per-frame update: step the physics, apply controls, update the timers, count contacts, check
	 * targets, then sync the sprites. The sprites are synced last, so they show the positions
	 * after all of this tick's changes.
	 */
	public synchronized void tick(float delta)
	{
		synchronized (_world)
		{
			// Steps the world by the frame time with 8 velocity iterations and 1 position
			// iteration.
			_world.step(delta, 8, 1);
		}
		
		// Reads the control chosen in scene(). An x paddle of 0.5 gives a steering angle of -0.5 *
		// 0.8975979 ≈ -0.4488, and a y paddle of 1 gives an engine speed of 7. A negative y turns
		// the reverse light on.
		if (ster == 1)
        {
			steeringAngle = -Joy.getXpaddle() * (MAX_STEER_ANGLE);
			engineSpeed = Joy.getYpaddle() * (HORSEPOWERS);
			if(Joy.getYpaddle() < 0)
                _reverseLight.setVisible(true);
			else
                _reverseLight.setVisible(false);
        }
		else if (ster == 2)
		{
			steeringAngle = -Pedals.getXpaddle() * (MAX_STEER_ANGLE);
			engineSpeed = Pedals.getYpaddle() * (HORSEPOWERS);
			if(Pedals.getYpaddle() < 0)
                _reverseLight.setVisible(true);
			else
                _reverseLight.setVisible(false);
		}
		else
		{
			steeringAngle = -Wheel.getXpaddle() * (MAX_STEER_ANGLE);
			engineSpeed = Wheel.getYpaddle() * (HORSEPOWERS);
			if(Wheel.getYpaddle() < 0)
                _reverseLight.setVisible(true);
			else
                _reverseLight.setVisible(false);
		}

		// remove sideways velocity of the front wheels
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		
		// The rear wheels are kept from sliding sideways, and the brake works, only on grip areas.
		// Elsewhere the rear slides freely, and braking only lights the brake light.
		if(checkGrip())
		{
			killOrthogonalVelocity(leftRearWheel);
			killOrthogonalVelocity(rightRearWheel);
			if(Hud.getBreaking())
			{
				Vector2 velocity = truckBody.getLinearVelocity();
				// Replaces the truck's velocity with one hundredth of its reverse, so (4, -2)
				// becomes (-0.04, 0.02).
				truckBody.setLinearVelocity(-velocity.x / 100, -velocity.y / 100);
                _brakeLight.setVisible(true);
			}
			else
                _brakeLight.setVisible(false);
		}
		else
			if(Hud.getBreaking())
                _brakeLight.setVisible(true);
			else
                _brakeLight.setVisible(false);

		// engine force
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y = ldirection.y * engineSpeed;
		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y = rdirection.y * engineSpeed;

		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// front left joint | front right joint
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		float mspeeds = STEER_SPEED * mspeed;
		leftJoint.setMotorSpeed(mspeeds);

		mspeed = steeringAngle - rightJoint.getJointAngle();
		mspeeds = STEER_SPEED * mspeed;
		rightJoint.setMotorSpeed(mspeeds);
		
		timer++;
		
		// The Hud shows time before it is raised, so the first display reads 0. timer then
		// restarts at 0, which makes each step 61 ticks long.
		if(timer > 60)
		{
			// update time
			Hud.setTime(Integer.toString(time));
			time++;	
			// return possible for timer
			timer = 0;
			
			// update flashing stripes
			if(toogleParking)
			{
				if(toogleCarAlarm)
					_carAlarm.setVisible(false);
				else
                    _carAlarm.setVisible(false);
				_parking.setVisible(false);
				toogleParking = false;
			}
			else
			{
				if(toogleCarAlarm)
                    _carAlarm.setVisible(true);
				else
                    _carAlarm.setVisible(false);
                _parking.setVisible(true);
				toogleParking = true;
			}
		}
		// Runs once, on the 60th tick, because prepare is cleared here. It arms the contact
		// listener and clears any win or contact state.
		if(timer == 60 && prepare)
		{
			prepare = false;
			truckBody.setType(BodyDef.BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}
		
		// Counts a collision only when the rounded contact point changes, so a touch that lasts
		// across frames at one spot is counted once.
		if(!_contactListener.mContacts.isEmpty())
		{
			Vector2 actPos = new Vector2();
            for (MyContactListener.MyContact contact : _contactListener.mContacts) {
                // Rounds each coordinate to the nearest 0.5 m: 3.26 becomes round(6.52) = 7, then
                // 3.5. Only the last contact in the list is kept.
                double roundOne = Math.round(contact.contactPoint.x * 2);
                double roundTwo = Math.round(contact.contactPoint.y * 2);
                actPos = new Vector2((float) (roundOne * 0.5), (float) (roundTwo * 0.5));
            }

			if(actPos.x != tempPos.x || actPos.y != tempPos.y)
			{
				tempPos = actPos; 
				contacts++;
				// A new contact freezes the level by stopping tick.
				unschedule(tickCallback);
			}
		}
		else
			tempPos = new Vector2(0,0);
		
		
		// checkPosition(1) runs on every tick, even after firstParking, so its sprite moves
		// repeat; the body of this if runs only once.
		if(checkPosition(1) && !firstParking)
		{
			firstParking = true;
			toogleCarAlarm = false;
			_carAlarm.setVisible(false);
			_car.setVisible(true);
			// Removes the crash car from both the layer and the world, and shows the carried car
			// in its place on the truck.
			removeChild(_crashCar, true);
			_world.destroyBody(crashCar);
		}
		
		if(firstParking)
		{
			// The win counts only after the first target has been reached.
			if(checkPosition(2))
			{  
				isWin = true;
				// Lowers time by one before freezing the level, so the stored value is one less
				// than its count at the moment of winning.
				time--;
				unschedule(tickCallback);			
			}
		}
		
		// update sprite image position
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		for (Iterator<Body> i = bodyArray.iterator(); i.hasNext();)
		{			
			Body b = i.next();
			Object userData = b.getUserData();
			if(userData != null)
			{
				if(userData instanceof CCSprite)
				{
					final CCSprite sprite = (CCSprite)userData;
					
					sprite.setPosition(
							b.getPosition().x * PTM_RATIO, // pozycja x
							b.getPosition().y * PTM_RATIO); // pozycja y
					
					// The angle is negated because cocos2d rotates sprites clockwise, while Box2D
					// angles run counter-clockwise.
					sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
				}
			}
		}
	}
	
	/**
	 * Tears down the level when the layer leaves the stage: it removes the control and Hud nodes
	 * and the body sprites, destroys every body, then disposes of the world.
	 */
	@Override
	public void onExit() {
	    super.onExit();	    
	    
	    // Uses the same ster value as scene() to remove the control node that was created.
	    if (ster == 1)
			removeChild(Joy, true);
		else if (ster == 2)
			removeChild(Pedals, true);
		else
			removeChild(Wheel, true);
	    removeChild(Hud, true);	
	    removeChild(_parking, true);
	    removeChild(_reverseLight, true);
        removeChild(_brakeLight, true);
	    
	    Array<Body> bodyArray = new Array<Body>();
	    // The body list is copied into the array first, so destroying bodies inside the loop does
	    // not disturb the iteration.
	    _world.getBodies(bodyArray);
	    for (Iterator<Body> i = bodyArray.iterator(); i.hasNext();)
	    {
	    	Body b = i.next();
	    	Object userData = b.getUserData();
	    	if(userData != null)
	    	{
	    		// The cast holds because every setUserData call in this class passes a CCSprite.
	    		final CCSprite sprite = (CCSprite)userData;	    		
	    		removeChild(sprite, true);	    		
	    	}
	    	_world.destroyBody(b);
	    }

	   // The world is disposed only after all its bodies are destroyed; nothing may step it
	   // afterwards.
	   _world.dispose();
	   removeAllChildren(true);
	  	    
	   // Asks the JVM to run garbage collection after the teardown.
	   System.gc();
	}
}
