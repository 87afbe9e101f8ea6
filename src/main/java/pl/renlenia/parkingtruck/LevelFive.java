/*
 * Runs one truck-and-trailer parking level on a cocos2d layer backed by a zero-gravity Box2D
 * world. scene() builds the layer, one control node and a HUD, and resets the static score fields.
 * The constructor then creates the backgrounds, two parking rectangles, the truck, the hinged
 * trailer, the obstacles and the boundary walls, and schedules tick. Each tick steps the physics,
 * turns control readings into wheel force and steering motor speed, counts time, collisions and
 * parking progress, and copies each sprite-carrying body's position onto its sprite. Other code
 * reads and writes the static time, contacts and win flag through the static accessors.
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
import org.cocos2d.config.ccMacros;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Sprites are tied to bodies through Box2D user data, and both tick and onExit rely on that link.
 */
public class LevelFive extends CCLayer {

    /**
     * Owned by this layer: tick locks on it while stepping, and onExit destroys its bodies and
     * disposes it.
     */
    protected final World _world;
    
    /**
     * Target steering angle in radians for a control x reading of 1, roughly 51.4 degrees.
     */
    private final float MAX_STEER_ANGLE = 0.8975979f;
    /**
     * Proportional gain for the steering motors: motor speed is the angle error in radians times
     * this value.
     */
    private final float STEER_SPEED = 3f;
    /**
     * Force scale for each front wheel. The joystick uses it in full; pedals and the steering
     * wheel use half.
     */
    private final float HORSEPOWERS = 25f;
    /**
     * Half-extents in meters shared by all six wheel boxes. The full box is 0.25 by 0.625 m, which
     * is 8 by 20 pixels at 32 pixels per meter.
     */
    private float wheelSizeX = 0.125f;
    private float wheelSizeY = 0.3125f;
    /**
     * Recomputed from the active control on every tick.
     */
    private float engineSpeed = 0f;
    private float steeringAngle = 0f;
    /**
     * Counts ticks and wraps to zero once it passes 60, so one counted second spans 61 ticks.
     */
    private int timer = 0;
    /**Liczba pikseli na metr.*/
    protected static final float PTM_RATIO = 32.0f;
    /**
     * Elapsed counted seconds, static so other classes can read it through getTime; scene() resets
     * it.
     */
    private static int time = 0;
    /**
     * Number of distinct collision points counted by tick; reset in scene() and again when the
     * contact listener is installed.
     */
    private static int contacts = 0;
    /**
     * Last collision point rounded to half a meter, so a contact that persists across ticks is
     * counted only once.
     */
    private Vector2 tempPos;
    /**
     * Set only when both parking stages succeed; cleared by scene() and on the setup tick.
     */
    private static boolean isWin = false;
    /**
     * Latches true once the whole rig has been inside parkOne; from then on tick also tests
     * parkTwo.
     */
    private boolean firstParking = false;
    /**
     * True until the one-shot setup on the 60th tick has run.
     */
    private boolean prepare = true;
    /**
     * Tracks the parking marker's visibility so the marker blinks on each counted second.
     */
    private boolean toogleParking = true;
    
    /**
     * Parking zones in Box2D meters, tested against wheel centres; parkTwo only counts after
     * parkOne has been reached.
     */
    private CGRect parkOne, parkTwo;
    
    private Body truckBody;
    private Body trailerBody;
    private Body leftWheel;
    private Body rightWheel;
    private Body rightRearWheel;
    private Body leftRearWheel;
    private Body leftTrailerWheel;
    private Body rightTrailerWheel;
    
    /**
     * Attached to the world only on the 60th tick, so contacts before that are never recorded.
     */
    private MyContactListener _contactListener = new MyContactListener();
    
    /**
     * Front-wheel steering joints; tick reads their angles and sets their motor speeds on every
     * step.
     */
    private RevoluteJoint leftJoint;
    private RevoluteJoint rightJoint;
    
    /**
     * Static so the static scene() can create them. Each scene creates only the control that
     * matches ster, and tick and onExit read that same one.
     */
    private static SteeringWheel Wheel;
    private static Pedals Pedals;
    private static Joystick Joy;
    private static Hud Hud;
    
    /**
     * Selects the control: 1 is the joystick, 2 is the pedals, and any other value is the steering
     * wheel.
     */
    private static int ster;
    
    /**
     * Kept as fields because tick toggles their visibility and onExit removes them.
     */
    private CCSprite _brakeLight, _trailerBrakeLight, _trailerReverseLight, _reverseLight, _parking;
    
    /**
     * Kept in a field so the same instance can be passed to unschedule, which stops the loop on a
     * collision or a win.
     */
    private UpdateCallback tickCallback = new UpdateCallback() {
		@Override
		public void update(float delta) {
			tick(delta);
		}
    };
    
