/*
 * Runs one top-down parking level on a Box2D world: a four-wheeled truck, static obstacles, a
 * truck and trailer that keep driving down the map, and rectangles in world units that decide grip
 * and parking. scene() builds the layer, picks an input layer by steering code and resets the
 * shared static counters. The constructor builds the world and schedules tick each frame. Each
 * tick steps the world, turns input into wheel forces and steering motor speeds, cancels sideways
 * wheel slide, counts collisions, checks two parking spots in order and copies body poses onto the
 * sprites held as user data.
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
 * Extends CCLayer so every sprite is a child of this layer, which the CCFollow action shifts to
 * keep the truck in view; onExit tears down both the sprites and the physics world.
 */
public class LevelFiveten extends CCLayer {
	private Body rightWheel;
	private Body leftWheel;
	private Body rightRearWheel;
	private Body leftRearWheel;
	/**
	 * Main chassis body; the two front wheels hang on revolute joints and the two rear wheels on
	 * locked prismatic joints attached to it.
	 */
	private Body truckBody;
	/**
	 * Static bodies that tick moves by setTransform each frame from staticTruckPos and
	 * staticTrailerPos rather than by forces.
	 */
	private Body staticTruckBody;
	private Body staticTrailerBody;
	
	/**
	 * Front steering joints; tick sets their motor speeds every frame so the wheels turn toward
	 * steeringAngle.
	 */
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	private CCSprite _parking;
	/**
	 * Route arrows placed by addParkingPlace; checkPosition(1) moves and turns all three once the
	 * first spot is reached.
	 */
	private CCSprite[] _arrows = new CCSprite[3];
	
	/**
	 * Parking spots as CGRect origin plus size in world units, compared against wheel centers in
	 * checkPosition.
	 */
	private CGRect parkOne;
	private CGRect parkTwo;
	
	/**
	 * Areas where checkGrip reports grip, so the rear wheels stop sliding sideways and braking
	 * slows the truck; outside them the rear wheels keep any sideways velocity.
	 */
	private CGRect gripOne;
	private CGRect gripTwo;
	private CGRect gripThree;
	private CGRect gripFour;
	private CGRect gripFive;
	private CGRect gripSix;
	private CGRect gripSeven;
	private CGRect gripEight;
	
	private final float MAX_STEER_ANGLE = 0.8975979f; // 51.4 degrees, this limits the turning angle
	private final float STEER_SPEED = 3.0f; // increase for faster steering
	private final float HORSEPOWERS = 7.0f; // Increase to gain speed
	
	/**
	 * Converts world units to layer coordinates in tick; a body at x = 15 puts its sprite at 15 *
	 * 32 = 480.
	 */
	protected static final float PTM_RATIO = 32.0f;

    /**
     * Stepped only inside a lock on itself in tick, and disposed in onExit.
     */
    protected final World _world;
    
    /**
     * Half-extents for setAsBox, so each wheel box is 0.25 wide and 0.625 long.
     */
    private float wheelSizeX = 0.125f;
    private float wheelSizeY = 0.3125f;
    
    /**
     * Both are recomputed from the input layer at the start of every tick; engineSpeed is the
     * input Y times HORSEPOWERS, steeringAngle the negated input X times MAX_STEER_ANGLE.
     */
    private float engineSpeed = 0.0f;
    private float steeringAngle = 0.00f;
    
    /**
     * Elapsed-time counter shown on the HUD; static so the accessors below can read it without an
     * instance.
     */
    private static int time = 0;
    /**
     * Frame counter that runs up to 61 and resets; tick uses it for the seconds count and the
     * one-time start delay.
     */
    private int timer = 0;
    /**
     * Number of distinct collisions counted in tick; scene() and the 60th tick reset it to zero.
     */
    private static int contacts = 0;
    private static boolean isWin = false;
    /**
     * Steering code from scene(): 1 selects the joystick, 2 the pedals, anything else the steering
     * wheel.
     */
    private static int ster = 0;
    /**
     * Set once all four wheels sit in the first spot; the second spot only counts after that.
     */
    private boolean firstParking = false;
    /**
     * True until the 60th tick, when the contact listener is attached, so touches during the first
     * 60 ticks are not counted.
     */
    private boolean prepare = true;
    /**
     * Flips every time timer passes 60, blinking the parking sign on and off.
     */
    private boolean toogleParking = true;
    
    /**
     * Static so tick and onExit reach the controls created by scene(); only the one matching ster
     * is created there, and tick reads only that one.
     */
    private static Joystick Joy;
    private static Pedals Pedals;
    private static SteeringWheel Wheel;
    private static Hud Hud;
    
    /**
     * Mutable positions of the moving truck and trailer; tick changes their y and pushes them into
     * the bodies.
     */
    private Vector2 staticTruckPos;
    private Vector2 staticTrailerPos;
    
    /**
     * Rounded point of the last counted contact; reset to (0, 0) in any tick with no contacts.
     */
    private Vector2 tempPos;
    
    /**
     * Attached to the world only on the 60th tick, not in the constructor.
     */
    private MyContactListener _contactListener = new MyContactListener();
    
    /**
     * One fixed callback instance, so the unschedule calls in tick remove exactly what the
     * constructor scheduled.
     */
    private UpdateCallback tickCallback = new UpdateCallback() {
        @Override
        public void update(float d) {
            tick(d);
        }
    };

