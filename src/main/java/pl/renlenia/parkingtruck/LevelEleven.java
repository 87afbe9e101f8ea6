/*
 * Builds and runs a top-down truck parking level in a zero-gravity Box2D world, drawn with cocos2d
 * sprites. The static scene() factory creates the layer, adds one control overlay chosen by the
 * steering mode plus a Hud, and resets the shared static counters. The constructor lays out
 * backgrounds, the parking rectangle, the truck (a body, two steerable front wheels and two fixed
 * rear wheels), static scenery and two moving cars, then schedules tick. Each tick steps the
 * world, turns control input into wheel forces and steering-motor speeds, moves the two cars,
 * advances timers, counts new contact points, checks whether all wheels are inside the parking
 * rectangle, and copies body positions onto sprites. A new contact point or a win unschedules
 * tick, and onExit removes the sprites and destroys every body and the world.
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
 * The static fields below are assigned by scene() after the layer is constructed, and tick reads
 * them on its scheduled calls.
 */
public class LevelEleven extends CCLayer {
 
	/**
	 * Only the control that matches ster is created in each scene() call, and tick and onExit use
	 * only that one, so the other two may be null or left over from an earlier scene.
	 */
	private static Joystick Joy;
	private static Pedals Pedals;
	private static SteeringWheel Wheel;
	/**
	 * Read on every tick for the brake flag, and given the elapsed time counter each time the
	 * frame timer rolls over.
	 */
	private static Hud Hud;
	
    //zmienne globalne
    // - sterowanie
	private static int  ster  = 0;
    // - timer
	private static int time = 0;
    // - liczba kontaktów
	private static int contacts = 0;	
	// - czy wygrana
	private static boolean isWin = false;
	
	// - konwersja skali Fizyki i grafiki
    protected static final float PTM_RATIO = 32;
    
    // - œwiat fizyki
    protected final World _world;
    
    //zakres k¹ta wychylenia kó³ przedich
    private final float MAX_STEER_ANGLE = 0.8975979f;
    
    //szybkoœæ skrêtu kó³
    private final float STEER_SPEED = 3f;
    
    //si³a silnika
    private final float HORSEPOWERS = 10f;

    //sprity dodatkowe
    private CCSprite _reverseLight;
    /**
     * Shown only while the Hud reports braking. It is also the user data of the left rear wheel
     * body, so the draw loop in tick moves it along with that wheel.
     */
    private CCSprite _brakeLight;
    // netto parkingu
    private CGRect parkOne;
    
    /**
     * Blinked by tick: its visibility flips each time the frame timer rolls over.
     */
    private CCSprite _parking;
    
    //rozmiary spritów kó³
    private float wheelSizeX = 4f / PTM_RATIO;
	/**
	 * These are Box2D half-extents in meters: 4/32 = 0.125 and 10/32 = 0.3125, so each wheel box
	 * is 8 by 20 pixels.
	 */
	private float wheelSizeY = 10f / PTM_RATIO;
	
	//zmienne kontroli silnika
	private float engineSpeed = 0f;
	/**
	 * Both values are recomputed on every tick from the active control: steeringAngle is a target
	 * in radians within ±MAX_STEER_ANGLE, and engineSpeed is the force applied to each front
	 * wheel.
	 */
	private float steeringAngle = 0f;
	
	//body
	private Body truckBody;
	//przednie
	private Body leftWheel, rightWheel;
	//tylne
	private Body leftRearWheel, rightRearWheel;
	// - statyczne samochody
	private Body staticCarOne, staticCarTwo;
	
	//wewnêtrzne z³¹cza
	private RevoluteJoint leftJoint, rightJoint;


	
	/**
	 * Counts ticks. It rolls over to 0 when it passes 60, so the time counter advances once every
	 * 61 ticks.
	 */
	private int  timer = 0;

	
	/**
	 * Stays true until the first tick on which timer equals 60. Until then the truck body is
	 * static and no contact listener is attached, so the truck cannot move and collisions are not
	 * counted.
	 */
	private boolean prepare = true;
	
	/**
	 * Holds the current visibility of the _parking sign, flipped on each timer rollover.
	 */
	private boolean toogleParking = true;
			
	// pozycje do ruchu statycznych sumochodów
	private Vector2 staticCarOnePos;
	/**
	 * Hold the positions of the two moving cars. Their bodies are static, so tick changes these
	 * vectors in place and reapplies them with setTransform.
	 */
	private Vector2 staticCarTwoPos;

	// kontroler kolizji
	private MyContactListener _contactListener = new MyContactListener();
	
	/**
	 * The same instance is passed to schedule and to unschedule, which is what lets tick stop
	 * itself later.
	 */
	private UpdateCallback tickCallback = new UpdateCallback() {
		@Override
		public void update(float d) {
			// d is the frame delta, which tick passes straight to the world step.
			tick(d);
		}
	};
    
    /**
     * Builds every sprite and body first and schedules tick last, so each body and field that tick
     * reads already exists when it first runs.
     */
    protected LevelEleven() 
    {
        setIsAccelerometerEnabled(false);
        // Zero gravity suits the top-down view: all motion comes from the forces and impulses
        // applied in tick.
        Vector2 gravity = new Vector2(0.0f, 0.0f);
        // Resting bodies may sleep, but addTruck turns sleeping off for the truck and its wheels.
        boolean doSleep = true;
        _world = new World(gravity, doSleep);
        
        //T³o pierwsze
        CCSprite _backgroundOne = CCSprite.sprite("mapTwoOne.jpg");
        // The four backgrounds sit at ±320, ±200 pixels, the centers of the four quarters of the
        // area that setScreenEdges encloses with walls whose inner faces lie at x ±640 and y ±400.
        _backgroundOne.setPosition(CGPoint.make(-320, 200));
        /* Add it*/
        addChild(_backgroundOne);
        
        //T³o drugie
        CCSprite _backgroundTwo = CCSprite.sprite("mapTwoTwo.jpg");
        _backgroundTwo.setPosition(CGPoint.make(320, 200));
        /* Add it*/
        addChild(_backgroundTwo);
        
        //T³o trzecie
        CCSprite _backgroundThree = CCSprite.sprite("mapTwoThree.jpg");
        _backgroundThree.setPosition(CGPoint.make(-320, -200));
        /* Add it*/
        addChild(_backgroundThree);
        
        //T³o czwarte
        CCSprite _backgroundFour = CCSprite.sprite("mapTwoFour.jpg");
        _backgroundFour.setPosition(CGPoint.make(320, -200));
        /* Add it*/
        addChild(_backgroundFour);
        
        // Must be non-null before the first tick, because tick compares each rounded contact point
        // against it.
        tempPos = new Vector2(0f, 0f);
        
       // addParkingPlace sets parkOne, which checkPosition reads, and addTruck creates the wheel
       // bodies that tick drives.
       addParkingPlace();
       
       addTruck();
       
       addEnviroment();
       
       // Adds the four walls that keep the truck inside the map.
       setScreenEdges();

        // Runs tick on every frame from now on, until it unschedules itself.
        schedule(tickCallback);
        
    }
    
