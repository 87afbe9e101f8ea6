/*
 * Runs one level of a top-down parking game. A cocos2d layer drives a Box2D truck around a
 * gas-station map that has static obstacles and one car that keeps sliding down the map. The
 * static scene() builds the layer, adds one control overlay and a HUD, and resets the shared
 * static counters; the constructor builds the world and schedules tick. Each tick steps the world
 * and turns control input into a steering target and a drive force. It then cancels the wheels'
 * sideways slip, runs the clock, counts collisions, checks the two parking spots in order and
 * copies every body's pose onto its sprite. onExit tears down the sprites, bodies and world.
 */
package pl.renlenia.parkingtruck;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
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

public class LevelSixten extends CCLayer{

	//CONSTANS
	private final float MAX_STEER_ANGLE = 0.8975979f; //51 stopni
	/**
	 * Gain for the front-wheel steering motors: motor speed is this times the gap between the
	 * target and the current joint angle, in radians.
	 */
	private final float STEER_SPEED = 3.0f;
	/**
	 * Scales the control's Y value (a paddle reading) into the force applied to each front wheel
	 * along its heading.
	 */
	private final float HORSEPOWERS = 7.0f;

	/**
	 * Level clock in HUD seconds; tick advances it once every 61 ticks. It is static so the public
	 * static accessors can reach it without the layer.
	 */
	private static int time = 0;

	/**
	 * Number of distinct collisions counted by tick; reset by scene() and again when the contact
	 * listener is attached.
	 */
	private static int contacts = 0;

	/**
	 * Set by tick once the truck has parked in the first spot and then in the second.
	 */
	private static boolean isWin = false;

	/**
	 * Control mode chosen in scene(): 1 uses Joy, 2 uses Pedals, and any other value uses Wheel.
	 * tick and onExit branch on it the same way, so only the matching control object is ever read.
	 */
	private static int ster;
	private static Joystick Joy;
    private static SteeringWheel Wheel;
    private static Pedals Pedals;
	private static Hud Hud;

	//Physical dimensions of the truck
	private float wheelSizeX = 0.125f;
	/**
	 * Box half-extents used for all four wheels: 0.25 by 0.625 metres in full, which is 8 by 20
	 * pixels at PTM_RATIO.
	 */
	private float wheelSizeY = 0.3125f;

	//phisics bodies
	private Body truckBody;
	/**
	 * The two front wheels are steered by revolute-joint motors and driven by forces in tick; the
	 * two rear wheels are held rigid by prismatic joints.
	 */
	private Body leftWheel;
	private Body rightWheel;
	private Body leftRearWheel;
	private Body rightRearWheel;
	
	//SPRITES
	private CCSprite _parking; //sprite
	/**
	 * Guide arrows in pixel coordinates; checkPosition(1) moves and turns them once the first spot
	 * is reached.
	 */
	private CCSprite[] _arrows = new CCSprite[3]; //arrows
	/**
	 * Gas-station roof, faded by checkPosition whenever any wheel is under roofRect.
	 */
	private CCSprite _gasRoof;
	/**
	 * This sprite and _brakeLight are the user data of the rear wheel bodies, so tick moves them
	 * with those wheels and only toggles their visibility.
	 */
	private CCSprite _reverseLight;
	private CCSprite _brakeLight;
	/**
	 * Parking spots and roof area in physics metres, not pixels, because checkPosition tests wheel
	 * body positions against them directly.
	 */
	private CGRect parkOne;
	private CGRect parkTwo;
	private CGRect roofRect;

	/**
	 * Force scale for this tick: the control's Y value times HORSEPOWERS; a negative value pushes
	 * the truck backwards and lights the reverse sprite.
	 */
	private float engineSpeed = 0.0f;
	private float steeringAngle = 0.0f;
	/**
	 * True until the tick where timer first reaches 60; only then is the contact listener
	 * attached, so nothing is counted before that.
	 */
	private boolean prepare = true;

	/**
	 * Static body that tick moves by hand with setTransform so it slides down the map and wraps to
	 * the top.
	 */
	private Body staticCar;
	private Vector2 staticCarPos;

	/**
	 * Blink state of the "park here" sprite, flipped on each clock step.
	 */
	private boolean toogleParking = true;
	/**
	 * Counts ticks from 0; it is reset after passing 60, so one clock step lasts 61 ticks.
	 */
	private int timer = 0; //progress timer

	//Last rounded contact point, used to count each collision only once
	private Vector2 tempPos;
	
	// The World
	protected final World _world;
	 
	// Pixels per physics meter
	 protected final static float PTM_RATIO = 32;
	    