    protected LevelFiveten() {
    	this.setIsAccelerometerEnabled(false);
        // Zero gravity because the map is seen from above; the truck moves only by the forces tick
        // applies and by damping.
        final Vector2 gravity = new Vector2(0.0f, 0.0f);
        final boolean doSleep = true;
        _world = new World(gravity, doSleep);
        
        // Four background tiles centered at x = ±320 and y = ±200 around the layer origin.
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
        
        tempPos = new Vector2(0.0f, 0.0f);
        
        // Children added later draw on top at equal z order, so parking markers lie under the
        // truck and the environment sprites lie over it.
        addParkingPlace();
        addTruck();
        addEnviroment();
 		setScreenEdges();
        
        // Runs tick every frame until a collision or a win unschedules it.
        schedule(tickCallback);
    }
    
    /**
     * Builds a scene with this level, one control layer chosen by steering, and a HUD above them.
     */
    public static CCScene scene(int steering) {
        final CCScene scene = CCScene.node();

        final CCLayer layer = new LevelFiveten();
        scene.addChild(layer);
        
        ster = steering;
        
        if(ster == 1) {
	        Joy = new Joystick(true);
	        scene.addChild(Joy);
        } else if(ster == 2) {
        	Pedals = new Pedals();
        	scene.addChild(Pedals);
        } else {
        	Wheel = new SteeringWheel();
            scene.addChild(Wheel);
        }
        
        Hud = new Hud();
        scene.addChild(Hud);
        
        // Static state would otherwise carry over from a previous run of the level.
        contacts = 0;
        isWin = false;
        time = 0;
        
        return scene;
    }
    
