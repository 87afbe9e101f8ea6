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
 * Class for LevelTen view.
 */
public class LevelTen extends CCLayer {

    /** Pixels per Box2D meter. */
    protected static final float PTM_RATIO = 32.0f;
    /** Id of steering. */
    private static int ster;
    /** Contacts with bariers. */
    private static int contacts = 0;
    /** Check if parking is successful. */
    private static boolean isWin = false;
    /** Score from time. */
    private static int time = 0;
    /** Area of parking place. */
    private CGRect parkOne;
    /** Parking place texture. */
    private CCSprite _parking;
    /** Truck and trailer light textures. */
    private CCSprite _reverseLight, _brakeLight, _trailerBrakeLight, _trailerReverseLight;
    /** Truck and trailer bodies in Box2D. */
    private Body truckBody, trailerBody;
    /** Truck and trailer wheels in Box2D. */
    private Body leftWheel, rightWheel, leftRearWheel, rightRearWheel, leftTrailerWheel, rightTrailerWheel;
    /** Joints between truck and its front wheels. */
    private RevoluteJoint rightJoint, leftJoint;
    /** Steering wheel object. */
    private static SteeringWheel Wheel;
    /** Pedals object. */
    private static Pedals Pedals;
    /** Hud (menu) object. */
    private static Hud Hud;
    /** Joystick object. */
    private static Joystick Joy;
    /** Angle of turning wheel. */
    private final float MAX_STEER_ANGLE = 0.8975979f;
    /** Speed of turning wheel. */
    private final float STEER_SPEED = 3.0f;
    /** Engines power. */
    private final float HORSEPOWERS = 15;
    /** Size of one truck wheel. */
    private float wheelSizeX = 4.0f / PTM_RATIO, wheelSizeY = 10.0f / PTM_RATIO;
    /** Truck engine speed. */
    private float engineSpeed = 0.0f;
    /** Truck wheels angle. */
    private float steeringAngle = 0.0f;
    /** Timer for secondary methods. */
    private int timer = 0;
    /**
     * Cleared on the first tick where timer hits 60. After that the truck and trailer are dynamic
     * and collisions count.
     */
    private boolean prepare = true;
    /**
     * Current visibility of the parking sign, flipped each time the timer passes 60.
     */
    private boolean toogleParking = true;
    /** Contact listener for Box2D engine. */
    private MyContactListener _contactListener = new MyContactListener();
    /** Box2D world. */
    protected final World _world;
    /** Vector for storing last contact point. */
    private Vector2 tempPos;


    /**
     * Instantiates a new LevelTen.
     */
    protected LevelTen() {

        // Input comes only from the on-screen control chosen in scene.
        setIsAccelerometerEnabled(false);

        // Create Box2D world without gravity.
        Vector2 gravity = new Vector2(0.0f, 0.0f);
        // Bodies may sleep in general, but the truck, trailer and their wheels opt out.
        boolean doSleep = true;
        _world = new World(gravity, doSleep);

        // Create background layers for main scene.
        CCSprite _backgroundOne = CCSprite.sprite("mapTwoOne.jpg");
        _backgroundOne.setPosition(CGPoint.make(-320, 200));
        addChild(_backgroundOne);
        CCSprite _backgroundTwo = CCSprite.sprite("mapTwoTwo.jpg");
        _backgroundTwo.setPosition(CGPoint.make(320, 200));
        addChild(_backgroundTwo);
        CCSprite _backgroundThree = CCSprite.sprite("mapTwoThree.jpg");
        _backgroundThree.setPosition(CGPoint.make(-320, -200));
        addChild(_backgroundThree);
        CCSprite _backgroundFour = CCSprite.sprite("mapTwoFour.jpg");
        _backgroundFour.setPosition(CGPoint.make(320, -200));
        addChild(_backgroundFour);

        // Instantiate temporary vector
        tempPos = new Vector2(0f, 0f);

        // Adding all elements
        addParkingPlace();
        // Order matters. addTrailer hinges the trailer onto truckBody, so the truck must exist
        // first. addParkingPlace runs earliest so the sign is drawn under everything added later.
        addTruck();
        addTrailer();
        addEnviroment();
        setScreenEdges();

        // Start simulation
        schedule(tickCallback);
    }

    /** Create scene with this layer and activate Box2D library.
     * @param steering Id of steering.
     * @return Scene containing this layer, HUD and steering object.
     */
    public static CCScene scene(int steering) {
        CCScene scene = CCScene.node();
        CCLayer layer = new LevelTen();
        scene.addChild(layer);
        // ster is set after the layer is built. This works because the constructor only schedules
        // the tick, and the first tick reads ster later. Only the control matching ster is
        // created; tick and onExit choose by the same branches.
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
        // These score fields are static and outlive the layer, so every new scene resets them.
        contacts = 0;
        isWin = false;
        time = 0;
        return scene;
    }