	/**
	 * The layer is created before ster and the control objects are set, so the constructor must
	 * not read them; tick reads them only once scheduled updates begin. Resetting contacts, isWin
	 * and time here clears values left over from an earlier run of the level, since they are
	 * static.
	 */
	public static CCScene scene(int steering)
	{
		//Builds the scene with this level, the chosen controls and the HUD
		CCScene scene = CCScene.node();
		CCLayer layer = new LevelSixten();
		scene.addChild(layer);

		ster = steering;
		// Only one control overlay is added, and it is stored in a static field that tick and
		// onExit read under the same ster test.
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

	/**
	 * Created with the layer but given to the world only in tick's prepare step; tick reads its
	 * mContacts list every tick.
	 */
	private MyContactListener _contactListener = new MyContactListener();//this listener keeps track of collisions	    
	 
	/**
	 * Build order matters: addTruck runs before addEnviroment and setScreenEdges, but all bodies
	 * stay put until the first world step in tick. schedule registers tickCallback, so tick runs
	 * once per frame from then on.
	 */
	protected LevelSixten() {
	        setIsAccelerometerEnabled(false);

	        //Create the world
	        Vector2 gravity = new Vector2(0.0f, 0.0f);
	        boolean doSleep = true;
	        // Zero gravity, because the map is seen from above and only wheel forces and friction
	        // move the truck.
	        _world = new World(gravity, doSleep);

	        // The four background tiles are placed in pixels around the origin at plus or minus
	        // 320 by plus or minus 200; they have no bodies.
	        CCSprite _backgroundOne = CCSprite.sprite("mapThreeOne.jpg");
			_backgroundOne.setPosition(CGPoint.make(-320, 200)); //trzeba wiedzieć jak duża jest mapa, żeby ustawić ją w środku
			addChild(_backgroundOne);
			CCSprite _backgroundTwo = CCSprite.sprite("mapThreeTwo.jpg");
			_backgroundTwo.setPosition(CGPoint.make(320, 200)); //trzeba wiedzieć jak duża jest mapa, żeby ustawić ją w środku
			addChild(_backgroundTwo);
			CCSprite _backgroundThree = CCSprite.sprite("mapThreeThree.jpg");
			_backgroundThree.setPosition(CGPoint.make(-320, -200)); //trzeba wiedzieć jak duża jest mapa, żeby ustawić ją w środku
			addChild(_backgroundThree);
			CCSprite _backgroundFour = CCSprite.sprite("mapThreeFour.jpg");
			_backgroundFour.setPosition(CGPoint.make(320, -200)); //trzeba wiedzieć jak duża jest mapa, żeby ustawić ją w środku
			addChild(_backgroundFour);

			// Holds the last rounded contact point; (0,0) means no contact is being tracked.
			tempPos = new Vector2(0.0f, 0.0f);
	         
	        addParkingPlace();

	        addTruck();

	        addEnviroment();
			
	        setScreenEdges();

	        //Update
			schedule(tickCallback);
	    }
	 

	    /**
	     * Builds the truck from a chassis box and four wheel bodies, each placed at the start
	     * position plus its offset, and then links each body to a sprite through user data. The
	     * front wheels hang on motorised revolute joints for steering; the rear wheels are locked
	     * by prismatic joints with zero travel, so they neither slide nor turn relative to the
	     * chassis.
	     */
	    private void addTruck() {

	    	// In metres; at PTM_RATIO 32 this is pixel (-495, -320).
	    	Vector2 CAR_STARTING_POS = new Vector2(-15.46875f, -10.0f);

	    	 //Define the position of the left front wheel relative to the car body
	        Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.5625f);

	        //Define the position of the right front wheel.
	        Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.5625f);

	    	 //Define the position of the left rear wheel relative to the car body
	        Vector2 leftRearWheelPosition = new Vector2(-0.53125f, -1.71875f);
	        
	        //Define the position of the right rear wheel.
	        Vector2 rightRearWheelPosition = new Vector2(0.53125f, -1.71875f);
	        
	       
			// Sprites start at (0,0); tick moves each one to its body's position on every frame.
			CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
			_wheelOne.setPosition(CGPoint.make(0, 0));
			addChild(_wheelOne);

			CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
			_wheelTwo.setPosition(CGPoint.make(0, 0));
			addChild(_wheelTwo);

			CCSprite _truck = CCSprite.sprite("garbagetruck.png");
			_truck.setPosition(CGPoint.make(0, 0));
			addChild(_truck);

			_reverseLight = CCSprite.sprite("trailerBack.png");
			_reverseLight.setPosition(CGPoint.make(0, 0));
			addChild(_reverseLight);

			_brakeLight = CCSprite.sprite("trailerStop.png");
			_brakeLight.setPosition(CGPoint.make(0, 0));
			addChild(_brakeLight);
	        
	        //Define the dynamic body. We set its position and call the body factory.
	        BodyDef truckBodyDef = new BodyDef();
	        truckBodyDef.type = BodyType.DynamicBody;
	        // Damping slows the chassis when no force is applied; linear damping is stronger so
	        // the truck coasts to a stop.
	        truckBodyDef.linearDamping = 0.5f;
	        truckBodyDef.angularDamping = 0.1f;
	        truckBodyDef.position.set(CAR_STARTING_POS);
	        truckBody = _world.createBody(truckBodyDef);

	      //Define the wheel bodies.
	        BodyDef leftWheelDef = new BodyDef();
	        // Each wheel's position is the start position plus its offset, so the joints below are
	        // created at the wheels' real spots.
	        leftWheelDef.position.set(CAR_STARTING_POS);
	        leftWheelDef.type = BodyType.DynamicBody;
	        leftWheelDef.position.add(leftFrontWheelPosition); //Not forgetting starting position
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
	        
	        
	        //Define another box shape for our dynamic body.
	        PolygonShape truckBoxDef = new PolygonShape();
	        // Full truck box is 1.3125 by 4.15625 metres, which is 42 by 133 pixels.
	        truckBoxDef.setAsBox(0.65625f,2.078125f); //Half-extents of the truck body

	        //Define the dynamic body fixture.
	        FixtureDef truckBodyFixtureDef = new FixtureDef();
	        truckBodyFixtureDef.shape = truckBoxDef;

	        //Set the box density to be non-zero, so it will be dynamic.
	        truckBodyFixtureDef.density = 1.0f;

	        truckBodyFixtureDef.restitution = 0.0f;

	        //Add the fixture to the truck body.
	        truckBody.createFixture(truckBodyFixtureDef);
	  
	        PolygonShape leftWheelShapeDef = new PolygonShape();
	        leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

	        //Define the dynamic body fixture.
	        FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
	        leftWheelShapeFixtureDef.shape = leftWheelShapeDef;

	        //Set the box density to be non-zero, so it will be dynamic.
	        leftWheelShapeFixtureDef.density = 1.0f;

	        // High friction on all wheels; sideways sliding is cancelled by killOrthogonalVelocity
	        // rather than by friction alone.
	        leftWheelShapeFixtureDef.friction = 1.0f;

	        leftWheel.createFixture(leftWheelShapeFixtureDef);