    /**
     * Builds the playable scene. A steering value of 1 selects the joystick, 2 selects the pedals,
     * and any other value selects the steering wheel, and the same value then routes input inside
     * tick.
     */
    public static CCScene scene(int steering)
    {
        
        CCScene scene = CCScene.node();
        /* add our layer as a child to the scene */
        CCLayer layer = new LevelEleven();
        scene.addChild(layer);
        
        // Assigned after the layer exists, because tick reads this static field on every call
        // rather than keeping its own copy.
        ster = steering;
                
        if(ster==1)
        {	
        	Joy = new Joystick(true);
        	scene.addChild(Joy);
        	}
        else if(ster==2)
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
        
        // Resets the shared counters so a replay starts from zero. tick resets contacts and isWin
        // again when it releases the truck.
        contacts = 0;
        isWin = false;
        time = 0;
        
        // The returned scene holds the level layer first, then the chosen control, then the Hud.
        return scene;
    }
	
	/*
	 * Funkcja dodaj¹ca samochód
	 */
	private void addTruck()
	{
		//rozmieszczenie samochodu j.w
		Vector2 CAR_STARTING_POS = new Vector2(-125f/PTM_RATIO, 95f/PTM_RATIO);
		// Wheel offsets from the truck center in meters: the front wheels sit 40 px ahead, the
		// rear wheels 40 px behind, each ±15 px to the side. CAR_STARTING_POS is (-125, 95)/32 =
		// (-3.906, 2.969) m.
		Vector2 leftFrontWheelPosition = new Vector2(-15f/PTM_RATIO, 40f/PTM_RATIO);
		Vector2 rightFrontWheelPosition = new Vector2(15f/PTM_RATIO, 40f/PTM_RATIO);
		
		Vector2 leftRearWheelPosition = new Vector2(-15f/PTM_RATIO, -40f/PTM_RATIO);
		Vector2 rightRearWheelPosition = new Vector2(15f/PTM_RATIO, -40f/PTM_RATIO);
		
		/*
		 * Deklaracja komponentów graficznych ci¹gniêcia TIR
		 */
		//wype³niane przednie
		 CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
	     // Every truck sprite starts at the origin, and the draw loop in tick places it from its
	     // body on each frame.
	     _wheelOne.setPosition(CGPoint.make(0, 0));
	        /* Add it*/
	     addChild(_wheelOne);
	        
	     //wype³niane tnie
		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0,0));
		/* Add it*/
		addChild(_wheelTwo);
	        
		 //samo ci¹gniête
		 CCSprite _truck = CCSprite.sprite("volvo2.png");
		_truck.setPosition(CGPoint.make(0,0));
		/* Add it*/
		addChild(_truck);
	        
		_reverseLight = CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0,0));
		/* Add it*/
		addChild(_reverseLight);
	        
		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0,0));
		/* Add it*/
		addChild(_brakeLight);
	        
		BodyDef truckBodyDef = new BodyDef();
		// Starts static so the truck stays put until tick switches it to dynamic, 60 ticks after
		// the start.
		truckBodyDef.type = BodyDef.BodyType.StaticBody;
		  //ustawianie t³umienia
		truckBodyDef.linearDamping = 0.5f;
		// Linear and angular damping slow the truck down when no force acts on it.
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);
		
		
		
		
		/**
		 * Inicjalizacja kó³
		 */
		
		// przednie pod³u¿ne i rotacje
		BodyDef leftWheelDef = new BodyDef();
		// Each wheel body is created at the start position plus its unrotated offset, and the
		// joints below are anchored at these wheel centers.
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);
		
		// przednie poprzeczne i rotacje
		BodyDef rightWheelDef = new BodyDef();
		rightWheelDef.position.set(CAR_STARTING_POS);
		rightWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightWheelDef.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rightWheelDef);
		
		/*
		 * Tylne pod³u¿ne
		 */
		BodyDef leftRearWheelDef = new BodyDef();
		leftRearWheelDef.position.set(CAR_STARTING_POS);
		leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftRearWheelDef.position.add(leftRearWheelPosition);
		leftRearWheel = _world.createBody(leftRearWheelDef);
		
		/*
		 * tylne poprzeczne
		 */
		BodyDef rightRearWheelDef = new BodyDef();
		rightRearWheelDef.position.set(CAR_STARTING_POS);
		rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightRearWheelDef.position.add(rightRearWheelPosition);
		rightRearWheel = _world.createBody(rightRearWheelDef);
		
		
		
		
		/**
		 * Tworzenie wymiarów jednostki dynamicznej(samego samochodu)
		 * 
		 */
		//definiowanie shape
		PolygonShape truckBox = new PolygonShape();
		// setAsBox takes half-extents: 41/64 m is 20.5 px at 32 px per meter, so the truck box is
		// 41 by 107 pixels.
		truckBox.setAsBox(41f/64f, 107f/64f);
		//w³aœciwoœci fizyczne
		FixtureDef truckBodyFix = new FixtureDef();
		truckBodyFix.shape = truckBox;
		truckBodyFix.density = 1.0f;
		// Zero restitution keeps the truck from bouncing off obstacles.
		truckBodyFix.restitution = 0.00f;
		//do³¹czenie rygidowe
		truckBody.createFixture(truckBodyFix);
		

		/*
		 * Shape przód lewy
		 */
		PolygonShape leftWheelShape = new PolygonShape();
		// Each wheel box is 8 by 20 px with full friction. The mass of each wheel, 1 × 0.25 ×
		// 0.625 = 0.156, scales the impulses in killOrthogonalVelocity.
		leftWheelShape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftWheelShapeFixture = new FixtureDef();
		leftWheelShapeFixture.shape = leftWheelShape;
		leftWheelShapeFixture.density = 1.0f;
		leftWheelShapeFixture.friction = 1.0f;
		leftWheel.createFixture(leftWheelShapeFixture);
		
		/*
		 * Shape przód prawy
		 */
		PolygonShape rightWheelShape = new PolygonShape();
		rightWheelShape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightWheelShapeFixture = new FixtureDef();
		rightWheelShapeFixture.shape = rightWheelShape;
		rightWheelShapeFixture.density = 1.0f;
		rightWheelShapeFixture.friction = 1.0f;
		rightWheel.createFixture(rightWheelShapeFixture);
		
		/*
		 * "Shape" tylny lewy
		 */
		PolygonShape leftRearWheelShape = new PolygonShape();
		leftRearWheelShape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef leftRearWheelShapeFixture = new FixtureDef();
		leftRearWheelShapeFixture.shape = leftRearWheelShape;
		leftRearWheelShapeFixture.density = 1.0f;
		leftRearWheelShapeFixture.friction = 1.0f;
		// Box2D never lets fixtures that share a negative group index collide, so the two rear
		// wheels ignore each other. The front wheels keep the default group.
		leftRearWheelShapeFixture.filter.groupIndex = -1;
		leftRearWheel.createFixture(leftRearWheelShapeFixture);
		
		/*
		 * "Shape" tylny prawy
		 */
		PolygonShape rightRearWheelShape = new PolygonShape();
		rightRearWheelShape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef rightRearWheelShapeFixture = new FixtureDef();
		rightRearWheelShapeFixture.shape = rightRearWheelShape;
		rightRearWheelShapeFixture.density = 1.0f;
		rightRearWheelShapeFixture.friction = 1.0f;
		rightRearWheelShapeFixture.filter.groupIndex = -1;
		rightRearWheel.createFixture(rightRearWheelShapeFixture);
		

		
		
		/*
		 * Definicja wewnêtrzna z³¹czy os i kierownicy w przednim lewym "kole"
		 */
		RevoluteJointDef leftJointDef = new RevoluteJointDef();
		// The revolute joint at the wheel center lets a front wheel pivot against the truck body,
		// and its motor is the steering actuator that tick drives.
		leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		// Without this setting, the wheel would collide with the truck box it overlaps.
		leftJointDef.collideConnected = false;
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS( 45);
		// Caps the torque the steering motor can use to turn the wheel toward the angle set in
		// tick.
		leftJointDef.maxMotorTorque = 100;
		/*
		 * Definicja wewnêtrzna z³¹czy os i kierownicy w przednim prawym "kole"
		 */
		RevoluteJointDef rightJointDef = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor = true;
		rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS( 45);
		rightJointDef.maxMotorTorque = 100;
		
		// The joints are kept because tick reads their angles and sets motor speeds on every call.
		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
		
		// A prismatic joint along the x axis with both translation limits at 0 lets the rear wheel
		// neither slide nor rotate against the truck, so it stays rigidly attached.
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		leftRearJointDef.initialize(truckBody, leftRearWheel,
		leftRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0.0f;
		leftRearJointDef.lowerTranslation = 0.0f;
		leftRearJointDef.collideConnected = false;
		
		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel,
		rightRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0.0f;
		rightRearJointDef.lowerTranslation = 0.0f;
		rightRearJointDef.collideConnected = false;
		
		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);
		
		// User data ties each body to the sprite that tick moves with it. onExit casts every
		// non-null user data to CCSprite, so only sprites may be stored here.
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		// The rear wheel bodies carry the reverse-light and brake-light sprites, so those sprites
		// follow the rear wheels, and tick only toggles whether they are visible.
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);
		
		//wy³¹czenie usypiania
		truckBody.setSleepingAllowed(false);
		// Box2D never puts these bodies to sleep, so they keep reacting to forces and impulses
		// even when they stand still.
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
		
		//ustawienie pozycji
		truckBody.
		setTransform(CAR_STARTING_POS, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		
		//widok pod¹¿a za ci¹gnikiem
		runAction(CCFollow.action(_truck));	
		// The fixtures have already been created from these shapes, so the native shapes can be
		// released.
		truckBox.dispose();
		leftWheelShape.dispose();
		rightWheelShape.dispose();
		leftRearWheelShape.dispose();
		rightRearWheelShape.dispose();
	}

	
	/*
	 * Dodawanie œrodowiska
	 */
	private void addEnviroment()
	{

		//inicjalizacja tablic spritesów
		CCSprite[] _cars = new CCSprite[5];
		
		// Array sizes match the loop counts below: 5 cars, 4 + 3 + 10 trees, and 3 + 3 lamps.
		CCSprite[] _treesOne = new CCSprite[4];
		
		CCSprite[] _treesTwo = new CCSprite[3];
		
		CCSprite[] _treesThree = new CCSprite[10];
		
		CCSprite[] _lampOne = new CCSprite[3];
		
		CCSprite[] _lampTwo = new CCSprite[3];
		              
		/*
		 * Samochody statyczne
		 */
        _cars[0] = CCSprite.sprite("car4.png");
        // Only _cars[0] and _cars[2] get moving bodies later. The other three get fixed bodies,
        // and all five are positioned by the draw loop in tick.
        _cars[0].setPosition(CGPoint.make(0, 0));
        /* Add it*/
        addChild(_cars[0]);

        
        _cars[1] = CCSprite.sprite("car6.png");
        _cars[1].setPosition(CGPoint.make(0, 0));
        /* Add it*/
        addChild(_cars[1]);

        
        _cars[2] = CCSprite.sprite("car7.png");
        _cars[2].setPosition(CGPoint.make(0, 0));
        /* Add it*/
        addChild(_cars[2]);
        
        
        _cars[3] = CCSprite.sprite("car8.png");
        _cars[3].setPosition(CGPoint.make(0, 0));
        /* Add it*/
        addChild(_cars[3]);
        

        _cars[4] = CCSprite.sprite("car9.png");
        _cars[4].setPosition(CGPoint.make(0, 0));
        /* Add it*/
        addChild(_cars[4]);

        
        /*
         * Drzewa (1 typ)
         */
        for(int i=0;i<4;i++)
        {
	        _treesOne[i] = CCSprite.sprite("tree1.png");
            _treesOne[i].setPosition(CGPoint.make(0, 0));
            /* Add it*/
            addChild(_treesOne[i]);
      }
        
        /*
         * Drzewa (2 typ)
         */
        for(int i=0;i<3;i++)
        {
        _treesTwo[i] = CCSprite.sprite("tree2.png");
        _treesTwo[i].setPosition(CGPoint.make(0, 0));
        /* Add it*/
            addChild(_treesTwo[i]);
        }

        /*
         * Drzewa (3 typ)
         */
        for(int i=0;i<10;i++)
        {
        _treesThree[i] = CCSprite.sprite("tree3.png");
        _treesThree[i].setPosition(CGPoint.make(0, 0));
        /* Add it*/
            addChild(_treesThree[i]);
        }
        
        /*
         * Latarnia (1 typ)
         */
        for(int i=0;i<3;i++)
        {
        _lampOne[i] = CCSprite.sprite("lamp1.png");
        _lampOne[i].setPosition(CGPoint.make(0, 0));
        /* Add it*/
            addChild(_lampOne[i]);
        }
        
        /*
         * Latarnia (2 typ)
         */
        for(int i=0;i<3;i++)
        {
        _lampTwo[i] = CCSprite.sprite("lamp2.png");
        _lampTwo[i].setPosition(CGPoint.make(0, 0));
        /* Add it*/
            addChild(_lampTwo[i]);
        }
        
        /*
         * Pocz¹tkowe ustawienie wszystkich obiektów œrodowiska
         */
		BodyDef staticBodyDef = new BodyDef();
		// ustawienie pocz¹tkowe
		staticBodyDef.position.set(0f, 0f);
		// definiowanie jako statyczny
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		// tablica statycznych body
		Body[] treesBodyOne = new Body[4];
		// kszta³t
		PolygonShape box = new PolygonShape();
		// One BodyDef and one FixtureDef are reused for every scenery body. The box is reshaped
		// between groups, while fixtures created earlier keep their own copy of the shape. A
		// half-extent of 10/32 m gives a 20 px square.
		box.setAsBox(10f/PTM_RATIO, 10f/PTM_RATIO);
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0.0f;
		
		// ustawianie drzew pierwszych
		for(int i=0;i<4;i++){
		// Every body is created at the origin and moved afterwards with setTransform.
		treesBodyOne[i] = _world.createBody(staticBodyDef);
		treesBodyOne[i].createFixture(boxFixture);
		treesBodyOne[i].setUserData(_treesOne[i]);
		}
		
		// Positions are given in pixels divided by PTM_RATIO, so 580/32 places this tree at x =
		// 18.125 m.
		treesBodyOne[0].setTransform(580f/PTM_RATIO, 330f/PTM_RATIO, treesBodyOne[0].getAngle());
		treesBodyOne[1].setTransform(580f/PTM_RATIO, 125f/PTM_RATIO, treesBodyOne[1].getAngle());
		treesBodyOne[2].setTransform(580f/PTM_RATIO, -235f/PTM_RATIO, treesBodyOne[2].getAngle());
		treesBodyOne[3].setTransform(-455f/PTM_RATIO, 210f/PTM_RATIO, treesBodyOne[2].getAngle());
		
		// tablica statycznych body
		Body[] treesBodyTwo = new Body[3];
		
		// kszta³t
		box.setAsBox(7f/PTM_RATIO, 7f/PTM_RATIO);
		// Reassigns the same shape object, now resized to a 14 px square.
		boxFixture.shape = box;
	
		// ustawianie drzew drugich
		for(int i=0;i<3;i++){
		treesBodyTwo[i] = _world.createBody(staticBodyDef);
		treesBodyTwo[i].createFixture(boxFixture);
		treesBodyTwo[i].setUserData(_treesTwo[i]);
		}
		
		treesBodyTwo[0].setTransform(65f/PTM_RATIO, -280f/PTM_RATIO, treesBodyTwo[0].getAngle());
		treesBodyTwo[1].setTransform(-50f/PTM_RATIO, 50f/PTM_RATIO, treesBodyTwo[1].getAngle());
		treesBodyTwo[2].setTransform(-50f/PTM_RATIO, 210f/PTM_RATIO, treesBodyTwo[2].getAngle());
		

		// tablica statycznych body
		Body[] treesBodyThree = new Body[10];
		
		// kszta³t
		box.setAsBox(5f/PTM_RATIO, 5f/PTM_RATIO);
		// A 10 px square for the ten small trees.
		boxFixture.shape = box;
	
		// ustawianie drzew trzecich
		for(int i=0;i<10;i++){
		treesBodyThree[i] = _world.createBody(staticBodyDef);
		treesBodyThree[i].createFixture(boxFixture);
		treesBodyThree[i].setUserData(_treesThree[i]);
		}
		
		treesBodyThree[0].setTransform(-185f/PTM_RATIO, 370f/PTM_RATIO, treesBodyThree[0].getAngle());
		treesBodyThree[1].setTransform(300f/PTM_RATIO, 170f/PTM_RATIO, treesBodyThree[1].getAngle());
		treesBodyThree[2].setTransform(300f/PTM_RATIO, 30f/PTM_RATIO, treesBodyThree[2].getAngle());
		treesBodyThree[3].setTransform(300f/PTM_RATIO, -110f/PTM_RATIO, treesBodyThree[3].getAngle());
		treesBodyThree[4].setTransform(-410f/PTM_RATIO, -200f/PTM_RATIO, treesBodyThree[4].getAngle());
		treesBodyThree[5].setTransform(-410f/PTM_RATIO, -335f/PTM_RATIO, treesBodyThree[5].getAngle());
		treesBodyThree[6].setTransform(-300f/PTM_RATIO, -200f/PTM_RATIO, treesBodyThree[6].getAngle());
		treesBodyThree[7].setTransform(-300f/PTM_RATIO, -335f/PTM_RATIO, treesBodyThree[7].getAngle());
		treesBodyThree[8].setTransform(-190f/PTM_RATIO, -200f/PTM_RATIO, treesBodyThree[8].getAngle());
		treesBodyThree[9].setTransform(-190f/PTM_RATIO, -335f/PTM_RATIO, treesBodyThree[9].getAngle());
	
	
		// tablica statycznych body
		Body[] lampBodyOne = new Body[3];
		
		// kszta³t
		box.setAsBox(4f/PTM_RATIO, 2f/PTM_RATIO);
		// A 8 by 4 px box. It is left unchanged, so the second lamp group below uses it as well.
		boxFixture.shape = box;
	
		// ustawianie lamp pierwszych
		for(int i=0;i<3;i++){
		lampBodyOne[i] = _world.createBody(staticBodyDef);
		lampBodyOne[i].createFixture(boxFixture);
		lampBodyOne[i].setUserData(_lampOne[i]);
		}
		
		lampBodyOne[0].setTransform(-50f/PTM_RATIO, 135f/PTM_RATIO, lampBodyOne[0].getAngle());
		lampBodyOne[1].setTransform(-50f/PTM_RATIO, -25f/PTM_RATIO, lampBodyOne[1].getAngle());
		lampBodyOne[2].setTransform(-295f/PTM_RATIO, -260f/PTM_RATIO, lampBodyOne[2].getAngle());
		
		// tablica statycznych body
		Body[] lampBodyTwo = new Body[3];
		
		// ustawianie lamp drugich
		for(int i=0;i<3;i++){
		// No new shape is set for this group, so these lamps reuse the 8 by 4 px box from the
		// first lamp group.
		lampBodyTwo[i] = _world.createBody(staticBodyDef);
		lampBodyTwo[i].createFixture(boxFixture);
		lampBodyTwo[i].setUserData(_lampTwo[i]);
		}
		
		lampBodyTwo[0].setTransform(590f/PTM_RATIO, 225f/PTM_RATIO, lampBodyTwo[0].getAngle());
		lampBodyTwo[1].setTransform(590f/PTM_RATIO, 25f/PTM_RATIO, lampBodyTwo[1].getAngle());
		lampBodyTwo[2].setTransform(590f/PTM_RATIO, -345f/PTM_RATIO, lampBodyTwo[2].getAngle());
		
		// tablica statycznych body
		Body[] hedgeBodies = new Body[3];
		
		// kszta³t
		box.setAsBox(15f/PTM_RATIO, 27f/PTM_RATIO);
		// The hedges have no user data, so tick draws nothing for them, and onExit only destroys
		// their bodies.
		boxFixture.shape = box;
	
		// krzak prawy dolny
		hedgeBodies[0] = _world.createBody(staticBodyDef);
		hedgeBodies[0].createFixture(boxFixture);
		hedgeBodies[0].setTransform(319f/PTM_RATIO, -372f/PTM_RATIO, hedgeBodies[0].getAngle());
		
		// krzak prawy 
		box.setAsBox(15f/PTM_RATIO, 219f/PTM_RATIO);
		// A 30 by 438 px box for the long hedge.
		boxFixture.shape = box;
		hedgeBodies[1] = _world.createBody(staticBodyDef);
		hedgeBodies[1].createFixture(boxFixture);
		hedgeBodies[1].setTransform(321f/PTM_RATIO, 11f/PTM_RATIO, hedgeBodies[1].getAngle());
		
		// krzak prawy gorny
		box.setAsBox(15f/PTM_RATIO, 26f/PTM_RATIO);
		boxFixture.shape = box;
		hedgeBodies[2] = _world.createBody(staticBodyDef);
		hedgeBodies[2].createFixture(boxFixture);
		hedgeBodies[2].setTransform(319f/PTM_RATIO, 374f/PTM_RATIO, hedgeBodies[2].getAngle());
		

		
	
		// tablica statycznych body
		Body[] buildingBodies = new Body[3];
				
		// kszta³t
		box.setAsBox(192f/PTM_RATIO, 16f/PTM_RATIO);
		// Both buildings share a 384 by 32 px box.
		boxFixture.shape = box;
			
		// hala
		buildingBodies[0] = _world.createBody(staticBodyDef);
		buildingBodies[0].createFixture(boxFixture);
		buildingBodies[0].setTransform(76f/PTM_RATIO, 383f/PTM_RATIO, buildingBodies[0].getAngle());
		
		// serwisowka
		buildingBodies[1] = _world.createBody(staticBodyDef);
		buildingBodies[1].createFixture(boxFixture);
		buildingBodies[1].setTransform(-432f/PTM_RATIO, 383f/PTM_RATIO, buildingBodies[1].getAngle());
		
		// kantyna
		box.setAsBox(115f/64f, 72f/PTM_RATIO);
		// The box set just above mixes divisors: 115/64 m is 57.5 px of half-width and 72/32 m is
		// 72 px of half-height, so the box is 115 by 144 px.
		boxFixture.shape = box;
		
		buildingBodies[2] = _world.createBody(staticBodyDef);
		buildingBodies[2].createFixture(boxFixture);
		buildingBodies[2].setTransform(-583f/PTM_RATIO, -226f/PTM_RATIO, buildingBodies[2].getAngle());
		
		// rabatka kwiatowa
		box.setAsBox(26f/64f, 245f/64f);
		// A 26 by 245 px box.
		boxFixture.shape = box;
		
		Body flowerBody = _world.createBody(staticBodyDef);
		flowerBody.createFixture(boxFixture);
		flowerBody.setTransform(-390f/PTM_RATIO, 67f/PTM_RATIO, flowerBody.getAngle());
		
		// przystanek autobusowy
		box.setAsBox(21f/64f, 160f/64f);
		// A 21 by 160 px box.
		boxFixture.shape = box;
		
		Body busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform(-630f/PTM_RATIO, -15f/PTM_RATIO, busStopBody.getAngle());
		
		// pierwszy samochód
		box.setAsBox(35f/64f, 89f/64f);
		// A 35 by 89 px box for the car moving up.
		boxFixture.shape = box;
		
		// Starts at y = -470 px, below the lower wall. tick moves it up from here and wraps it
		// back to -450 px.
		staticCarOnePos = new Vector2(490f/PTM_RATIO, -470f/PTM_RATIO);
		
		staticCarOne = _world.createBody(staticBodyDef);
		staticCarOne.createFixture(boxFixture);
		staticCarOne.setUserData(_cars[0]);
		staticCarOne.setTransform(staticCarOnePos, staticCarOne.getAngle());

		// drugi samochód
		box.setAsBox(29f/64f, 78f/64f);
		// A 29 by 78 px box, shared by the car moving down and the three parked cars.
		boxFixture.shape = box;
		
		staticCarTwoPos = new Vector2(390f/PTM_RATIO, 460f/PTM_RATIO);
		
		staticCarTwo = _world.createBody(staticBodyDef);
		staticCarTwo.createFixture(boxFixture);
		staticCarTwo.setUserData(_cars[2]);
		// Rotated 180 degrees to face its direction of travel, which is downward in tick.
		staticCarTwo.setTransform(staticCarTwoPos, ccMacros.CC_DEGREES_TO_RADIANS(180));

		// tablica pojazdów
		Body[] carsBodies = new Body[3];
		
		// pojazd 2
		carsBodies[0] = _world.createBody(staticBodyDef);
		carsBodies[0].createFixture(boxFixture);
		carsBodies[0].setUserData(_cars[1]);
		// The parked cars keep their transforms, and only their sprites are moved by the draw loop
		// in tick.
		carsBodies[0].setTransform(-280f/PTM_RATIO, 305f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS( -90f));
		
		// pojazd 3
		carsBodies[1] = _world.createBody(staticBodyDef);
		carsBodies[1].createFixture(boxFixture);
		carsBodies[1].setUserData(_cars[3]);
		carsBodies[1].setTransform(-452f/PTM_RATIO, 158f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS( 90f));
		
		// pojazd 4
		carsBodies[2] = _world.createBody(staticBodyDef);
		carsBodies[2].createFixture(boxFixture);
		carsBodies[2].setUserData(_cars[4]);
		carsBodies[2].setTransform(26f/PTM_RATIO, 94f/PTM_RATIO, ccMacros.CC_DEGREES_TO_RADIANS( -90f));

		// Released only after the last fixture that uses it has been created.
		box.dispose();
	}
	
	/*
	 * Ustawienie krawêdzi ekranu
	 */
	private void setScreenEdges()
	{
		// Four static walls enclose the map. The long boxes are 1280 by 10 px centered at y ±405,
		// and the short boxes are 10 by 800 px at x ±645, so their inner faces lie at y ±400 and x
		// ±640.
		BodyDef staticBodyDef = new BodyDef();
		// ustawienie pocz¹tkowe
		staticBodyDef.position.set(0f, 0f);
		// definiowanie jako statyczny
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		// tablica statycznych body
		Body[] edgesBody = new Body[4];
		
		PolygonShape longBox, shortBox;
		longBox = new PolygonShape();
		longBox.setAsBox(640f/PTM_RATIO, 5f/PTM_RATIO);
		
		shortBox = new PolygonShape();
		shortBox.setAsBox(5f/PTM_RATIO, 400f/PTM_RATIO);
		
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0.0f;
		
		// dolna krawêdŸ
		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0f, -405f/PTM_RATIO, edgesBody[0].getAngle());
		
		// górna krawêdŸ
		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0f, 405f/PTM_RATIO, edgesBody[1].getAngle());
				
		// The same FixtureDef now carries the vertical box for the side walls.
		boxFixture.shape = shortBox;
		
		// lewa krawêdŸ
		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-645f/PTM_RATIO, 0f, edgesBody[2].getAngle());

		// prawa krawêdŸ
		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(645f/PTM_RATIO, 0f, edgesBody[3].getAngle());
		longBox.dispose();
		// Both shapes have been copied into fixtures, so they can be released.
		shortBox.dispose();
	}
	
	/*
	 * Dodawanie miejsca parkingowego
	 */
	private void addParkingPlace()
	{
		
	    // The arrows and the sign are decorative sprites with no bodies, so the draw loop in tick
	    // never moves them.
	    CCSprite[] _arrows = new CCSprite[4];
	    
	    _arrows[0] = CCSprite.sprite("arrow.png");
        _arrows[0].setPosition(CGPoint.make(-325, 40));
        _arrows[0].setRotation(180);
        /* Add it*/
        addChild(_arrows[0]);
        
        _arrows[1] = CCSprite.sprite("arrow.png");
        _arrows[1].setPosition(CGPoint.make(-240, -100));
        /* Add it*/
        addChild(_arrows[1]);
        _arrows[1].setRotation(90);
        
        _arrows[2] = CCSprite.sprite("arrow.png");
        _arrows[2].setPosition(CGPoint.make(60, -230));
        /* Add it*/
        addChild(_arrows[2]);
        _arrows[2].setRotation(90);
        
        _arrows[3] = CCSprite.sprite("arrowleft.png");
        _arrows[3].setPosition(CGPoint.make(435, -295));
        /* Add it*/
        addChild(_arrows[3]);
        _arrows[3].setRotation(90);
        
        /*
         * Napis PARKOWANIE
         */
         _parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(600, -90));
		/* Add it*/
		addChild(_parking);
		_parking.setRotation(90);
        
        /*
         * Pocz¹tkowe parametry netto miejsca parkingowego
         */
		//wymiary parkingu dla poszczególnych kó³
	
		CGPoint parkOnePos = new CGPoint();
		// The rectangle is kept in meters so checkPosition can compare it directly with body
		// positions. Its origin is (540, -155)/32 = (16.875, -4.844) m and its size is (95,
		// 150)/32 = (2.969, 4.688) m.
		parkOnePos = CGPoint.make(540f/PTM_RATIO, -155f/PTM_RATIO);
		CGSize parkOneSize = CGSize.make(95f/PTM_RATIO, 150f/PTM_RATIO);
		parkOne = new CGRect(parkOnePos, parkOneSize);
	}
	
	/*
	 * Sprawdzenie czy wszystkie ko³a stoj¹ na miejscu parkingowym
	 */
	private boolean checkPosition(int i)
	{
		// Copies each wheel position into a CGPoint for CGRect.containsPoint. The result is true
		// only when all four wheel centers lie in parkOne. For example, a truck lying along y with
		// its center at (587, -80) px has wheels at x 572 and 602 and y -120 and -40, all inside x
		// 540–635 and y -155 to -5.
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
		
		boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
		boolean rightOne = CGRect.containsPoint(parkOne, posRight);
		boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
		boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);

		if(
				leftOne && 
				rightOne &&
				leftRearOne &&
				rightRearOne 
				)
		{
			isOnPos = true;
		}
		
		return isOnPos;
	}
	
	/*
	 * Anulowanie kierunkowy predkoœci ruch samochodu (bocznych)
	 */
	private void killOrthogonalVelocity(Body targetBody)
	{
		// getWorldVector((1, 0)) is the wheel's sideways axis in world coordinates. Its dot
		// product with the velocity gives the sideways speed, and multiplying by the mass and
		// negating gives the impulse that cancels that speed. For example, a wheel of mass 0.156
		// sliding sideways at 2 m/s receives an impulse of 0.3125 against its axis, while its
		// forward speed is left untouched.
		Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1, 0));
		float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
		currentRightNormal.x *= value;
		currentRightNormal.y *= value;
		currentRightNormal.x *= targetBody.getMass();
		currentRightNormal.y *= targetBody.getMass();
		currentRightNormal.x = -currentRightNormal.x;
		currentRightNormal.y = -currentRightNormal.y;
		Vector2 impulse = currentRightNormal;
		// Applied at the center of mass, so it adds no spin.
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
		
		// Removes 10% of the wheel's angular velocity on each call.
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * - targetBody.getAngularVelocity(), true);
	}
	
	
	/**
	 * Plain two-dimensional dot product used by killOrthogonalVelocity.
	 */
	private float b2Dot(Vector2 a, Vector2 b) {
		return a.x* b.x + a.y * b.y; 
	}
	
	/**
	 * tick increments this count when it records a new contact point, and resets it to 0 when it
	 * releases the truck.
	 */
	public static int getContacts()
	{
		return contacts;
	}
	
	public static void setContacts(int cont)
	{
		contacts = cont;
	}
	
	/**
	 * Set to true by tick once checkPosition passes.
	 */
	public static boolean getWin()
	{
		return isWin;
	}
	
	public static void setWin(boolean win)
	{
		isWin = win;
	}
	
	/**
	 * Counts timer rollovers: it rises once every 61 ticks and is decremented once on a win.
	 */
	public static int getTime()
	{
		return time;
	}
	
	public static void setTime(int newTime)
	{
		time = newTime;
	}
	

	
    @Override
    public boolean ccTouchesEnded(MotionEvent event)
    {
         // Touches are consumed without any action.
         return true;
         
    }
	
    
    /**
     * The last rounded contact point that was counted. It is reset to (0, 0) when no contacts
     * remain, so a lasting contact at one point is counted only once.
     */
    private Vector2 tempPos;
    
    /**
     * Order within a tick: physics step, input, moving cars, removal of sideways slip, drive,
     * steering, timers, contacts, win check, then sprite sync.
     */
    public synchronized void tick(float delta)
    {
        synchronized (_world)
        {
            // Uses the frame delta directly as the time step, with 8 velocity and 1 position
            // iterations.
            _world.step(delta, 8, 1);
        }
        
        if(ster==1)
        {
            // The x input is scaled by MAX_STEER_ANGLE and negated, so 0.5 gives -0.449 rad. The y
            // input times 10 gives engineSpeed, and a negative y shows the reverse light.
            steeringAngle =  -Joy.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
            if (Joy.getYpaddle() < 0){
            	_reverseLight.setVisible(true);
            }else{
            	_reverseLight.setVisible(false);
            }
        }
        else if(ster==2)
        {	
        	// Same mapping as the joystick branch, applied to the pedals.
        	steeringAngle =  -Pedals.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
            if (Pedals.getYpaddle() < 0){
            	_reverseLight.setVisible(true);
            }else{
            	_reverseLight.setVisible(false);
            }
        }
        else
        {
            // Same mapping again, applied to the steering wheel.
            steeringAngle =  -Wheel.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
            if (Wheel.getYpaddle() < 0){
            	_reverseLight.setVisible(true);
            }else{
            	_reverseLight.setVisible(false);
            }
        }
        
        /**
         * Poruszanie siê statycznych
         */
        // jednostka 1 do góry
        if(staticCarOnePos.y < 450f/PTM_RATIO)
        {
            // Moves 2 px up on each tick. Once the car reaches 450 px, the else branch below jumps
            // it to -450 px.
            staticCarOnePos.y += 2/PTM_RATIO;
            staticCarOne.setTransform(staticCarOnePos, staticCarOne.getAngle());
        }
        else
        {
        	staticCarOnePos.y = -450f/PTM_RATIO;
        	staticCarOne.setTransform(staticCarOnePos, staticCarOne.getAngle());
        }
        
        // jednostka 2 w dó³
        if(staticCarTwoPos.y > -450f/PTM_RATIO)
        {
            // Moves 2.5 px down on each tick and wraps from -450 px to 450 px.
            staticCarTwoPos.y -= 2.5f/PTM_RATIO;
            staticCarTwo.setTransform(staticCarTwoPos, staticCarTwo.getAngle());
        }
        else
        {
        	staticCarTwoPos.y = 450f/PTM_RATIO;
        	staticCarTwo.setTransform(staticCarTwoPos, staticCarTwo.getAngle());
        }
        
        // Removing sideways slip from all four wheels before the drive force is applied gives them
        // tyre-like grip.
        killOrthogonalVelocity(leftWheel);
        killOrthogonalVelocity(rightWheel);
        killOrthogonalVelocity(leftRearWheel);
        killOrthogonalVelocity(rightRearWheel);
        
        
        /*
         * Jazda samochodem (j.w)
         */
        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
        // (-sin a, cos a) is the wheel's forward axis in world coordinates, scaled by engineSpeed:
        // an angle of 0 pushes along +y, and π/2 pushes along -x. Only the two front wheels
        // receive this force.
        ldirection.x = -ldirection.x * engineSpeed;
        ldirection.y = ldirection.y * engineSpeed;
        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x = -rdirection.x * engineSpeed;
        rdirection.y = rdirection.y * engineSpeed;
        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

        //kierownica (sterowanie przednimi kolami)
        float mspeed = steeringAngle - leftJoint.getJointAngle();
        // A proportional steering motor: speed = 3 × (target angle − current angle). For example,
        // a target of 0.449 with a current angle of 0.1 gives 1.047 rad/s, which falls to zero as
        // the wheel reaches the target.
        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
        mspeed = steeringAngle - rightJoint.getJointAngle();
        rightJoint.setMotorSpeed(STEER_SPEED * mspeed);        
        
        
    	timer++;
    	
    	// Fires when timer reaches 61. The Hud receives the time value before it is incremented.
    	if(timer > 60)
        { 
    		Hud.setTime(Integer.toString(time));
    		time++;
    		timer = 0;
    		// Toggling on each rollover makes the parking sign blink.
    		if(toogleParking)
    		{
    			_parking.setVisible(false);
    			toogleParking = false;
    		}
    		else
    		{
    			_parking.setVisible(true);
    			toogleParking =true;
    		}
    	}
    	
    	// Runs once, on the 60th tick: this check comes after the >60 rollover, so timer is still
    	// 60 here. It releases the truck, clears the counters and only now attaches the contact
    	// listener.
    	if(timer == 60 && prepare)
    	{
    		prepare = false;
    		truckBody.setType(BodyDef.BodyType.DynamicBody);
    		isWin = false;
    		contacts = 0;
    		_world.setContactListener(_contactListener);
    		
    	}
    	
    	if(Hud.getBreaking())
    	{
			// Replaces the truck body's velocity with -v/100, so (3, -2) becomes (-0.03, 0.02)
			// m/s. The wheels keep their own velocities.
			Vector2 velocity = truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-velocity.x/100f, -velocity.y/100);
			_brakeLight.setVisible(true);
    	}
    	else
    	{
    		// The brake light is hidden whenever the Hud reports no braking.
    		_brakeLight.setVisible(false);
    	}
    	
    	//liczenie kolizji w nowym punkcie kontaktu
    	if(!_contactListener.mContacts.isEmpty()) {
    	
    		// All recorded contacts are visited, but only the point of the last one remains in
    		// actPos.
    		Vector2 actPos = new Vector2();
    		for (MyContactListener.MyContact contact : _contactListener.mContacts) {
    				// zaokr¹glenie punktu kontaktu do 0.5
    				double x = Math.round(contact.contactPoint.x * 2);
    				// Rounds to the nearest 0.5 m: x = 3.37 gives round(6.74) = 7, then 3.5.
    				x = x*0.5;
    				double y = Math.round(contact.contactPoint.y *2);
    				y = y * 0.5;
    				actPos = new Vector2((float) x, (float) y);
    			}
    		
    		// A point that differs from the last counted one adds one contact and unschedules
    		// tick, so the level stops updating after this frame.
    		if ((actPos.x != tempPos.x) || (actPos.y != tempPos.y)) {
    			tempPos = actPos;
    			setContacts(contacts+1);
    			unschedule(tickCallback);
    		}
    	} else {
    		// With no contacts, the next contact at any point will count again.
    		tempPos = new Vector2(0f, 0f);
    	}
    	

    	//Sprawdzenie wygranej
    	if(checkPosition(1))
    	{
    		// Marks the win, takes back one unit of time and stops further ticks.
    		isWin = true;
    		time--;
    		unschedule(tickCallback);
    	} 
    	
        //aktualizacja rysowania
        Array<Body> bodyArray = new Array<Body>();
        // getBodies fills a fresh array with every body in the world, so the loop sees the current
        // list on each tick.
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while(it.hasNext())
        {
            Body b = it.next();
            Object userData = b.getUserData();
              
            if (userData != null  && userData instanceof CCSprite)
            {
                CCSprite sprite = (CCSprite) userData;
                // Meters are multiplied by 32 to get pixels. The angle is negated because Box2D
                // angles run counter-clockwise while cocos2d sprite rotation runs clockwise.
                sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
                sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
            }
        }         

    }
    
  @Override
    public void onExit() {
          
        super.onExit();       
        
        
        // Removes only the control that scene() created for this steering mode.
        if(ster==1)
        	removeChild(Joy, true);
        else if(ster==2)
        	removeChild(Pedals, true);
        else
        	removeChild(Wheel, true);
        
        // These sprites are removed by their fields first. The user-data loop below meets the two
        // lights again.
        removeChild(Hud, true);
        removeChild(_parking, true);
        removeChild(_reverseLight, true);
        removeChild(_brakeLight, true);
        
        // Collecting the bodies into a separate array first lets them be destroyed while
        // iterating. Box2D also destroys the joints attached to each destroyed body.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while(it.hasNext()){
            Body b = it.next();
            Object userData = b.getUserData();
              
            // Every user data set in this class is a CCSprite, which is what this unchecked cast
            // expects.
            if (userData != null  ){
                CCSprite sprite = (CCSprite) userData;
                removeChild(sprite, true);
            }
            _world.destroyBody(b);
        }           
        // Disposed only after all of its bodies are gone. From here on _world must not be stepped.
        _world.dispose();
        // Removes whatever children remain, such as the backgrounds and arrows.
        removeAllChildren(true);
          
        // Asks the JVM to collect the released sprites and buffers.
        System.gc();
    }
}