    /**
     * Adds and creates all elements of truck.
     */
    private void addTruck() {
        // 6.625 m and -5.3125 m are (212, -170) px. The trailer starts 100 px below this.
        final Vector2 CAR_STARTING_POS = new Vector2(6.625f, -5.3125f);
        // Offsets are in meters from the truck centre: ±15 px sideways and ±40 px along the
        // length.
        final Vector2 leftFrontWheelPosition = new Vector2(-15.0f / PTM_RATIO, 40.0f / PTM_RATIO);
        final Vector2 rightFrontWheelPosition = new Vector2(15.0f / PTM_RATIO, 40.0f / PTM_RATIO);
        final Vector2 leftRearWheelPosition = new Vector2(-15.0f / PTM_RATIO, -40.0f / PTM_RATIO);
        final Vector2 rightRearWheelPosition = new Vector2(15.0f / PTM_RATIO, -40.0f / PTM_RATIO);

        // Add texture of wheels.
        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
        _wheelOne.setPosition(CGPoint.make(0, 0));
        addChild(_wheelOne);

        // Add texture of wheels.
        CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
        _wheelTwo.setPosition(CGPoint.make(0, 0));
        addChild(_wheelTwo);

        // Add texture of truck.
        CCSprite _truck = CCSprite.sprite("volvo.png");
        _truck.setPosition(CGPoint.make(0, 0));
        addChild(_truck);

        // Add texture of truck's backlight.
        // It will be made visible when car is doing backwards.
        _reverseLight = CCSprite.sprite("truckBack.png");
        _reverseLight.setPosition(CGPoint.make(0, 0));
        addChild(_reverseLight);

        // Add texture of truck's breaklight.
        // It will be made visible when car is breaking.
        _brakeLight = CCSprite.sprite("truckStop.png");
        _brakeLight.setPosition(CGPoint.make(0, 0));
        addChild(_brakeLight);

        // Create body definition and set its parameters for front part of truck.
        BodyDef truckBodyDef = new BodyDef();
        truckBodyDef.type = BodyDef.BodyType.DynamicBody;
        truckBodyDef.linearDamping = 0.5f;
        truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        truckBody = _world.createBody(truckBodyDef);

        // Create left front truck wheel definition.
        BodyDef leftWheelDef = new BodyDef();
        leftWheelDef.position.set(CAR_STARTING_POS);
        leftWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftWheelDef.position.add(leftFrontWheelPosition);
        leftWheel = _world.createBody(leftWheelDef);

        // Create right front truck wheel definition.
        BodyDef rightWheelDef = new BodyDef();
        rightWheelDef.position.set(CAR_STARTING_POS);
        rightWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightWheelDef.position.add(rightFrontWheelPosition);
        rightWheel = _world.createBody(rightWheelDef);

        // Create left rear truck wheel definition.
        BodyDef leftRearWheelDef = new BodyDef();
        leftRearWheelDef.position.set(CAR_STARTING_POS);
        leftRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftRearWheelDef.position.add(leftRearWheelPosition);
        leftRearWheel = _world.createBody(leftRearWheelDef);

        // Create right rear truck wheel definition.
        BodyDef rightRearWheelDef = new BodyDef();
        rightRearWheelDef.position.set(CAR_STARTING_POS);
        rightRearWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightRearWheelDef.position.add(rightRearWheelPosition);
        rightRearWheel = _world.createBody(rightRearWheelDef);

        // Create the dimensions of body of truck.
        PolygonShape truckBoxDef = new PolygonShape();
        // setAsBox takes half-extents. 41/64 by 107/64 m gives a 41 × 107 px box at 32 px per
        // meter.
        truckBoxDef.setAsBox(41.0f / 64, 107.0f / 64);

        // Create a fixture for truck body.
        FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1.0f;
        truckBodyFixtureDef.restitution = 0;
        truckBody.createFixture(truckBodyFixtureDef);

        // Create the dimensions of body of left front wheel
        PolygonShape leftWheelShapeDef = new PolygonShape();
        leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        // Create a fixture for left front wheel
        FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
        leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
        leftWheelShapeFixtureDef.density = 1.0f;
        leftWheelShapeFixtureDef.friction = 1.0f;
        leftWheel.createFixture(leftWheelShapeFixtureDef);

        // Create the dimensions of body of right front wheel
        PolygonShape rightWheelShapeDef = new PolygonShape();
        rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        // Create a fixture for right front wheel
        FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
        rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
        rightWheelShapeFixtureDef.density = 1.0f;
        rightWheelShapeFixtureDef.friction = 1.0f;
        rightWheel.createFixture(rightWheelShapeFixtureDef);

        // Create the dimensions of body of left rear wheel
        PolygonShape leftRearWheelShapeDef = new PolygonShape();
        leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        // Create a fixture for left rear wheel
        FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
        leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
        leftRearWheelShapeFixtureDef.density = 1.0f;
        leftRearWheelShapeFixtureDef.friction = 1.0f;
        leftRearWheelShapeFixtureDef.filter.groupIndex = -1;
        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

        // Create the dimensions of body of right rear wheel
        PolygonShape rightRearWheelShapeDef = new PolygonShape();
        rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        // Create a fixture for right rear wheel
        FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
        rightRearWheelShapeFixtureDef.density = 1.0f;
        rightRearWheelShapeFixtureDef.friction = 1.0f;
        rightRearWheelShapeFixtureDef.filter.groupIndex = -1;
        rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

        // Create joint definition between front part of truck and left front wheel.
        RevoluteJointDef leftJointDef = new RevoluteJointDef();
        // The front wheels hinge on revolute joints, and their motors, set in tick, do the
        // steering.
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected = false;
        leftJointDef.enableMotor = true;
        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        leftJointDef.maxMotorTorque = 100.0f;

        // Create joint definition between front part of truck and right front wheel.
        RevoluteJointDef rightJointDef = new RevoluteJointDef();
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
        rightJointDef.collideConnected = false;
        rightJointDef.enableMotor = true;
        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45);
        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45);
        rightJointDef.maxMotorTorque = 100.0f;

        // Create actual joints for turning wheels in truck.
        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

        // Create joint definition between front part of truck and left rear wheel.
        PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
        // Zero upper and lower translation lock the prismatic joint, which also allows no
        // rotation. Each rear wheel is therefore welded to the truck and cannot steer.
        leftRearJointDef.initialize(truckBody, leftRearWheel, leftRearWheel.getWorldCenter(), new Vector2(
                1.0f, 0.0f));
        leftRearJointDef.enableLimit = true;
        leftRearJointDef.upperTranslation = 0;
        leftRearJointDef.lowerTranslation = 0;
        leftRearJointDef.collideConnected = false;

        // Create joint definition between front part of truck and right rear wheel.
        PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
        rightRearJointDef.initialize(truckBody, rightRearWheel, rightRearWheel.getWorldCenter(),
                new Vector2(1.0f, 0.0f));
        rightRearJointDef.enableLimit = true;
        rightRearJointDef.upperTranslation = 0;
        rightRearJointDef.lowerTranslation = 0;
        rightRearJointDef.collideConnected = false;

        // Create actual joints for rear wheels in truck.
        _world.createJoint(leftRearJointDef);
        _world.createJoint(rightRearJointDef);

        // Put in given wheels position textures of this wheels.
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        // The light sprites ride on the rear wheels, which are welded to the truck, so they move
        // with it. The front wheels carry the tyre sprites, and the rear wheels have no tyre
        // sprite.
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);

        // Keep truck and its wheels always awake.
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
    }

    /**
     * Adds and creates all elements of trailer.
     */
    private void addTrailer() {

        final Vector2 TRAILER_STARTING_POS = new Vector2(6.625f, -8.4375f);
        final Vector2 leftTrailerWheelPosition = new Vector2(-17.0f / PTM_RATIO, -95.0f / PTM_RATIO);
        final Vector2 rightTrailerWheelPosition = new Vector2(17.0f / PTM_RATIO, -95.0f / PTM_RATIO);
        final Vector2 jointTrailerPosition = new Vector2(0.0f, 80.0f / PTM_RATIO);

        // Add texture of trailer.
        CCSprite _trailer = CCSprite.sprite("trailer2.png");
        _trailer.setPosition(CGPoint.make(0, 0));
        addChild(_trailer);

        // Add texture of trailer's breaklight.
        // It will be made visible when trailer/truck is breaking.
        _trailerBrakeLight = CCSprite.sprite("trailerStop.png");
        _trailerBrakeLight.setPosition(CGPoint.make(0, 0));
        addChild(_trailerBrakeLight);

        // Add texture of trailer's backlight.
        // It will be made visible when trailer/truck is doing backwards.
        _trailerReverseLight = CCSprite.sprite("trailerBack.png");
        _trailerReverseLight.setPosition(CGPoint.make(0, 0));
        addChild(_trailerReverseLight);

        // Create body definition and set its parameters for trailer.
        BodyDef trailerBodyDef = new BodyDef();
        // The trailer is static until the first 60 ticks pass, which holds the whole rig still.
        // tick switches it to dynamic, and only then do its damping values take effect.
        trailerBodyDef.type = BodyDef.BodyType.StaticBody;
        trailerBodyDef.linearDamping = 1.0f;
        trailerBodyDef.angularDamping = 1.0f;
        trailerBodyDef.position.set(TRAILER_STARTING_POS);
        trailerBody = _world.createBody(trailerBodyDef);

        // Create the dimensions of body of trailer.
        PolygonShape trailerBoxDef = new PolygonShape();
        trailerBoxDef.setAsBox(20.0f / PTM_RATIO, 107.5f / PTM_RATIO);

        // Create a fixture for trailer body.
        FixtureDef trailerFixtureDef = new FixtureDef();
        trailerFixtureDef.shape = trailerBoxDef;
        trailerFixtureDef.density = 1.0f;
        // Group index -1 is shared by the trailer, its wheels, the truck's rear wheels and the
        // camera target. Fixtures with the same negative group never collide with each other.
        trailerFixtureDef.filter.groupIndex = -1;
        trailerBody.createFixture(trailerFixtureDef);

        // Create wheel definition and set its parameters for right wheel of trailer.
        BodyDef rightTrailerWheelDef = new BodyDef();
        rightTrailerWheelDef.position.set(TRAILER_STARTING_POS);
        rightTrailerWheelDef.type = BodyDef.BodyType.DynamicBody;
        rightTrailerWheelDef.position.add(rightTrailerWheelPosition);
        rightTrailerWheel = _world.createBody(rightTrailerWheelDef);

        // Create wheel definition and set its parameters for left wheel of trailer.
        BodyDef leftTrailerWheelDef = new BodyDef();
        leftTrailerWheelDef.position.set(TRAILER_STARTING_POS);
        leftTrailerWheelDef.type = BodyDef.BodyType.DynamicBody;
        leftTrailerWheelDef.position.add(leftTrailerWheelPosition);
        leftTrailerWheel = _world.createBody(leftTrailerWheelDef);

        // Create the dimensions of body of left wheel of trailer.
        PolygonShape leftTrailerWheelShapeDef = new PolygonShape();
        leftTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        // Create a fixture of left wheel of trailer.
        FixtureDef leftTrailerWheelShapeFixtureDef = new FixtureDef();
        leftTrailerWheelShapeFixtureDef.shape = leftTrailerWheelShapeDef;
        leftTrailerWheelShapeFixtureDef.density = 1.0f;
        leftTrailerWheelShapeFixtureDef.friction = 1.0f;
        leftTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
        leftTrailerWheel.createFixture(leftTrailerWheelShapeFixtureDef);

        // Create the dimensions of body of right wheel of trailer.
        PolygonShape rightTrailerWheelShapeDef = new PolygonShape();
        rightTrailerWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        // Create a fixture of right wheel of trailer.
        FixtureDef rightTrailerWheelShapeFixtureDef = new FixtureDef();
        rightTrailerWheelShapeFixtureDef.shape = rightTrailerWheelShapeDef;
        rightTrailerWheelShapeFixtureDef.density = 1.0f;
        rightTrailerWheelShapeFixtureDef.friction = 1.0f;
        rightTrailerWheelShapeFixtureDef.filter.groupIndex = -1;
        rightTrailerWheel.createFixture(rightTrailerWheelShapeFixtureDef);

        // Create joint definition between left wheel and body of trailer and create a joint.
        PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
        leftTralerJointDef.initialize(trailerBody, leftTrailerWheel, leftTrailerWheel.getWorldCenter(),
                new Vector2(1.0f, 0.0f));
        leftTralerJointDef.enableLimit = true;
        leftTralerJointDef.upperTranslation = 0;
        leftTralerJointDef.lowerTranslation = 0;
        _world.createJoint(leftTralerJointDef);

        // Create joint definition between right wheel and body of trailer and create a joint.
        PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
        rightTralerJointDef.initialize(trailerBody, rightTrailerWheel, rightTrailerWheel.getWorldCenter(),
                new Vector2(1.0f, 0.0f));
        rightTralerJointDef.enableLimit = true;
        rightTralerJointDef.upperTranslation = 0;
        rightTralerJointDef.lowerTranslation = 0;
        _world.createJoint(rightTralerJointDef);

        // Create joint definition between truck and trailer and create a joint.
        RevoluteJointDef trailerJointDef = new RevoluteJointDef();
        // The hitch sits 80 px (2.5 m) ahead of the trailer centre: -8.4375 + 2.5 = -5.9375 m.
        // That is 0.625 m behind the truck centre at -5.3125 m.
        trailerJointDef.initialize(truckBody, trailerBody, trailerBody.getWorldCenter().add(jointTrailerPosition));
        trailerJointDef.collideConnected = false;
        trailerJointDef.enableMotor = false;
        // The limit is ±110°, so the trailer can swing past perpendicular but no further.
        trailerJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(110);
        trailerJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(-110);
        trailerJointDef.enableLimit = true;
        _world.createJoint(trailerJointDef);

        // Create texture followed by the camera.
        CCSprite _camera = CCSprite.sprite("camera.png");
        _camera.setPosition(0, 0);
        addChild(_camera);

        // Create body definition for camera target.
        BodyDef cameraBodyDef = new BodyDef();
        cameraBodyDef.type = BodyDef.BodyType.DynamicBody;
        cameraBodyDef.position.set(TRAILER_STARTING_POS);
        // The camera target starts 22 px ahead of the trailer centre and is welded there by the
        // joint below. Following its sprite therefore keeps the view on the trailer.
        cameraBodyDef.position.add(0.0f, 22.0f / PTM_RATIO);
        Body cameraBody = _world.createBody(cameraBodyDef);

        // Create the dimensions of body of camera target.
        PolygonShape cameraBoxDef = new PolygonShape();
        // This is a 2 × 2 px box with density 0.1, so it adds little mass to the trailer.
        cameraBoxDef.setAsBox(1.0f / PTM_RATIO, 1.0f / PTM_RATIO);

        // Create a fixture of camera target.
        FixtureDef cameraFixtureDef = new FixtureDef();
        cameraFixtureDef.shape = cameraBoxDef;
        cameraFixtureDef.density = 0.1f;
        cameraFixtureDef.filter.groupIndex = -1;
        cameraBody.createFixture(cameraFixtureDef);

        cameraBody.setUserData(_camera);

        // Create joint definition between trailer and camera target and create a joint.
        PrismaticJointDef cameraJointDef = new PrismaticJointDef();
        cameraJointDef.initialize(trailerBody, cameraBody, cameraBody.getWorldCenter(),
                new Vector2(1.0f, 0.0f));
        cameraJointDef.enableLimit = true;
        cameraJointDef.upperTranslation = 0;
        cameraJointDef.lowerTranslation = 0;
        _world.createJoint(cameraJointDef);

        // Make the layer follow the camera target.
        runAction(CCFollow.action(_camera));

        // Put in given wheels position textures of this wheels.
        leftTrailerWheel.setUserData(_trailerBrakeLight);
        // The trailer follows the same pattern: the brake light is on the left wheel and the
        // reverse light on the right.
        rightTrailerWheel.setUserData(_trailerReverseLight);

        trailerBody.setUserData(_trailer);

        // Keep trailer and its wheels always awake.
        trailerBody.setSleepingAllowed(false);
        leftTrailerWheel.setSleepingAllowed(false);
        rightTrailerWheel.setSleepingAllowed(false);
        trailerBoxDef.dispose();
        leftTrailerWheelShapeDef.dispose();
        rightTrailerWheelShapeDef.dispose();
        cameraBoxDef.dispose();
    }

    /**
     * This funciton adds textures and enviroment bodies for Box2D.
     */
    private void addEnviroment() {
        // Arrays for textures and bodies.
        // Depends of position on map, objects must get same coordinates in body and textures arrays.
        // For example: trees from oneTrees array has same positions as trees from treesBodyOne in Box2D.
        CCSprite _cars[] = new CCSprite[5];
        // Each sprite array has a body array of the same length, and the loops below pair them by
        // index through user data.
        Body carsBodies[] = new Body[_cars.length];
        CCSprite _treesOne[] = new CCSprite[4];
        Body treesBodyOne[] = new Body[_treesOne.length];
        CCSprite _treesTwo[] = new CCSprite[3];
        Body treesBodyTwo[] = new Body[_treesTwo.length];
        CCSprite _treesThree[] = new CCSprite[10];
        Body treesBodyThree[] = new Body[_treesThree.length];
        CCSprite _lampOne[] = new CCSprite[3];
        Body lampBodyOne[] = new Body[_lampOne.length];
        CCSprite _lampTwo[] = new CCSprite[3];
        Body lampBodyTwo[] = new Body[_lampTwo.length];

        // Add barrier texture to its position.
        CCSprite _barrier = CCSprite.sprite("barrier1.png");
        _barrier.setPosition(CGPoint.make(0, 0));
        addChild(_barrier);

        // Add texture and body of car #0.
        _cars[0] = CCSprite.sprite("car4.png");
        _cars[0].setPosition(CGPoint.make(0, 0));
        addChild(_cars[0]);

        // Add texture and body of car #1.
        _cars[1] = CCSprite.sprite("car6.png");
        _cars[1].setPosition(CGPoint.make(0, 0));
        addChild(_cars[1]);

        // Add texture and body of car #2.
        _cars[2] = CCSprite.sprite("car7.png");
        _cars[2].setPosition(CGPoint.make(0, 0));
        addChild(_cars[2]);

        // Add texture and body of car #3.
        _cars[3] = CCSprite.sprite("car8.png");
        _cars[3].setPosition(CGPoint.make(0, 0));
        addChild(_cars[3]);

        // Add texture and body of car #4.
        _cars[4] = CCSprite.sprite("car9.png");
        _cars[4].setPosition(CGPoint.make(0, 0));
        addChild(_cars[4]);


        // Add texture and collider body of bushes and trees.
        for (int i = 0; i < _treesOne.length; i++) {
            _treesOne[i] = CCSprite.sprite("tree1.png");
            _treesOne[i].setPosition(CGPoint.make(0, 0));
            addChild(_treesOne[i]);
        }
        for (int i = 0; i < _treesTwo.length; i++) {
            _treesTwo[i] = CCSprite.sprite("tree2.png");
            _treesTwo[i].setPosition(CGPoint.make(0, 0));
            addChild(_treesTwo[i]);
        }
        for (int i = 0; i < _treesThree.length; i++) {
            _treesThree[i] = CCSprite.sprite("tree3.png");
            _treesThree[i].setPosition(CGPoint.make(0, 0));
            addChild(_treesThree[i]);
        }

        // Add textures of streetlamp.
        for (int i = 0; i < _lampOne.length; i++) {
            _lampOne[i] = CCSprite.sprite("lamp1.png");
            _lampOne[i].setPosition(CGPoint.make(0, 0));
            addChild(_lampOne[i]);
        }
        for (int i = 0; i < _lampTwo.length; i++) {
            _lampTwo[i] = CCSprite.sprite("lamp2.png");
            _lampTwo[i].setPosition(CGPoint.make(0, 0));
            addChild(_lampTwo[i]);
        }

        // Create body definition and set its position and type.
        BodyDef staticBodyDef = new BodyDef();
        // One body definition at the origin serves every static object. Each body is moved
        // afterwards with setTransform.
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyDef.BodyType.StaticBody;

        // Create bodies of trees and bushes.
        // Create fixture of trees and bushes.
        // Put specific texture in its position.
        // Add trees and bushes bodies to Box2D engine.
        PolygonShape box = new PolygonShape();
        // The same shape and fixture definition are reshaped and reused. Box2D copies the shape
        // into each fixture, so earlier bodies keep their size.
        box.setAsBox(10.0f / PTM_RATIO, 10.0f / PTM_RATIO);
        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = box;
        boxFixture.restitution = 0;
        for (int i = 0; i < treesBodyOne.length; i++) {
            treesBodyOne[i] = _world.createBody(staticBodyDef);
            treesBodyOne[i].createFixture(boxFixture);
            treesBodyOne[i].setUserData(_treesOne[i]);
        }
        // Positions are in meters; multiply by 32 for pixels, so 18.125 m is 580 px.
        treesBodyOne[0].setTransform(18.125f, 10.3125f, treesBodyOne[0].getAngle());
        treesBodyOne[1].setTransform(18.125f, 3.90625f, treesBodyOne[1].getAngle());
        treesBodyOne[2].setTransform(18.125f, -7.34375f, treesBodyOne[2].getAngle());
        treesBodyOne[3].setTransform(-14.21875f, 6.5625f, treesBodyOne[2].getAngle());

        // Create collider of trees and bushes. (See bodies from treesBodyOne in this case.)
        // Initial it's tag and adds it texture.
        box.setAsBox(7f / PTM_RATIO, 7f / PTM_RATIO);
        boxFixture.shape = box;
        for (int i = 0; i < treesBodyTwo.length; i++) {
            treesBodyTwo[i] = _world.createBody(staticBodyDef);
            treesBodyTwo[i].createFixture(boxFixture);
            treesBodyTwo[i].setUserData(_treesTwo[i]);
        }
        // Put specific texture between collider body.
        treesBodyTwo[0].setTransform(2.03125f, -8.75f, treesBodyTwo[0].getAngle());
        treesBodyTwo[1].setTransform(-1.5625f, 1.5625f, treesBodyTwo[1].getAngle());
        treesBodyTwo[2].setTransform(-1.5625f, 6.5625f, treesBodyTwo[2].getAngle());

        // Create bodies of trees and bushes.
        // Create fixture of trees and bushes.
        // Put specific texture in its position.
        // Add trees and bushes bodies to Box2D engine.
        box.setAsBox(5f / PTM_RATIO, 5f / PTM_RATIO);
        boxFixture.shape = box;
        for (int i = 0; i < treesBodyThree.length; i++) {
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

        // Create dimensions of streetlamps.
        // Create fixture of this lamps.
        // Put specific texture in its position.
        // Add lamp bodies to Box2D engine.
        box.setAsBox(4f / PTM_RATIO, 2f / PTM_RATIO);
        boxFixture.shape = box;
        for (int i = 0; i < lampBodyOne.length; i++) {
            lampBodyOne[i] = _world.createBody(staticBodyDef);
            lampBodyOne[i].createFixture(boxFixture);
            lampBodyOne[i].setUserData(_lampOne[i]);
        }
        lampBodyOne[0].setTransform(-1.5625f, 4.21875f, lampBodyOne[0].getAngle());
        lampBodyOne[1].setTransform(-1.5625f, -0.78125f, lampBodyOne[1].getAngle());
        lampBodyOne[2].setTransform(-9.21875f, -8.125f, lampBodyOne[2].getAngle());

        for (int i = 0; i < lampBodyTwo.length; i++) {
            lampBodyTwo[i] = _world.createBody(staticBodyDef);
            lampBodyTwo[i].createFixture(boxFixture);
            lampBodyTwo[i].setUserData(_lampTwo[i]);
        }
        lampBodyTwo[0].setTransform(18.4375f, 7.03125f, lampBodyTwo[0].getAngle());
        lampBodyTwo[1].setTransform(18.4375f, 0.78125f, lampBodyTwo[1].getAngle());
        lampBodyTwo[2].setTransform(18.4375f, -10.78125f, lampBodyTwo[2].getAngle());

        // Create dimensions of hedges.
        // Create fixture of these hedges.
        // Set transformation of these hedges.
        // Add hedge bodies to Box2D engine.
        Body hedgeBodies[] = new Body[3];
        box.setAsBox(15f / PTM_RATIO, 27f / PTM_RATIO);
        boxFixture.shape = box;
        hedgeBodies[0] = _world.createBody(staticBodyDef);
        hedgeBodies[0].createFixture(boxFixture);
        hedgeBodies[0].setTransform(9.96875f, -11.625f, hedgeBodies[0].getAngle());

        box.setAsBox(15f / PTM_RATIO, 219f / PTM_RATIO);
        boxFixture.shape = box;
        hedgeBodies[1] = _world.createBody(staticBodyDef);
        hedgeBodies[1].createFixture(boxFixture);
        hedgeBodies[1].setTransform(10.03125f, 0.34375f, hedgeBodies[1].getAngle());

        box.setAsBox(15f / PTM_RATIO, 26f / PTM_RATIO);
        boxFixture.shape = box;
        hedgeBodies[2] = _world.createBody(staticBodyDef);
        hedgeBodies[2].createFixture(boxFixture);
        hedgeBodies[2].setTransform(9.96875f, 11.6875f, hedgeBodies[2].getAngle());

        // Create dimensions of other buildings.
        // Create fixture of these buildings.
        // Set transformation of these buildings.
        // Add these buildings bodies to Box2D engine.
        Body buildingBodies[] = new Body[3];
        box.setAsBox(192f / PTM_RATIO, 16f / PTM_RATIO);
        boxFixture.shape = box;
        buildingBodies[0] = _world.createBody(staticBodyDef);
        buildingBodies[0].createFixture(boxFixture);
        buildingBodies[0].setTransform(2.375f, 11.96875f, buildingBodies[0].getAngle());

        buildingBodies[1] = _world.createBody(staticBodyDef);
        buildingBodies[1].createFixture(boxFixture);
        buildingBodies[1].setTransform(-13.5f, 11.96875f, buildingBodies[1].getAngle());

        // Last building has its own dimensions.
        box.setAsBox(57.5f / PTM_RATIO, 72f / PTM_RATIO);
        boxFixture.shape = box;
        buildingBodies[2] = _world.createBody(staticBodyDef);
        buildingBodies[2].createFixture(boxFixture);
        buildingBodies[2].setTransform(-18.21875f, -7.0625f, buildingBodies[2].getAngle());

        // Create collider of flowers.
        // Create fixture of this flowers.
        // Set transformation of flowers.
        // Add flowers body to Box2D engine.
        box.setAsBox(13.0f / PTM_RATIO, 122.5f / PTM_RATIO);
        boxFixture.shape = box;
        Body flowerBody = _world.createBody(staticBodyDef);
        flowerBody.createFixture(boxFixture);
        flowerBody.setTransform(-12.1875f, 2.09375f, flowerBody.getAngle());

        // Create bus stop collider.
        // Create fixture of this bus stop.
        // Set transformation of bus stop.
        // Add bus stop body to Box2D engine.
        Body busStopBody;
        box.setAsBox(21f / 64, 80f / PTM_RATIO);
        boxFixture.shape = box;
        busStopBody = _world.createBody(staticBodyDef);
        busStopBody.createFixture(boxFixture);
        busStopBody.setTransform(-19.6875f, -0.46875f, busStopBody.getAngle());

        // Create collider of car #0
        // Create fixture of this collider.
        // Set translation and rotation of collider and car.
        // Add car #0 body to Box2D engine.
        box.setAsBox(35f / 64, 89f / 64);
        boxFixture.shape = box;
        carsBodies[0] = _world.createBody(staticBodyDef);
        carsBodies[0].createFixture(boxFixture);
        carsBodies[0].setUserData(_cars[0]);
        // Rotating the body also turns its sprite, because tick copies the body angle to the
        // sprite.
        carsBodies[0].setTransform(-3.8125f, 4.84375f, ccMacros.CC_DEGREES_TO_RADIANS(90));

        // Create collider of car #1
        // Create fixture of this collider.
        // Set translation and rotation of collider and car.
        // Add car #1 body to Box2D engine.
        box.setAsBox(29f / 64, 78f / 64);
        // Cars 2 to 4 also use this box, so cars 1 to 4 all share one size.
        boxFixture.shape = box;
        carsBodies[1] = _world.createBody(staticBodyDef);
        carsBodies[1].createFixture(boxFixture);
        carsBodies[1].setUserData(_cars[1]);
        carsBodies[1].setTransform(-3.75f, 1.09375f, ccMacros.CC_DEGREES_TO_RADIANS(-90));

        // Create collider of car #2
        // Create fixture of this collider.
        // Set translation and rotation of collider and car.
        // Add car #2 body to Box2D engine.
        carsBodies[2] = _world.createBody(staticBodyDef);
        carsBodies[2].createFixture(boxFixture);
        carsBodies[2].setUserData(_cars[2]);
        carsBodies[2].setTransform(-14.21875f, -0.78125f, ccMacros.CC_DEGREES_TO_RADIANS(-90));

        // Create collider of car #3
        // Create fixture of this collider.
        // Set translation and rotation of collider and car.
        // Add car #3 body to Box2D engine.
        carsBodies[3] = _world.createBody(staticBodyDef);
        carsBodies[3].createFixture(boxFixture);
        carsBodies[3].setUserData(_cars[3]);
        carsBodies[3].setTransform(-14.125f, 4.9375f, ccMacros.CC_DEGREES_TO_RADIANS(90));

        // Create collider of car #4
        // Create fixture of this collider.
        // Set translation and rotation of collider and car.
        // Add car #4 body to Box2D engine.
        carsBodies[4] = _world.createBody(staticBodyDef);
        carsBodies[4].createFixture(boxFixture);
        carsBodies[4].setUserData(_cars[4]);
        carsBodies[4].setTransform(0.8125f, 2.9375f, ccMacros.CC_DEGREES_TO_RADIANS(-90));

        // Create collider of barrier.
        // Create fixture of this barrier.
        // Set translation and rotation of barrier.
        // Add barrier body to Box2D engine.
        Body barrierBody;
        box.setAsBox(2.0f / PTM_RATIO, 59f / 64);
        boxFixture.shape = box;
        barrierBody = _world.createBody(staticBodyDef);
        barrierBody.createFixture(boxFixture);
        barrierBody.setUserData(_barrier);
        barrierBody.setTransform(2.5f, 8.125f, barrierBody.getAngle());
        box.dispose();
    }

    /**
     * This function adds static collider to edges of screen
     */
    private void setScreenEdges() {
        Body edgesBody[];

        BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyDef.BodyType.StaticBody;

        edgesBody = new Body[4];

        PolygonShape longBox = new PolygonShape();
        // The walls are 5/32 m half-thick. Placed at ±405 px vertically and ±645 px sideways,
        // their inner faces lie at ±400 px and ±640 px.
        longBox.setAsBox(640.0f / PTM_RATIO, 5.0f / PTM_RATIO);

        PolygonShape shortBox = new PolygonShape();
        shortBox.setAsBox(5.0f / PTM_RATIO, 400.0f / PTM_RATIO);

        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = longBox;
        boxFixture.restitution = 0;

        edgesBody[0] = _world.createBody(staticBodyDef);
        edgesBody[0].createFixture(boxFixture);
        edgesBody[0].setTransform(0.0f, -405f / PTM_RATIO, edgesBody[0].getAngle());

        edgesBody[1] = _world.createBody(staticBodyDef);
        edgesBody[1].createFixture(boxFixture);
        edgesBody[1].setTransform(0.0f, 405f / PTM_RATIO, edgesBody[1].getAngle());

        boxFixture.shape = shortBox;

        edgesBody[2] = _world.createBody(staticBodyDef);
        edgesBody[2].createFixture(boxFixture);
        edgesBody[2].setTransform(-645.0f / PTM_RATIO, 0.0f, edgesBody[2].getAngle());

        edgesBody[3] = _world.createBody(staticBodyDef);
        edgesBody[3].createFixture(boxFixture);
        edgesBody[3].setTransform(645.0f / PTM_RATIO, 0.0f, edgesBody[3].getAngle());
        longBox.dispose();
        shortBox.dispose();
    }

    /**
     * This function is responsible to adding extra elements of parking place
     */
    private void addParkingPlace() {
        // Add and create arrow texture.
        CCSprite _arrow = CCSprite.sprite("arrow.png");
        _arrow.setPosition(CGPoint.make(30, -105));
        addChild(_arrow);
        _arrow.setRotation(-90.0f);
        // Add and create parking texture.
        _parking = CCSprite.sprite("parkhere.png");
        // The sign is placed in pixels. (-245, -280) px is (-7.66, -8.75) m, near the middle of
        // parkOne.
        _parking.setPosition(CGPoint.make(-245, -280));
        addChild(_parking);
        _parking.setRotation(-90.0f);
        // We use CGPoint instead Vector2 because CGRect require it.
        CGPoint parkOnePoint = new CGPoint();
        // The rectangle is in meters: origin (-8.75, -12.5) and size about 2.34 × 8.125. It spans
        // x from -8.75 to -6.406 and y from -12.5 to -4.375.
        parkOnePoint = CGPoint.make(-280 / PTM_RATIO, -400 / PTM_RATIO);
        CGSize parkOneSize = CGSize.make(75 / PTM_RATIO, 260 / PTM_RATIO);
        parkOne = new CGRect(parkOnePoint, parkOneSize);
    }

    /**
     * Function used to check if truck is correctly parked to given parking place.
     * @param i id of parking place in level.
     * @return bool value if car is correctly parked.
     */
    private boolean checkPosition(int i) {
        // Wheel centres are compared in meters, the same units as parkOne. All six, front wheels
        // included, must lie inside for a win.
        boolean isOnPos = false;
        // Get current position of left wheel.
        Vector2 posLeftWheel = leftWheel.getPosition();
        // Copy its values to CGPoint structure.
        CGPoint posLeft = new CGPoint();
        posLeft.x = posLeftWheel.x;
        posLeft.y = posLeftWheel.y;
        // Do the same, but for right wheel.
        Vector2 posRightWheel = rightWheel.getPosition();
        CGPoint posRight = new CGPoint();
        posRight.x = posRightWheel.x;
        posRight.y = posRightWheel.y;
        // Do the same, but for left rear wheel.
        Vector2 posLeftRearWheel = leftRearWheel.getPosition();
        CGPoint posLeftRear = new CGPoint();
        posLeftRear.x = posLeftRearWheel.x;
        posLeftRear.y = posLeftRearWheel.y;
        // Do the same, but for right rear wheel.
        Vector2 posRightRearWheel = rightRearWheel.getPosition();
        CGPoint posRightRear = new CGPoint();
        posRightRear.x = posRightRearWheel.x;
        posRightRear.y = posRightRearWheel.y;
        // Do the same, but for left trailer wheel.
        Vector2 posLeftWheelTrailer = leftTrailerWheel.getPosition();
        CGPoint posLeftTrailer = new CGPoint();
        posLeftTrailer.x = posLeftWheelTrailer.x;
        posLeftTrailer.y = posLeftWheelTrailer.y;
        // Do the same, but for right trailer wheel.
        Vector2 posRightWheelTrailer = rightTrailerWheel.getPosition();
        CGPoint posRightTrailer = new CGPoint();
        posRightTrailer.x = posRightWheelTrailer.x;
        posRightTrailer.y = posRightWheelTrailer.y;
        // Check if specific wheel position is in coordinates of parking place.
        boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
        boolean rightOne = CGRect.containsPoint(parkOne, posRight);
        boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
        boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
        boolean leftTrailerOne = CGRect.containsPoint(parkOne, posLeftTrailer);
        boolean rightTrailerOne = CGRect.containsPoint(parkOne, posRightTrailer);
        // If any of this variables isn't true, parking isn't correct.
        // It is possible because bodies positions are pointing to its center.
        if (leftOne
                && rightOne && leftRearOne && rightRearOne && leftTrailerOne && rightTrailerOne) {
            isOnPos = true;
        }
        return isOnPos;
    }

    /**
     * Function to kill orthogonal velocity of given body.
     * @param targetBody body to slow down sideways.
     */
    private void killOrthogonalVelocity(Body targetBody) {
        // The wheel's local x axis is its sideways direction, since its box is longer along y
        // (4/32 by 10/32 half-extents).
        Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1, 0));
        // value is the sideways speed: the velocity projected onto that axis.
        float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
        currentRightNormal.x *= value;
        currentRightNormal.y *= value;
        // The impulse is -mass × sideways speed, which cancels the sideways motion in one step.
        // For example, a 0.5 kg wheel sliding at 2 m/s gets 1 N·s the other way.
        currentRightNormal.x *= targetBody.getMass();
        currentRightNormal.y *= targetBody.getMass();
        currentRightNormal.x = -currentRightNormal.x;
        currentRightNormal.y = -currentRightNormal.y;
        Vector2 impulse = currentRightNormal;
        targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
        // This also removes 10% of the current spin on each call, so rotation is damped gradually
        // rather than stopped at once.
        targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
    }

    /**
     * Function for dot product.
     * @param a first vector.
     * @param b second vector.
     * @return scalar product.
     */
    private float b2Dot(Vector2 a, Vector2 b) {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * @return contacts
     */
    public static int getContacts() {
        return contacts;
    }


    /**
     * @param cont new number of contacts
     */
    public static void setContacts(int cont) {
        LevelTen.contacts = cont;
    }

    /**
     * @return isWin
     */
    public static boolean getWin() {
        return isWin;
    }

    /**
     * @param win new win state
     */
    public static void setWin(boolean win) {
        LevelTen.isWin = win;
    }

    /**
     * @return level time
     */
    public static int getTime() {
        return time;
    }

    /**
     * @param newTime new level time
     */
    public static void setTime(int newTime) {
        LevelTen.time = newTime;
    }

    /**
     * Returning true marks the touch as handled; nothing else happens here.
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {

        return true;
    }

    /**
     * Calls tick once per frame through the schedule set in the constructor.
     */
    private UpdateCallback tickCallback = new UpdateCallback() {
        @Override
        public void update(float d) {
            tick(d);
        }
    };

    /**
     * One frame: step the physics, read the active control, apply tyre grip, drive and steer,
     * update timers and braking, count collisions, test for a win and sync the sprites.
     */
    public synchronized void tick(float delta) {
        // The step runs under the world's monitor, so anything else synchronizing on _world waits
        // for it.
        synchronized (_world) {
            // Each step uses 8 velocity iterations and 1 position iteration. The step length is
            // the frame delta as given, so the simulation pace follows the frame rate.
            _world.step(delta, 8, 1);
        }
        if (ster == 1) {
            // The paddle value times MAX_STEER_ANGLE (0.8976 rad, about 51.4°) gives the target
            // wheel angle, with the sign flipped. A paddle of 0.5 asks for about -0.449 rad.
            steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
            // A negative Y paddle means reverse. Only then are the reverse-light sprites shown:
            // _reverseLight on the truck and _trailerReverseLight on the trailer.
            if (Joy.getYpaddle() < 0) {
                _reverseLight.setVisible(true);
                _trailerReverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
                _trailerReverseLight.setVisible(false);
            }
        } else if (ster == 2) {
            steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;
            if (Pedals.getYpaddle() < 0) {
                _reverseLight.setVisible(true);
                _trailerReverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
                _trailerReverseLight.setVisible(false);
            }
        } else {
            steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;
            if (Wheel.getYpaddle() < 0) {
                _reverseLight.setVisible(true);
                _trailerReverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
                _trailerReverseLight.setVisible(false);
            }
        }

        // Kill orthogonal velocity
        killOrthogonalVelocity(leftWheel);
        // This runs every tick on all six wheels so they roll along their length instead of
        // sliding sideways. The truck, trailer and camera bodies are not touched.
        killOrthogonalVelocity(rightWheel);
        killOrthogonalVelocity(leftRearWheel);
        killOrthogonalVelocity(rightRearWheel);
        killOrthogonalVelocity(rightTrailerWheel);
        killOrthogonalVelocity(leftTrailerWheel);

        // Get left wheel direction and set force to this wheel
        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
        ldirection.x = -ldirection.x * engineSpeed;
        ldirection.y = ldirection.y * engineSpeed;

        // Get right wheel direction and set force to this wheel
        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x = -rdirection.x * engineSpeed;
        rdirection.y = rdirection.y * engineSpeed;

        // Drive force goes only to the two front wheels. The rear and trailer wheels are dragged
        // along through their joints.
        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

        // Turn front wheels toward the steering angle
        float mspeed = steeringAngle - leftJoint.getJointAngle();
        // Motor speed is proportional to the remaining angle error. With a target of 0.45 rad and
        // the joint at 0.15 rad, the motor turns at 3 × 0.3 = 0.9 rad/s and slows as the wheel
        // closes in. maxMotorTorque of 100 caps how hard it can push.
        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);

        mspeed = steeringAngle - rightJoint.getJointAngle();
        rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

        // timer counts ticks. The block below fires when it reaches 61 and resets it, so time
        // rises once per 61 ticks and the parking sign toggles at the same rate.
        timer++;
        // Increase time and blink the parking sign
        if (timer > 60) {
            // The HUD is given the value before it is raised, so the first update shows 0.
            Hud.setTime(Integer.toString(time));
            time++;
            timer = 0;
            if (toogleParking) {
                _parking.setVisible(false);
                toogleParking = false;
            } else {
                _parking.setVisible(true);
                toogleParking = true;
            }
        }
        // This is checked after the reset above, so timer only equals 60 on the tick before a
        // reset. prepare limits the body switch to a single run.
        if (timer == 60) {
            if (prepare) {
                prepare = false;
                // The truck is dynamic from creation, but the trailer starts static, so the hitch
                // joint pins the truck in place until this switch. It runs once, on the first tick
                // where timer equals 60, because prepare is cleared right before it.
                truckBody.setType(BodyDef.BodyType.DynamicBody);
                trailerBody.setType(BodyDef.BodyType.DynamicBody);
                isWin = false;
                contacts = 0;
                // The contact listener is only installed here, so touches during the first 60
                // ticks never count as collisions. contacts and isWin are zeroed again just before
                // it.
                _world.setContactListener(_contactListener);
            }
        }
        if (Hud.getBreaking()) {
            Vector2 velocity = truckBody.getLinearVelocity();
            // Braking replaces the truck's velocity with 1% of itself pointing the other way, e.g.
            // (2, -1) m/s becomes (-0.02, 0.01). Only truckBody is changed; the trailer and wheels
            // keep their velocity.
            truckBody.setLinearVelocity(-velocity.x / 100.0f, -velocity.y / 100.0f);
            _brakeLight.setVisible(true);
            _trailerBrakeLight.setVisible(true);
        } else {
            _brakeLight.setVisible(false);
            _trailerBrakeLight.setVisible(false);
        }

        // Check contact list using contact listener from Box2D
        if (!(_contactListener.mContacts.isEmpty())) {
            Vector2 actPos = new Vector2();
            for (MyContactListener.MyContact contact : _contactListener.mContacts)
            {
                // Each contact point is rounded to the nearest 0.5 m, e.g. (3.26, -1.74) becomes
                // (3.5, -1.5). The loop overwrites actPos, so only the last contact in the list is
                // kept.
                actPos = new Vector2((float)(Math.round(contact.contactPoint.x * 2) * 0.5), (float)(Math.round(contact.contactPoint.y * 2) * 0.5));
            }
            // If last position was diffrent than obtained now, cars collided
            if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
                // A collision counts only when the rounded point differs from the stored one, so a
                // contact that lasts over several ticks at the same spot is counted once.
                tempPos = actPos;
                contacts++;
                // A counted collision stops the tick callback, which freezes physics, input and
                // sprite syncing. The rest of this tick still runs.
                unschedule(tickCallback);
            }
        } else {
            // With no contacts the stored point goes back to the origin, so the next contact
            // counts again unless it rounds to (0, 0).
            tempPos = new Vector2(0.0f, 0.0f);
        }

        // Check if car is correctly parked
        if (checkPosition(1)) {
            // A win stops the tick the same way a collision does. Both can happen in one tick, and
            // then contacts and isWin are both set.
            isWin = true;
            // On a win, time is lowered by one before the callback stops.
            time--;
            unschedule(tickCallback);
        }

        // Update positions of sprites attached to bodies
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while (it.hasNext()) {
            Body b = it.next();
            Object userData = b.getUserData();
            // Bodies without a sprite (hedges, buildings, flowers, bus stop, screen edges) are
            // skipped. They are only seen through the background images.
            if (userData != null && userData instanceof CCSprite) {

                // Synch the sprite to the physics object
                CCSprite sprite = (CCSprite) userData;
                // Box2D meters are turned back into pixels with PTM_RATIO. Every
                // sprite placed at (0, 0) at creation gets its real position here on the first
                // tick.
                sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
                // Box2D angles are counter-clockwise radians and cocos2d rotation is clockwise
                // degrees, hence the sign flip: π/2 becomes -90°.
                sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));

            }
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        // Picks the same control that scene created, using ster.
        if (ster == 1) {
            removeChild(Joy, true);
        } else if (ster == 2) {
            removeChild(Pedals, true);
        } else {
            removeChild(Wheel, true);
        }
        removeChild(Hud, true);
        removeChild(_parking, true);
        removeChild(_reverseLight, true);
        removeChild(_brakeLight, true);
        removeChild(_trailerBrakeLight, true);
        removeChild(_trailerReverseLight, true);
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while (it.hasNext()) {
            Body b = it.next();
            final Object userData = b.getUserData();
            if (userData != null) {
                // Every user data set in this class is a CCSprite, so the cast holds.
                CCSprite sprite = (CCSprite) userData;
                removeChild(sprite, true);
            }
            _world.destroyBody(b);
        }
        _world.dispose();
        removeAllChildren(true);
        System.gc();
    }
}
