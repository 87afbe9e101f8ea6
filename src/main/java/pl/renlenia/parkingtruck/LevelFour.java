/*
 * Runs one parking level. A truck with a hinged trailer, built from Box2D bodies and joints, is
 * driven with one of three control layers and must be parked in two spots in turn. The static
 * scene factory builds the layer, adds the chosen control layer and a Hud to the scene, and resets
 * the static score fields. The constructor builds the world, bodies and sprites and then schedules
 * tick. Each tick steps the world, turns the control input into steering and drive forces, cancels
 * sideways wheel slip, counts new collisions, tests the parking spots and copies every body's
 * position onto the CCSprite stored as its user data. The static contacts, isWin and time fields
 * are shared through public static accessors, and tick unschedules itself on a counted collision
 * or on the win.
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
 * Layer that owns the Box2D world and every level sprite; its game loop is tick, registered
 * through tickCallback.
 */
public class LevelFour extends CCLayer{

	/**
	 * Holds every body of the level; all body positions and sizes in this class are in meters.
	 */
	protected final World _world; 
	/**
	 * Meters-to-pixels factor used by the sprite sync in tick: a body at x = -10.9375 m is drawn
	 * at -350 px.
	 */
	protected static final float PTM_RATIO = 32;
		
	private CCSprite _parking;
	private CCSprite _arrow;
	private CCSprite _brakeLight;
	private CCSprite _reverseLight;
	private CCSprite _trailerBrakeLight;
	private CCSprite _trailerReverseLight;
	/**
	 * Collision count for the current run; reset by scene and again when physics starts, raised by
	 * tick, and shared through the static accessors.
	 */
	private static int contacts = 0;
	/**
	 * Set true in tick once both parking spots have been reached in order; static, so it outlives
	 * the layer instance.
	 */
	private static boolean isWin = false;
	/**
	 * Counter raised by one every 61 ticks and shown on the Hud; one is subtracted on the win.
	 */
	private static int time = 0;
	
	private Body leftWheel;
    private Body rightWheel;
    private Body leftRearWheel;
    private Body rightRearWheel;
    private Body leftTrailerWheel;
    private Body rightTrailerWheel;
    private Body truckBody;
    private Body trailerBody;
	/**
	 * Parking areas in world meters, set up by addParkingPlace and tested against the wheel
	 * centers by checkPosition.
	 */
	private CGRect parkOne, parkTwo;
	
    /* Obszar do deklaracji zmiennych statycznych */
    
    private static SteeringWheel Wheel;
	/**
	 * Selects the control layer: 1 is the joystick, 2 the pedals, and any other value the steering
	 * wheel; tick and onExit read it to pick which static control to use.
	 */
	private static int ster;
	private static Hud Hud;
    private static Joystick Joy;
	private static Pedals Pedals;
	
	/**
	 * Largest front wheel target angle in radians; a full paddle deflection of 1 maps to this
	 * value.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
    /**
     * Proportional gain for the steering motors: motor speed = STEER_SPEED × (target angle −
     * current joint angle).
     */
    private final float STEER_SPEED = 3;
    /**
     * Scale from the control's Y paddle to the drive force applied on each front wheel.
     */
    private final float HORSEPOWERS = 25;
    /**
     * Revolute joints of the front wheels; tick sets their motor speeds so the wheels turn toward
     * steeringAngle.
     */
    private RevoluteJoint leftJoint;
    private RevoluteJoint rightJoint;
    
  //Rozmiary kol
    private float wheelSizeX = 0.125f;
    /**
     * Half extents in meters shared by every wheel box, so each wheel is 0.25 m wide and 0.625 m
     * long.
     */
    private float wheelSizeY = 0.3125f;
  //Zmienne
    private float engineSpeed = 0.0f;
    /**
     * Recomputed from the control layer at the start of every tick and used for the drive force
     * and the steering target.
     */
    private float steeringAngle = 0.0f;
    
    /**
     * Counts ticks from 0 up to 61; each wrap advances time and toggles the parking sign.
     */
    private int timer = 0;
    /**
     * Becomes true once all six wheels have been inside parkOne; only after that is parkTwo
     * checked.
     */
    private boolean firstParking = false;
    /**
     * True until the 60th tick, when the trailer becomes dynamic and the contact listener is
     * attached.
     */
    private boolean prepare = true;
    /**
     * Current visibility state of the blinking parking sign.
     */
    private boolean toogleParking = true;
    /**
     * Collects contacts once it is attached in tick; its mContacts list drives collision counting.
     */
    private MyContactListener _contactListener = new MyContactListener();
    /**
     * Last counted contact point, rounded to 0.5 m, so a repeat of the same point is not counted
     * twice.
     */
    private Vector2 tempPos;
    
    /**
     * Wraps tick in one object so the same instance can be passed to both schedule and unschedule.
     */
    private UpdateCallback tickCallback;
    
	/**
	 * Konstruktor
	 */
	protected LevelFour() {
		
		tickCallback = new UpdateCallback() {
            @Override
            public void update(float d) {
                tick(d);
            }
        };
		
		this.setIsAccelerometerEnabled(false);
		
		// tworzenie obszaru box2d do rozgrywki
        Vector2 gravity = new Vector2(0.0f,0.0f);
        boolean doSleep = true;        
        // With zero gravity, bodies move only through the forces and impulses applied in tick;
        // sleeping is allowed world-wide, but each vehicle body turns it off for itself.
        _world = new World(gravity, doSleep);	
        
        
		// Four background tiles centered at (±320, ±200) px around the layer origin; they are
		// added first so they draw beneath the vehicles.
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

		tempPos = new Vector2(0,0);
		
		// Order matters: addTrailer hinges the trailer onto truckBody, so addTruck must run first.
		// Scheduling comes last so tick never sees a half-built level.
		addParkingPlace();
		addTruck();
		addTrailer();
		addEnviroment();
		setScreenEdges();
		schedule(tickCallback); 
	}
	
