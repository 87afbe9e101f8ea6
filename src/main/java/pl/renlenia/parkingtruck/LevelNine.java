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

public class LevelNine extends CCLayer {
	/**
	 * Radians, about 51.4 degrees, scaled by the control's x value to give the target steering
	 * angle.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	private final float STEER_SPEED = 3f;
	private final float HORSEPOWERS = 10f;
	private float wheelSizeX = 0.125f;
	private float wheelSizeY = 0.3125f;
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	private Body leftWheel, rightWheel, leftRearWheel, rightRearWheel, truckBody;
	/**
	 * Pixels per Box2D meter, used to turn body positions into sprite positions.
	 */
	protected static final float PTM_RATIO = 32;
	protected final World _world;
	private float engineSpeed = 0f;
	private float steeringAngle = 0f; // in radians
	private CCSprite _parking, _reverseLight, _brakeLight;
	/**
	 * Static, so the values are shared by every LevelNine and readable through the accessors
	 * without an instance.
	 */
	private static int time = 0, ster, contacts=0;
	private int timer=0;
	private static boolean isWin=false;
	private boolean prepare = true, toogleParking = true;
	private static Joystick Joy;
	private static SteeringWheel Wheel;
	private static Pedals Pedals;
	private static Hud Hud;
	private CGRect parkOne;
	private MyContactListener _contactListener = new MyContactListener();
	private Vector2 tempPos;
	  
	  /**
	   * Class's constructor. We create a box2d world and define car and objects' bodies on it. 
	   * On the screen we define sprites and their postions - we draw a landscape (map with objects). 
	   **/
	  
	protected LevelNine() {
		
		setIsAccelerometerEnabled(false);
		
		//create box2d world
		Vector2 gravity = new Vector2(0.0f, 0.0f);
		boolean doSleep = true;
		_world = new World(gravity, doSleep);
		
		//load onscreen map with landscape
		CCSprite _backgroundOne = CCSprite.sprite("mapTwoOne.jpg");
		// Background positions are in pixels around the layer origin, unlike body positions in
		// meters.
		_backgroundOne.setPosition(CGPoint.make(-320,200));
		addChild(_backgroundOne);
		CCSprite _backgroundTwo = CCSprite.sprite("mapTwoTwo.jpg");
		_backgroundTwo.setPosition(CGPoint.make(320,200));
		addChild(_backgroundTwo);
		CCSprite _backgroundThree = CCSprite.sprite("mapTwoThree.jpg");
		_backgroundThree.setPosition(CGPoint.make(-320,-200));
		addChild(_backgroundThree);
		CCSprite _backgroundFour = CCSprite.sprite("mapTwoFour.jpg");
		_backgroundFour.setPosition(CGPoint.make(320,-200));
		addChild(_backgroundFour);
		
		//set the starting point to calculate number of contact in firs tune
		tempPos = new Vector2(0.0f, 0.0f);
		
		// cocos2d draws children of equal z in the order they were added, so the parking sprites
		// sit under the truck, and the environment added after it draws on top.
		addParkingPlace();
		
		//load truck sprites and its simulation body to world
		addTruck();
		
		//draw an enviroment (buildings, trees, lamps, cars) by adding nes sprites and it bodies to the world
		//we also define that objects' sprites will follow theirs bodies - matching coordinates and angle are essential
		addEnviroment();
		
		//create an invisible boxes that will bound screen
		setScreenEdges();
		
		//call a method that will do simulation - any change in box2d world is made here
		schedule(tickCallback);
	 }
	  
	/**
	   * Static initializer creating and returning scene. 
	   * Method defines the right sprites and buttons for controlling depending on user defined steering type. 
	  * @param steering type of steering chosen by user
	  * @return scene with the level layer included
	  **/	  
	public static CCScene scene(int steering){
		CCScene scene = CCScene.node();
		LevelNine layer = new LevelNine();
		scene.addChild(layer);
		// tick reads ster and only the matching control, so this branch must stay in step with the
		// one in tick. The two unchosen static control fields keep whatever an earlier scene left.
		ster = steering;
		if(ster == 1){
			Joy = new Joystick(true);
			scene.addChild(Joy);	
		} else if(ster == 2){
			Pedals = new Pedals();
			scene.addChild(Pedals);
		} else{
			Wheel = new SteeringWheel();
			scene.addChild(Wheel);	
		}
		Hud = new Hud();
		scene.addChild(Hud);
		// Statics outlive the layer, so each new scene resets them.
		contacts = 0;
		isWin=false;
		time=0;
		return scene;
	}	
		