    /**
    * 
    * Tworzy scene z poziomem, wybranym sterowaniem i HUD.
    * @param steering rodzaj sterowania
    * @return Scena
    */
    public static CCScene scene(int steering) {               	    	
        // The layer is built before ster is assigned; the constructor itself never reads ster.
        CCScene scene = CCScene.node();
        CCLayer layer = new LevelFive();
        scene.addChild(layer);
        ster = steering;
        if(ster == 1) {
        	Joy = new Joystick(true);
        	scene.addChild(Joy);
        }
        else if(ster == 2) {
        	Pedals = new Pedals();
        	scene.addChild(Pedals);
        }
        else {
        	Wheel = new SteeringWheel();
        	scene.addChild(Wheel);
        }
        // Created for every control type; tick writes the time to it and reads its brake state.
        Hud = new Hud();
        scene.addChild(Hud);
        // The score fields are static, so they are cleared here for each new run of the level.
        contacts = 0;
        isWin = false;
        time = 0;
        return scene;
    }
    
    /**Tworzy swiat i elementy poziomu.*/
    protected LevelFive() { 
    	
    	setIsAccelerometerEnabled(false);	
        // With zero gravity, the only forces acting are the wheel forces, impulses and damping
        // applied in tick.
        Vector2 gravity = new Vector2(0.0f, 0.0f);
        boolean doSleep = true;
        _world = new World(gravity, doSleep);
		
        // Four background tiles are centred at plus or minus 320 and 200 pixels; the boundary
        // walls enclose 1280 by 800 pixels around the same origin.
        CCSprite _backgroundOne = CCSprite.sprite("mapOneOne.jpg");
    	_backgroundOne.setPosition( CGPoint.make(-320,200) );
    	this.addChild(_backgroundOne);
    	
    	CCSprite _backgroundTwo = CCSprite.sprite("mapOneTwo.jpg");
    	_backgroundTwo.setPosition( CGPoint.make(320,200) );
    	this.addChild(_backgroundTwo);
    	
    	CCSprite _backgroundThree = CCSprite.sprite("mapOneThree.jpg");
    	_backgroundThree.setPosition( CGPoint.make(-320,-200) );
    	this.addChild(_backgroundThree);
    	
    	CCSprite _backgroundFour = CCSprite.sprite("mapOneFour.jpg");
    	_backgroundFour.setPosition( CGPoint.make(320,-200) );
    	this.addChild(_backgroundFour);
    	
    	// Starting value for comparing rounded contact points.
    	tempPos = new Vector2(0,0);
			
		// The trailer hinge needs truckBody, so addTruck must run before addTrailer, and every
		// body field must be set before the first tick.
		addParkingPlace();
		addTruck();
		addTrailer();
		addEnviroment();
		setScreenEdges();
		
		// Calls tick every frame through tickCallback.
		schedule(tickCallback);
    }
    
    /**
     * Builds a dynamic cab box, two steerable front wheels on motorised revolute joints, and two
     * rear wheels locked to the cab. The start point (-10.9375, 9.6875) m is (-350, 310) pixels.
     */
    private void addTruck() { 
    	
    	Vector2 CAR_STARTING_POS = new Vector2(-10.9375f, 9.6875f);
    	
       	//relative to the center of the car
       	Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
       	Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
       	Vector2 leftRearWheelPosition = new Vector2(-0.46875f, -1.25f);
       	Vector2 rightRearWheelPosition = new Vector2(0.46875f, -1.25f);
       	
       	//przednie kola
        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
    	// Sprites start at the origin; the sync loop at the end of tick moves each one onto its
    	// body.
    	_wheelOne.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_wheelOne);
    	