	/**
	 * Builds a scene holding a new level layer, the control layer picked by steering and a Hud,
	 * and resets the static score fields. ster, the controls and Hud are static, so a later call
	 * replaces them for every live instance.
	 */
	@SuppressWarnings("static-access")
	public static CCScene scene(int steering){
		
	    // tworzenie sceny
	    CCScene scene = CCScene.node();
	    
	  //tworzenie poziomu
	    CCLayer layer = new LevelFour();
	    
	    //dodanie layerów do sceny
		scene.addChild(layer);
		// ster is set after the layer is built; this works because tick, which reads it, only runs
		// once the scheduler next updates.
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
		// Reset here as well as in tick's start-up step, so the getters return fresh values as
		// soon as the scene exists.
		contacts = 0;
		isWin = false;
		time = 0;
	  
	    // zwracanie sceny
	    return scene;
	  }
	 
	/**
	 * Builds the truck: a dynamic chassis, two steerable front wheels on motorised revolute joints
	 * and two rear wheels locked to the chassis, each paired with a sprite through user data.
	 */
	private void addTruck() {
		
		
		// Chassis center in meters, drawn at (-350, 310) px. The wheel offsets below are added to
		// it, placing the front axle 1.25 m ahead of the center and the rear axle 1.25 m behind.
		Vector2 CAR_STARTING_POS = new Vector2(-10.9375f,9.6875f); //poczatkowa pozycja

		final Vector2 leftFrontWheelPosition = new Vector2(-0.46875f,1.25f); //rozststaw osi (lewe przednie kolo)
        final Vector2 rightFrontWheelPosition = new Vector2(0.46875f,1.25f); //rozstaw osi (prawe przednie kolo)
        final Vector2 leftRearWheelPosition = new Vector2(-0.46875f,-1.25f); //rozstaw osi (lewe tylnie kolo)
        final Vector2 rightRearWheelPosition = new Vector2(0.46875f,-1.25f); // rozstaw osi (prawe tylnie kolo)
		
		// dodanie sprite'ów do layera
        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
        // Sprites start at (0, 0); their real placement comes from the body sync at the end of
        // tick. Only the front wheels get tyre sprites, while the light sprites are later attached
        // to the rear wheels.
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
        
        //-----------------TRUCK BODY---------------------------------
        BodyDef truckBodyDef = new BodyDef();
        truckBodyDef.type = BodyDef.BodyType.DynamicBody;
        // Damping slows the chassis whenever no drive force is applied.
        truckBodyDef.linearDamping=0.5f;
        truckBodyDef.angularDamping=0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        truckBody = _world.createBody(truckBodyDef);
        
        //-----------------LEFT WHEEL---------------------------------
        BodyDef leftWheelDef = new BodyDef();
        leftWheelDef.position.set(CAR_STARTING_POS);
        leftWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftWheelDef.position.add(leftFrontWheelPosition);
        leftWheel = _world.createBody(leftWheelDef);
        
        //-----------------RIGHT WHEEL---------------------------------
        BodyDef rightWheelDef = new BodyDef();
        rightWheelDef.position.set(CAR_STARTING_POS);
        rightWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightWheelDef.position.add(rightFrontWheelPosition);
        rightWheel = _world.createBody(rightWheelDef);
        
        //-----------------LEFT REAR WHEEL---------------------------------
        BodyDef leftRearWheelDef = new BodyDef();
        leftRearWheelDef.position.set(CAR_STARTING_POS);
        leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftRearWheelDef.position.add(leftRearWheelPosition);
        leftRearWheel = _world.createBody(leftRearWheelDef);
        
        //-----------------RIGHT REAR WHEEL---------------------------------
        BodyDef rightRearWheelDef = new BodyDef();
        rightRearWheelDef.position.set(CAR_STARTING_POS);
        rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightRearWheelDef.position.add(rightRearWheelPosition);
        rightRearWheel = _world.createBody(rightRearWheelDef);
        
        
        //-----------------TRUCK BOX-----------------------------------
        PolygonShape truckBoxDef = new PolygonShape();
        // Chassis box half extents 0.640625 × 1.671875 m, which is a 41 × 107 px rectangle on
        // screen.
        truckBoxDef.setAsBox(0.640625f, 1.671875f);
        FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1.0f;
        truckBodyFixtureDef.restitution=0.0f;
        truckBody.createFixture(truckBodyFixtureDef);
        
        //-----------------LEFT WHEEL BOX-----------------------------------
        PolygonShape leftWheelShapeDef = new PolygonShape();
    	leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
    	FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
    	leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
    	leftWheelShapeFixtureDef.density =1;
        leftWheelShapeFixtureDef.friction=1.0f;
    	leftWheel.createFixture(leftWheelShapeFixtureDef); 
        
     //-----------------RIGHT WHEEL BOX-----------------------------------
        PolygonShape rightWheelShapeDef = new PolygonShape();
    	rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
    	FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
    	rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
    	rightWheelShapeFixtureDef.density =1;
    	rightWheelShapeFixtureDef.friction=1.0f;
    	rightWheel.createFixture(rightWheelShapeFixtureDef);
        
        //-----------------LEFT REAR WHEEL BOX-----------------------------------
        PolygonShape leftRearWheelShapeDef = new PolygonShape();
    	leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
        leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
        leftRearWheelShapeFixtureDef.density =1;
        leftRearWheelShapeFixtureDef.friction=1.0f; 
        // Group -1 is given to the rear wheels, the trailer, its wheels and the camera body, so
        // these fixtures never collide with each other, because Box2D skips pairs that share a
        // negative group index.
        leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);
    	