	  /**
	   * Creating truck's onscreen, sprlit truck into separate elements (body, typres) and make it simulatite bodies. 
	   * Method creates a truck as joined box2d bodies and sprites. 
	   **/
	private void addTruck(){
		
		Vector2 CAR_STARTING_POS = new Vector2(15f, -8.4375f);
		Vector2 leftFrontWheelPosition = new Vector2(-0.5f, 2.375f);
		Vector2 rightFrontWheelPosition = new Vector2(0.5f, 2.375f);
		Vector2 leftRearWheelPosition = new Vector2(-.5f, -2.4375f);
		Vector2 rightRearWheelPosition = new Vector2(.5f, -2.4375f);
		
		CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
		_wheelOne.setPosition(CGPoint.make(0,0));
		addChild(_wheelOne);
		
		CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
		_wheelTwo.setPosition(CGPoint.make(0,0));
		addChild(_wheelTwo);
				
		CCSprite _truck = CCSprite.sprite("bus1.png");
		_truck.setPosition(CGPoint.make(0,0));
		addChild(_truck);
		
		_reverseLight =  CCSprite.sprite("truckBack.png");
		_reverseLight.setPosition(CGPoint.make(0,0));
		addChild(_reverseLight);
		
		_brakeLight = CCSprite.sprite("truckStop.png");
		_brakeLight.setPosition(CGPoint.make(0,0));
		addChild(_brakeLight);
				
		//define truck's body
		BodyDef truckBodyDef = new BodyDef();
		truckBodyDef.type = BodyDef.BodyType.DynamicBody;
		truckBodyDef.linearDamping = .5f;
		truckBodyDef.angularDamping = 0.1f;
		truckBodyDef.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(truckBodyDef);
		
		//define left wheel body
		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
		// Wheel positions are offsets from the truck's start, e.g. the left front wheel starts at
		// (14.5, -6.0625).
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);
			