    	CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
    	_wheelTwo.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_wheelTwo);
    	
        //cab
    	CCSprite _truck = CCSprite.sprite("scania.png");
    	_truck.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_truck);
    	
    	//dodatkowe czesci ciezarowki
    	_reverseLight = CCSprite.sprite("truckBack.png");
    	_reverseLight.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_reverseLight);
    	
    	_brakeLight = CCSprite.sprite("truckStop.png");
    	_brakeLight.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_brakeLight);
    	  
        // Damping makes the cab coast down gradually when no force acts on it.
        BodyDef truckBodyDef = new BodyDef();
        truckBodyDef.type = BodyType.DynamicBody; 
        truckBodyDef.linearDamping = 0.5f;
		truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        truckBody = _world.createBody(truckBodyDef);
        
        //create left Front Wheel
       BodyDef leftWheelDef = new BodyDef();
       // Each wheel starts at the cab start plus its offset. Because add changes the definition's
       // own position vector, set has to come first.
       leftWheelDef.position.set(CAR_STARTING_POS);
       leftWheelDef.type = BodyType.DynamicBody;
       leftWheelDef.position.add(leftFrontWheelPosition);
       leftWheel = _world.createBody(leftWheelDef);
    	
       //create right Front Wheel
       BodyDef rightWheelDef = new BodyDef();
       rightWheelDef.position.set(CAR_STARTING_POS);
       rightWheelDef.type = BodyType.DynamicBody;
       rightWheelDef.position.add(rightFrontWheelPosition);
       rightWheel = _world.createBody(rightWheelDef);
    	
       //create left Rear Wheel
       BodyDef leftRearWheelDef = new BodyDef();
       leftRearWheelDef.position.set(CAR_STARTING_POS);
       leftRearWheelDef.type = BodyType.DynamicBody;
       leftRearWheelDef.position.add(leftRearWheelPosition);
       leftRearWheel = _world.createBody(leftRearWheelDef);
    
       //create right Rear Wheel
       BodyDef rightRearWheelDef = new BodyDef();
       rightRearWheelDef.position.set(CAR_STARTING_POS);
       rightRearWheelDef.type = BodyType.DynamicBody;
       rightRearWheelDef.position.add(rightRearWheelPosition);
       rightRearWheel = _world.createBody(rightRearWheelDef);
  		
       
       PolygonShape truckBoxDef = new PolygonShape();
       // Half-extents of 0.640625 by 1.671875 m give a cab of 41 by 107 pixels.
       truckBoxDef.setAsBox(0.640625f, 1.671875f);
       FixtureDef truckBodyFixtureDef = new FixtureDef();
       truckBodyFixtureDef.shape = truckBoxDef;
       truckBodyFixtureDef.density = 1.0f;
       truckBodyFixtureDef.restitution = 0.0f;
       truckBody.createFixture(truckBodyFixtureDef);
        
    	
       PolygonShape leftWheelShapeDef = new PolygonShape();
       leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);  /* 4x10 tiny step */
       FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
       leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
       leftWheelShapeFixtureDef.density = 1.0f;
       leftWheelShapeFixtureDef.friction = 1.0f;
       leftWheel.createFixture(leftWheelShapeFixtureDef);
    
    
       PolygonShape rightWheelShapeDef = new PolygonShape();
       rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);  /* 4x10 tiny step */
       FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
       rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
       rightWheelShapeFixtureDef.density = 1.0f;
       rightWheelShapeFixtureDef.friction = 1.0f;
       rightWheel.createFixture(rightWheelShapeFixtureDef);
   
   
       PolygonShape leftRearWheelShapeDef = new PolygonShape();
       leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);  /* 4x10 tiny step */
       FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
       leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
       leftRearWheelShapeFixtureDef.density = 1.0f;
       leftRearWheelShapeFixtureDef.friction = 1.0f;
       // The rear wheels share negative group -1 with the trailer, its wheels and the camera body,
       // so none of these fixtures ever collide with each other. The cab and front wheels keep the
       // default group.
       leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
       leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);
   
   
       PolygonShape rightRearWheelShapeDef = new PolygonShape();
       rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);  /* 4x10 tiny step */
       FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
       rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
       rightRearWheelShapeFixtureDef.density = 1.0f;
       rightRearWheelShapeFixtureDef.friction = 1.0f;
       rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
       rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
   
  
       RevoluteJointDef leftJointDef = new RevoluteJointDef();
       // Anchored at the wheel centre so the wheel pivots in place. The motor, capped at a torque
       // of 100, is driven by the steering controller in tick.
       leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
       leftJointDef.collideConnected = false;
       leftJointDef.enableMotor = true;
       leftJointDef.upperAngle =ccMacros.CC_DEGREES_TO_RADIANS(-45f);
       leftJointDef.lowerAngle =ccMacros.CC_DEGREES_TO_RADIANS(45f);
       leftJointDef.maxMotorTorque = 100f;
    
       RevoluteJointDef rightJointDef = new RevoluteJointDef();
       rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
       rightJointDef.collideConnected = false;
       rightJointDef.enableMotor = true;
       rightJointDef.upperAngle =ccMacros.CC_DEGREES_TO_RADIANS(-45f);
       rightJointDef.lowerAngle =ccMacros.CC_DEGREES_TO_RADIANS(45f);
       rightJointDef.maxMotorTorque = 100f;
    
        // Kept so tick can read their angles and set their motor speeds.
        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
    
    
       //only on X axis
       PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
       leftRearJointDef.initialize(truckBody, leftRearWheel,
       leftRearWheel.getWorldCenter(), new Vector2(1.0f, 0.0f));
       // Zero upper and lower translation with the limit on leaves no slide, and a prismatic joint
       // also blocks relative rotation, so each rear wheel moves rigidly with the cab.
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
    	
    	//przypisanie grafik do cial
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        // The light sprites ride on the rear wheel bodies, so they are drawn at those wheels'
        // positions and angles.
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);   
        truckBody.setUserData(_truck);
        
        // With sleeping disabled, these bodies keep being simulated even while standing still.
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false); 
    	
       // Box2D copies each shape into its fixture, so the shapes can be freed once all the
       // fixtures exist.
       truckBoxDef.dispose();
       leftWheelShapeDef.dispose();
       rightWheelShapeDef.dispose();
       leftRearWheelShapeDef.dispose();
       rightRearWheelShapeDef.dispose();
    }
    	
    /**
     * Builds the trailer hinged to the cab, its two locked wheels, and a small camera body that
     * the view follows. It needs truckBody, so addTruck must run first. The start point (-10.9375,
     * 6.5625) m is (-350, 210) pixels.
     */
    private void addTrailer() {
    
    	final Vector2 TRAILER_STARTING_POS = new Vector2(-10.9375f, 6.5625f);
       
    	Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f, -2.96875f);
       	Vector2 rightTrailerWheelPosition = new Vector2(0.53125f, -2.96875f);
       	Vector2 jointTrailerPosition = new Vector2(0.00f, 2.5f); 
    	
        CCSprite _trailer = CCSprite.sprite("trailer4.png");
    	_trailer.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_trailer);
    
    	_trailerBrakeLight = CCSprite.sprite("trailerStop.png");
    	_trailerBrakeLight.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_trailerBrakeLight);
    	
    	_trailerReverseLight = CCSprite.sprite("trailerBack.png");
    	_trailerReverseLight.setPosition( CGPoint.make(0, 0) );
    	this.addChild(_trailerReverseLight); 
        
        //create body
        BodyDef trailerBodyDef = new BodyDef();
        // The trailer starts static and tick makes it dynamic on its 60th step; until then the
        // hinge holds the truck to a fixed trailer.
        trailerBodyDef.type = BodyType.StaticBody;
        trailerBodyDef.linearDamping = 1.0f;
		trailerBodyDef.angularDamping = 1.0f;
        trailerBodyDef.position.set(TRAILER_STARTING_POS);
        trailerBody = _world.createBody(trailerBodyDef);
        
        PolygonShape trailerBoxDef = new PolygonShape();
        // 1.25*0.5 is 0.625, so the box is 1.25 by 6.71875 m; addEnviroment reuses the same size
        // for the two parked trailers.
        trailerBoxDef.setAsBox(1.25f*0.5f, 3.359375f);
        FixtureDef trailerFixtureDef = new FixtureDef();
        trailerFixtureDef.shape = trailerBoxDef;
        trailerFixtureDef.density = 1.0f;
        trailerFixtureDef.filter.groupIndex = -1;
        trailerBody.createFixture(trailerFixtureDef);
              
        //right trailer wheel
        BodyDef rightTrailerWheelDef = new BodyDef();
        rightTrailerWheelDef.position.set(TRAILER_STARTING_POS);
        rightTrailerWheelDef.type = BodyType.DynamicBody;
        rightTrailerWheelDef.position.add(rightTrailerWheelPosition);
        rightTrailerWheel = _world.createBody(rightTrailerWheelDef);
     	
        //left trailer wheel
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

        // Uses the same zero-range prismatic lock as the truck's rear wheels, so the trailer
        // wheels follow the trailer rigidly.
        PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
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
                       
        //joint definition
        RevoluteJointDef trailerJointDef = new RevoluteJointDef();
        // The anchor is 2.5 m above the trailer centre, at y 9.0625 m, which is 0.625 m below the
        // cab centre. The limit lets the trailer swing up to 110 degrees either way.
        trailerJointDef.initialize(truckBody, trailerBody, trailerBody.getWorldCenter().add(jointTrailerPosition));
        // The cab box spans y 8.015625 to 11.359375 m and the trailer box spans y 3.203125 to
        // 9.921875 m, so they overlap; this flag keeps them from colliding.
        trailerJointDef.collideConnected = false;
        trailerJointDef.enableMotor = false;
        trailerJointDef.upperAngle =ccMacros.CC_DEGREES_TO_RADIANS(110f);
        trailerJointDef.lowerAngle =ccMacros.CC_DEGREES_TO_RADIANS(-110f);
        trailerJointDef.enableLimit = true;
        
        _world.createJoint(trailerJointDef);

        
    	//add camera
        CCSprite _camera = CCSprite.sprite("camera.png");
    	_camera.setPosition(0, 0);
    	this.addChild(_camera);
    	
    	BodyDef cameraBodyDef = new BodyDef();  
        cameraBodyDef.type = BodyType.DynamicBody;    
        cameraBodyDef.position.set(TRAILER_STARTING_POS);
        // 1.25*1.1*0.5 puts the camera point 0.6875 m above the trailer centre.
        cameraBodyDef.position.add( 0.0f, 1.25f*1.1f*0.5f);
        Body cameraBody = _world.createBody(cameraBodyDef);
        
        PolygonShape cameraBoxDef = new PolygonShape();
        cameraBoxDef.setAsBox(1.25f*0.025f, 1.25f*0.025f);
        FixtureDef cameraFixtureDef = new FixtureDef();
        cameraFixtureDef.shape = cameraBoxDef;    
        // The box is 0.0625 m square, so at this density its mass is about 0.0004 kg.
        cameraFixtureDef.density = 0.1f;
        cameraFixtureDef.filter.groupIndex = -1;
        cameraBody.createFixture(cameraFixtureDef);        
        cameraBody.setUserData(_camera);
        
        
        PrismaticJointDef cameraJointDef = new PrismaticJointDef();
        cameraJointDef.initialize(trailerBody, cameraBody, cameraBody.getWorldCenter(), new Vector2(1.0f, 0.0f));
        cameraJointDef.enableLimit = true;
        cameraJointDef.upperTranslation = 0;
        cameraJointDef.lowerTranslation = 0;
          
        _world.createJoint(cameraJointDef);
      
        // CCFollow keeps the layer scrolled so the camera sprite stays centred. Since tick copies
        // the camera body's position onto that sprite, the view tracks the trailer.
        runAction(CCFollow.action(_camera));
        
    	//przypisanie grafik do cial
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
     * Adds static obstacles: three trees, a house, two parked trailers and a parked truck. Each is
     * a static box whose sprite is positioned by tick.
     */
    private void addEnviroment() {
        
    //add trees
    CCSprite[] _trees = new CCSprite[3];

    for(int i=0; i<3; i++) {
    	_trees[i] = CCSprite.sprite("tree1.png");
		_trees[i].setPosition( CGPoint.make(0,0) );
		this.addChild(_trees[i]);
	}
    
    CCSprite _truckStatic = CCSprite.sprite("volvo.png");
	_truckStatic.setPosition( CGPoint.make(0,0) );
	this.addChild(_truckStatic);
	
    CCSprite _trailerStaticOne = CCSprite.sprite("trailer1.png");
	_trailerStaticOne.setPosition( CGPoint.make(0,0) );
	this.addChild(_trailerStaticOne);
	
	CCSprite _trailerStaticTwo = CCSprite.sprite("trailer2.png");
	_trailerStaticTwo.setPosition( CGPoint.make(0,0) );
	this.addChild(_trailerStaticTwo);
	
	//add house
	CCSprite _house = CCSprite.sprite("house1.png");
	_house.setPosition( CGPoint.make(0,0) );
	this.addChild(_house);
	
	//statyczne obiekty
	BodyDef staticBodyDef = new BodyDef(); 
	// One body definition and one shape serve every obstacle. Bodies start at the origin and are
	// moved with setTransform after their fixture is added.
	staticBodyDef.position.set(0, 0);
	staticBodyDef.type =   BodyType.StaticBody;
	
    //drzewa
    Body[] treesBody = new Body[3]; 	

   	PolygonShape box = new PolygonShape(); 
    // A half-size of 0.3125 m gives a tree box of 20 by 20 pixels.
    box.setAsBox(1.25f*0.25f, 1.25f*0.25f);
	FixtureDef boxFixture = new FixtureDef(); 
	boxFixture.shape = box; 
	boxFixture.restitution = 0; 
	
	for(int i=0; i<3; i++) {
		treesBody[i] = _world.createBody(staticBodyDef); 
		treesBody[i].createFixture(boxFixture); 	 
		treesBody[i].setUserData(_trees[i]);
	}
		
	// Tree centres in meters are (-5.9375, -1.875), (-8.125, 4.375) and (0, -5).
	treesBody[0].setTransform(-1.25f*4.75f, -1.25f*1.5f, treesBody[0].getAngle());
	treesBody[1].setTransform(-1.25f*6.5f, 1.25f*3.5f, treesBody[1].getAngle());
	treesBody[2].setTransform(0, -5, treesBody[2].getAngle());
	
    //dom
	Body houseBody = _world.createBody(staticBodyDef); 
   	// Resizing the shared shape leaves earlier fixtures unchanged, because each fixture holds its
   	// own copy. The house box is 4.8125 by 2.375 m.
   	box.setAsBox(1.25f*1.925f, 1.25f*0.95f); 							
	boxFixture.shape = box; 
	
	houseBody.createFixture(boxFixture); 
	houseBody.setUserData(_house);
	
	houseBody.setTransform(1.25f*6.375f, -1.25f*3.75f, houseBody.getAngle());

	//samochody
	Body[] carBody = new Body[3]; 	
	
	// Same size as the player's trailer box.
	box.setAsBox(1.25f*0.5f, 3.359375f); 							
	boxFixture.shape = box; 	
	
	carBody[0] = _world.createBody(staticBodyDef); 
	carBody[0].createFixture(boxFixture); 	 
	carBody[0].setUserData(_trailerStaticOne);
	
	carBody[1] = _world.createBody(staticBodyDef); 
	carBody[1].createFixture(boxFixture); 	 
	carBody[1].setUserData(_trailerStaticTwo);
	
	// 1.25*0.5125 and 1.25*1.3375 equal 0.640625 and 1.671875, the same half-extents as the
	// player's cab.
	box.setAsBox(1.25f*0.5125f, 1.25f*1.3375f); 							
	boxFixture.shape = box; 
	
	carBody[2] = _world.createBody(staticBodyDef); 
	carBody[2].createFixture(boxFixture); 	 
	carBody[2].setUserData(_truckStatic);
	
	// All three parked vehicles are turned to 210 degrees.
	carBody[0].setTransform(-1.25f*3.625f, 1.25f*6.625f, ccMacros.CC_DEGREES_TO_RADIANS(210f));
	carBody[1].setTransform(1.25f*1.125f, 1.25f*7f, ccMacros.CC_DEGREES_TO_RADIANS(210f));
	carBody[2].setTransform(1.25f*2.25f, 1.25f*5f, ccMacros.CC_DEGREES_TO_RADIANS(210f));
   	box.dispose();
    }
    
    /**
     * Encloses the map in four static walls whose inner faces lie at x of plus or minus 20 m and y
     * of plus or minus 12.5 m, which is 640 and 400 pixels.
     */
    private void setScreenEdges() {
    	
    	BodyDef staticBodyDef = new BodyDef(); 
    	staticBodyDef.position.set(0, 0);
    	staticBodyDef.type =   BodyType.StaticBody;
    	
        //krawedzi 
    	Body[] edgesBody = new Body[4]; 
    	
       	PolygonShape longBox = new PolygonShape(); 
        // The long walls are 40 m by 0.3125 m; the short walls are 0.3125 m by 25 m.
        longBox.setAsBox((1.25f*16f), 1.25f*0.125f);
        
    	PolygonShape shortBox = new PolygonShape(); 
        shortBox.setAsBox(1.25f*0.125f, (1.25f*10f));
        
    	FixtureDef boxFixture = new FixtureDef(); 
    	boxFixture.shape = longBox; 
    	boxFixture.restitution = 0;   
    		
    		edgesBody[0] = _world.createBody(staticBodyDef); 
    		edgesBody[0].createFixture(boxFixture); 	
    		// A centre at 12.65625 m minus the half-thickness of 0.15625 m puts the inner face at
    		// 12.5 m.
    		edgesBody[0].setTransform(0, -(1.25f*10.125f), edgesBody[0].getAngle());
    		
    		edgesBody[1] = _world.createBody(staticBodyDef); 
    		edgesBody[1].createFixture(boxFixture); 	
    		edgesBody[1].setTransform(0, 1.25f*10.125f, edgesBody[1].getAngle());
    		
    		boxFixture.shape = shortBox;
    		
    		edgesBody[2] = _world.createBody(staticBodyDef); 
    		edgesBody[2].createFixture(boxFixture); 	
    		edgesBody[2].setTransform(-(1.25f*16.125f), 0, edgesBody[2].getAngle());
    		
    		edgesBody[3] = _world.createBody(staticBodyDef); 
    		edgesBody[3].createFixture(boxFixture); 	
    		edgesBody[3].setTransform(1.25f*16.125f, 0, edgesBody[3].getAngle());
       	longBox.dispose();
       	shortBox.dispose();
    }
    
    /**
     * Places the blinking marker sprite in pixels and defines both target rectangles in meters,
     * the units that checkPosition compares against.
     */
    private void addParkingPlace() {
    	
    	_parking = CCSprite.sprite("parkhere.png");
    	// (-45, 260) pixels is (-1.40625, 8.125) m, which lies inside parkOne.
    	_parking.setPosition( CGPoint.make(-45,260) );
    	this.addChild(_parking);
    	_parking.setRotation(60.0f);
    	
    	CGPoint parkPoint = new CGPoint();
    	
    	// parkOne spans x from -5.46875 to 2.65625 m and y from 3.90625 to 12.65625 m.
    	parkPoint = CGPoint.make(-1.25f*4.375f, 1.25f*3.125f);
    	final CGSize parkOneSize = CGSize.make(1.25f*6.5f, 1.25f*7f);
    	parkOne = new CGRect(parkPoint,parkOneSize);
    	
    	// parkTwo spans x from -1.5625 to 7.5 m and y from -2.1875 to 0.15625 m, a narrow strip of
    	// 9.0625 by 2.34375 m.
    	parkPoint = CGPoint.make(-1.25f*1.25f, -1.25f*1.75f);
    	final CGSize parkTwoSize = CGSize.make(1.25f*7.25f, 1.25f*1.875f);
    	parkTwo = new CGRect(parkPoint,parkTwoSize);
    }
    
    /**
     * Returns true only if all six wheel centres, four on the truck and two on the trailer, lie
     * inside the zone chosen by number; any other number returns false. Only wheel centres are
     * tested, so the cab and trailer boxes may overhang the zone.
     */
    private boolean checkPosition(int number) {
    	
    	boolean isOnPos = false;
    	
		// Box2D positions are copied into CGPoints because CGRect.containsPoint takes that type;
		// both are in meters.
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
	
    	
    	switch(number) {
    	case 1:
    	{
    		final boolean leftOne = CGRect.containsPoint(parkOne, posLeft); 
    		final boolean rightOne = CGRect.containsPoint(parkOne, posRight); 
    		final boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear); 
    		final boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear); 
    		final boolean leftTrailerOne = CGRect.containsPoint(parkOne, posLeftTrailer); 
    		final boolean rightTrailerOne = CGRect.containsPoint(parkOne, posRightTrailer); 
    		
    		if(leftOne && rightOne && leftRearOne && rightRearOne && leftTrailerOne && rightTrailerOne) {
    			// On success the marker moves to (90, -30) pixels, which is (2.8125, -0.9375) m
    			// and inside parkTwo. This runs again on every tick the rig stays in parkOne.
    			_parking.setPosition(CGPoint.make(90,-30));
    			_parking.setRotation(0.0f);
    			isOnPos = true;
    		}
    		break;
    	}
    	case 2:
    	{
    		final boolean leftTwo = CGRect.containsPoint(parkTwo, posLeft);
    		final boolean rightTwo = CGRect.containsPoint(parkTwo, posRight);
    		final boolean leftRearTwo = CGRect.containsPoint(parkTwo, posLeftRear);
    		final boolean rightRearTwo = CGRect.containsPoint(parkTwo, posRightRear);
    		final boolean leftTrailerTwo = CGRect.containsPoint(parkTwo, posLeftTrailer);
    		final boolean rightTrailerTwo = CGRect.containsPoint(parkTwo, posRightTrailer); 
    		
    		if(leftTwo && rightTwo && leftRearTwo && rightRearTwo && leftTrailerTwo && rightTrailerTwo)
    			isOnPos = true;
    		break;
    	}
    	}
    	
    	return isOnPos;
    } 
    
    /**
     * Cancels a wheel's sideways slide so it rolls only along its own y axis. The body's x axis in
     * world space is the sideways direction, and the velocity along it times the mass is the
     * impulse that cancels it. For example, a wheel of mass 0.15625 kg (0.25 by 0.625 m at density
     * 1) sliding sideways at 2 m/s receives an impulse of 0.3125 in the opposite direction, which
     * stops the slide in one step.
     */
    private void killOrthogonalVelocity(Body targetBody) {
    	Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1,0)); 
    	float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity()); 
    		
    	currentRightNormal.x = (currentRightNormal.x * value);
    	currentRightNormal.y = (currentRightNormal.y * value);
    	currentRightNormal.x = currentRightNormal.x * targetBody.getMass();
    	currentRightNormal.y = currentRightNormal.y * targetBody.getMass();
    	currentRightNormal.x = -currentRightNormal.x;
    	currentRightNormal.y = -currentRightNormal.y;
    	
    	Vector2 impulse = currentRightNormal;
    	
    	targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
    	
    	// Inertia times angular velocity is angular momentum, so each call also cuts the spin by
    	// 10 percent.
    	targetBody.applyAngularImpulse( 0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true ); 
    }
    
    /**
     * Plain 2D dot product, used to project a velocity onto an axis.
     */
    private float b2Dot(Vector2 a, Vector2 b)
  	{
  		return a.x * b.x + a.y * b.y;
  	}
    
    /**
     * These accessors read and write static state, so they reflect whatever the latest scene() or
     * tick left behind.
     */
    public static int getContacts() {
    	return contacts;
    }
    
    public static void setContacts(int cont) {
    	contacts = cont;
    }
    
    public static boolean getWin() {
    	return LevelFive.isWin;
    }
    
    public static void setWin(boolean win) {
    	LevelFive.isWin = win;
    }
    
    public static int getTime() {
    	return LevelFive.time;
    }
    
    public static void setTime(int newTime) {
    	LevelFive.time = newTime;
    }
    
    /**
     * Consumes the touch-end event and does nothing else.
     */
    @Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}
    
    /**
     * The physics step comes first. Forces and motor speeds set afterwards take effect on the next
     * step. Timing, braking, collisions and parking follow, and sprites are synced last so they
     * show the stepped positions.
     */
    public synchronized void tick(float delta) {

        synchronized( _world ) {
            // Steps by the frame's own delta, using 8 velocity iterations and 1 position
            // iteration.
            _world.step(delta, 8, 1);
        }
       
    if(ster == 1) {
    	// Negating the x reading turns a positive value into a negative, clockwise angle under
    	// Box2D's counterclockwise-positive convention.
    	steeringAngle = -Joy.getXpaddle()*MAX_STEER_ANGLE;
    	// At a y reading of 1, the joystick pushes each front wheel with 25 N and the other
    	// controls with 12.5 N. A negative reading drives in reverse and shows the reverse lights.
    	engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
    
    	if(Joy.getYpaddle() < 0) {
    		_reverseLight.setVisible(true);
    		_trailerReverseLight.setVisible(true);
    	}
    	else {
    		_reverseLight.setVisible(false);
    		_trailerReverseLight.setVisible(false);
    	}
    }
    else if(ster == 2) {
    	steeringAngle = -Pedals.getXpaddle()*MAX_STEER_ANGLE;
    	engineSpeed = Pedals.getYpaddle() * HORSEPOWERS/2;   
    	if(Pedals.getYpaddle() < 0) {
    		_reverseLight.setVisible(true);
    		_trailerReverseLight.setVisible(true);
    	}
    	else {
    		_reverseLight.setVisible(false);
    		_trailerReverseLight.setVisible(false);
    	}
    }
    else {
    	steeringAngle = -Wheel.getXpaddle()*MAX_STEER_ANGLE;
    	engineSpeed = Wheel.getYpaddle() * HORSEPOWERS/2;
    	
    	if(Wheel.getYpaddle() < 0) {
    		_reverseLight.setVisible(true);
    		_trailerReverseLight.setVisible(true);
    	}
    	else {
    		_reverseLight.setVisible(false);
    		_trailerReverseLight.setVisible(false);
    	}
	}	
        // Applied to all six wheels, so the rig rolls like tyres instead of sliding sideways.
        killOrthogonalVelocity(leftWheel);
        killOrthogonalVelocity(rightWheel);
        killOrthogonalVelocity(leftRearWheel);
        killOrthogonalVelocity(rightRearWheel);
        killOrthogonalVelocity(rightTrailerWheel);
        killOrthogonalVelocity(leftTrailerWheel);
        
        //calculate forward direction 
        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
        ldirection.x = -ldirection.x * engineSpeed;
        ldirection.y = ldirection.y * engineSpeed;
        
        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x = -rdirection.x * engineSpeed;
        rdirection.y = rdirection.y * engineSpeed;
        
        //apply force
        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);
        
        
        //P controller to turn the wheels      
        float mspeed=steeringAngle-leftJoint.getJointAngle();
        leftJoint.setMotorSpeed(mspeed*STEER_SPEED);
        
        mspeed=steeringAngle-rightJoint.getJointAngle(); 
        rightJoint.setMotorSpeed(mspeed*STEER_SPEED);
        
        //obsluga czasu i parkowania
        timer += 1;
        // timer runs from 1 to 61. At 61 the HUD receives the current time, then time is
        // incremented, so the stored time is one ahead of the value shown.
        if(timer > 60) {
        	Hud.setTime(Integer.toString(time));
        	time += 1;
        	timer = 0;  	 
        	
        	// Flips the marker's visibility once per counted second.
        	if(toogleParking) {
        		_parking.setVisible(false);
        		toogleParking = false;
        	}
        	else {
        		_parking.setVisible(true);
        		toogleParking = true;
        	}
        }
        		
        // Fires once, on the first tick where timer equals 60, because the wrap above only resets
        // values past 60. Only then does the trailer become dynamic and the contact listener get
        // installed, so bumps during setup are never counted.
        if((timer == 60) && prepare) {
    		prepare = false;
    		truckBody.setType(BodyDef.BodyType.DynamicBody);
            trailerBody.setType(BodyDef.BodyType.DynamicBody);
            isWin = false;
            contacts = 0;
          
            _world.setContactListener(_contactListener);
    	}
        
        //obsluga hamowania
        if(Hud.getBreaking()) {
        	// Sets the cab velocity to minus one hundredth of itself, so (4, -2) m/s becomes
        	// (-0.04, 0.02). The trailer is not slowed directly.
        	Vector2 velocity = truckBody.getLinearVelocity();
        	truckBody.setLinearVelocity(-velocity.x/100, -velocity.y/100);
        	_brakeLight.setVisible(true);
        	_trailerBrakeLight.setVisible(true);
        }
        else {
        	_brakeLight.setVisible(false);
        	_trailerBrakeLight.setVisible(false);
        }
        
        //obsluga odbic
        if(!_contactListener.mContacts.isEmpty()) {
	
        // The loop leaves only the last contact in the listener's list in actPos.
        Vector2 actPos = new Vector2();
        
        for(MyContactListener.MyContact contact : _contactListener.mContacts) {	
        	// Rounds to the nearest 0.5 m: an x of 3.3 gives round(6.6) = 7, which becomes 3.5.
        	actPos = new Vector2((float)(Math.round(contact.contactPoint.x*2)*0.5), (float)(Math.round(contact.contactPoint.y*2)*0.5));
        }
        	
        	// A point that differs from the previous one counts as a new collision and stops the
        	// tick loop.
        	if(((actPos.x != tempPos.x) || (actPos.y != tempPos.y))) {
        		tempPos = actPos;
        		contacts += 1;
        		unschedule(tickCallback);
        	}
        }
        else {
        	// When nothing is touching, the stored point is cleared, so a later contact at the
        	// same spot counts again.
        	tempPos = new Vector2(0,0);
        }
        	
		// firstParking latches, so leaving parkOne afterwards does not undo it, and both stages
		// can succeed on the same tick.
		if(checkPosition(1))
    		firstParking = true;
    		
    	if(firstParking) {
    		if(checkPosition(2)) {
    			// After the decrement, the stored time equals the last value sent to the HUD, and
    			// the win stops the loop.
    			isWin = true;
    			time -= 1;
    			unschedule(tickCallback);  
    		}
    	}
        
        // Each sprite-carrying body's position is scaled by 32 pixels per meter, so (-10.9375,
        // 9.6875) m is drawn at (-350, 310). Its angle is converted to degrees and negated,
        // because cocos2d sprite rotation turns clockwise.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while(it.hasNext()) {
        	final Body b = it.next();
        	final Object userData = b.getUserData();           	
        	if (userData != null && userData instanceof CCSprite) {           		
        		final CCSprite sprite = (CCSprite)userData;
         	    sprite.setPosition(b.getPosition().x * LevelFive.PTM_RATIO, b.getPosition().y * LevelFive.PTM_RATIO);
         	    sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
            }
        }
    }
    
	/**
	 * Removes the control and HUD chosen by the static ster, then the light and marker sprites. It
	 * then destroys every body along with its sprite and disposes the world, so this layer's
	 * physics cannot be used afterwards.
	 */
	public void onExit() { 
		super.onExit(); 
		
		if(ster == 1)
			removeChild(Joy, true);
		else if(ster == 2)
			removeChild(Pedals, true);
		else
			removeChild(Wheel, true);
		
		removeChild(Hud, true);
		removeChild(_parking, true);
		removeChild(_reverseLight, true);
		removeChild(_brakeLight, true);
		removeChild(_trailerBrakeLight, true);
		removeChild(_trailerReverseLight, true);
		
		// The cast to CCSprite holds because every user data this class sets is a CCSprite.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> it= bodyArray.iterator();
		while (it.hasNext()) { 
			final Body b=it.next(); 
			final Object userData = b.getUserData();		
			if (userData != null) {
				final CCSprite sprite = (CCSprite)userData; 
				removeChild(sprite, true); 
			} 
			_world.destroyBody(b); 
		} 
		// Frees the native world only after every body in it has been destroyed.
		_world.dispose();
		removeAllChildren(true); 
		System.gc(); 
	} 

}