     //-----------------RIGHT REAR WHEEL BOX-----------------------------------
        PolygonShape rightRearWheelShapeDef = new PolygonShape();
    	rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
        FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
        rightRearWheelShapeFixtureDef.density =1;
        rightRearWheelShapeFixtureDef.friction=1.0f; 
        rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
    	rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
    	
    	//-----------------LEFT WHEEL JOINTS------------------------------
        final RevoluteJointDef leftJointDef = new RevoluteJointDef();
        // The anchor is at the wheel center, so the wheel pivots in place against the chassis; the
        // motor, capped at 100 torque, drives it toward steeringAngle.
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected= false; 
        leftJointDef.enableMotor = true; 
        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        leftJointDef.maxMotorTorque = 100.0f;
        
        
      //-----------------RIGHT WHEEL JOINTS------------------------------
        final RevoluteJointDef rightJointDef = new RevoluteJointDef(); 
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter()); 
        rightJointDef.collideConnected= false; 
        rightJointDef.enableMotor = true; 
        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        rightJointDef.maxMotorTorque = 100.0f;
      
      //-----------------UTWORZENIE OBYDWU KOL------------------------------
        leftJoint = (RevoluteJoint)_world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint)_world.createJoint(rightJointDef);
        
      //-----------------LEFT AND RIGHT JOINTS------------------------------
        PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
        leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1,0));
        leftRearJointDef.enableLimit = true; 
        leftRearJointDef.upperTranslation = 0;
        leftRearJointDef.lowerTranslation = 0; 
        leftRearJointDef.collideConnected= false; 
        
        PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
        rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1,0));
        rightRearJointDef.enableLimit = true; //it does not need to go far 
        rightRearJointDef.upperTranslation = 0;
        rightRearJointDef.lowerTranslation = 0; 
        rightRearJointDef.collideConnected= false; 
        
        _world.createJoint(leftRearJointDef);
        _world.createJoint(rightRearJointDef);
        
        // User data links each body to the sprite that tick moves onto it; onExit also uses it to
        // find the sprites to remove.
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);
        
        //wyłączenie usypiania dla wszystkich fizycznych obiektów
        truckBody.setSleepingAllowed(false);
        // With sleeping off, the wheels keep responding to the forces applied in tick even when
        // nearly at rest.
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);
        // Fixtures keep their own copies of the shapes, so the shapes can be disposed once all
        // fixtures exist.
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
	}
	 
	/**
	 * Builds the trailer, its two locked wheels, the hitch joint to truckBody, and a small camera
	 * body fixed to the trailer that the view follows.
	 */
	private void addTrailer() {
		
        // Trailer center, drawn at (-350, 210) px and 3.125 m behind the truck center; its wheels
        // sit 2.96875 m further back.
        Vector2 TRAILER_STARTING_POS = new Vector2(-10.9375f,6.5625f); //poczatkowa pozycja

        final Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f,-2.96875f); //rozstaw osi (lewe koło naczepy)
        final Vector2 rightTrailerWheelPosition = new Vector2(0.53125f,-2.96875f); //rozstaw osi (prawe koło naczepy)
		final Vector2 jointTrailerPosition = new Vector2(0.0f,2.5f);

        _trailerBrakeLight = CCSprite.sprite("trailerStop.png");
        _trailerBrakeLight.setPosition(CGPoint.make(0, 0));
        addChild(_trailerBrakeLight);
		
        _trailerReverseLight = CCSprite.sprite("trailerBack.png");
        _trailerReverseLight.setPosition(CGPoint.make(0, 0));
        addChild(_trailerReverseLight);
		
        CCSprite _trailer = CCSprite.sprite("trailer1.png");
        _trailer.setPosition(CGPoint.make(0, 0));
        addChild(_trailer);
        
        //-----------------TRAILER BODY--------------------------------------------------
        BodyDef trailerBodyDef = new BodyDef();        
        // The trailer starts static so it stays put while the level settles; tick switches it to
        // dynamic on its 60th call.
        trailerBodyDef.type = BodyDef.BodyType.StaticBody;
        trailerBodyDef.linearDamping=1.0f;
        trailerBodyDef.angularDamping=1.0f;
        trailerBodyDef.position.set(TRAILER_STARTING_POS);
        trailerBody = _world.createBody(trailerBodyDef);
	                
        PolygonShape trailerBoxDef = new PolygonShape();
        // Half extents 0.625 × 3.359375 m, a 40 × 215 px box.
        trailerBoxDef.setAsBox(0.625f, 3.359375f);
        
        FixtureDef trailerFixtureDef = new FixtureDef();
        trailerFixtureDef.shape = trailerBoxDef;
        trailerFixtureDef.density = 1f;        
        trailerFixtureDef.filter.groupIndex = -1;       
        trailerBody.createFixture(trailerFixtureDef);
		
     //-----------------RIGHT TRAILER WHEEL---------------------------------
        BodyDef rightTrailerWheelDef = new BodyDef();
        rightTrailerWheelDef.position.set(TRAILER_STARTING_POS);
        rightTrailerWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightTrailerWheelDef.position.add(rightTrailerWheelPosition);
        rightTrailerWheel = _world.createBody(rightTrailerWheelDef);
	                
     //-----------------LEFT TRAILER WHEEL---------------------------------
        BodyDef leftTrailerWheelDef = new BodyDef();
        leftTrailerWheelDef.position.set(TRAILER_STARTING_POS);
        leftTrailerWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftTrailerWheelDef.position.add(leftTrailerWheelPosition);
        leftTrailerWheel = _world.createBody(leftTrailerWheelDef);
	                
     //-----------------LEFT TRAILER WHEEL BOX---------------------------------    
        PolygonShape leftTrailerWheelShapeDef = new PolygonShape();
    	leftTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
    	FixtureDef leftTrailerWheelShapeFixtureDef = new FixtureDef();
    	leftTrailerWheelShapeFixtureDef.shape = leftTrailerWheelShapeDef;
    	leftTrailerWheelShapeFixtureDef.density =1;
    	leftTrailerWheelShapeFixtureDef.friction=1.0f;
    	leftTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
    	leftTrailerWheel.createFixture(leftTrailerWheelShapeFixtureDef);
    	 
      //-----------------RIGHT TRAILER WHEEL BOX---------------------------------
    	PolygonShape rightTrailerWheelShapeDef = new PolygonShape();
    	rightTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
       	FixtureDef rightTrailerWheelShapeFixtureDef = new FixtureDef();
    	rightTrailerWheelShapeFixtureDef.shape = rightTrailerWheelShapeDef;
    	rightTrailerWheelShapeFixtureDef.density =1;
    	rightTrailerWheelShapeFixtureDef.friction=1.0f;
    	rightTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
    	rightTrailerWheel.createFixture(rightTrailerWheelShapeFixtureDef);
    	
      //-----------------LEFT AND RIGHT TRAILER JOINT-----------------------------------   
        PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
        // The same zero-range prismatic locking used for the truck's rear wheels holds the trailer
        // wheels fixed to the trailer.
        leftTralerJointDef.initialize(trailerBody, leftTrailerWheel, leftTrailerWheel.getWorldCenter(), new Vector2(1,0));
        leftTralerJointDef.enableLimit = true;
        leftTralerJointDef.upperTranslation = 0;
        leftTralerJointDef.lowerTranslation = 0;
	
        PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
        rightTralerJointDef.initialize(trailerBody, rightTrailerWheel, rightTrailerWheel.getWorldCenter(), new Vector2(1,0));
        rightTralerJointDef.enableLimit = true; //no need to go far
        rightTralerJointDef.upperTranslation = 0;
        rightTralerJointDef.lowerTranslation = 0;

        _world.createJoint(leftTralerJointDef);
        _world.createJoint(rightTralerJointDef);

      //-----------------TRAILER JOINT-----------------------------------------
        final RevoluteJointDef trailerJointDef = new RevoluteJointDef();
        // Hitch anchor: the trailer center plus (0, 2.5) gives (-10.9375, 9.0625) m, which is
        // 0.625 m behind the truck center. The enabled limit lets the trailer swing up to 110
        // degrees either way.
        trailerJointDef.initialize(truckBody, trailerBody, trailerBody.getWorldCenter().add(jointTrailerPosition));
        trailerJointDef.collideConnected= false;
        trailerJointDef.enableMotor = false;
        trailerJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(110);
        trailerJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(-110);
        trailerJointDef.enableLimit = true;
        _world.createJoint(trailerJointDef);
      
        CCSprite _camera = CCSprite.sprite("camera.png");
        _camera.setPosition(0, 0);
        addChild(_camera);
      
        // The camera body starts 0.6875 m ahead of the trailer center, at (-10.9375, 7.25) m, and
        // the zero-range prismatic joint below holds it there relative to the trailer.
        BodyDef cameraBodyDef = new BodyDef();
        cameraBodyDef.type = BodyDef.BodyType.DynamicBody;
        cameraBodyDef.position.set(TRAILER_STARTING_POS);
        cameraBodyDef.position.add(0,0.6875f);
        Body cameraBody = _world.createBody(cameraBodyDef);
      
      //-----------------CAMERA BODY BOX----------------------------------------
        PolygonShape cameraBoxDef = new PolygonShape();
        cameraBoxDef.setAsBox(0.03125f, 0.03125f);
    	FixtureDef cameraFixtureDef = new FixtureDef();
    	cameraFixtureDef.shape = cameraBoxDef;
    	cameraFixtureDef.density = 0.1f;
    	cameraFixtureDef.filter.groupIndex = -1;
    	cameraBody.createFixture(cameraFixtureDef);
    	cameraBody.setUserData(_camera);
    	 
       //-----------------CAMERA JOINT------------------------------------------------
       PrismaticJointDef cameraJointDef = new PrismaticJointDef();
       cameraJointDef.initialize(trailerBody, cameraBody, cameraBody.getWorldCenter(), new Vector2(1,0));
       cameraJointDef.enableLimit = true;
       cameraJointDef.upperTranslation = 0;
       cameraJointDef.lowerTranslation = 0;
       // Once the joint exists, the layer follows the camera sprite, which the sync loop in tick
       // keeps on this body, so the view tracks the trailer.
       _world.createJoint(cameraJointDef);
 
       //-----------------FOLLOW A CAMERA-------------------------------------------------------
       runAction(CCFollow.action(_camera));
      
       // Light sprites ride on the trailer wheels: the brake light on the left wheel and the
       // reverse light on the right.
       leftTrailerWheel.setUserData(_trailerBrakeLight);
       rightTrailerWheel.setUserData(_trailerReverseLight);
       trailerBody.setUserData(_trailer);
       
       //wyłączenie usypiania dla wszystkich fizycznych obiektów
       trailerBody.setSleepingAllowed(false);
       leftTrailerWheel.setSleepingAllowed(false);
       rightTrailerWheel.setSleepingAllowed(false);
        trailerBoxDef.dispose();
        leftTrailerWheelShapeDef.dispose();
        rightTrailerWheelShapeDef.dispose();
        cameraBoxDef.dispose();
	}
	
	/**
	 * Places the static obstacles: three trees, a house, 26 bollards and a barrier. Each is a box
	 * body whose user data sprite the sync loop in tick moves into place.
	 */
	private void addEnviroment() {

		CCSprite[] _trees = new CCSprite[3];
		CCSprite[] _bollards = new CCSprite[26];
		
		for(int i=0; i<_bollards.length; i++){
			_bollards[i] = CCSprite.sprite("bollard.png");
			_bollards[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_bollards[i]);	
		}
		
		for(int i=0;i<_trees.length;i++) {
			_trees[i] = CCSprite.sprite("tree1.png");
			_trees[i].setPosition(CGPoint.make(0, 0));
			this.addChild(_trees[i]);
		}
		
		CCSprite _barrier = CCSprite.sprite("barrier1.png");
		_barrier.setPosition(CGPoint.make(0, 0));
		this.addChild(_barrier);
		
		//definicja ciała
		BodyDef staticBodyDef = new BodyDef();
		// One static body definition at the origin is reused for every obstacle; each body is
		// moved afterwards with setTransform.
		staticBodyDef.position.set(0,0);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
				
		//tablica body
		Body[] treesBody = new Body[3];
		
		//definiowanie kształtu
		PolygonShape box = new PolygonShape();
		// The same shape is resized between obstacle groups; this works because each createFixture
		// call copies the current shape into the new fixture.
		box.setAsBox(0.3125f,0.3125f);
		
		//definiowanie fixtury
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0;
		
		for(int i=0;i<3;i++) {
			treesBody[i] = _world.createBody(staticBodyDef);
			treesBody[i].createFixture(boxFixture);
			treesBody[i].setUserData(_trees[i]);
		}
		
		// Meters convert to pixels by ×32: tree 0 at (-5.9375, -1.875) m is drawn at (-190, -60)
		// px.
		treesBody[0].setTransform(-5.9375f, -1.875f, treesBody[0].getAngle());
		treesBody[1].setTransform(-8.125f, 4.375f, treesBody[1].getAngle());
		treesBody[2].setTransform(0, -5, treesBody[2].getAngle());
		
		CCSprite _house = CCSprite.sprite("house1.png");
		_house.setPosition(CGPoint.make(0, 0));
		this.addChild(_house);
				
		Body houseBody = _world.createBody(staticBodyDef);
		// House box is 4.8125 × 2.375 m, centered at (255, -150) px.
		box.setAsBox(2.40625f, 1.1875f);
		boxFixture.shape = box;
		houseBody.createFixture(boxFixture);
		houseBody.setUserData(_house);
		houseBody.setTransform(7.96875f, -4.6875f, houseBody.getAngle());
		
		
		Body[] bollardsBody = new Body[26];
		box.setAsBox(0.21875f,0.21875f);
		boxFixture.shape = box;
		for(int i=0;i<26;i++) {
			bollardsBody[i] = _world.createBody(staticBodyDef);
			bollardsBody[i].createFixture(boxFixture);
			bollardsBody[i].setUserData(_bollards[i]);
		}
		
		// Bollards 0–4 and 21–24 form two rows at y = -9.375 and y = -6.4375 m, just outside
		// parkOne's y range of -9.0625 to -6.71875 m.
		bollardsBody[0].setTransform(13.28125f, -9.375f, bollardsBody[0].getAngle());
		bollardsBody[1].setTransform(9.84375f, -9.375f, bollardsBody[1].getAngle());
		bollardsBody[2].setTransform(6.71875f, -9.375f, bollardsBody[2].getAngle());
		bollardsBody[3].setTransform(3.90625f, -9.375f, bollardsBody[3].getAngle());
		bollardsBody[4].setTransform(0.78125f, -9.375f, bollardsBody[4].getAngle());
		bollardsBody[5].setTransform(-3.125f, -9.375f, bollardsBody[5].getAngle());
		bollardsBody[6].setTransform(-6.25f, -9.375f, bollardsBody[6].getAngle());
		bollardsBody[7].setTransform(-8.90625f, -9.375f, bollardsBody[7].getAngle());
		bollardsBody[8].setTransform(-11.71875f, -8.90625f, bollardsBody[8].getAngle());
		bollardsBody[9].setTransform(-13.75f, -7.96875f, bollardsBody[9].getAngle());
		bollardsBody[10].setTransform(-15.46875f, -6.25f, bollardsBody[10].getAngle());
		bollardsBody[11].setTransform(-16.71875f, -4.28125f, bollardsBody[11].getAngle());
		bollardsBody[12].setTransform(-17.34375f, -1.875f, bollardsBody[12].getAngle());
		bollardsBody[13].setTransform(-17.34375f, 1.09375f, bollardsBody[13].getAngle());
		bollardsBody[14].setTransform(-16.71875f, 4.84375f, bollardsBody[14].getAngle());
		bollardsBody[15].setTransform(-16.25f, 8.4375f, bollardsBody[15].getAngle());
		bollardsBody[16].setTransform(-15.625f, 11.875f, bollardsBody[16].getAngle());
		bollardsBody[17].setTransform(-9.375f, 11.875f, bollardsBody[17].getAngle());
		bollardsBody[18].setTransform(-9.375f, 8.4375f, bollardsBody[18].getAngle());
		bollardsBody[19].setTransform(-9.0625f, 0, bollardsBody[19].getAngle());
		bollardsBody[20].setTransform(-4.0625f, -5.625f, bollardsBody[20].getAngle());
		bollardsBody[21].setTransform(3.90625f, -6.4375f, bollardsBody[21].getAngle());
		bollardsBody[22].setTransform(6.71875f, -6.4375f, bollardsBody[22].getAngle());
		bollardsBody[23].setTransform(9.84375f, -6.4375f, bollardsBody[23].getAngle());
		bollardsBody[24].setTransform(13.28125f, -6.4375f, bollardsBody[24].getAngle());
		bollardsBody[25].setTransform(-7.34375f, -3.4375f, bollardsBody[25].getAngle());
		
		Body barrier = _world.createBody(staticBodyDef);
		// Thin barrier 0.125 × 1.84375 m at x = 13.59375 m; it spans y -8.890625 to -7.046875 m,
		// across the east end of the two bollard rows.
		box.setAsBox(0.0625f,0.921875f);
		boxFixture.shape = box;
		barrier.createFixture(boxFixture);
		barrier.setUserData(_barrier);
		barrier.setTransform(13.59375f, -7.96875f, barrier.getAngle());
		box.dispose();
	}
	
	/**
	 * Walls in the map with four static boxes whose inner faces lie at x = ±20 m and y = ±12.5 m,
	 * which is ±640 px and ±400 px.
	 */
	private void setScreenEdges() {
		
		//definicja ciała
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0,0);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
				
		//tablica body
		Body[] edgesBody = new Body[4];
		
		//definiowanie kształtu
		PolygonShape longBox = new PolygonShape();
		longBox.setAsBox(20f,0.15625f);
		
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(0.15625f, 12.5f);
				
		//definiowanie fixtury
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0;
		
		//dolna krawędź
		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		// A center at -12.65625 m plus the 0.15625 m half height puts the inner face at -12.5 m;
		// the other three walls follow the same pattern.
		edgesBody[0].setTransform(0, -12.65625f, edgesBody[0].getAngle());
		
		//górna krawędź
		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0, 12.65625f, edgesBody[1].getAngle());
		
		boxFixture.shape = shortBox;
		//lewa krawędź
		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-20.15625f, 0, edgesBody[2].getAngle());
		
		//prawa krawędź
		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(20.15625f, 0, edgesBody[3].getAngle());
		longBox.dispose();
		shortBox.dispose();
	}
	
	/**
	 * Places the arrow and the blinking parking sign in pixels, and defines both parking
	 * rectangles in meters.
	 */
	private void addParkingPlace() {
		
		_arrow = CCSprite.sprite("arrow.png");
		_arrow.setPosition(CGPoint.make(-355, -10));
		_arrow.setRotation(170);
		this.addChild(_arrow);
		
		_parking = CCSprite.sprite("parkhere.png");
		// The sign sits at (265, -250) px, close to parkOne's pixel center of (277.5, -252.5).
		_parking.setPosition(CGPoint.make(265, -250));
		this.addChild(_parking);
		
        CGPoint pointOne = new CGPoint();
        pointOne = CGPoint.make(4.21875f, -9.0625f);
        CGSize sizeOne = CGSize.make(8.90625f, 2.34375f);
        // parkOne starts at (4.21875, -9.0625) m with size 8.90625 × 2.34375 m, so it covers x
        // 4.21875 to 13.125 and y -9.0625 to -6.71875 m.
        parkOne = new CGRect(pointOne, sizeOne);
        
        CGPoint pointTwo = new CGPoint();
        pointTwo = CGPoint.make(-12.5f, 2.96875f);
        CGSize sizeTwo = CGSize.make(2.34375f, 8.75f);
        // parkTwo covers x -12.5 to -10.15625 and y 2.96875 to 11.71875 m, a slot that is long in
        // y.
        parkTwo = new CGRect(pointTwo, sizeTwo);
	}
	
	/**
	 * Returns true when the centers of all six wheels lie inside the chosen rectangle: 1 tests
	 * parkOne, 2 tests parkTwo, and any other value returns false. Only wheel centers are tested,
	 * not the corners of the truck chassis or trailer.
	 */
	private boolean checkPosition(int position) {
		
		boolean isOnPos = false;
		
		// Box2D positions are copied into CGPoints because CGRect.containsPoint takes cocos2d
		// points; both stay in meters here.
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
		
		boolean leftOne, rightOne, leftRearOne, rightRearOne, leftTrailerOne, rightTrailerOne;
		boolean leftTwo, rightTwo, leftRearTwo, rightRearTwo, leftTrailerTwo, rightTrailerTwo;		

		switch(position)
		{
			case 1:
				
				leftOne = CGRect.containsPoint(parkOne, posLeft);			
				rightOne = CGRect.containsPoint(parkOne, posRight);				
				leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);				
				rightRearOne = CGRect.containsPoint(parkOne, posRightRear);				
				leftTrailerOne = CGRect.containsPoint(parkOne, posLeftTrailer);			
				rightTrailerOne = CGRect.containsPoint(parkOne, posRightTrailer);
				
				if(leftOne && rightOne && leftRearOne && rightRearOne && leftTrailerOne && rightTrailerOne)
				{
					// On success the sign moves to (-350, 240) px, inside parkTwo's pixel span of
					// x -400 to -325 and y 95 to 375, and the arrow turns toward it. This runs on
					// every tick while the vehicle stays in parkOne.
					_parking.setPosition(CGPoint.make(-350, 240));
					_parking.setRotation(-90);
					
					_arrow.setPosition(CGPoint.make(60, -250));
					_arrow.setRotation(-90);
					isOnPos = true;
				}
				
			break;
			
			case 2:
				
				leftTwo = CGRect.containsPoint(parkTwo, posLeft);			
				rightTwo = CGRect.containsPoint(parkTwo, posRight);				
				leftRearTwo = CGRect.containsPoint(parkTwo, posLeftRear);				
				rightRearTwo = CGRect.containsPoint(parkTwo, posRightRear);				
				leftTrailerTwo = CGRect.containsPoint(parkTwo, posLeftTrailer);			
				rightTrailerTwo = CGRect.containsPoint(parkTwo, posRightTrailer);
				
				if(leftTwo && rightTwo && leftRearTwo && rightRearTwo && leftTrailerTwo && rightTrailerTwo)
				{
					isOnPos = true;
				}
				
			break;
								
		}
		
		return isOnPos;
	}
	
	/**
	 * Cancels a wheel's sideways slide so it moves only along its local y axis, and damps its
	 * spin.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
	// stworzenie wektora normalnego po prawej stronie pojazdu bedącego prostopadłym do  jego przodu
	  Vector2 currentRightNormal=targetBody.getWorldVector(new Vector2(1,0));
	        // b2Dot do rzutu skalarnego
	        float value= b2Dot(currentRightNormal, targetBody.getLinearVelocity());
	        // value is the speed along the body's local x axis. For example, with angle 0 and
	        // velocity (3, 4) it is 3, and the impulse becomes (-3m, 0) for mass m, removing all
	        // lateral speed in one step while keeping the forward 4.
	        currentRightNormal.x *= value;
	        currentRightNormal.y *= value;
	        currentRightNormal.x *= targetBody.getMass();
	        currentRightNormal.y *= targetBody.getMass();
	        // oblicz impuls redukujący prędkości boczne
	        currentRightNormal.x=-currentRightNormal.x;
	        currentRightNormal.y=-currentRightNormal.y;
	        Vector2 impulse=currentRightNormal;
	        // The angular impulse applied next removes 10% of the current angular velocity on each
	        // call.
	        targetBody.applyLinearImpulse( impulse, targetBody.getWorldCenter(), true);
	        
	        // oblicz nowy impuls angularny na podstawie poprzedniej prędkości angularnej
	        float angularImpulse=   0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity();
	        //w celu zapewnienia płynnosci panujemy nad gwałtownym obrotem
	        
	        targetBody.applyAngularImpulse( angularImpulse, true);
	}
	 
	/**
	 * Plain 2D dot product of the two vectors.
	 */
	private float b2Dot(Vector2 v1, Vector2 v2) {
	return (v1.x*v2.x + v1.y*v2.y);
	}
	
	/**
	 * These static accessors share the same fields that tick reads and updates, so a value set
	 * from outside also changes what tick counts.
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
	 * Accepts the end of a touch without acting on it; driving input is read from the control
	 * layers instead.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) { 
	  
	
		return true;

	}
	

	/**
	 * One frame of the level, run through tickCallback until a counted contact or a win
	 * unschedules it. The world is stepped first, so every later step acts on the new positions
	 * and the sprites drawn this frame match the stepped bodies.
	 */
	public synchronized void tick(float delta) {
		
		// krok box2d symulacji
		synchronized(_world){
		// Uses 8 velocity iterations and 1 position iteration over delta seconds.
		_world.step(delta, 8, 1);
		 }

		// The three branches differ only in the input source and the force scale: the joystick
		// gives the full HORSEPOWERS, and the pedals and wheel give half. For example, Xpaddle 0.5
		// gives a steeringAngle of -0.449 rad, and a joystick Ypaddle of -0.4 gives an engineSpeed
		// of -10 and shows the reverse lights.
		if(ster == 1) {
			this.steeringAngle = -(Joy.getXpaddle()) * MAX_STEER_ANGLE;
			this.engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
			
			if(Joy.getYpaddle() < 0)
			{
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			}
			else
			{
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		} else if(ster == 2) {
			this.steeringAngle = -(Pedals.getXpaddle()) * MAX_STEER_ANGLE;
			this.engineSpeed = Pedals.getYpaddle() * HORSEPOWERS/2;
			
			if(Pedals.getYpaddle() < 0)
			{
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			}
			else
			{
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		} else {
			this.steeringAngle = -(Wheel.getXpaddle()) * MAX_STEER_ANGLE;
			this.engineSpeed = Wheel.getYpaddle() * HORSEPOWERS/2;
			
			if(Wheel.getYpaddle() < 0)
			{
				_reverseLight.setVisible(true);
				_trailerReverseLight.setVisible(true);
			}
			else
			{
				_reverseLight.setVisible(false);
				_trailerReverseLight.setVisible(false);
			}
		}
		
		/* Zabijanie prostopadłej prędkości wszystkich kół */ 
	    killOrthogonalVelocity(leftWheel);
	    killOrthogonalVelocity(rightWheel);
	    killOrthogonalVelocity(leftRearWheel);        
	    killOrthogonalVelocity(rightRearWheel);
	    killOrthogonalVelocity(rightTrailerWheel);
	    killOrthogonalVelocity(leftTrailerWheel);
	      
	    /* Zastosowanie siły napędu na osobne koła */
	    Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle())); 
	    // (-sin a, cos a) is the wheel's local y axis in world space, so at angle 0 the force is
	    // (0, engineSpeed). Only the front wheels are driven, and a negative engineSpeed pushes
	    // backwards.
	    ldirection.x = -ldirection.x*engineSpeed;
	    ldirection.y = ldirection.y*engineSpeed;
	    Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle())); 
	    rdirection.x = -rdirection.x*engineSpeed;
	    rdirection.y = rdirection.y*engineSpeed;
	    // The force is applied at the wheel's origin, the center of its box, so it moves the wheel
	    // without adding torque.
	    leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
	    rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);
	      
	    /* Ustawia pozycję złączy */
	    float mspeed=  steeringAngle - leftJoint.getJointAngle();
	    // Proportional steering: with a target of 0.4 rad and the joint at 0.1 rad, the motor
	    // turns at 3 × 0.3 = 0.9 rad/s, slowing as the wheel nears the target.
	    leftJoint.setMotorSpeed(STEER_SPEED * mspeed); 
	      
	    mspeed = steeringAngle - rightJoint.getJointAngle(); 
	    rightJoint.setMotorSpeed( STEER_SPEED * mspeed);
	    
	    // timer runs from 1 to 61. On reaching 61, the Hud shows time, time grows by one and the
	    // sign flips its visibility, so both happen every 61 ticks.
	    timer++;
	    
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
	    
	    // Runs only once, on the 60th tick: the trailer becomes dynamic (the truck already is),
	    // and counting starts with zeroed contacts and win flag. Contacts before this are never
	    // seen because the listener is not yet attached.
	    if(timer == 60 && prepare) {
	    	prepare = false;
	    	//włączenie fizyki tych samych obiektów
	    	truckBody.setType(BodyDef.BodyType.DynamicBody);
	    	trailerBody.setType(BodyDef.BodyType.DynamicBody);
	    	isWin = false;
	    	contacts = 0;
	    	_world.setContactListener(_contactListener);
	    }
	    
	    // While the Hud reports braking, the truck's velocity is replaced by its negation divided
	    // by 100, so (5, 0) becomes (-0.05, 0), and both brake lights show.
	    if(Hud.getBreaking()) {
	    	Vector2 velocity = truckBody.getLinearVelocity();
	    	truckBody.setLinearVelocity(-velocity.x/100, -velocity.y/100);
	    	_brakeLight.setVisible(true);
	    	_trailerBrakeLight.setVisible(true);
	    } else {
	    	_brakeLight.setVisible(false);
	    	_trailerBrakeLight.setVisible(false);
	    }
	    
	    // Only the last contact in the list survives the loop, its point rounded to the nearest
	    // 0.5 m, for example (3.26, -1.1) becomes (3.5, -1.0). A point that differs from the last
	    // counted one adds a contact and stops the game loop; with no contacts, tempPos resets to
	    // (0, 0).
	    if(!_contactListener.mContacts.isEmpty()) {
	    	Vector2 actPos = new Vector2();
	    	
            for (MyContactListener.MyContact contact : _contactListener.mContacts) {

            	actPos = new Vector2((float)(Math.round(contact.contactPoint.x * 2)*0.5), (float)(Math.round(contact.contactPoint.y * 2)*0.5));

	    	}
            
            if((actPos.x != tempPos.x) || (actPos.y != tempPos.y)) {
            	tempPos = actPos;
            	contacts = contacts + 1;
            	
	    		unschedule(tickCallback);
            }  	
	    } else
	    	tempPos = new Vector2(0,0);
	    
	    
	    // parkOne must be reached first, after which firstParking stays true. Reaching parkTwo
	    // afterwards wins, takes one off time and stops the loop.
	    if(checkPosition(1)) 
	    	firstParking = true;
	    	
	    if(firstParking) {
	    	if(checkPosition(2)) {
				isWin = true;
				time = time -1;
				unschedule(tickCallback);
		    }
	    }
	   
	    // pętla przez wszystkie ciała fizyczne
	    Array<Body> bodyArray = new Array<Body>();
	    // Collects all bodies into a fresh array, including the static obstacles and the screen
	    // edges; the edges have no user data and are skipped below.
	    _world.getBodies(bodyArray);
	    Iterator<Body> it = bodyArray.iterator();
	    while (it.hasNext()){		 
	      Body body=it.next();
	      
	      // sprawdzanie czy obiekt ma sprita
	      Object userData = body.getUserData();
	      // Copies each body's position (meters × 32 gives pixels) and angle onto its sprite. The
	      // angle is negated because cocos2d rotation runs clockwise while Box2D's runs
	      // counter-clockwise.
	      if(userData != null && userData instanceof CCSprite){
	        CCSprite sprite = (CCSprite) userData;
	        // synchronizuj pozycje sprita z fizycznym body
	        sprite.setPosition(body.getPosition().x*PTM_RATIO, body.getPosition().y*PTM_RATIO);
	        sprite.setRotation( -1 * ccMacros.CC_RADIANS_TO_DEGREES(body.getAngle()));
	      }
	    }
	  }

	/**
	 * Removes the control layer, Hud and tracked sprites, destroys every body together with its
	 * sprite, then disposes the world; after this, _world can no longer be stepped.
	 */
	@Override
	public void onExit() {
		super.onExit();
		
		if(ster == 1) {
			removeChild(Joy, true);
		} else if(ster == 2) {
			removeChild(Pedals, true);
		} else {
			removeChild(Wheel, true);
		}
		
		removeChild(Hud, true);
		removeChild(_parking, true);
		removeChild(_arrow, true);
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);
		removeChild(_trailerBrakeLight, true);
		removeChild(_trailerReverseLight, true);
				
		//zwolnienie poszczególnych obiektów fizycznych
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it = bodyArray.iterator();
    	while (it.hasNext()) { 	      
    		Body body = it.next();
    		          
	    	Object userData = body.getUserData();
	    	if (userData != null){              
				// Every user data value set in this class is a CCSprite, so this cast holds for
				// all bodies created here.
				CCSprite sprite = (CCSprite) userData;	            
				removeChild(sprite, true);
	    	}	    	
	    	// Bodies are destroyed from the copied array rather than while Box2D walks its own
	    	// body list.
	    	_world.destroyBody(body);
    	}
    	
    	//zwalnianie wszystkich dzieci
    	_world.dispose();
    	// After the world's native memory is freed, the remaining children, such as the
    	// backgrounds, are removed.
    	this.removeAllChildren(true);
    	System.gc();
	}
}
