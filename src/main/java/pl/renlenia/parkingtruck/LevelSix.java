/*
 * Runs one parking level as a cocos2d layer over a Box2D world with no gravity. The constructor
 * builds the backdrop, the target zone, a four-wheeled truck, static obstacles and boundary walls,
 * then schedules tick once per frame. Each tick steps the physics and turns the chosen control
 * node's input into steering motor speeds and drive forces on the front wheels. It then counts new
 * collisions from the contact listener, checks whether all four wheels sit in the target zone, and
 * copies every body's position and angle onto the sprite stored as its user data. A newly counted
 * collision or a win stops the loop by unscheduling tick. The static control nodes, contact count,
 * win flag and time are shared by scene, tick and the static accessors.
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

public class LevelSix extends CCLayer {

    /**
     * Pixels per Box2D meter: pixel values are divided by 32 going into the world and multiplied
     * back for sprites, so 130 px becomes 4.0625 m.
     */
    protected static final float PTM_RATIO = 32f;
    protected final World _world;

    private CCSprite _parking;
    private CCSprite _reverseLight;
    private CCSprite _brakeLight;
    /**
     * Target zone in world meters, not pixels, because checkPosition tests Box2D body positions
     * against it.
     */
    private CGRect parkOne;

    private Body truckBody;
    private Body leftWheel;
    private Body rightWheel;
    private Body leftRearWheel;
    private Body rightRearWheel;

    /**
     * Front wheel joints; tick sets their motor speeds so the wheels turn toward steeringAngle.
     */
    private RevoluteJoint leftJoint;
    private RevoluteJoint rightJoint;

    /**
     * Angle in radians reached when a control reports full sideways deflection of 1 or -1.
     */
    private final float MAX_STEER_ANGLE = 0.8975979f;
    /**
     * Gain of the steering motors: motor speed is this value times the angle still left to turn.
     */
    private final float STEER_SPEED = 3.0f;
    /**
     * Scales the control's forward value into the force pushed on each front wheel, so a value of
     * 0.5 gives 5.
     */
    private final float HORSEPOWERS = 10.0f;

    /**
     * Half extents in meters passed to setAsBox, so each wheel box is 8 by 20 pixels.
     */
    private float wheelSizeX = 0.125f;
    private float wheelSizeY = 0.3125f;

    //variables to control motion of the car
    private float engineSpeed = 0.0f;
    /**
     * Target angle for both front wheel joints, recomputed from the control every tick.
     */
    private float steeringAngle = 0.0f;

    /**
     * Collision count and win flag are static so other classes can use them through the accessors;
     * scene and the 60th tick both reset them.
     */
    private static int contacts = 0;
    private static boolean isWin = false;

    /**
     * Counter shown on the Hud, raised once every 61 ticks.
     */
    private static int time = 0;
    /**
     * Ticks since time last changed; it counts up to 61 and then wraps to 0.
     */
    private int timer = 0;

    /**
     * True until the truck is switched from static to dynamic on the 60th tick.
     */
    private boolean prepare = true;
    /**
     * Mirrors whether the parking sprite is visible, so it can be flipped on each time step.
     */
    private boolean toogleParking = true;
    
    /**
     * Installed only when the truck turns dynamic, so no contacts are reported during the first 60
     * ticks.
     */
    private MyContactListener _contactListener = new MyContactListener();
    /**
     * Last counted contact point after rounding; a repeat of this point is not counted again.
     */
    private Vector2 tempPos;
    
    /**
     * Control nodes are static so tick can reach the one that scene added; only the node matching
     * ster is created for a scene.
     */
    private static Hud Hud;
    private static Pedals Pedals;
    private static Joystick Joy;
    private static SteeringWheel Wheel;
    /**
     * Control selector: 1 is the joystick, 2 the pedals, any other value the steering wheel.
     */
    private static int ster;
    
    /**
     * Wraps tick in one callback object so the same instance can later be unscheduled after a
     * crash or a win.
     */
    private UpdateCallback tickCallback = new UpdateCallback() {
		@Override
		public void update(float d) {
			tick(d);
		}
	};
    
	/**
	 * Builds the scene: the layer first, then the control node picked by steering, then the Hud,
	 * then resets the shared counters. The constructor reads neither ster nor the controls, and
	 * tick only runs once scheduled frames arrive, so setting them after creating the layer is
	 * still in time.
	 */
	public static CCScene scene(int steering) {
		CCScene scene = CCScene.node();
		CCLayer layer = new LevelSix();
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
		
		// Reset here so a count, win or time left from an earlier run does not carry into this
		// one.
		contacts = 0;
		isWin = false;
		time = 0;
		
		return scene;
	}
	
	
	protected LevelSix() {
		//Turning off accelerometer.
		setIsAccelerometerEnabled(false);

		//World without gravity.
		Vector2 gravity = new Vector2(0.0f, 0.0f);
		// Lets resting bodies sleep; the truck and its wheels opt out of sleeping in addTruck.
		boolean doSleep = true;
		_world = new World(gravity, doSleep);
		
		// Four background tiles are placed around the origin at plus and minus 320 by 200 pixels.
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

        tempPos = new Vector2(0.0f,0.0f);

        // Order matters for drawing: children with equal z are drawn in the order they are added,
        // so the zone sprite goes under the truck and the obstacles.
        addParkingPlace();
        addTruck();
        addEnviroment();
        setScreenEdges();

        // From here tick runs every frame until it unschedules itself.
        schedule(tickCallback);
	}
	

	
	/**
	 * Builds the truck as one body with two steerable front wheels on revolute joints and two rear
	 * wheels locked by prismatic joints, each body carrying its sprite as user data. Wheel offsets
	 * are meters from the start point, so the left front wheel lands at (4.0625 - 0.5, -9.375 +
	 * 2.375) = (3.5625, -7.0).
	 */
	private void addTruck() {
        // 130 and -300 pixels become (4.0625, -9.375) meters.
        Vector2 CAR_STARTING_POS = new Vector2(130f/PTM_RATIO, -300f/PTM_RATIO);

        Vector2 leftFrontWheelPosition = new Vector2(-0.5f, 2.375f);
        Vector2 rightFrontWheelPosition = new Vector2(0.5f, 2.375f);

        Vector2 leftRearWheelPosition = new Vector2(-0.5f, -2.4375f);
        Vector2 rightRearWheelPosition = new Vector2(0.5f, -2.4375f);

        // Sprites start at the origin; tick moves each one onto its body every frame.
        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
        _wheelOne.setPosition(CGPoint.make(0,0));
        addChild(_wheelOne);
        
        CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
        _wheelTwo.setPosition(CGPoint.make(0,0));
        addChild(_wheelTwo);
        
        CCSprite _truck = CCSprite.sprite("bus1.png");
        _truck.setPosition(CGPoint.make(0,0));
        addChild(_truck);
        
        // The light sprites are kept in fields because tick toggles their visibility.
        _reverseLight = CCSprite.sprite("truckBack.png");
        _reverseLight.setPosition(CGPoint.make(0,0));
        addChild(_reverseLight);
        
        _brakeLight = CCSprite.sprite("truckStop.png");
        _brakeLight.setPosition(CGPoint.make(0,0));
        addChild(_brakeLight);
        
        BodyDef truckBodyDef = new BodyDef();
        // Starts static and is made dynamic only when tick clears prepare, so the truck cannot
        // move during the first 60 ticks.
        truckBodyDef.type = BodyDef.BodyType.StaticBody;
        truckBodyDef.linearDamping = 0.5f;
        truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        
        truckBody = _world.createBody(truckBodyDef);

        BodyDef leftWheelDef = new BodyDef();
        leftWheelDef.position.set(CAR_STARTING_POS);
        leftWheelDef.type = BodyDef.BodyType.DynamicBody;
        // set then add places the wheel at the start point plus its offset.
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

        //Organizing truck's body
        PolygonShape truckBoxDef = new PolygonShape();
        // Half extents of 41/64 and 179/64 m give a 41 by 179 pixel box at 32 pixels per meter.
        truckBoxDef.setAsBox(41f/64f, 179f/64f);
        FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1.0f;
        truckBodyFixtureDef.restitution = 0;
        truckBody.createFixture(truckBodyFixtureDef);

        //Organizing wheels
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
        //rear wheels share a negative group and never collide with each other
        leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

        PolygonShape rightRearWheelShapeDef = new PolygonShape();
        rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
        rightRearWheelShapeFixtureDef.density = 1.0f;
        rightRearWheelShapeFixtureDef.friction = 1.0f;
      //rear wheels share a negative group and never collide with each other
        rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
        rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

        //Joints organizing
        RevoluteJointDef leftJointDef = new RevoluteJointDef();
        // The anchor is the wheel's own center, so the wheel pivots in place about that point.
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected = false;
        // The motor drives the joint angle: tick sets its speed each frame, and maxMotorTorque
        // caps how hard it can push the wheel toward that speed.
        leftJointDef.enableMotor = true;
        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        leftJointDef.maxMotorTorque = 100;

        RevoluteJointDef rightJointDef = new RevoluteJointDef();
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
        rightJointDef.collideConnected = false;
        rightJointDef.enableMotor = true;
        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        rightJointDef.maxMotorTorque = 100;

        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

        PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
        // The axis is x, and both translation limits are 0 with the limit enabled; the rear wheel
        // can neither slide along that axis nor turn relative to the truck.
        leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1f,0f));
        leftRearJointDef.enableLimit = true;
        leftRearJointDef.upperTranslation = 0;
        leftRearJointDef.lowerTranslation = 0;
        leftRearJointDef.collideConnected = false;

        PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
        rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1f,0f));
        rightRearJointDef.enableLimit = true;
        rightRearJointDef.upperTranslation = 0;
        rightRearJointDef.lowerTranslation = 0;
        rightRearJointDef.collideConnected = false;

        _world.createJoint(leftRearJointDef);
        _world.createJoint(rightRearJointDef);

        //Adding user data to objects
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        // The rear wheels carry the reverse and brake light sprites as user data, so tick moves
        // the lights with the rear axle.
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);
        


        //Disable sleeping
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);
        
        // Rotates only the truck body; the wheel bodies keep their unrotated start positions, and
        // the joints then have to pull them into line.
        truckBody.setTransform(CAR_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(-90f));
        
        //Game follows truck
        runAction(CCFollow.action(_truck));
        
        // Each fixture keeps its own copy of its shape, so the native shapes can be freed here.
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
    }
	
	/**
	 * Creates the static obstacles (trees, a house, barriers and bollards), each a sprite plus a
	 * static box body. One PolygonShape and one FixtureDef are reused: each group resets the box
	 * before creating its fixtures, which works because a fixture copies the shape when it is
	 * created.
	 */
	private void addEnviroment() {
		// Array sizes must match the body arrays below, because body i takes sprite i as its user
		// data.
		CCSprite[] _barriers = new CCSprite[16];
		CCSprite[] _bollards = new CCSprite[10];
		CCSprite[] _trees = new CCSprite[3];
		
		for (int i = 0; i < _barriers.length; i++) {
			_barriers[i] = CCSprite.sprite("barrier1.png");
			_barriers[i].setPosition(CGPoint.make(0, 0));
			addChild(_barriers[i]);
		}
		
		for (int i = 0; i < _bollards.length; i++) {
			_bollards[i] = CCSprite.sprite("bollard.png");
			_bollards[i].setPosition(CGPoint.make(0, 0));
			addChild(_bollards[i]);
		}
		
		
		            
		for (int i = 0; i < _trees.length; i++) {
			_trees[i] = CCSprite.sprite("tree1ice.png");
			_trees[i].setPosition(CGPoint.make(0, 0));
			addChild(_trees[i]);
		}
		
		// One definition at the origin serves every body; each body is moved afterwards with
		// setTransform.
		BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyDef.BodyType.StaticBody;
        
        Body[] treesBody = new Body[3];
        
        PolygonShape box = new PolygonShape();
		// Half extents of 20/64 m give a 20 by 20 pixel box for each tree.
		box.setAsBox(20/64f, 20/64f);
		
		FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = box;
        boxFixture.restitution = 0;
		
		for (int i = 0; i < treesBody.length; i++) {
			treesBody[i] = _world.createBody(staticBodyDef);
			treesBody[i].createFixture(boxFixture);
			treesBody[i].setUserData(_trees[i]);
		}
		
		treesBody[0].setTransform(new Vector2(-190/PTM_RATIO, -60/PTM_RATIO), treesBody[0].getAngle());
		treesBody[1].setTransform(new Vector2(-260/PTM_RATIO, 140/PTM_RATIO), treesBody[1].getAngle());
		treesBody[2].setTransform(new Vector2(0f, -160/PTM_RATIO), treesBody[2].getAngle());
		
		
		CCSprite _house = CCSprite.sprite("house1ice.png");
        _house.setPosition(CGPoint.make(0, 0));
        addChild(_house);

        Body houseBody = _world.createBody(staticBodyDef);
        // A 154 by 76 pixel box for the house.
        box.setAsBox(77/PTM_RATIO, 38/PTM_RATIO);
   
		boxFixture.shape = box;
		houseBody.createFixture(boxFixture);
		houseBody.setUserData(_house);
		houseBody.setTransform(new Vector2(255f/PTM_RATIO, -150f/PTM_RATIO), houseBody.getAngle());
     
        
        Body[] barriersBody = new Body[16];
        
        // A 4 by 59 pixel upright box; bodies turned by plus or minus 90 degrees lie across
        // instead.
        box.setAsBox(2/PTM_RATIO, 29.5f/PTM_RATIO);
        
        
		boxFixture.shape = box;
		
		for (int i = 0; i < barriersBody.length; i++) {
			barriersBody[i] = _world.createBody(staticBodyDef);
			barriersBody[i].createFixture(boxFixture);
			barriersBody[i].setUserData(_barriers[i]);
		}
		
		// Positions are pixels divided by PTM_RATIO, so -65 and -30 px give (-2.03125, -0.9375) m.
		barriersBody[0].setTransform(new Vector2(-65f/PTM_RATIO, -30f/PTM_RATIO), barriersBody[0].getAngle());
		barriersBody[1].setTransform(new Vector2(-25/PTM_RATIO, -75/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(90f));
		barriersBody[2].setTransform(new Vector2(50/PTM_RATIO, -75/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(90f));
		barriersBody[3].setTransform(new Vector2(125/PTM_RATIO, -75/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(90f));
		barriersBody[4].setTransform(new Vector2(200/PTM_RATIO, -75/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(90f));
		barriersBody[5].setTransform(new Vector2(-25/PTM_RATIO, 20/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[6].setTransform(new Vector2(50/PTM_RATIO, 20/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[7].setTransform(new Vector2(125/PTM_RATIO, 20/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[8].setTransform(new Vector2(200/PTM_RATIO, 20/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[9].setTransform(new Vector2(20/PTM_RATIO, -250/PTM_RATIO), barriersBody[9].getAngle());
		barriersBody[10].setTransform(new Vector2(60/PTM_RATIO, -215/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[11].setTransform(new Vector2(135/PTM_RATIO, -215/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[12].setTransform(new Vector2(210/PTM_RATIO, -215/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[13].setTransform(new Vector2(285/PTM_RATIO, -215/PTM_RATIO), ccMacros.CC_DEGREES_TO_RADIANS(-90f));
		barriersBody[14].setTransform(new Vector2(20/PTM_RATIO, -310/PTM_RATIO), barriersBody[14].getAngle());
		barriersBody[15].setTransform(new Vector2(20/PTM_RATIO, -370/PTM_RATIO), barriersBody[15].getAngle());
		
		Body[] bollardsBody = new Body[10];
		// A 14 by 14 pixel box for each bollard.
		box.setAsBox(7/PTM_RATIO, 7/PTM_RATIO);
		boxFixture.shape = box;
		
		for (int i = 0; i < bollardsBody.length; i++) {
			bollardsBody[i] = _world.createBody(staticBodyDef);
			bollardsBody[i].createFixture(boxFixture);
			bollardsBody[i].setUserData(_bollards[i]);
		}
		
		bollardsBody[0].setTransform(new Vector2(270/PTM_RATIO, 20/PTM_RATIO), bollardsBody[0].getAngle());
		bollardsBody[1].setTransform(new Vector2(330/PTM_RATIO, 20/PTM_RATIO), bollardsBody[1].getAngle());
		bollardsBody[2].setTransform(new Vector2(390/PTM_RATIO, 20/PTM_RATIO), bollardsBody[2].getAngle());
		bollardsBody[3].setTransform(new Vector2(450/PTM_RATIO, 20/PTM_RATIO), bollardsBody[3].getAngle());
		bollardsBody[4].setTransform(new Vector2(510/PTM_RATIO, 20/PTM_RATIO), bollardsBody[4].getAngle());
		bollardsBody[5].setTransform(new Vector2(570/PTM_RATIO, 20/PTM_RATIO), bollardsBody[5].getAngle());
		bollardsBody[6].setTransform(new Vector2(630/PTM_RATIO, 20/PTM_RATIO), bollardsBody[6].getAngle());
		bollardsBody [7].setTransform(new Vector2(375/PTM_RATIO, -90/PTM_RATIO), bollardsBody[7].getAngle());
		bollardsBody[8].setTransform(new Vector2(375/PTM_RATIO, -200/PTM_RATIO), bollardsBody[8].getAngle());
		bollardsBody[9].setTransform(new Vector2(420/PTM_RATIO, -145/PTM_RATIO), bollardsBody[9].getAngle());
		
        // Freed only after the last group, since every group reset and reused it.
        box.dispose();
	}
	
	
	/**
	 * Encloses the play area with four static walls, each 5 pixels thick on either side of its
	 * center line. The long walls span 1280 pixels at y = ±405 and the short ones 800 pixels at x
	 * = ±645, so their inner faces lie at ±400 and ±640 pixels.
	 */
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyDef.BodyType.StaticBody;
        Body[] edgesBody = new Body[4];
		PolygonShape longBox = new PolygonShape();
		longBox.setAsBox(640/PTM_RATIO, 5/PTM_RATIO);
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(5/PTM_RATIO, 400/PTM_RATIO);
		FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = longBox;
        boxFixture.restitution = 0;
		
        edgesBody[0] =_world.createBody(staticBodyDef);
        edgesBody[0].createFixture(boxFixture);
        edgesBody[0].setTransform(new Vector2(0f, -405/PTM_RATIO), edgesBody[0].getAngle());
        edgesBody[1] = _world.createBody(staticBodyDef);
        edgesBody[1].createFixture(boxFixture);
        edgesBody[1].setTransform(new Vector2(0f, 405/PTM_RATIO), edgesBody[1].getAngle());
        
        // The shared FixtureDef is switched to the vertical box before the two side walls are
        // created.
        boxFixture.shape = shortBox;
        edgesBody[2] = _world.createBody(staticBodyDef);
        edgesBody[2].createFixture(boxFixture);
        edgesBody[2].setTransform(new Vector2(-645/PTM_RATIO, 0f), edgesBody[2].getAngle());
        edgesBody[3] = _world.createBody(staticBodyDef);
        edgesBody[3].createFixture(boxFixture);
        edgesBody[3].setTransform(new Vector2(645/PTM_RATIO, 0f), edgesBody[3].getAngle());	
		longBox.dispose();
		shortBox.dispose();
	}

	
	/**
	 * Places the blinking zone sprite and the rectangle that the win check uses.
	 */
	private void addParkingPlace() {
		
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(80, -30));
		addChild(_parking);
		
		CGPoint point = new CGPoint();
		// The rect spans x from -50 to 130 and y from -70 to 5 pixels, stored in meters: origin
		// (-1.5625, -2.1875) and size (5.625, 2.34375).
		point = CGPoint.make(-50/PTM_RATIO, -70/PTM_RATIO);
		CGSize size = CGSize.make(180/PTM_RATIO, 75/PTM_RATIO);
		
		parkOne = new CGRect (point,size);
		
	}
	
	
	/**
	 * True only when the origins of all four wheel bodies lie inside parkOne; the argument is not
	 * read. For example, wheels at x from 0 to 1 m and y from -1.5 to -0.5 m all pass, while a
	 * wheel at y 0.5 m fails because the rect's top edge is at 0.15625 m.
	 */
	private boolean checkPosition(int i) {
		
		boolean isOnPos = false;
		
		// Body positions are in meters, the same units as parkOne.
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
		
		if (leftOne && rightOne && leftRearOne && rightRearOne) {
			isOnPos = true;
		}
		
		return isOnPos; 
	
		
	}
	
	//Cancels the sideways velocity of the body and damps its spin
	private void killOrthogonalVelocity(Body targetBody) {
		
		// The world vector of local (1,0) is the wheel's sideways axis, since drive force goes
		// along local y. Its dot product with the velocity is the sideways speed; multiplied by
		// the mass and negated, it becomes the impulse that cancels that speed. A wheel of 0.25 by
		// 0.625 m at density 1 has a mass of 0.15625, so a sideways speed of 2 m/s gives an
		// impulse of -0.3125.
		Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1,0));
		float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
		currentRightNormal.x *= value;
		currentRightNormal.y *= value;
		currentRightNormal.x *= targetBody.getMass();
		currentRightNormal.y *= targetBody.getMass();
		
		currentRightNormal.x = -currentRightNormal.x;
		currentRightNormal.y = -currentRightNormal.y;
		
		Vector2 impulse = currentRightNormal;
		Vector2 point = targetBody.getWorldCenter();
		
		targetBody.applyLinearImpulse(impulse, point, true);
		// An angular impulse divided by inertia changes the spin rate, so this removes 1% of the
		// spin on each call; 10 rad/s drops by 0.1.
		targetBody.applyAngularImpulse(0.01f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
		
	}
	
	/**
	 * Plain 2D dot product.
	 */
	private float b2Dot(Vector2 a, Vector2 b) {
		
		return a.x * b.x + a.y * b.y;
		
	}
	
	/**
	 * Static accessors for the counters shared across instances; scene resets all three.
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
    public boolean ccTouchesEnded(MotionEvent event) {
        // Consumes touch-end events without acting on them.
        return true;
    }
	
	 /**
	  * One frame: step the physics, apply input, advance the counters, handle contacts and the win
	  * check, then sync the sprites. Unscheduling does not end the current call, so a crash or a
	  * win still reaches the sprite sync below.
	  */
	 public synchronized void tick(float delta) {
	       synchronized (_world) {
	           // 8 velocity and 1 position iterations, run while holding the world's lock so other
	           // code synchronized on it cannot run during a step.
	           _world.step(delta, 8, 1);
	       }
	       
	       //Jostick control
	       if (ster == 1) {
	    	 //Steering
		       steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
		     //Engine speed
		       engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
		       // Example: x 0.5 and y -0.3 give steeringAngle -0.449 rad and engineSpeed -3, and
		       // the negative y shows the reverse light.
		       if (Joy.getYpaddle() < 0) {
		    	   _reverseLight.setVisible(true);
		       } else {
		    	   _reverseLight.setVisible(false);
		       }
	       } else if (ster == 2) {
	    	   // Same mapping as the joystick branch, read from the pedals node instead.
	    	   steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
			     //Engine speed
			       engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
			       if (Pedals.getYpaddle() < 0) {
			    	   _reverseLight.setVisible(true);
			       } else {
			    	   _reverseLight.setVisible(false);
			       }
	       } else {
	    	   steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
			     //Engine speed
			       engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
			       if (Wheel.getYpaddle() < 0) {
			    	   _reverseLight.setVisible(true);
			       } else {
			    	   _reverseLight.setVisible(false);
			       }
	       }

	       // Only the front wheels lose their sideways speed; the rear wheels are held to the
	       // truck body by their joints.
	       killOrthogonalVelocity(leftWheel);
	       killOrthogonalVelocity(rightWheel);

	       // (-sin a, cos a) is the wheel's local +y axis in world coordinates, so at angle 0 the
	       // force is (0, engineSpeed), straight along the wheel.
	       Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
	       ldirection.x = -ldirection.x * engineSpeed;
	       ldirection.y = ldirection.y * engineSpeed;

	       Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
	       rdirection.x = -rdirection.x * engineSpeed;
	       rdirection.y = rdirection.y * engineSpeed;

	       // The force is applied at each wheel's origin and wakes the body.
	       leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
	       rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

	       // Proportional steering: the motor speed is 3 times the angle still left to turn. A
	       // target of 0.45 with the joint at 0.15 gives 0.9 rad/s, slowing as the gap closes.
	       float mspeed = steeringAngle - leftJoint.getJointAngle();
	       leftJoint.setMotorSpeed(STEER_SPEED * mspeed);

	       mspeed = steeringAngle - rightJoint.getJointAngle();
	       rightJoint.setMotorSpeed(STEER_SPEED * mspeed);
	       
	         // When timer reaches 61, the Hud shows time before it is increased, so the first
	         // value shown is 0.
	         timer ++;
	         
	         if (timer > 60) {
	        	 Hud.setTime(Integer.toString(time));
	        	 time ++;
	        	timer = 0;
	        	 
	        	// Flips the zone sprite on each time step to make it blink.
	        	if (toogleParking) {
	        		_parking.setVisible(false);
	        		toogleParking = false;
	        	} else {
	        		_parking.setVisible(true);
	        		toogleParking = true;
	        	}
	         }
	         
	         // Fires once, on the 60th tick, one tick before the first time update. The truck
	         // becomes dynamic and the contact listener is installed, with the counters reset so
	         // nothing earlier counts.
	         if (timer == 60 && prepare) {
	        	 prepare = false;
	        	 
	        	 truckBody.setType(BodyDef.BodyType.DynamicBody);
	        	 truckBody.setFixedRotation(false);
	        	 
	        	 isWin = false;
	        	 contacts = 0;
	        	 
	        	 _world.setContactListener(_contactListener);
	        	 
	         }
	         
	         // _brakeLight shows while the Hud reports braking.
	         if (Hud.getBreaking()) {
	        	 _brakeLight.setVisible(true);
	         } else {
	        	 _brakeLight.setVisible(false);
	         }

	         //Contact listener
	         if (!_contactListener.mContacts.isEmpty()) {
				
				Vector2 actPos = new Vector2();

				// The loop keeps only the last contact the iterator returns. Its point is rounded
				// to the nearest 0.5 m, so (3.26, -1.74) becomes (3.5, -1.5).
				Iterator<MyContactListener.MyContact> iter = _contactListener.mContacts.iterator();
				while (iter.hasNext()) {
					MyContactListener.MyContact contact = iter.next();
					
					actPos = new Vector2((float)(Math.round(contact.contactPoint.x * 2.0f) * 0.5), (float)(Math.round(contact.contactPoint.y * 2.0f) * 0.5));
					
				}
				
				// A contact at the same rounded point as the last counted one is treated as the
				// same collision; a new point is counted and stops the loop.
				if (!((actPos.x == tempPos.x && actPos.y == tempPos.y))) {
					
					tempPos = actPos;
					contacts++;
					unschedule(tickCallback);
				}
				

			} else {
				
				// With no contacts, the remembered point resets, so a later contact near the old
				// spot counts again.
				tempPos = new Vector2(0.0f, 0.0f);
				
			}
	         
	         // A win also lowers time by one and stops the loop.
	         if (checkPosition(1)) {
	        	 isWin = true;
	        	 time--;
	        	 unschedule(tickCallback);
	         }

	         //Updating position of CCSprites
	       Array<Body> bodyArray = new Array<Body>();
	       // getBodies fills the array with every body in the world, including the walls.
	       _world.getBodies(bodyArray);
	       Iterator<Body> itr = bodyArray.iterator();
	     
	       while (itr.hasNext()) {
	           Body b = itr.next();
	           Object userData = b.getUserData();
	           // The walls carry no user data and are skipped here.
	           if (userData != null && userData instanceof CCSprite) {
	               CCSprite sprite = (CCSprite) userData;
	               sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
	               // Box2D angles are counterclockwise radians while cocos2d rotation is clockwise
	               // degrees, hence the conversion and the sign flip.
	               sprite.setRotation(-1f * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
	           }
	       }

	       
	   }
	
	/**
	 * Tears the level down: removes the control, Hud, zone and light sprites, destroys every body
	 * after removing its sprite, then disposes the world. In this class every body with user data
	 * holds a CCSprite, so the cast matches. Once disposed, the world must not be stepped again,
	 * so tick must not run after this.
	 */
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
        removeChild(_reverseLight,true);
        removeChild(_brakeLight,true);
        	
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> itr = bodyArray.iterator();
        while (itr.hasNext()) {
            Body b = itr.next();
            Object userData = b.getUserData();
            if (userData != null) {
                CCSprite sprite = (CCSprite) userData;
                removeChild(sprite, true);
            }
            // Destroying a body also removes its fixtures and any joints attached to it.
            _world.destroyBody(b);
        }

        _world.dispose();
        removeAllChildren(true);
        
        System.gc();

	}

}