		//define right wheel body
		BodyDef rightWheelDef  = new BodyDef();
		rightWheelDef.position.set(CAR_STARTING_POS);
		rightWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightWheelDef.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rightWheelDef);
		
		//define left back wheel body
		BodyDef leftRearWheelDef = new BodyDef();
		leftRearWheelDef.position.set(CAR_STARTING_POS);
		leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftRearWheelDef.position.add(leftRearWheelPosition);
		leftRearWheel = _world.createBody(leftRearWheelDef);
		
		//define right back wheel body
		BodyDef rightRearWheelDef  = new BodyDef();
		rightRearWheelDef.position.set(CAR_STARTING_POS);
		rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
		rightRearWheelDef.position.add(rightRearWheelPosition);
		rightRearWheel = _world.createBody(rightRearWheelDef);
		
		//Define bodies' polygon shapes
		PolygonShape truckBoxDef = new PolygonShape();
		// setAsBox takes half sizes: the truck is 1.28125 by 5.59375 m, i.e. 41 by 179 px.
		truckBoxDef.setAsBox( 0.640625f, 2.796875f);
		
		FixtureDef truckBodyFixtureDef = new FixtureDef();
		truckBodyFixtureDef.shape = truckBoxDef;
		truckBodyFixtureDef.density = 1f;
		truckBodyFixtureDef.restitution = 0f;
		truckBody.createFixture(truckBodyFixtureDef);
	      
		PolygonShape leftWheelShapeDef = new PolygonShape();
		// Wheels are 0.25 by 0.625 m, 8 by 20 px.
		leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
		leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
		leftWheelShapeFixtureDef.density = 1f;
		leftWheelShapeFixtureDef.friction = 1f;
		leftWheel.createFixture(leftWheelShapeFixtureDef);
	  
	    PolygonShape rightWheelShapeDef  = new PolygonShape();
	    rightWheelShapeDef.setAsBox(wheelSizeX,wheelSizeY);
	    
	    FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
		rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
		rightWheelShapeFixtureDef.density = 1f;
		rightWheelShapeFixtureDef.friction = 1f;
		rightWheel.createFixture(rightWheelShapeFixtureDef);
		
		PolygonShape	leftRearWheelShapeDef= new PolygonShape();
		leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);
		
		FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
		leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
		leftRearWheelShapeFixtureDef.density = 1f;
		leftRearWheelShapeFixtureDef.friction = 1f;
		// Fixtures sharing the same negative group index never collide with each other, so the two
		// rear wheels ignore one another. The front wheels keep group 0.
		leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
		leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);
	    
	    PolygonShape rightRearWheelShapeDef  = new PolygonShape();
	    rightRearWheelShapeDef.setAsBox(wheelSizeX,wheelSizeY);
	    
	    FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
		rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
		rightRearWheelShapeFixtureDef.density = 1f;
		rightRearWheelShapeFixtureDef.friction = 1f;
		rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
		rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);
		
		//joind front wheels with truck body
	    RevoluteJointDef leftJointDef = new RevoluteJointDef();
		leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		leftJointDef.collideConnected = false;
		leftJointDef.enableMotor = true;
		leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
		leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
		leftJointDef.maxMotorTorque = 100f;
		
	    RevoluteJointDef rightJointDef  = new RevoluteJointDef();
		rightJointDef.initialize(truckBody, rightWheel,rightWheel.getWorldCenter());
		rightJointDef.collideConnected = false;
		rightJointDef.enableMotor	= true;
		rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
		rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
		rightJointDef.maxMotorTorque = 100f;
  
		leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
		rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);
		
		//join back wheels with truck body
		PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
		// Both translation limits are 0 and a prismatic joint also blocks relative rotation, so
		// each rear wheel is rigidly held to the body and never steers. The (1, 0) axis has no
		// effect at zero travel.
		leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		leftRearJointDef.enableLimit = true;
		leftRearJointDef.upperTranslation = 0f;
		leftRearJointDef.lowerTranslation = 0f;
		leftRearJointDef.collideConnected = false;
		
		PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
		rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		rightRearJointDef.enableLimit = true;
		rightRearJointDef.upperTranslation = 0f;
		rightRearJointDef.lowerTranslation = 0f;
		rightRearJointDef.collideConnected = false;
  
		_world.createJoint(leftRearJointDef);
		_world.createJoint(rightRearJointDef);

		//set onscreen sprites to box2d bodies in order to move them on the screen
		rightWheel.setUserData(_wheelOne);
		leftWheel.setUserData(_wheelTwo);
		// These two sprites are the reverse and brake lights. tick shows or hides them instead of
		// drawing wheels.
		rightRearWheel.setUserData(_reverseLight);
		leftRearWheel.setUserData(_brakeLight);
		truckBody.setUserData(_truck);
		
		//we set an allowing sleeping to false in order to avoid some visual and simulation bugs
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);
		
		//it allows user to see the whole truck after jumping from the start and to follow it during the game
		runAction(CCFollow.action(_truck));
			
		truckBoxDef.dispose();
		leftWheelShapeDef.dispose();
		rightWheelShapeDef.dispose();
		leftRearWheelShapeDef.dispose();
		rightRearWheelShapeDef.dispose();
	}	

	  /**
	   *  Method draws an enviroment (buildings, trees, lamps, cars) by adding sprites and bodies to the world.
	   **/
	private void addEnviroment(){
	
		CCSprite[] _cars = new CCSprite[5]; 
		CCSprite[] _treesOne = new CCSprite[4];
		CCSprite[] _treesTwo = new CCSprite[3];
		CCSprite[] _treesThree = new CCSprite[10];
		CCSprite[] _lampOne = new CCSprite[3];
		CCSprite[] _lampTwo = new CCSprite[3];
		 
		//insert an enviroment sprites to a scene
		_cars[0] =  CCSprite.sprite("car4.png");
		_cars[0].setPosition(CGPoint.make(0,0));
		addChild(_cars[0]);
		_cars[1] =  CCSprite.sprite("car6.png");
		_cars[1].setPosition(CGPoint.make(0,0));
		addChild(_cars[1]);
		_cars[2] =  CCSprite.sprite("car7.png");
		_cars[2].setPosition(CGPoint.make(0,0));
		addChild(_cars[2]);
		_cars[3] =  CCSprite.sprite("car8.png");
		_cars[3].setPosition(CGPoint.make(0,0));
		addChild(_cars[3]);
		_cars[4] =  CCSprite.sprite("car9.png");
		_cars[4].setPosition(CGPoint.make(0,0));
		addChild(_cars[4]);
		
		for(int i=0; i<4; i++){
			_treesOne[i] =  CCSprite.sprite("tree1.png");
			_treesOne[i].setPosition(CGPoint.make(0,0));
			addChild(_treesOne[i]);
		}
		for(int i=0; i<3; i++){
			_treesTwo[i] =  CCSprite.sprite("tree2.png");
			_treesTwo[i].setPosition(CGPoint.make(0,0));
			addChild(_treesTwo[i]);
		}
		for(int i=0; i<10; i++){
			_treesThree[i] =  CCSprite.sprite("tree3.png");
			_treesThree[i].setPosition(CGPoint.make(0,0));
			addChild(_treesThree[i]);
		}
		for(int i=0; i<3; i++){
			_lampOne[i] =  CCSprite.sprite("lamp1.png");
			_lampOne[i].setPosition(CGPoint.make(0,0));
			addChild(_lampOne[i]);
		}
		for(int i=0; i<3; i++){
			_lampTwo[i] =  CCSprite.sprite("lamp2.png");
			_lampTwo[i].setPosition(CGPoint.make(0,0));
			addChild(_lampTwo[i]);
		}
		
		// Now, creating and dropping all static objects
		
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		//add bodies for trees type one
		Body[] treesBodyOne = new Body[4];
		// One shape and one fixture def are reused for all static objects. Box2D copies the shape
		// into each fixture, so resizing box later leaves earlier fixtures unchanged.
		PolygonShape box = new PolygonShape();
		box.setAsBox(0.3125f, 0.3125f); 

		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = 0f;
		for(int i=0; i<4; i++){
			treesBodyOne[i] = _world.createBody(staticBodyDef);
			treesBodyOne[i].createFixture(boxFixture);
			treesBodyOne[i].setUserData(_treesOne[i]);
		}
		
		// All static bodies are created at angle 0, so passing a current angle keeps them
		// unrotated.
		treesBodyOne[0].setTransform(18.125f, 10.3125f, treesBodyOne[0].getAngle());
		treesBodyOne[1].setTransform(18.125f, 3.90625f, treesBodyOne[1].getAngle());
		treesBodyOne[2].setTransform(18.125f, -7.34375f, treesBodyOne[2].getAngle());
		treesBodyOne[3].setTransform(-14.21875f, 6.5625f, treesBodyOne[2].getAngle());
		
		//add bodies for trees type two
		Body[] treesBodyTwo = new Body[3];
		box.setAsBox(0.21875f, 0.21875f); 
		boxFixture.shape = box;
		for(int i=0; i<3; i++){
			treesBodyTwo[i] = _world.createBody(staticBodyDef);
			treesBodyTwo[i].createFixture(boxFixture);
			treesBodyTwo[i].setUserData(_treesTwo[i]);
		}
		
		treesBodyTwo[0].setTransform(2.03125f, -8.75f, treesBodyTwo[0].getAngle());
		treesBodyTwo[1].setTransform(-1.5625f, 1.5625f, treesBodyTwo[1].getAngle());
		treesBodyTwo[2].setTransform(-1.5625f, 6.5625f, treesBodyTwo[2].getAngle());

		//add bodies for trees type three
		Body[] treesBodyThree = new Body[10];
		box.setAsBox(0.15625f, 0.15625f); 
		boxFixture.shape = box;
		for(int i=0; i<10; i++){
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
		
		//add bodies for lamps type one
		Body[] lampBodyOne = new Body[3];
		box.setAsBox(0.125f, 0.0625f); 
		boxFixture.shape = box;
		for(int i=0; i<3; i++){
			lampBodyOne[i] = _world.createBody(staticBodyDef);
			lampBodyOne[i].createFixture(boxFixture);
			lampBodyOne[i].setUserData(_lampOne[i]);
		}
		
		lampBodyOne[0].setTransform(-1.5625f, 4.21875f, lampBodyOne[0].getAngle());
		lampBodyOne[1].setTransform(-1.5625f, -0.78125f, lampBodyOne[1].getAngle());
		lampBodyOne[2].setTransform(-9.21875f, -8.125f, lampBodyOne[2].getAngle());		
		
		//add bodies for lamps type two
		Body[] lampBodyTwo = new Body[3];
		// box is not resized here, so type two lamps get the same 0.125 by 0.0625 box as type one.
		for(int i=0; i<3; i++){
			lampBodyTwo[i] = _world.createBody(staticBodyDef);
			lampBodyTwo[i].createFixture(boxFixture);
			lampBodyTwo[i].setUserData(_lampTwo[i]);
		}
		
		lampBodyTwo[0].setTransform(18.4375f, 7.03125f, lampBodyTwo[0].getAngle());
		lampBodyTwo[1].setTransform(18.4375f, 0.78125f, lampBodyTwo[1].getAngle());
		lampBodyTwo[2].setTransform(18.4375f, -10.78125f, lampBodyTwo[2].getAngle());	
				
		//add bodies for impenetrable fences
		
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
		
		//add body for the building
		
		Body[] buildingBodies = new Body[3];
		box.setAsBox(6f, 0.5f); 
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
		
		// Add body for a flower bed

		box.setAsBox(0.40625f, 3.828125f); 
		boxFixture.shape = box;
		Body flowerBody = _world.createBody(staticBodyDef);
		flowerBody.createFixture(boxFixture);
		flowerBody.setTransform(-12.1875f, 2.09375f, flowerBody.getAngle());
		
		//add body for a bus stop
	
		box.setAsBox(0.328125f, 2.5f);
		boxFixture.shape = box;
		Body busStopBody = _world.createBody(staticBodyDef);
		busStopBody.createFixture(boxFixture);
		busStopBody.setTransform(-19.6875f, -0.46875f, busStopBody.getAngle());

		// Add bodies for horizontal cars
		
		Body[] carsBodies = new Body[5];
		box.setAsBox(0.546875f, 1.390625f); 
		boxFixture.shape = box;
		carsBodies[0] = _world.createBody(staticBodyDef);
		carsBodies[0].createFixture(boxFixture);
		carsBodies[0].setUserData(_cars[0]);
		carsBodies[0].setTransform(-3.8125f, 4.84375f, ccMacros.CC_DEGREES_TO_RADIANS(90));
		
		box.setAsBox(0.453125f, 1.21875f); 
		boxFixture.shape = box;
		carsBodies[1] = _world.createBody(staticBodyDef);
		carsBodies[1].createFixture(boxFixture);
		carsBodies[1].setUserData(_cars[1]);
		carsBodies[1].setTransform(-8.75f, 9.53125f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		
		// Cars 2 to 4 reuse the box set for car 1.
		carsBodies[2] = _world.createBody(staticBodyDef);
		carsBodies[2].createFixture(boxFixture);
		carsBodies[2].setUserData(_cars[2]);
		carsBodies[2].setTransform(-14.21875f, -0.78125f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		
		carsBodies[3] = _world.createBody(staticBodyDef);
		carsBodies[3].createFixture(boxFixture);
		carsBodies[3].setUserData(_cars[3]);
		carsBodies[3].setTransform(-14.125f, 4.9375f, ccMacros.CC_DEGREES_TO_RADIANS(90));
		
		carsBodies[4] = _world.createBody(staticBodyDef);
		carsBodies[4].createFixture(boxFixture);
		carsBodies[4].setUserData(_cars[4]);
		carsBodies[4].setTransform(0.8125f, 2.9375f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
		
		box.dispose();
	}
	
	/**
	 * Method creates an invisible box to define a map bound. Box is static and includes four shapes defining sides of rectangle.
	 **/
	private void setScreenEdges(){
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.position.set(0.0f, 0.0f);
		staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		Body[] edgesBody = new Body[4];
		PolygonShape longBox = new PolygonShape();
		// Boxes are half-extents. The edges sit 0.15625 m beyond their inner faces, e.g. 12.65625
		// - 0.15625 = 12.5, so the playfield is 40 by 25 m, i.e. 1280 by 800 px.
		longBox.setAsBox(20f, 0.15625f);
		PolygonShape shortBox = new PolygonShape();
		shortBox.setAsBox(0.15625f, 12.5f);

		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = longBox;
		boxFixture.restitution = 0f;
		
		edgesBody[0] = _world.createBody(staticBodyDef);
		edgesBody[0].createFixture(boxFixture);
		edgesBody[0].setTransform(0f, -12.65625f, edgesBody[0].getAngle());
		
		edgesBody[1] = _world.createBody(staticBodyDef);
		edgesBody[1].createFixture(boxFixture);
		edgesBody[1].setTransform(0f, 12.65625f, edgesBody[1].getAngle());
		
		boxFixture.shape = shortBox;
		edgesBody[2] = _world.createBody(staticBodyDef);
		edgesBody[2].createFixture(boxFixture);
		edgesBody[2].setTransform(-20.15625f, 0f, edgesBody[2].getAngle());
		
		edgesBody[3] = _world.createBody(staticBodyDef);
		edgesBody[3].createFixture(boxFixture);
		edgesBody[3].setTransform(20.15625f, 0f, edgesBody[3].getAngle());	
		longBox.dispose();
		shortBox.dispose();
	}			
	
	/**
	   *  Method creates parking place - defines its shape and on screen sprites including rotation. 
	   **/
	private void addParkingPlace(){
		
		CCSprite[] _arrows = new CCSprite[3];
		
		_arrows[0] = CCSprite.sprite("arrow.png");
		// Arrow positions are in pixels.
		_arrows[0].setPosition(CGPoint.make(475,-130));
		addChild(_arrows[0]);

		_arrows[1] = CCSprite.sprite("arrowleft.png");
		_arrows[1].setPosition(CGPoint.make(475,240));
		addChild(_arrows[1]);

		_arrows[2] = CCSprite.sprite("arrow.png");
		_arrows[2].setPosition(CGPoint.make(40,256));
		addChild(_arrows[2]);
		_arrows[2].setRotation(-90);
		
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(-570,-20));
		addChild(_parking);
		_parking.setRotation(-90);
		
		CGPoint point = new CGPoint();
		// parkOne is in Box2D meters, since checkPosition compares wheel body positions with it
		// directly. It spans x -18.75 to -16.71875 and y -3.59375 to 2.34375, centred near
		// (-17.73, -0.63) m. The parking sprite at (-570, -20) px / 32 = (-17.81, -0.63) m sits on
		// it.
		point = CGPoint.make(-18.75f, -3.59375f);
		CGSize size = CGSize.make(2.03125f, 5.9375f);
		
		parkOne = new CGRect(point, size);
	}
	
	/**
	   * Method checks if truck is situated on the parking place. 
	   * Method checks whether current coordinates of all four wheels lie inside the parking place rectangle. 
	   * It is called every simulation step.
	   * @param 	i not used, this level has a single parking place
	   * @return  boolean that indicates if car is or not on the parking place
	   **/
	private boolean checkPosition(int i){
		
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
		
		// The wheels are 1 m apart across and 4.8125 m apart lengthwise, so all four fit the 2.03
		// by 5.94 m rect only when the truck is roughly aligned with its long side.
		boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
		boolean rightOne = CGRect.containsPoint(parkOne, posRight);
		boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
		boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
		
		if(leftOne && rightOne && leftRearOne && rightRearOne){
			isOnPos = true;
		}
		
		return isOnPos;
	}
		
	
	  /**
	   * Method removes the sideways velocity of a wheel. It projects the wheel's velocity onto its right normal 
	   * and applies the opposite impulse, then damps the wheel's angular velocity, which keeps the steering controllable.
	   * @param 	targetBody specifying wheel in a box2d world
	   **/
	private void killOrthogonalVelocity(Body targetBody){
			 
			  // Wheel boxes are long along their local y axis, so local x (1, 0) turned into world
			  // space is the sideways direction. value is the sideways speed. The impulse -mass *
			  // value cancels it in one step, e.g. a wheel of density 1 and area 0.25 * 0.625 =
			  // 0.15625 kg sliding at 2 m/s gets -0.3125.
			  Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1,0));
			  float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
			  currentRightNormal.x *= value;
			  currentRightNormal.y *= value;
			  currentRightNormal.x *= targetBody.getMass();
			  currentRightNormal.y *= targetBody.getMass();
			  currentRightNormal.x = -currentRightNormal.x;
			  currentRightNormal.y = -currentRightNormal.y;  
			  
			  Vector2 impulse = currentRightNormal;
			  targetBody.applyLinearImpulse(impulse,targetBody.getWorldCenter(), true);
			  // Removes 10% of the wheel's spin each tick rather than all of it.
			  targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
		 }
		 
		 private float b2Dot(Vector2 a, Vector2 b)
		 {
		  return a.x * b.x + a.y * b.y;
		 }
		 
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
		 
		 @Override
		 public boolean ccTouchesEnded(MotionEvent event) {
		  // Returning true consumes the touch without acting on it.
		  return true;
		 }
		 
		 /**
		  * Kept in a field because unschedule needs the same instance that was scheduled.
		  */
		 private UpdateCallback tickCallback = new UpdateCallback()
		 {	
			 @Override
			 public void update(float d){
				 tick(d);
			 }
		 };

			 /**
			 * Method tick is responsible for box2d bodies simulation
			 * Method calls step for a box2d world,
			 * Then the steering angle and engine speed are read from the control chosen by the user.
			 * Next, killOrthogonalVelocity is called for every wheel and driving force is applied to the front wheels.
			 * In that case, we also set the joint motor speeds that make wheels turn or take back to original angle.
			 * On the end, visible coordinates of onscreen graphics are set with bodies' coordinate data (multiplied due to differences between coordinate systems) 
			 * @param d time step passed to the box2d world; seconds for the user are counted in frames
			 */
		  public synchronized void tick(float d){
		   synchronized(_world){
			   // 8 velocity and 1 position iterations per step.
			   _world.step(d, 8,1);
		   }
		   
		   if (ster ==1){
			   steeringAngle = -Joy.getXpaddle()*MAX_STEER_ANGLE;
			   engineSpeed = Joy.getYpaddle()*HORSEPOWERS;  
			   // The reverse light shows while the forward input is negative.
			   if(Joy.getYpaddle()<0){
				   _reverseLight.setVisible(true);
			   } else {
				   _reverseLight.setVisible(false);
			   }
		   } else if (ster == 2){
			   steeringAngle = -Pedals.getXpaddle()*MAX_STEER_ANGLE;
			   engineSpeed = Pedals.getYpaddle()*HORSEPOWERS;  
			   if(Pedals.getYpaddle()<0){
				   _reverseLight.setVisible(true);
			   } else {
				   _reverseLight.setVisible(false);
			   }
		   }else{
			   steeringAngle = -Wheel.getXpaddle()*MAX_STEER_ANGLE;
			   engineSpeed = Wheel.getYpaddle()*HORSEPOWERS;
			   if(Wheel.getYpaddle()<0){
				   _reverseLight.setVisible(true);
			   } else {
				   _reverseLight.setVisible(false);
			   }
		   }
		   
		   killOrthogonalVelocity(leftWheel);
		   killOrthogonalVelocity(rightWheel);
		   killOrthogonalVelocity(leftRearWheel);
		   killOrthogonalVelocity(rightRearWheel);
		   
		   // Drive force is applied only to the front wheels and scales with engineSpeed, so zero
		   // input gives no force and a negative input reverses it.
		   Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		   ldirection.x = -ldirection.x * engineSpeed;
		   ldirection.y *= engineSpeed;
		   Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		   rdirection.x = -rdirection.x * engineSpeed;
		   rdirection.y *= engineSpeed;
		   leftWheel.applyForce(ldirection,leftWheel.getPosition(), true);
		   rightWheel.applyForce(rdirection,rightWheel.getPosition(), true);
		   
		   // Proportional steering: motor speed is 3 times the angle error, e.g. target 0.5 rad at
		   // current 0.2 rad gives 0.9 rad/s, falling to zero as the wheel reaches the target.
		   // maxMotorTorque 100 caps how hard it turns.
		   float mspeed = steeringAngle - (leftJoint.getJointAngle());
		   leftJoint.setMotorSpeed( STEER_SPEED * mspeed);
		   mspeed = steeringAngle - (rightJoint.getJointAngle());
		   rightJoint.setMotorSpeed(STEER_SPEED * mspeed);
		   
		   // timer counts ticks and rolls over when it passes 60, i.e. every 61 ticks. The HUD
		   // shows time before it is incremented, and the parking sign toggles at the same rate.
		   timer ++;
		   if(timer>60){
			   Hud.setTime(Integer.toString(time));
			   time++;
			   timer=0;
			   // blink the "park here" sign
			   if(toogleParking){
				   _parking.setVisible(false);
				   toogleParking = false;
			   } else {
				   _parking.setVisible(true);
				   toogleParking = true;
			   }
		   }

		   // Runs once, on the 60th tick. Until then no contact listener is installed, so
		   // collisions in the first second are never counted. After the reset at 61, timer passes
		   // 60 again every cycle, so the prepare flag is what keeps this to a single run.
		   if(timer==60 && prepare){
			   prepare = false;
			   truckBody.setType(BodyDef.BodyType.DynamicBody);
			   isWin=false;
			   contacts = 0;
			   // ustawienie event listeners wszystkich objects z klasy zderzen
			   _world.setContactListener(_contactListener);

		   }
		  
		   // Braking replaces the velocity with 1% of it in the opposite direction, e.g. (5, 0)
		   // becomes (-0.05, 0), every tick the button is held.
		   if(Hud.getBreaking()){
			   Vector2 velocity = truckBody.getLinearVelocity(); 
			   truckBody.setLinearVelocity(-velocity.x/100f, -velocity.y/100f);
			   _brakeLight.setVisible(true);
		   } else{
			   _brakeLight.setVisible(false);
		   }
		   
		   // Only the last contact in the list sets actPos, rounded to the nearest 0.5 m, e.g. x =
		   // 3.26 gives round(6.52) = 7, then 3.5. A touch that stays at the same rounded point is
		   // counted once; a new point adds one contact and stops the simulation. A contact that
		   // rounds to exactly (0, 0) right after the reset below is not counted.
		   if(!_contactListener.mContacts.isEmpty()){
			   
			   Vector2 actPos = new Vector2();
   			   Iterator<MyContactListener.MyContact> it = _contactListener.mContacts.iterator();
   			   while(it.hasNext()){
   				   MyContactListener.MyContact contact = it.next();
   				   actPos = new Vector2((float) (Math.round(contact.contactPoint.x * 2.0f) * 0.5), (float) (Math.round(contact.contactPoint.y * 2.0f) * 0.5));
   			   }
   			   
   			   
			   if(actPos.x != tempPos.x || actPos.y != tempPos.y){
				   tempPos = actPos;
				   contacts++;
				   unschedule(tickCallback);   
			   }

		   }else{
			   // With no contacts, the remembered point goes back to the origin, so the next touch
			   // anywhere else counts as new.
			   tempPos = new Vector2(0.0f,0.0f);
		   }
		   
		   // A win decrements time once and stops the simulation.
		   if(checkPosition(1)){
			   isWin = true;
			   time--;
			   unschedule(tickCallback);
		   }
		   
		   Array<Body> bodyArray = new Array<Body>();
		   _world.getBodies(bodyArray);
		   Iterator<Body> it = bodyArray.iterator();
		   while(it.hasNext()){
		    Body b = it.next();
		    Object userData = b.getUserData(); // sprite to musi byc... :))
		    if(userData != null && userData instanceof CCSprite){
		     CCSprite sprite = (CCSprite)userData;
		     // Meters to pixels, e.g. the truck start x of 15 m is drawn at 15 * 32 = 480 px.
		     sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
		     // Box2D angles are counterclockwise radians, cocos2d rotation is clockwise degrees,
		     // so the sign flips. E.g. a body angle of pi/2 gives a sprite rotation of -90.
		     sprite.setRotation( -1 * ccMacros.CC_RADIANS_TO_DEGREES( b.getAngle() ) );
		    }
		   }	   
		  }
		 
		/**
		* The method responsible for cleaning the scene. Firstly, it removes onscreen sprites (depends on steering type). 
		* Browse the box2d bodies in the world and checks if the userData not clear. 
		* Second, it destroys all box2d bodies and child models. Finally, it calls garbage collection. 
		* It allows the engine to remove unused images from the memory of device.
	   **/
		 @Override
		 public void onExit(){
		  // Every body's user data is cast to CCSprite here, relying on the rule kept in addTruck
		  // and addEnviroment.
		  super.onExit();
		    	 if (ster ==1){
		    		 removeChild(Joy, true);
		    	 } else if (ster == 2){
		    		 removeChild(Pedals, true);
		    	 }else{
		    		 removeChild(Wheel, true);
		    	 }
		    	 removeChild(Hud, true);
		    	 removeChild(_parking, true);

		  Array<Body> bodyArray = new Array<Body>();
		  _world.getBodies(bodyArray);
		  Iterator<Body> it = bodyArray.iterator();
		  while(it.hasNext()){
		   Body b = it.next();
		   Object userData = b.getUserData();
		   if(userData != null){ // sprite to musi byc... :))
		    CCSprite sprite = (CCSprite)userData;
		    removeChild(sprite, true);
		   }
		   _world.destroyBody(b);
		  }
		  
		  
		  // Also removes sprites that have no body, such as backgrounds and arrows.
		  _world.dispose();
		  removeAllChildren(true);
		  System.gc();
		 }

}