    /**
     * Builds the chassis and four wheels at the start position; wheel offsets are added to it, so
     * the left front wheel starts at (15 - 0.46875, -10 + 1.5625) = (14.53125, -8.4375).
     */
    private void addTruck() {
        Vector2 CAR_STARTING_POS = new Vector2(15.0f, -10.0f);
    	Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.5625f);
        Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.5625f);
    	Vector2 leftRearWheelPosition = new Vector2(-0.53125f, -1.71875f);
        Vector2 rightRearWheelPosition = new Vector2(0.53125f, -1.71875f);
    	
    	// Sprites start at the origin; tick places each one from the body that holds it as user
    	// data.
    	CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0, 0));
		addChild(_wheelOne);
    	
    	CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0, 0));
		addChild(_wheelTwo);
		
		CCSprite _truck = CCSprite.sprite("garbagetruck.png");
		_truck.setPosition(CGPoint.make(0, 0));
		addChild(_truck);
		
		// These two sprites ride on the rear wheels via user data. tick shows _reverseLight while
		// the Y input is negative and _brakeLight while braking.
		_reverseLight = CCSprite.sprite("trailerBack.png");
		_reverseLight.setPosition(CGPoint.make(0, 0));
		addChild(_reverseLight);
		
		_brakeLight = CCSprite.sprite("trailerStop.png");
		_brakeLight.setPosition(CGPoint.make(0, 0));
		addChild(_brakeLight);
    	
    	final BodyDef truckBodyDef = new BodyDef();
        truckBodyDef.type = BodyDef.BodyType.DynamicBody;
        // Damping makes the truck coast to a stop when no force is applied.
        truckBodyDef.linearDamping = 0.5f;
        truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        truckBody = _world.createBody(truckBodyDef);
        
        final BodyDef leftWheelDef = new BodyDef();
        leftWheelDef.position.set(CAR_STARTING_POS);
        leftWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftWheelDef.position.add(leftFrontWheelPosition);
        leftWheel = _world.createBody(leftWheelDef);

        final BodyDef rightWheelDef = new BodyDef();
        rightWheelDef.position.set(CAR_STARTING_POS);
        rightWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightWheelDef.position.add(rightFrontWheelPosition);
        rightWheel = _world.createBody(rightWheelDef);
        
        final BodyDef leftRearWheelDef = new BodyDef();
        leftRearWheelDef.position.set(CAR_STARTING_POS);
        leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftRearWheelDef.position.add(leftRearWheelPosition);
        leftRearWheel = _world.createBody(leftRearWheelDef);

        final BodyDef rightRearWheelDef = new BodyDef();
        rightRearWheelDef.position.set(CAR_STARTING_POS);
        rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightRearWheelDef.position.add(rightRearWheelPosition);
        rightRearWheel = _world.createBody(rightRearWheelDef);
        
        final PolygonShape truckBoxDef = new PolygonShape();
        // Half-extents, so the chassis is 1.3125 wide and 4.15625 long.
        truckBoxDef.setAsBox(0.65625f, 2.078125f);
        
        final FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1.0f;
        truckBodyFixtureDef.restitution = 0.0f;
        truckBody.createFixture(truckBodyFixtureDef);
        
        final PolygonShape leftWheelShapeDef = new PolygonShape();
        leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        
        final FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
        leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
        leftWheelShapeFixtureDef.density = 1.0f;
        // Friction of 1 matters only when a wheel touches another fixture; with zero gravity the
        // sideways grip comes from killOrthogonalVelocity.
        leftWheelShapeFixtureDef.friction = 1.0f;
        leftWheel.createFixture(leftWheelShapeFixtureDef);
        
        final PolygonShape rightWheelShapeDef = new PolygonShape();
        rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        
        final FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
        rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
        rightWheelShapeFixtureDef.density = 1.0f;
        rightWheelShapeFixtureDef.friction = 1.0f;
        rightWheel.createFixture(rightWheelShapeFixtureDef);
        
        final PolygonShape leftRearWheelShapeDef = new PolygonShape();
        leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        final FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
        leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
        leftRearWheelShapeFixtureDef.density = 1.0f;
        leftRearWheelShapeFixtureDef.friction = 1.0f;
        // Fixtures sharing a negative group index never collide with each other, so the two rear
        // wheels cannot push against one another.
        leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);
        
        final PolygonShape rightRearWheelShapeDef = new PolygonShape();
        rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        final FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
        rightRearWheelShapeFixtureDef.density = 1.0f;
        rightRearWheelShapeFixtureDef.friction = 1.0f;
        rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
        rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
        
        // Create lock between car's body and front left wheel
        final RevoluteJointDef leftJointDef = new RevoluteJointDef();
        // Anchoring at the wheel's own center makes each front wheel pivot in place for steering.
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected = false;
        // The motor turns the wheel toward the steering target; tick sets its speed and
        // maxMotorTorque caps how hard it can turn.
        leftJointDef.enableMotor = true;
        leftJointDef.upperAngle =  ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
        leftJointDef.lowerAngle =  ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
        leftJointDef.maxMotorTorque = 100.0f;
        
        // Create lock between car's body and front right wheel
        final RevoluteJointDef rightJointDef = new RevoluteJointDef();
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
        rightJointDef.collideConnected = false;
        rightJointDef.enableMotor = true;
        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
        rightJointDef.maxMotorTorque = 100.0f;
        
        // Connect wheels
        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
        
        // Create lock between car's body and back left wheel
        final PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
        // A prismatic joint along (1, 0) with both translation limits at 0 allows neither sliding
        // nor turning, so each rear wheel stays fixed to the chassis.
        leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1, 0));
        leftRearJointDef.enableLimit = true;
        leftRearJointDef.upperTranslation = 0.0f;
        leftRearJointDef.lowerTranslation = 0.0f;
        leftRearJointDef.collideConnected = false;
        
        // Create lock between car's body and back right wheel
        final PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
        rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1, 0));
        rightRearJointDef.enableLimit = true;
        rightRearJointDef.upperTranslation = 0.0f;
        rightRearJointDef.lowerTranslation = 0.0f;
        rightRearJointDef.collideConnected = false;
        
        // Connect wheels
        _world.createJoint(leftRearJointDef);
        _world.createJoint(rightRearJointDef);
        
        // The rear wheels carry the reverse and brake light sprites, so those follow the rear
        // axle; tick and onExit find every sprite through this user data.
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);
        
        // Bodies are kept awake so the per-frame forces and impulses in tick always act on them.
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);
        
        // The layer scrolls to keep the truck sprite in view.
        runAction(CCFollow.action(_truck));
        // Each fixture holds its own copy of the shape, so the shapes can be released once the
        // fixtures exist.
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
    }
    
    /**
     * Builds the sprites and static bodies for trees, lamps, hedges, buildings, parked vehicles
     * and the moving truck and trailer. One BodyDef and one PolygonShape are reused; setAsBox
     * resizes the shape between groups, and each createFixture copies its current size, so earlier
     * bodies keep their own boxes.
     */
    private void addEnviroment() {
    	CCSprite[] _cars = new CCSprite[6];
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
		
		_cars[4] = CCSprite.sprite("volvo2.png");
		_cars[4].setPosition(CGPoint.make(0, 0));
		addChild(_cars[4]);
		
		_cars[5] = CCSprite.sprite("trailer4.png");
		_cars[5].setPosition(CGPoint.make(0, 0));
		addChild(_cars[5]);
		
		CCSprite _trashOpen = CCSprite.sprite("trashOpen.png");
		_trashOpen.setPosition(CGPoint.make(-575, -355));
		addChild(_trashOpen);
		_trashOpen.setRotation(90.0f);
		
		for(int i=0; i<4; i++) {
	    	_treesOne[i] = CCSprite.sprite("tree1ice.png");
			_treesOne[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesOne[i]);
		}
		
		for(int i=0; i<3; i++) {
	    	_treesTwo[i] = CCSprite.sprite("tree2ice.png");
			_treesTwo[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesTwo[i]);
		}
		
		for(int i=0; i<10; i++) {
	    	_treesThree[i] = CCSprite.sprite("tree3ice.png");
			_treesThree[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesThree[i]);
		}
		
		for(int i=0; i<3; i++) {
			_lampOne[i] = CCSprite.sprite("lamp1.png");
			_lampOne[i].setPosition(CGPoint.make(0, 0));
			addChild(_lampOne[i]);
		}
		
		for(int i=0; i<3; i++) {
			_lampTwo[i] = CCSprite.sprite("lamp2.png");
			_lampTwo[i].setPosition(CGPoint.make(0, 0));
			addChild(_lampTwo[i]);
		}
		
		// Bodies are created at the origin and then placed with setTransform.
		final BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		Body[] treesBodyOne = new Body[4];
		
		PolygonShape box = new PolygonShape();
    	box.setAsBox(0.3125f, 0.3125f);
    	
    	FixtureDef boxFixture = new FixtureDef();
    	boxFixture.shape = box;
    	boxFixture.restitution = 0.0f;
    	
    	for(int i=0; i<4; i++) {
    		treesBodyOne[i] = _world.createBody(staticBodyDef);
    		treesBodyOne[i].createFixture(boxFixture);
    		treesBodyOne[i].setUserData(_treesOne[i]);
    	}
    	
    	// Positions are world units; 18.125 lands at 580 in layer coordinates once tick applies
    	// PTM_RATIO.
    	treesBodyOne[0].setTransform(18.125f, 10.3125f, treesBodyOne[0].getAngle());
    	treesBodyOne[1].setTransform(18.125f, 3.90625f, treesBodyOne[1].getAngle());
    	treesBodyOne[2].setTransform(18.125f, -7.34375f, treesBodyOne[2].getAngle());
    	treesBodyOne[3].setTransform(-14.21875f, 6.5625f, treesBodyOne[2].getAngle());
    	
    	Body[] treesBodyTwo = new Body[3];
    	
    	box.setAsBox(0.21875f, 0.21875f);
    	boxFixture.shape = box;
    	
    	for(int i=0; i<3; i++) {
    		treesBodyTwo[i] = _world.createBody(staticBodyDef);
    		treesBodyTwo[i].createFixture(boxFixture);
    		treesBodyTwo[i].setUserData(_treesTwo[i]);
    	}
    	
    	treesBodyTwo[0].setTransform(2.03125f, -8.75f, treesBodyTwo[0].getAngle());
    	treesBodyTwo[1].setTransform(-1.5625f, 1.5625f, treesBodyTwo[1].getAngle());
    	treesBodyTwo[2].setTransform(-1.5625f, 6.5625f, treesBodyTwo[2].getAngle());
    	
    	Body[] treesBodyThree = new Body[10];
    	
    	box.setAsBox(0.15625f, 0.15625f);
    	boxFixture.shape = box;
    	
    	for(int i=0; i<10; i++) {
    		treesBodyThree[i] = _world.createBody(staticBodyDef);
    		treesBodyThree[i].createFixture(boxFixture);
    		treesBodyThree[i].setUserData(_treesThree[i]);
    	}
    	
    	treesBodyThree[0].setTransform(-5.78125f, 11.5625f, treesBodyThree[0].getAngle());
    	treesBodyThree[1].setTransform(9.375f, 5.3125f, treesBodyThree[1].getAngle());
    	treesBodyThree[2].setTransform(9.375f, 0.9375f, treesBodyThree[2].getAngle());
    	treesBodyThree[3].setTransform(9.375f, -3.4375f, treesBodyThree[3].getAngle());
    	treesBodyThree[4].setTransform(-12.8125f, -6.25f, treesBodyThree[4].getAngle());
    	treesBodyThree[5].setTransform(-12.8125f, -10.46875f, treesBodyThree[5].getAngle());
    	treesBodyThree[6].setTransform(-9.375f, -6.25f, treesBodyThree[6].getAngle());
    	treesBodyThree[7].setTransform(-9.375f, -10.46875f, treesBodyThree[7].getAngle());
    	treesBodyThree[8].setTransform(-5.9375f, -6.25f, treesBodyThree[8].getAngle());
    	treesBodyThree[9].setTransform(-5.9375f, -10.46875f, treesBodyThree[9].getAngle());
    	
    	Body[] lampBodyOne = new Body[3];
    	
    	box.setAsBox(0.125f, 0.0625f);
    	boxFixture.shape = box;
    	
    	for(int i=0; i<3; i++) {
    		lampBodyOne[i] = _world.createBody(staticBodyDef);
    		lampBodyOne[i].createFixture(boxFixture);
    		lampBodyOne[i].setUserData(_lampOne[i]);
    	}
    	
    	lampBodyOne[0].setTransform(-1.5625f, 4.21875f, lampBodyOne[0].getAngle());
    	lampBodyOne[1].setTransform(-1.5625f, -0.78125f, lampBodyOne[1].getAngle());
    	lampBodyOne[2].setTransform(-9.21875f, -8.125f, lampBodyOne[2].getAngle());
    	
    	Body[] lampBodyTwo = new Body[3];
    	for(int i=0; i<3; i++) {
    		lampBodyTwo[i] = _world.createBody(staticBodyDef);
    		lampBodyTwo[i].createFixture(boxFixture);
    		lampBodyTwo[i].setUserData(_lampTwo[i]);
    	}
    	
    	lampBodyTwo[0].setTransform(18.4375f, 7.03125f, lampBodyTwo[0].getAngle());
    	lampBodyTwo[1].setTransform(18.4375f, 0.78125f, lampBodyTwo[1].getAngle());
    	lampBodyTwo[2].setTransform(18.4375f, -10.78125f, lampBodyTwo[2].getAngle());
    	
    	// Hedges, buildings, flower bed and bus stop get no user data, so tick moves no sprite for
    	// them and onExit removes none.
    	Body[] hedgeBodies = new Body[3];
    	
    	box.setAsBox(0.46875f, 0.84375f);
    	boxFixture.shape = box;
    	
    	hedgeBodies[0] = _world.createBody(staticBodyDef);
    	hedgeBodies[0].createFixture(boxFixture);
    	hedgeBodies[0].setTransform(9.96875f, -11.625f, hedgeBodies[0].getAngle());
    	
    	box.setAsBox(0.46875f, 6.84375f);
    	boxFixture.shape = box;
    	
    	hedgeBodies[1] = _world.createBody(staticBodyDef);
    	hedgeBodies[1].createFixture(boxFixture);
    	hedgeBodies[1].setTransform(10.03125f, 0.34375f, hedgeBodies[1].getAngle());
    	
    	box.setAsBox(0.46875f, 0.8125f);
    	boxFixture.shape = box;
    	
    	hedgeBodies[2] = _world.createBody(staticBodyDef);
    	hedgeBodies[2].createFixture(boxFixture);
    	hedgeBodies[2].setTransform(9.96875f, 11.6875f, hedgeBodies[2].getAngle());
    	
    	Body[] buildingBodies = new Body[3];
    	
    	box.setAsBox(6.0f, 0.5f);
    	boxFixture.shape = box;
    	
    	buildingBodies[0] = _world.createBody(staticBodyDef);
    	buildingBodies[0].createFixture(boxFixture);
    	buildingBodies[0].setTransform(2.375f, 11.96875f, buildingBodies[0].getAngle());
    	
    	buildingBodies[1] = _world.createBody(staticBodyDef);
    	buildingBodies[1].createFixture(boxFixture);
    	buildingBodies[1].setTransform(-13.5f, 11.96875f, buildingBodies[1].getAngle());
    	
    	box.setAsBox(1.796875f, 2.25f);
    	boxFixture.shape = box;
    	
    	buildingBodies[2] = _world.createBody(staticBodyDef);
    	buildingBodies[2].createFixture(boxFixture);
    	buildingBodies[2].setTransform(-18.21875f, -7.0625f, buildingBodies[2].getAngle());
    	
    	box.setAsBox(0.40625f, 3.828125f);
    	boxFixture.shape = box;
    	
    	Body flowerBody = _world.createBody(staticBodyDef);
    	flowerBody.createFixture(boxFixture);
    	flowerBody.setTransform(-12.1875f, 2.09375f, flowerBody.getAngle());
    	
    	box.setAsBox(0.328125f, 2.5f);
    	boxFixture.shape = box;
    	
    	Body busStopBody = _world.createBody(staticBodyDef);
    	busStopBody.createFixture(boxFixture);
    	busStopBody.setTransform(-19.6875f, -0.46875f, busStopBody.getAngle());
    	
    	Body[] carsBodies = new Body[4];
    	
    	box.setAsBox(0.546875f, 1.390625f);
    	boxFixture.shape = box;
    	
    	carsBodies[0] = _world.createBody(staticBodyDef);
    	carsBodies[0].createFixture(boxFixture);
    	carsBodies[0].setUserData(_cars[0]);
    	// Parked cars are turned 90 or -90 degrees to lie across the map.
    	carsBodies[0].setTransform(-3.8125f, 2.8125f, ccMacros.CC_DEGREES_TO_RADIANS(90));
    	
    	box.setAsBox(0.453125f, 1.21875f);
    	boxFixture.shape = box;
    	
    	carsBodies[1] = _world.createBody(staticBodyDef);
    	carsBodies[1].createFixture(boxFixture);
    	carsBodies[1].setUserData(_cars[1]);
    	carsBodies[1].setTransform(-3.75f, -0.78125f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
    	
    	carsBodies[2] = _world.createBody(staticBodyDef);
    	carsBodies[2].createFixture(boxFixture);
    	carsBodies[2].setUserData(_cars[2]);
    	carsBodies[2].setTransform(-14.21875f, 3.125f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
    	
    	carsBodies[3] = _world.createBody(staticBodyDef);
    	carsBodies[3].createFixture(boxFixture);
    	carsBodies[3].setUserData(_cars[3]);
    	carsBodies[3].setTransform(-14.125f, 4.9375f, ccMacros.CC_DEGREES_TO_RADIANS(90));
    	
    	box.setAsBox(0.640625f, 1.671875f);
    	boxFixture.shape = box;
    	
    	// Kept as a field because tick moves this body every frame from this vector.
    	staticTruckPos = new Vector2(12.03125f, 6.25f);
    	
    	staticTruckBody = _world.createBody(staticBodyDef);
    	staticTruckBody.createFixture(boxFixture);
    	staticTruckBody.setUserData(_cars[4]);
    	// Turned 180 degrees, so both moving vehicles face down the map, the way tick moves them.
    	staticTruckBody.setTransform(staticTruckPos, ccMacros.CC_DEGREES_TO_RADIANS(180));
    	
    	box.setAsBox(0.625f, 3.359375f);
    	boxFixture.shape = box;
    	
    	staticTrailerPos = new Vector2(12.03125f, 9.375f);
    	
    	staticTrailerBody = _world.createBody(staticBodyDef);
    	staticTrailerBody.createFixture(boxFixture);
    	staticTrailerBody.setUserData(_cars[5]);
    	staticTrailerBody.setTransform(staticTrailerPos, ccMacros.CC_DEGREES_TO_RADIANS(180));
		box.dispose();
    }
    
    /**
     * Encloses the play area with four static walls: the long boxes at y = ±12.65625 have
     * half-height 0.15625, so their inner faces are at y = ±12.5; the side boxes put inner faces
     * at x = ±20, giving a 40 by 25 area.
     */
    private void setScreenEdges() {
		final BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		Body[] edgesBody = new Body[4];
    	
		PolygonShape longBox = new PolygonShape();
		longBox.setAsBox(20.0f, 0.15625f);
		
		PolygonShape shortBox = new PolygonShape();
    	shortBox.setAsBox(0.15625f, 12.5f);
    	
    	FixtureDef boxFixture = new FixtureDef();
    	boxFixture.shape = longBox;
    	boxFixture.restitution = 0.0f;
    	
    	edgesBody[0] = _world.createBody(staticBodyDef);
    	edgesBody[0].createFixture(boxFixture);
    	edgesBody[0].setTransform(0.0f, -12.65625f, edgesBody[0].getAngle());
    	
    	edgesBody[1] = _world.createBody(staticBodyDef);
    	edgesBody[1].createFixture(boxFixture);
    	edgesBody[1].setTransform(0.0f, 12.65625f, edgesBody[1].getAngle());
    	
    	boxFixture.shape = shortBox;
    	
    	edgesBody[2] = _world.createBody(staticBodyDef);
    	edgesBody[2].createFixture(boxFixture);
    	edgesBody[2].setTransform(-20.15625f, 0.0f, edgesBody[2].getAngle());
    	
    	edgesBody[3] = _world.createBody(staticBodyDef);
    	edgesBody[3].createFixture(boxFixture);
    	edgesBody[3].setTransform(20.15625f, 0.0f, edgesBody[3].getAngle());
		// Fixtures hold their own shape copies, so both shapes are released after use.
		longBox.dispose();
		shortBox.dispose();
    }
    
    /**
     * Places the arrows and parking sign and builds the spot and grip rectangles. Each rectangle
     * is an origin and size in world units.
     */
    private void addParkingPlace() {
        _arrows[0] = CCSprite.sprite("arrow.png");
		_arrows[0].setPosition(CGPoint.make(380, -240));
		addChild(_arrows[0]);
		_arrows[0].setRotation(-90.0f);
		
		_arrows[1] = CCSprite.sprite("arrow.png");
		_arrows[1].setPosition(CGPoint.make(50, -110));
		addChild(_arrows[1]);
		_arrows[1].setRotation(-90.0f);
		
		_arrows[2] = CCSprite.sprite("arrowleft.png");
		_arrows[2].setPosition(CGPoint.make(-435, -105));
		addChild(_arrows[2]);
		_arrows[2].setRotation(-90.0f);
		
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(-480, -335));
		addChild(_parking);
		_parking.setRotation(-90.0f);
		
		CGPoint point = new CGPoint();
		point = CGPoint.make(-16.40625f, -12.5f);
		CGSize size = CGSize.make(3.125f, 5.0f);
		// Covers x from -16.40625 to -13.28125 and y from -12.5 to -7.5.
		parkOne = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(13.75f, 7.5f);
		size = CGSize.make(2.8125f, 5.0f);
		parkTwo = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(10.625f, -12.5f);
		size = CGSize.make(5.9375f, 25.0f);
		// Spans the full map height from x = 10.625 to 16.5625; the rear wheels start at x =
		// 14.46875 and 15.53125, so the truck starts with grip.
		gripOne = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(-4.84375f, -6.25f);
		size = CGSize.make(12.5f, 4.21875f);
		gripTwo = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(5.15625f, -1.875f);
		size = CGSize.make(2.5f, 9.0625f);
		gripThree = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(-11.875f, -1.875f);
		size = CGSize.make(2.8125f, 9.0625f);
		gripFour = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(-11.25f, 7.03125f);
		size = CGSize.make(19.6875f, 2.1875f);
		gripFive = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(-8.75f, -12.5f);
		size = CGSize.make(2.1875f, 8.125f);
		gripSix = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(-16.09375f, -12.5f);
		size = CGSize.make(2.1875f, 8.125f);
		gripSeven = new CGRect(point, size);
		
		point = new CGPoint();
		point = CGPoint.make(-18.75f, -3.4375f);
		size = CGSize.make(2.03125f, 6.09375f);
		gripEight = new CGRect(point, size);
    }
    
    /**
     * Reports grip only when both rear wheel centers lie in the same rectangle; with one wheel in
     * gripOne and the other in gripThree no section matches and the result is false.
     */
    private boolean checkGrip() {
    	boolean sectOne, sectTwo, sectThree, sectFour, sectFive, sectSix, sectSeven, sectEight, grip;
    	sectOne = sectTwo = sectThree = sectFour = sectFive = sectSix = sectSeven = sectEight = false;
    	
    	Vector2 posLeftWheel = leftRearWheel.getPosition();
		CGPoint posLeft = new CGPoint();
		posLeft.x = posLeftWheel.x;
		posLeft.y = posLeftWheel.y;
		
		Vector2 posRightWheel = rightRearWheel.getPosition();
		CGPoint posRight = new CGPoint();
		posRight.x = posRightWheel.x;
		posRight.y = posRightWheel.y;
    	
		if(CGRect.containsPoint(gripOne, posLeft) && CGRect.containsPoint(gripOne, posRight)) {
			sectOne = true;
		}
		
		if(CGRect.containsPoint(gripTwo, posLeft) && CGRect.containsPoint(gripTwo, posRight)) {
			sectTwo = true;
		}
		
		if(CGRect.containsPoint(gripThree, posLeft) && CGRect.containsPoint(gripThree, posRight)) {
			sectThree = true;
		}
		
		if(CGRect.containsPoint(gripFour, posLeft) && CGRect.containsPoint(gripFour, posRight)) {
			sectFour = true;
		}
		
		if(CGRect.containsPoint(gripFive, posLeft) && CGRect.containsPoint(gripFive, posRight)) {
			sectFive = true;
		}
		
		if(CGRect.containsPoint(gripSix, posLeft) && CGRect.containsPoint(gripSix, posRight)) {
			sectSix = true;
		}
		
		if(CGRect.containsPoint(gripSeven, posLeft) && CGRect.containsPoint(gripSeven, posRight)) {
			sectSeven = true;
		}
		
		if(CGRect.containsPoint(gripEight, posLeft) && CGRect.containsPoint(gripEight, posRight)) {
			sectEight = true;
		}
		
		if(sectOne || sectTwo || sectThree || sectFour || sectFive || sectSix || sectSeven || sectEight) {
			grip = true;
		} else {
			grip = false;
		}
		
    	return grip;
    }
    
    /**
     * Returns true when all four wheel centers lie inside the chosen spot, 1 or 2; any other value
     * returns false. For spot 1 a match also moves the parking sign and turns the arrows every
     * tick it holds.
     */
    private boolean checkPosition(int i) {
    	boolean leftIn, rightIn, leftRearIn, rightRearIn, isOnPos;
    	isOnPos = false;
    	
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
		
    	switch(i) {
    		case 1:
    			leftIn = CGRect.containsPoint(parkOne, posLeft);
    			rightIn = CGRect.containsPoint(parkOne, posRight);
    			leftRearIn = CGRect.containsPoint(parkOne, posLeftRear);
    			rightRearIn = CGRect.containsPoint(parkOne, posRightRear);
    			if(leftIn && rightIn && leftRearIn && rightRearIn) {
    				// Moves the sign to the second spot, at (480, 325) in layer units.
    				_parking.setPosition(CGPoint.make(480, 325));
    				isOnPos = true;
    				
    				_arrows[0].setPosition(CGPoint.make(-435, -105));
    				_arrows[0].setRotation(90.0f);
    				
    				_arrows[1].setPosition(CGPoint.make(50, -130));
    				_arrows[1].setRotation(90.0f);
    				
    				_arrows[2].setPosition(CGPoint.make(430, -250));
    				_arrows[2].setRotation(90.0f);
    			}
    			break;
    		case 2:
    			leftIn = CGRect.containsPoint(parkTwo, posLeft);
    			rightIn = CGRect.containsPoint(parkTwo, posRight);
    			leftRearIn = CGRect.containsPoint(parkTwo, posLeftRear);
    			rightRearIn = CGRect.containsPoint(parkTwo, posRightRear);
    			if(leftIn && rightIn && leftRearIn && rightRearIn) {
    				isOnPos = true;	
    			}
    			break;
    	}
    	
    	return isOnPos;
    }
    
    /**
     * Cancels the wheel's sideways motion. The body's world x axis is the wheel's sideways
     * direction, since the wheel box is longer along y. The velocity's component on it, times mass
     * and negated, is applied as an impulse; a wheel of mass 0.15625 sliding sideways at 2 gets an
     * impulse of -0.3125 along that axis, which stops the slide.
     */
    private void killOrthogonalVelocity(Body targetBody) {
        Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1, 0));
        float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
        currentRightNormal.x *= value;
        currentRightNormal.y *= value;
        
        currentRightNormal.x *= targetBody.getMass();
        currentRightNormal.y *= targetBody.getMass();     
        
        currentRightNormal.x = -currentRightNormal.x;
        currentRightNormal.y = -currentRightNormal.y;
        Vector2 impulse = currentRightNormal;
        targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
        // Removes a tenth of the current spin each call, damping wheel rotation.
        targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
    }
    
    /**
     * Plain 2D dot product of the two vectors.
     */
    private float b2Dot(Vector2 a, Vector2 b) {
    	return a.x * b.x + a.y * b.y;
    }
    
    /**
     * These static accessors let other classes read and change the run's collision count, win flag
     * and time without a layer instance.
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
     * Touches are claimed but ignored here; driving input comes from the control layer.
     */
    @Override
    public boolean ccTouchesEnded(final MotionEvent event) {
        return true;
    }

    /**
     * Runs once per frame. The order matters: forces set here are applied after the step, so they
     * act on the next step, and the sprite sync comes last so sprites show the latest poses.
     */
    public synchronized void tick(final float delta) {
        synchronized (_world) {
            // Uses 8 velocity and 1 position iteration per step.
            _world.step(delta, 8, 1);
        }
        
        if(ster == 1) {
	        // Control car
	        steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
	        engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
	        
	        if(Joy.getYpaddle() < 0.0f) {
	        	_reverseLight.setVisible(true);
	        } else {
	        	_reverseLight.setVisible(false);
	        }
        } else if(ster == 2) {
        	steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
	        engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
	        
	        if(Pedals.getYpaddle() < 0.0f) {
	        	_reverseLight.setVisible(true);
	        } else {
	        	_reverseLight.setVisible(false);
	        }
        } else {
        	steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
	        engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
	        
	        if(Wheel.getYpaddle() < 0.0f) {
	        	_reverseLight.setVisible(true);
	        } else {
	        	_reverseLight.setVisible(false);
	        }
        }
        
        // Moving truck and trailer drive down and wrap around to the top
        if(staticTruckPos.y > -15.625f || staticTrailerPos.y > -15.625f) {
        	staticTruckPos.y -= 0.0625f;
    		staticTruckBody.setTransform(staticTruckPos, staticTruckBody.getAngle());
    		staticTrailerPos.y -= 0.0625f;
    		staticTrailerBody.setTransform(staticTrailerPos, staticTrailerBody.getAngle());
    	} else {
    		staticTruckPos.y = 14.0625f;
    		staticTruckBody.setTransform(staticTruckPos, staticTruckBody.getAngle());
    		staticTrailerPos.y = 17.1875f;
    		staticTrailerBody.setTransform(staticTrailerPos, staticTrailerBody.getAngle());
    	}
        
        // Front wheels never slide sideways, wherever the truck is.
        killOrthogonalVelocity(leftWheel);
        killOrthogonalVelocity(rightWheel);
        
        if(checkGrip()) {
        	killOrthogonalVelocity(leftRearWheel);
        	killOrthogonalVelocity(rightRearWheel);
        	
        	// Braking in a grip area sets the chassis velocity to the current one divided by -100,
        	// e.g. (4, -2) becomes (-0.04, 0.02).
        	if(Hud.getBreaking()) {
	        	Vector2 velocity = truckBody.getLinearVelocity();
	        	truckBody.setLinearVelocity(-velocity.x / 100, -velocity.y /100);
	        	_brakeLight.setVisible(true);
        	} else {
        		_brakeLight.setVisible(false);
        	}
        } else {
        	// Outside grip areas braking only lights the brake sprite and does not change
        	// velocity.
        	if(Hud.getBreaking()) {
	        	_brakeLight.setVisible(true);
        	} else {
        		_brakeLight.setVisible(false);
        	}
        }
        
        // (-sin a, cos a) is the wheel's forward axis in world space; at angle 0 the force is (0,
        // engineSpeed), and negative engineSpeed drives backwards.
        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
        ldirection.x = -ldirection.x * engineSpeed;
        ldirection.y = ldirection.y * engineSpeed;
        
        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x = -rdirection.x * engineSpeed;
        rdirection.y = rdirection.y * engineSpeed;
        
        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);
        
        // Motor speed is proportional to the remaining angle: a target of -0.8976 from 0 gives
        // -2.69, and it falls to zero as the wheel reaches the target.
        float mspeed = steeringAngle - leftJoint.getJointAngle();
        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);

        mspeed = steeringAngle - rightJoint.getJointAngle();
        rightJoint.setMotorSpeed(STEER_SPEED * mspeed);
        
        timer++;
        
        // Passes 60 once every 61 ticks. The HUD gets the value before the increment, so the first
        // update shows 0.
        if(timer > 60) {
        	Hud.setTime(Integer.toString(time));
        	time++;
        	timer = 0;
        	
        	if(toogleParking) {
        		_parking.setVisible(false);
        		toogleParking = false;
        	} else {
        		_parking.setVisible(true);
        		toogleParking = true;
        	}
        }
        
        // Runs once, on the 60th tick of the first cycle, because prepare is then cleared; only
        // after this are contacts recorded.
        if(timer == 60 && prepare) {
        	prepare = false;
        	truckBody.setType(BodyDef.BodyType.DynamicBody);
        	
        	isWin = false;
        	contacts = 0;
        	_world.setContactListener(_contactListener);
        }
        
        // Only the last contact in the list is kept, rounded to the nearest 0.5; a point at (3.26,
        // -1.1) becomes (3.5, -1.0).
        if(!_contactListener.mContacts.isEmpty()) {
        	Vector2 actPos = new Vector2();
        	for (MyContactListener.MyContact contact : _contactListener.mContacts) {
        		actPos = new Vector2((float)(Math.round(contact.contactPoint.x*2)*0.5), (float)(Math.round(contact.contactPoint.y*2)*0.5));
        	}
        	
        	// A contact at the same rounded point as the last counted one is not counted again.
        	if(actPos.x != tempPos.x || actPos.y != tempPos.y) {
        		tempPos = actPos;
            	contacts++;
            	// Stopping tick freezes the run after any new collision.
            	unschedule(tickCallback);
        	}
        } else {
        	tempPos = new Vector2(0.0f, 0.0f);
        }
        
        // Closes the bin by drawing a closed sprite over the open one at the same spot, and does
        // it only once thanks to firstParking.
        if(checkPosition(1) && !firstParking) {
        	CCSprite _trashClose = CCSprite.sprite("trashClose.png");
    		_trashClose.setPosition(CGPoint.make(-575, -355));
    		addChild(_trashClose);
    		_trashClose.setRotation(90.0f);
        	firstParking = true;
        }
        
        if(firstParking && checkPosition(2)) {
        	isWin = true;
        	// time is incremented right after being shown, so this returns it to the last value
        	// shown on the HUD.
        	time--;
        	unschedule(tickCallback);
        }

        // Copies each body's pose onto its sprite, scaling by PTM_RATIO.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        final Iterator<Body> it = bodyArray.iterator();
        while (it.hasNext()) {
            final Body b = it.next();

            final Object userData = b.getUserData();
            if (userData != null && userData instanceof CCSprite) {
                final CCSprite sprite = (CCSprite)userData;
                
                sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
                // Box2D angles are counterclockwise radians while cocos2d rotation is clockwise
                // degrees, hence the conversion and the sign flip.
                sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
            }
        }
    }
    
    @Override
    public void onExit() {
    	super.onExit();
    	
    	if(ster == 1) {
    		removeChild(Joy, true);
    	} else  if(ster == 2) {
    		removeChild(Pedals, true);
    	} else {
    		removeChild(Wheel, true);
    	}
    	
    	removeChild(Hud, true);
    	removeChild(_parking, true);
    	removeChild(_reverseLight, true);
    	removeChild(_brakeLight, true);
    	
    	// Iterating a separate Array filled by getBodies, not the world's own list, lets
    	// destroyBody run inside the loop.
    	Array<Body> bodyArray = new Array<Body>();
    	_world.getBodies(bodyArray);
    	final Iterator<Body> it = bodyArray.iterator();
        while (it.hasNext()) {
            final Body b = it.next();

            final Object userData = b.getUserData();
            if (userData != null) {
            	final CCSprite sprite = (CCSprite)userData;
            	removeChild(sprite, true);
            }
            
            _world.destroyBody(b);
        }
    	
        // Releases the native world once all bodies are destroyed.
        _world.dispose();
        removeAllChildren(true);
        System.gc();
    }
}