	        PolygonShape rightWheelShapeDef = new PolygonShape();
	        rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

	        //Define the dynamic body fixture.
	        FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
	        rightWheelShapeFixtureDef.shape = rightWheelShapeDef;

	        //Set the box density to be non-zero, so it will be dynamic.
	        rightWheelShapeFixtureDef.density = 1.0f;

	        rightWheelShapeFixtureDef.friction = 1.0f;

	        rightWheel.createFixture(rightWheelShapeFixtureDef);
	        
	        PolygonShape leftRearWheelShapeDef = new PolygonShape();
	        leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

	        //Define the dynamic body fixture.
	        FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
	        leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;

	        //Set the box density to be non-zero, so it will be dynamic.
	        leftRearWheelShapeFixtureDef.density = 1.0f;
	        leftRearWheelShapeFixtureDef.friction = 1.0f;
	        // Fixtures that share a negative group index never collide, so the two rear wheels
	        // (both -1) cannot collide with each other.
	        leftRearWheelShapeFixtureDef.filter.groupIndex = -1; // Nie koliduj sama ze sobą. Tak samo jak poniżej.

	        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);
	        
	        PolygonShape rightRearWheelShapeDef = new PolygonShape();
	        rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

	        //Define the dynamic body fixture.
	        FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
	        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;

	        //Set the box density to be non-zero, so it will be dynamic.
	        rightRearWheelShapeFixtureDef.density = 1.0f;

	        rightRearWheelShapeFixtureDef.friction = 1.0f;

	        rightRearWheelShapeFixtureDef.filter.groupIndex = -1; // Nie koliduj sama ze sobą.

	        rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
	        
	        
	        // Now we lock the two front wheels into position using revolute joints.

	        RevoluteJointDef leftJointDef = new RevoluteJointDef();
	        // The anchor is the wheel's own centre, so the wheel turns in place about it.
	        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
	        leftJointDef.collideConnected = false;
	        // The motor speed is set every tick in tick to turn the wheel toward steeringAngle,
	        // and maxMotorTorque caps the force it can use.
	        leftJointDef.enableMotor = true;
	        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
	        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
	        leftJointDef.maxMotorTorque = 100.0f;

	        RevoluteJointDef rightJointDef = new RevoluteJointDef();
	        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
	        rightJointDef.collideConnected = false;
	        rightJointDef.enableMotor = true;
	        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
	        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
	        rightJointDef.maxMotorTorque = 100.0f;

	        leftJoint = (RevoluteJoint)_world.createJoint(leftJointDef);
	        rightJoint = (RevoluteJoint)_world.createJoint(rightJointDef);

	        // Axis (1,0) with both translation limits at 0 and enableLimit on leaves the rear
	        // wheel no travel along the axis, fixing it to the chassis.
	        PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
	        leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1, 0));
	        leftRearJointDef.enableLimit = true;
	        leftRearJointDef.upperTranslation = 0;
	        leftRearJointDef.lowerTranslation = 0;
	        leftRearJointDef.collideConnected = false;
    
	        PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
	        rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1, 0));
	        rightRearJointDef.enableLimit = true;
	        rightRearJointDef.upperTranslation = 0;
	        rightRearJointDef.lowerTranslation = 0;
	        rightRearJointDef.collideConnected = false;
	        
	        // The rear joints are not stored because nothing changes them after creation.
	        _world.createJoint(leftRearJointDef);
	        _world.createJoint(rightRearJointDef);
			
			//Connect to sprites
			/** Set the bodies' UserData to point to the correct sprite references. */
			rightWheel.setUserData(_wheelOne);
			leftWheel.setUserData(_wheelTwo);
			// The rear wheels carry the light sprites as user data, so the lights follow the rear
			// wheels; no separate rear tyre sprites are created.
			rightRearWheel.setUserData(_reverseLight);
			leftRearWheel.setUserData(_brakeLight);
			truckBody.setUserData(_truck);

		// Sleeping is turned off so the bodies keep taking forces and motor changes even while
		// standing still.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
	       
			// The layer scrolls to keep the truck sprite in view; tick moves that sprite every
			// frame, so the camera follows the truck body.
			runAction(CCFollow.action(_truck));
	       
	        // Fixtures keep their own copy of the shape, so the shapes can be freed once every
	        // fixture exists.
	        truckBoxDef.dispose();
	        leftWheelShapeDef.dispose();
	        rightWheelShapeDef.dispose();
	        leftRearWheelShapeDef.dispose();
	        rightRearWheelShapeDef.dispose();
	    }

	/**
	 * Builds the static world: one BodyDef, box and circle are reused for every obstacle. Each
	 * fixture copies the shape when it is created, so reshaping box between bodies does not change
	 * bodies made earlier. Bodies with a sprite as user data are drawn by tick; the rest (hedges,
	 * building, flower beds, bus stop, pumps, roof posts) are invisible colliders over the
	 * background art.
	 */
	private void addEnviroment(){
		CCSprite[] _cars = new CCSprite[5];
		CCSprite[] _treesTwo = new CCSprite[10];
		CCSprite[] _trash = new CCSprite[2];

		// All these sprites start at (0,0) and get their real place and angle from their bodies in
		// tick.
		_cars[0] = CCSprite.sprite("car6.png");
		_cars[0].setPosition(CGPoint.make(0, 0));
		addChild(_cars[0]);

		_cars[1] = CCSprite.sprite("car7.png");
		_cars[1].setPosition(CGPoint.make(0, 0));
		addChild(_cars[1]);

		_cars[2] = CCSprite.sprite("car8.png");
		_cars[2].setPosition(CGPoint.make(0, 0));
		addChild(_cars[2]);

		_cars[3] = CCSprite.sprite("car9.png");
		_cars[3].setPosition(CGPoint.make(0, 0));
		addChild(_cars[3]);

		_cars[4] = CCSprite.sprite("car6.png");
		_cars[4].setPosition(CGPoint.make(0, 0));
		addChild(_cars[4]);

		CCSprite _treesOne = CCSprite.sprite("tree2.png");
		_treesOne.setPosition(CGPoint.make(0, 0));
		addChild(_treesOne);

		for(int i = 0; i < 10; i++){
			_treesTwo[i] = CCSprite.sprite("tree3.png");
			_treesTwo[i].setPosition(CGPoint.make(0, 0));
			addChild(_treesTwo[i]);
		}

		// The shadow and roof sprites are placed directly in pixels and have no bodies, so the
		// truck drives under them.
		CCSprite _roofShadow = CCSprite.sprite("roofShadow.png");
		_roofShadow.setPosition(CGPoint.make(150, 95));
		addChild(_roofShadow);

		_gasRoof = CCSprite.sprite("gasRoof.jpg");
		_gasRoof.setPosition(CGPoint.make(180, 140));
		addChild(_gasRoof);

		CCSprite _gasPrice = CCSprite.sprite("gasPrice.png");
		_gasPrice.setPosition(CGPoint.make(0, 0));
		addChild(_gasPrice);

		_trash[0] = CCSprite.sprite("trashOpen.png");
		_trash[0].setPosition(CGPoint.make(0, 0));
		addChild(_trash[0]);

		_trash[1] = CCSprite.sprite("trashOpen.png");
		_trash[1].setPosition(CGPoint.make(0, 0));
		addChild(_trash[1]);

		//Definiujemy nasze ściany
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyType.StaticBody;

		// The BodyDef puts every body at the origin; each body is then moved to its place with
		// setTransform.
		PolygonShape box = new PolygonShape();
		box.setAsBox(0.3125f, 0.3125f);

		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0.0f;

		Body treesBodyOne = _world.createBody(staticBodyDef);
		treesBodyOne.createFixture(boxFixture);
		treesBodyOne.setUserData(_treesOne);
		// In metres; pixel (-325, 370).
		treesBodyOne.setTransform(-10.15625f, 11.5625f, treesBodyOne.getAngle());

		Body[] treesBodyTwo = new Body[10];

		box.setAsBox(0.15625f, 0.15625f);
		boxFixture.shape = box;
		// One 0.3125-metre box per small tree, linked to sprites by index, then placed one by one
		// below.
		for(int i = 0; i < 10; i++){
			treesBodyTwo[i] = _world.createBody(staticBodyDef);
			treesBodyTwo[i].createFixture(boxFixture);
			treesBodyTwo[i].setUserData(_treesTwo[i]);
		}
		treesBodyTwo[0].setTransform(-7.96875f, 5f, treesBodyTwo[0].getAngle());
		treesBodyTwo[1].setTransform(-8.75f, -3.90625f, treesBodyTwo[1].getAngle());
		treesBodyTwo[2].setTransform(-4.84375f, -3.90625f, treesBodyTwo[2].getAngle());
		treesBodyTwo[3].setTransform(-0.9375f, -3.90625f, treesBodyTwo[3].getAngle());
		treesBodyTwo[4].setTransform(3.125f, -3.90625f, treesBodyTwo[4].getAngle());
		treesBodyTwo[5].setTransform(6.875f, -3.90625f, treesBodyTwo[5].getAngle());
		treesBodyTwo[6].setTransform(8.75f, -6.09375f, treesBodyTwo[6].getAngle());
		treesBodyTwo[7].setTransform(7.1875f, -8.28125f, treesBodyTwo[7].getAngle());
		treesBodyTwo[8].setTransform(4.0625f, -8.4375f, treesBodyTwo[8].getAngle());
		treesBodyTwo[9].setTransform(-10.625f, -6.875f, treesBodyTwo[9].getAngle());

		Body[] hedgeBodies = new Body[3];

		// Hedges have no sprites; they only block the truck.
		box.setAsBox(0.9375f, 2.34375f);
		boxFixture.shape = box;
		hedgeBodies[0] = _world.createBody(staticBodyDef);
		hedgeBodies[0].createFixture(boxFixture);
		hedgeBodies[0].setTransform(-12.5f, -5.78125f, hedgeBodies[0].getAngle());

		box.setAsBox(2.03125f, 0.46875f);
		boxFixture.shape = box;
		hedgeBodies[1] = _world.createBody(staticBodyDef);
		hedgeBodies[1].createFixture(boxFixture);
		hedgeBodies[1].setTransform(-11.375f, 5.15625f, hedgeBodies[1].getAngle());

		box.setAsBox(0.875f, 3.4375f);
		boxFixture.shape = box;
		hedgeBodies[2] = _world.createBody(staticBodyDef);
		hedgeBodies[2].createFixture(boxFixture);
		hedgeBodies[2].setTransform(-12.53125f, 9.0625f, hedgeBodies[2].getAngle());

		box.setAsBox(0.5625f, 11.5f);
		boxFixture.shape = box;
		Body buildingBody = _world.createBody(staticBodyDef);
		buildingBody.createFixture(boxFixture);
		buildingBody.setTransform(19.40625f, 1f, buildingBody.getAngle());

		box.setAsBox(0.40625f, 3.828125f);
		boxFixture.shape = box;
		Body[] flowerBodies = new Body[3];
		flowerBodies[0] = _world.createBody(staticBodyDef);
		flowerBodies[0].createFixture(boxFixture);
		flowerBodies[0].setTransform(18.875f, -6.625f, flowerBodies[0].getAngle());
		flowerBodies[1] = _world.createBody(staticBodyDef);
		flowerBodies[1].createFixture(boxFixture);
		flowerBodies[1].setTransform(18.875f, 4.96875f, flowerBodies[1].getAngle());

		// The same circle is later shrunk to 0.390625 m for the roof posts; this body keeps its
		// 1.5625 m radius because its fixture already holds a copy.
		CircleShape circleBox = new CircleShape();
		circleBox.setRadius(1.5625f);

		boxFixture.shape = circleBox;
		flowerBodies[2] = _world.createBody(staticBodyDef);
		flowerBodies[2].createFixture(boxFixture);
		flowerBodies[2].setTransform(5.625f, -6.03125f, flowerBodies[2].getAngle());

		box.setAsBox(2.5f, 0.328125f);
		boxFixture.shape = box;
		Body busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform(-4.90625f, -5.90625f, busStopBody.getAngle());

		box.setAsBox(0.71875f, 0.5625f);
		boxFixture.shape = box;
		Body[] distributorBodies = new Body[4];
		distributorBodies[0] = _world.createBody(staticBodyDef);
		distributorBodies[0].createFixture(boxFixture);
		distributorBodies[0].setTransform(0.3125f, 0.3125f, distributorBodies[0].getAngle());
		distributorBodies[1] = _world.createBody(staticBodyDef);
		distributorBodies[1].createFixture(boxFixture);
		distributorBodies[1].setTransform(7.8125f, 0.3125f, distributorBodies[1].getAngle());
		distributorBodies[2] = _world.createBody(staticBodyDef);
		distributorBodies[2].createFixture(boxFixture);
		distributorBodies[2].setTransform(1.4375f, 6.625f, distributorBodies[2].getAngle());
		distributorBodies[3] = _world.createBody(staticBodyDef);
		distributorBodies[3].createFixture(boxFixture);
		distributorBodies[3].setTransform(8.84375f, 6.625f, distributorBodies[3].getAngle());

		box.setAsBox(0.453125f, 1.21875f);
		boxFixture.shape = box;
		// The moving car starts at y 14.375 m; tick moves it down and then wraps it between
		// 14.0625 and -14.0625.
		staticCarPos = new Vector2(-18.4375f, 14.375f);
		staticCar = _world.createBody(staticBodyDef);
		staticCar.createFixture(boxFixture);
		staticCar.setUserData(_cars[4]);
		// Turned 180 degrees, so its sprite points down the map.
		staticCar.setTransform(staticCarPos, ccMacros.CC_DEGREES_TO_RADIANS(180));

		circleBox.setRadius(0.390625f);
		boxFixture.shape = circleBox;
		Body[] roofBodies = new Body[4];
		roofBodies[0] = _world.createBody(staticBodyDef);
		roofBodies[0].createFixture(boxFixture);
		roofBodies[0].setTransform(-1.40625f, 0.34375f, roofBodies[0].getAngle());
		roofBodies[1] = _world.createBody(staticBodyDef);
		roofBodies[1].createFixture(boxFixture);
		roofBodies[1].setTransform(9.4375f, 0.34375f, roofBodies[1].getAngle());
		roofBodies[2] = _world.createBody(staticBodyDef);
		roofBodies[2].createFixture(boxFixture);
		roofBodies[2].setTransform(-0.0625f, 6.625f, roofBodies[2].getAngle());
		roofBodies[3] = _world.createBody(staticBodyDef);
		roofBodies[3].createFixture(boxFixture);
		roofBodies[3].setTransform(10.59375f, 6.625f, roofBodies[3].getAngle());

		Vector2[] gasPriceVector = new Vector2[6];
		gasPriceVector[0] = new Vector2(-1.5625f, -0.25f);
		gasPriceVector[1] = new Vector2(0f, -0.46875f);
		gasPriceVector[2] = new Vector2(1.5625f, -0.25f);
		gasPriceVector[3] = new Vector2(1.5625f, 0.25f);
		gasPriceVector[4] = new Vector2(0f, 0.46875f);
		gasPriceVector[5] = new Vector2(-1.5625f, 0.25f);

		// Six vertices make a flat hexagon 3.125 m wide and up to 0.9375 m tall for the price
		// sign.
		box.set(gasPriceVector);

		boxFixture.shape = box;
		Body gasPriceBody = _world.createBody(staticBodyDef);
		gasPriceBody.createFixture(boxFixture);
		gasPriceBody.setUserData(_gasPrice);
		gasPriceBody.setTransform(-9.21875f, 7.1875f, gasPriceBody.getAngle());

		// Four parked cars share one box and get their sprites by index; _cars[4] is used by the
		// moving car.
		Body[] carsBodies = new Body[4];
		box.setAsBox(0.421875f, 1.1875f);
		boxFixture.shape = box;
		for(int i = 0; i < 4; i++){
			carsBodies[i] = _world.createBody(staticBodyDef);
			carsBodies[i].createFixture(boxFixture);
			carsBodies[i].setUserData(_cars[i]);
		}
		// Angles are in degrees converted to radians; tick turns them back into sprite rotation.
		carsBodies[0].setTransform(15.3125f, -0.3125f, ccMacros.CC_DEGREES_TO_RADIANS(-125));
		carsBodies[1].setTransform(15.3125f, -4.375f, ccMacros.CC_DEGREES_TO_RADIANS(50));
		carsBodies[2].setTransform(15.3125f, -6.40625f, ccMacros.CC_DEGREES_TO_RADIANS(-125));
		carsBodies[3].setTransform(15.3125f, -8.59375f, ccMacros.CC_DEGREES_TO_RADIANS(-125));

		box.setAsBox(0.734375f, 0.421875f);
		boxFixture.shape = box;
		Body[] trashBodies = new Body[2];
		trashBodies[0] = _world.createBody(staticBodyDef);
		trashBodies[0].createFixture(boxFixture);
		trashBodies[0].setUserData(_trash[0]);
		trashBodies[1] = _world.createBody(staticBodyDef);
		trashBodies[1].createFixture(boxFixture);
		trashBodies[1].setUserData(_trash[1]);
		trashBodies[0].setTransform(-7.5f, 8.59375f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		trashBodies[1].setTransform(-7.5f, 11.09375f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		// Disposed only after every fixture has been created from them.
		box.dispose();
		circleBox.dispose();
	}

	/**
	 * Encloses the map with four thin static walls. The inner faces lie at plus or minus 20 m in x
	 * and plus or minus 12.5 m in y, which is plus or minus 640 by 400 pixels.
	 */
	private void setScreenEdges() {
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyType.StaticBody;

		//Definiujemy nasze ściany
		Body [] edgesBody = new Body[4];

		PolygonShape longBox = new PolygonShape();
        // Half-extents 20 by 0.15625 m: a wall 40 m long and 0.3125 m thick.
        longBox.setAsBox(20.0f, 0.15625f);

		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(0.15625f, 12.5f);
        
        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = longBox;
        boxFixture.restitution = 0.0f;
        edgesBody[0] = _world.createBody(staticBodyDef);
        edgesBody[0].createFixture(boxFixture);
		// The centre sits 0.15625 m outside the edge, so the inner face is exactly at y -12.5.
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

		longBox.dispose();
		shortBox.dispose();
	}
 
	/**
	 * Places the guide arrows and the "park here" sign in pixels, and defines the rectangles that
	 * checkPosition tests, in metres. A rectangle is given as its lower-left corner and its size:
	 * parkOne spans x -5 to -2.1875 and y 7.5 to 12.5; parkTwo spans x -16.875 to -14.0625 over
	 * the same y range.
	 */
	private void addParkingPlace() {
 
			_arrows[0] = CCSprite.sprite("arrowright.png");
			_arrows[0].setPosition(CGPoint.make(-490, -80));
			addChild(_arrows[0]);

		    _arrows[1] = CCSprite.sprite("arrow.png");
			_arrows[1].setPosition(CGPoint.make(-315, -40));
			addChild(_arrows[1]);
		    _arrows[1].setRotation(90f);

			_arrows[2] = CCSprite.sprite("arrow.png");
		    _arrows[2].setPosition(CGPoint.make(-115, 100));
		    addChild(_arrows[2]);

			_parking = CCSprite.sprite("parkhere.png");
			_parking.setPosition(CGPoint.make(-110, 310));
			addChild(_parking);
			_parking.setRotation(90f);

		CGPoint point1 = new CGPoint();
		 point1 = CGPoint.make(-5, 7.5f);
		 CGSize size1 = CGSize.make(	2.8125f, 5); // - to jest pierwsze miejsce parkingowe
		 parkOne = new CGRect(point1,size1);


		 CGPoint point2 = new CGPoint();
		 point2 = CGPoint.make(-16.875f, 7.5f);
		 CGSize size2 = CGSize.make(2.8125f, 5);// - to jest drugie miejsce parkingowe
		 parkTwo = new CGRect(point2,size2);

		 CGPoint point3 = new CGPoint();
		 point3 = CGPoint.make(-2.875f, -2);
		 CGSize size3 = CGSize.make(15.625f, 12.1875f);// - to jest dach na stacji benzynowej
		 // The roof area spans x -2.875 to 12.75 and y -2 to 10.1875 metres.
		 roofRect = new CGRect(point3, size3);
			
	}
 
	/**
	 * Set once the truck first fits spot one; from then on tick also tests spot two.
	 */
	private boolean firstParking = false;

	/**
	 * Copies the four wheel centres (metres) into CGPoints and tests them against the rectangles.
	 * The roof test runs on every call, whatever i is. For i 1 or 2, true only if all four wheel
	 * centres lie inside that spot; any other i returns false. The chassis corners are not tested,
	 * only the wheel centres.
	 */
	private boolean checkPosition(int i) {
		boolean isOnPos = false;

		Vector2 posLeftWheel;
		CGPoint posLeft = new CGPoint();
		posLeftWheel = leftWheel.getPosition();
		posLeft.x = posLeftWheel.x;
		posLeft.y = posLeftWheel.y;

		Vector2 posRightWheel;
		CGPoint posRight = new CGPoint();
		posRightWheel = rightWheel.getPosition();
		posRight.x = posRightWheel.x;
		posRight.y = posRightWheel.y;

		Vector2 posLeftRearWheel;
		CGPoint posLeftRear = new CGPoint();
		posLeftRearWheel = leftRearWheel.getPosition();
		posLeftRear.x = posLeftRearWheel.x;
		posLeftRear.y = posLeftRearWheel.y;

		Vector2 posRightRearWheel;
		CGPoint posRightRear = new CGPoint();
		posRightRearWheel = rightRearWheel.getPosition();
		posRightRear.x = posRightRearWheel.x;
		posRightRear.y = posRightRearWheel.y;

		boolean l;
		boolean r;
		boolean lr;
		boolean rr;

		l = CGRect.containsPoint(roofRect, posLeft);
		r = CGRect.containsPoint(roofRect, posRight);
		lr = CGRect.containsPoint(roofRect, posLeftRear);
		rr = CGRect.containsPoint(roofRect, posRightRear);

		// A single wheel under the roof is enough to fade it to opacity 100 of 255, so the truck
		// shows through.
		if(l || r || lr || rr){
			_gasRoof.setOpacity(100);
		} else {
			_gasRoof.setOpacity(255);
		}

		switch(i){
			case 1: {
				l = CGRect.containsPoint(parkOne, posLeft);
				r = CGRect.containsPoint(parkOne, posRight);
				lr = CGRect.containsPoint(parkOne, posLeftRear);
				rr = CGRect.containsPoint(parkOne, posRightRear);

				// This branch runs on every tick while the truck stays in spot one; it moves the
				// sign to the second spot and turns the arrows back toward it, and repeating the
				// same positions changes nothing.
				if( l && r && lr && rr){
					_parking.setPosition(CGPoint.make(-495, 315));
					isOnPos = true;
					_arrows[0].setPosition(CGPoint.make(-470, 70));
					_arrows[0].setRotation(-90f);

					_arrows[1].setPosition(CGPoint.make(-285, 70));
					_arrows[1].setRotation(-90f);

					_arrows[2].setPosition(CGPoint.make(-115, 190));
					_arrows[2].setRotation(180f);
				}
				break;
			}
			case 2: {
				l = CGRect.containsPoint(parkTwo, posLeft);
				r = CGRect.containsPoint(parkTwo, posRight);
				lr = CGRect.containsPoint(parkTwo, posLeftRear);
				rr = CGRect.containsPoint(parkTwo, posRightRear);

				if( l && r && lr && rr){
					isOnPos = true;
				}
				break;
			}
		}
		return isOnPos;
	}

	private RevoluteJoint leftJoint;
    private RevoluteJoint rightJoint;

	    /**
	     * Adapter for schedule and unschedule; the same instance must be passed to both so that
	     * unschedule stops these updates.
	     */
	    private UpdateCallback tickCallback = new UpdateCallback(){

			@Override
			public  void update(float d) {
	    		tick(d);
			}
		};
	    /**
	     * Turns a wheel into a tyre that does not skid sideways. The body's local x axis in world
	     * space is its sideways direction; the dot product with the velocity gives the sideways
	     * speed, and times the mass and negated this is the impulse that cancels that momentum.
	     * Example: a wheel of mass 0.15625 kg (box 0.25 by 0.625 m, density 1) sliding sideways at
	     * 2 m/s gets an impulse of -0.3125 along that axis. Speed along the wheel's heading is
	     * kept.
	     */
	    private void killOrthogonalVelocity(Body targetBody) {
	        Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1, 0));                
	        float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());

	        Vector2 tempVector = currentRightNormal;
	        tempVector.x *= value;
	        tempVector.y *= value;

	        currentRightNormal = tempVector;

	        currentRightNormal.x *= targetBody.getMass();
	        currentRightNormal.y *= targetBody.getMass();

	        currentRightNormal.x = -currentRightNormal.x;
	        currentRightNormal.y = -currentRightNormal.y;

	        Vector2 impulse = currentRightNormal;

	        targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
	        
	        // Also removes 10 percent of the spin each call, as an angular impulse of -0.1 times
	        // inertia times angular velocity.
	        targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);

	    }


	    private float b2Dot(Vector2 a, Vector2 b) {

	        return a.x * b.x + a.y * b.y;

	    }

		/**
		 * Public static accessors for the shared level state, so it can be read and reset without
		 * a reference to the layer.
		 */
		public static int getContacts(){
			return contacts;
		}
		
		public static void setContacts(int cont){
			contacts = cont;
		}

	    public static boolean getWin(){
		    return isWin;
	    }
	   
	    public static void setWin(boolean win){
		    isWin = win;
	    }
	   
	    public static int getTime(){
		    return time;
	    }
	   
	    public static void setTime(int newTime){
		    time = newTime;
	    }
	    
		/**
		 * Touch-end events are reported as handled and otherwise ignored.
		 */
		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			return true;
		}

		/**
		 * Per-frame update; the order matters. The world is stepped first, then forces, motor
		 * speeds and impulses are set for the next step. The clock and the prepare step come
		 * before collision counting, and the sprite sync comes last, so it shows the poses after
		 * this tick's step and manual moves.
		 */
		public synchronized void tick(float delta) {

			// call the step repeatedly
			synchronized (_world) {
				// Steps the world by the real frame time, with 8 velocity iterations and 1
				// position iteration.
				_world.step(delta, 8, 1);
			}

			if(ster == 1){
				// Negated, so a positive X paddle value gives a negative (clockwise) joint angle.
				// Example: X = 1 gives -0.8976 rad; Y = 0.5 gives engineSpeed 3.5.
				steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
				engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
				if(Joy.getYpaddle() < 0.0f){
					_reverseLight.setVisible(true);
				}
				else {
					_reverseLight.setVisible(false);
				}
			} else if(ster == 2) {
				steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
				engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
				if(Pedals.getYpaddle() < 0.0f){
					_reverseLight.setVisible(true);
				}
				else {
					_reverseLight.setVisible(false);
				}
			}
			else {
				steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
				engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
				if(Wheel.getYpaddle() < 0.0f){
					_reverseLight.setVisible(true);
				} else {
					_reverseLight.setVisible(false);
				}
			}

			//Moving car drives down the map and starts again at the top
			if(staticCarPos.y > -14.0625f){
				staticCarPos.y -= 0.078125f;
				staticCar.setTransform(staticCarPos, staticCar.getAngle());
			} else {
				staticCarPos.y = 14.0625f;
				staticCar.setTransform(staticCarPos, staticCar.getAngle());
			}

			// Run on all four wheels before the drive force is applied, so the grip impulses use
			// the velocity from the last step.
			killOrthogonalVelocity(leftWheel);
	        killOrthogonalVelocity(rightWheel);
	        killOrthogonalVelocity(leftRearWheel);
	        killOrthogonalVelocity(rightRearWheel);

			/**In order to "accelerate" the truck, we must apply a force to each wheel in the direction that
		    the wheel is currently heading.

		    To do this, we retrieve the current direction of the wheels and call applyForce to them.

		    We multiply by the engineSpeed, which determines whether they are "accelerating" or "reversing".*/

			 
			/** To get the direction we're heading in, we use the rotation vector of the wheel's transform */
	        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
			ldirection.x = -ldirection.x * engineSpeed;
			ldirection.y = ldirection.y * engineSpeed;
	 
			Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
			rdirection.x = -rdirection.x * engineSpeed;
			rdirection.y = rdirection.y * engineSpeed;
	        
			/**applyForce essentially applies a force that affects the body that's a result of it's position and rotation. */   
			leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
	        
			// Only the front wheels are driven; the rear wheels are pulled along through their
			// joints.
			rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);



			/** The front wheels are steered by driving the joint motors towards the target steering angle. */

	        /** Calculate how fast each joint motor should turn. */
		    float mspeed = steeringAngle - leftJoint.getJointAngle();

		    // Proportional control: the wheel turns faster the further it is from the target and
		    // stops at it. Example: target -0.8976, joint angle 0, so the motor speed is -2.69
		    // rad/s.
		    leftJoint.setMotorSpeed(STEER_SPEED * mspeed);

		    mspeed = steeringAngle - rightJoint.getJointAngle();

		    rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

			timer++;

			// On the 61st tick the HUD shows the current time before it is increased, so the first
			// update shows "0" and time becomes 1; the parking sign also blinks on each step.
			if(timer > 60){
				Hud.setTime(Integer.toString(time));
				time++;
				timer = 0;
				if(toogleParking){
					_parking.setVisible(false);
					toogleParking = false;
				} else {
					_parking.setVisible(true);
					toogleParking = true;
				}
			}

			// Runs once, on the 60th tick: it resets isWin and contacts and only then attaches the
			// contact listener, so collisions during the first 60 ticks are not counted.
			if(timer == 60 && prepare){
				prepare = false;
				truckBody.setType(BodyType.DynamicBody);
				isWin = false;
				contacts = 0;
				_world.setContactListener(_contactListener);
			}

			// Braking replaces the chassis velocity with -1/100 of itself, which flips and nearly
			// stops it: (2, 4) becomes (-0.02, -0.04). The wheel bodies are not changed directly.
			if(Hud.getBreaking()){
				Vector2 velocity = truckBody.getLinearVelocity();
				truckBody.setLinearVelocity(-velocity.x/100, -velocity.y/100);
				_brakeLight.setVisible(true);
			} else {
				_brakeLight.setVisible(false);
			}
			
			if( !_contactListener.mContacts.isEmpty() )
	        {
				Vector2 actPos = new Vector2();
	            Iterator<MyContactListener.MyContact> it = _contactListener.mContacts.iterator();
	            while (it.hasNext())
	            {
                    MyContactListener.MyContact contact = it.next();

					// Contact points are rounded to the nearest 0.5 m, so 3.3 becomes 3.5; only
					// the last contact in the list is kept after the loop.
					actPos = new Vector2((float) Math.round(contact.contactPoint.x * 2) * (float)0.5,(float) Math.round(contact.contactPoint.y * 2) * (float) 0.5);
	            }
				// A collision is counted only when the rounded point differs from the last one, so
				// a contact that lasts over many ticks at the same place is counted once.
				if(actPos.x != tempPos.x || actPos.y != tempPos.y){
					tempPos = actPos;
					contacts ++;
					// Counting a collision also stops this update loop, so the level freezes after
					// the first counted hit.
					unschedule(tickCallback);
				}
			}
			else {
				// With no contacts, the stored point goes back to (0,0), so a later hit at the
				// same spot counts again.
				tempPos = new Vector2(0.0f, 0.0f);
			}
	        
	        // checkPosition(1) runs on every tick (this also updates the roof fade), but the
	        // closed-bin sprites are added only on the first success, guarded by firstParking.
	        if(checkPosition(1) && !firstParking){
		        CCSprite[] _trashClose = new CCSprite[2];
				_trashClose[0] = CCSprite.sprite("trashClose.png");
				_trashClose[0].setPosition(CGPoint.make(-240, 275));
				addChild(_trashClose[0]);
				_trashClose[0].setRotation(90f);
				
				_trashClose[1] = CCSprite.sprite("trashClose.png");
				_trashClose[1].setPosition(CGPoint.make(-240, 355));
				addChild(_trashClose[1]);
				_trashClose[1].setRotation(90f);
		        firstParking = true;
	        }
	        
	        
	        // The && short-circuits, so spot two is tested only after spot one has been reached;
	        // reaching it sets isWin, lowers time by one and stops the updates.
	        if(firstParking && checkPosition(2)){
				isWin = true;
		        time--;
		        unschedule(tickCallback);
	        }
			
	        // Syncs every body whose user data is a sprite: metres are multiplied by PTM_RATIO, so
	        // (-15.46875, -10) becomes pixel (-495, -320). The angle is converted to degrees and
	        // negated, because cocos2d rotation turns clockwise while Box2D angles turn
	        // counterclockwise.
	        Array<Body> bodyArray = new Array<Body>();
	        _world.getBodies(bodyArray);
	        Iterator<Body> it = bodyArray.iterator();
	        while (it.hasNext()) {
	                Body b = it.next();
	                if (b.getUserData() != null && b.getUserData() instanceof CCSprite) {                      
	                        final CCSprite sprite = (CCSprite) b.getUserData();
	                        sprite.setPosition(b.getPosition().x * PTM_RATIO,
	                                b.getPosition().y * PTM_RATIO);
	                        sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()) );
	                }

	        }
		}

	    /**
	     * Removes the control and HUD nodes picked by ster, the directly held sprites, and every
	     * body's sprite. It then destroys each body and disposes the world, so nothing may touch
	     * _world after this.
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
		    this.removeChild(_gasRoof, true);
		    this.removeChild(_reverseLight, true);
		    this.removeChild(_brakeLight, true);
			Array<Body> bodyArray = new Array<Body>();
			_world.getBodies(bodyArray);
			Iterator<Body> it = bodyArray.iterator();
	        while (it.hasNext()) {
	        	final Body b = it.next();
	            if (b.getUserData() != null) {
	            	// Every user data set in this class is a CCSprite, so the cast holds for these
	            	// bodies.
	            	CCSprite sprite=(CCSprite)b.getUserData();
					this.removeChild(sprite, true);
	            }
				// Each body is destroyed whether or not it has a sprite, before the world itself
				// is disposed.
				_world.destroyBody(b);
	        }
	        _world.dispose();
	        this.removeAllChildren(true);
	        System.gc();
	    }
}
