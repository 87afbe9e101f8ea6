/*
 * Builds and runs a single top-down truck-and-trailer parking level: a zero-gravity Box2D world
 * holds the truck, trailer, parked vehicles and scenery, and cocos2d sprites are copied onto their
 * bodies every frame. The constructor lays out sprites and bodies in world units, then schedules
 * tick(). Each tick steps the world, reads the chosen input node, removes sideways wheel slip,
 * drives and steers the front wheels, runs the one-second clock and tests for collisions and for
 * parking. Static fields hold the input, HUD, time, contact count and win flag, and other classes
 * reach them through static accessors. onExit tears down the bodies and the world.
 */
package pl.renlenia.parkingtruck;

import static org.cocos2d.config.ccMacros.CC_DEGREES_TO_RADIANS;
import static org.cocos2d.config.ccMacros.CC_RADIANS_TO_DEGREES;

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
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * As a CCLayer it owns every level sprite and body; scene() adds the control node and the HUD to
 * the enclosing scene, not to this layer, and the CCFollow action moves this layer to keep the
 * camera sprite in view.
 */
public class LevelEighten extends CCLayer {

    /**
     * Input and HUD nodes are static so tick() can reach whichever one scene() created; per scene
     * only the control matching ster is assigned, and the other two keep whatever they held
     * before, possibly null.
     */
    private static Joystick Joy;
    private static SteeringWheel Wheel;
    private static Pedals Pedals;
    /**
     * tick() polls this HUD for the brake button and writes the elapsed seconds into it.
     */
    private static Hud Hud;
    /**
     * Control selector set by scene(): 1 means joystick, 2 means pedals, and any other value means
     * steering wheel; tick() and onExit() branch on it the same way.
     */
    private static int ster;
    /**
     * Elapsed seconds; it goes up once for every 61 ticks and is reset to 0 by scene().
     */
    private static int time = 0;
    /**
     * Counts collisions at distinct snapped contact points; scene() resets it, and so does tick()
     * at the moment the contact listener is installed.
     */
    private static int contacts = 0;
    /**
     * Becomes true only when checkPosition() finds all six wheels inside the parking rectangle.
     */
    private static boolean isWin = false;
    /**
     * Every body in the level lives in this world, and onExit() disposes it.
     */
    protected final World _world;
    private Body truckBody;
    private Body trailerBody;
    private Body leftWheel;
    private Body rightWheel;
    private Body leftRearWheel;
    private Body rightRearWheel;
    private Body leftTrailerWheel;
    private Body rightTrailerWheel;
    /**
     * Pixels per world unit, used only when sprites are synced in tick(); for example, the truck's
     * start x of -15.46875 units is drawn at -495 pixels.
     */
    protected static final float PTM_RATIO = 32;
    /**
     * Full steering lock in radians, about 51.4 degrees; a control deflection of 1 maps to this
     * angle.
     */
    private final float MAX_STEER_ANGLE = 0.8975979f;
    /**
     * Gain of the proportional steering motor: motor speed is this times the remaining angle
     * error.
     */
    private final float STEER_SPEED = 3.0f;
    /**
     * Forward force on each front wheel at full input; the pedals and the steering wheel get only
     * half of it.
     */
    private final float HORSEPOWERS = 20f;
    /**
     * Half extents of every wheel box, so each wheel measures 0.25 × 0.625 units, which is 8 × 20
     * pixels.
     */
    private float wheelSizeX = 0.125f;
    private float wheelSizeY = 0.3125f;
    /**
     * Both values are recomputed from the active control at the start of each tick and are only
     * read later in that same tick.
     */
    private float engineSpeed = 0.0f;
    private float steeringAngle = 0.0f;
    /**
     * Revolute joints of the two front wheels; their motors turn the wheels toward steeringAngle.
     */
    private RevoluteJoint leftJoint;
    private RevoluteJoint rightJoint;
    /**
     * Tick counter that runs from 0 to 61 and then wraps; it drives the clock, the sign blinking
     * and the one-time activation.
     */
    private int timer = 0;
    /**
     * Stays true until the tick where timer first equals 60, when the truck and trailer become
     * dynamic and the contact listener is installed.
     */
    private boolean prepare = true;
    /**
     * Blink state of the parking sign; it flips each time timer wraps.
     */
    private boolean toogleParking = true;
    /**
     * The light sprites are user data of the rear wheels of the truck and trailer, so they follow
     * those wheels; tick() only toggles whether they are visible.
     */
    private CCSprite _reverseLight;
    private CCSprite _brakeLight;
    private CCSprite _trailerBrakeLight;
    private CCSprite _trailerReverseLight;
    /**
     * Kept in a field so checkPosition() can fade it while any wheel is under the roof area.
     */
    private CCSprite _gasRoof;
    private CCSprite _parking;
    /**
     * Both rectangles are in world units, not pixels, because the wheel positions tested against
     * them come straight from Box2D.
     */
    private CGRect parkOne;
    private CGRect roofRect;
    /**
     * Created here but given to the world only once prepare clears, so collisions during the first
     * 60 ticks do not add to the count.
     */
    private MyContactListener _contactListener = new MyContactListener();
    /**
     * The callback is held in a field so that unschedule() in tick() receives the same instance
     * that schedule() registered.
     */
    private UpdateCallback tickCallback = new UpdateCallback() {
        public void update(float d) {
            tick(d);
        }
    };

    /**
     * Snapped position of the last counted contact, used so that an ongoing collision at the same
     * spot is counted only once.
     */
    private Vector2 tempPos;

    protected LevelEighten() {
        setIsAccelerometerEnabled(false);

        // No gravity, because the level is viewed from above and all motion comes from wheel
        // forces.
        Vector2 gravity = new Vector2(0.0f, 0.0f);
        boolean doSleep = true;
        // Sleeping is allowed in the world, but every truck and trailer body opts out below, so
        // they keep being simulated while standing still.
        _world = new World(gravity, doSleep);

        // The four background tiles are placed directly in pixel coordinates at ±320, ±200 around
        // the origin and have no bodies.
        CCSprite _backgroundOne = CCSprite.sprite("mapThreeOne.jpg");
        _backgroundOne.setPosition(CGPoint.make(-320, 200));
        addChild(_backgroundOne);

        CCSprite _backgroundTwo = CCSprite.sprite("mapThreeTwo.jpg");
        _backgroundTwo.setPosition(CGPoint.make(320, 200));
        addChild(_backgroundTwo);

        CCSprite _backgroundThree = CCSprite.sprite("mapThreeThree.jpg");
        _backgroundThree.setPosition(CGPoint.make(-320, -200));
        addChild(_backgroundThree);

        CCSprite _backgroundFour = CCSprite.sprite("mapThreeFour.jpg");
        _backgroundFour.setPosition(CGPoint.make(320, -200));
        addChild(_backgroundFour);

        // Starts at (0, 0), the same value the no-contact branch of tick() resets it to.
        tempPos = new Vector2(0, 0);

        // addTruck() must run before addTrailer() because the hitch joint needs truckBody. Within
        // a layer, nodes added later are drawn on top of earlier ones at equal z, so this order
        // sets what covers what.
        addParkingPlace();
        addTruck();
        addTrailer();
        addEnviroment();
        setScreenEdges();

        // Registers the wrapped tick; it runs each frame once the layer is active, until a
        // collision or a win unschedules it.
        schedule(tickCallback);
    }

    /**
     * Builds the scene: it creates the level layer, chooses and adds the control node, adds a
     * fresh HUD and resets the shared time, contact and win statics. The layer is built before
     * ster is set, which works because the constructor does not read ster; tick() reads it only
     * after the scene starts running.
     */
    public static CCScene scene(int steering) {
        CCScene scene = CCScene.node();
        CCLayer layer = new LevelEighten();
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
        // Resetting the statics here keeps values left by a previous run from carrying into the
        // new level.
        contacts = 0;
        isWin = false;
        time = 0;
        return scene;
    }

    /**
     * Builds the player truck from five dynamic bodies: the chassis, two steerable front wheels on
     * motor-driven revolute joints and two rear wheels locked to the chassis. Sprites are created
     * at the origin and given to the bodies as user data, and tick() moves them to match their
     * bodies.
     */
    private void addTruck() {
        // The start point works out to (-15.46875, -5.625) units, which is (-495, -180) pixels at
        // PTM_RATIO 32.
        Vector2 CAR_STARTING_POS = new Vector2(-24.75f * 0.625f, -9 * 0.625f);

        // Offsets from the chassis centre: wheels sit 0.46875 units either side of the centreline,
        // 1.25 units ahead of or behind the centre.
        Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
        Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
        Vector2 leftRearWheelPosition = new Vector2(-0.46875f, -1.25f);
        Vector2 rightRearWheelPosition = new Vector2(0.46875f, -1.25f);

        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
        _wheelOne.setPosition(CGPoint.make(0, 0));
        addChild(_wheelOne);

        CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
        _wheelTwo.setPosition(CGPoint.make(0, 0));
        addChild(_wheelTwo);

        CCSprite _truck = CCSprite.sprite("volvo.png");
        _truck.setPosition(CGPoint.make(0, 0));
        addChild(_truck);

        _reverseLight = CCSprite.sprite("truckBack.png");
        _reverseLight.setPosition(CGPoint.make(0, 0));
        addChild(_reverseLight);

        _brakeLight = CCSprite.sprite("truckStop.png");
        _brakeLight.setPosition(CGPoint.make(0, 0));
        addChild(_brakeLight);

        BodyDef truckBodyDef = new BodyDef();
        // Damping slows the truck when no force is applied: linear damping gives coasting
        // resistance, and the lighter angular damping lets it turn freely.
        truckBodyDef.type = BodyType.DynamicBody;
        truckBodyDef.linearDamping = 0.5f;
        truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);

        truckBody = _world.createBody(truckBodyDef);

        // Each wheel body starts at the chassis start point plus its offset, so that
        // getWorldCenter() below gives the correct joint anchor.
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

        // Chassis box of 1.28125 × 3.34375 units, the same size used for the parked trucks in
        // addEnviroment().
        PolygonShape truckBoxDef = new PolygonShape();
        truckBoxDef.setAsBox(0.640625f, 1.671875f);

        FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1f;
        truckBodyFixtureDef.restitution = 0f;

        truckBody.createFixture(truckBodyFixtureDef);

        PolygonShape leftWheelShapeDef = new PolygonShape();
        leftWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        FixtureDef leftWheelShapeFixtureDef = new FixtureDef();
        leftWheelShapeFixtureDef.shape = leftWheelShapeDef;
        leftWheelShapeFixtureDef.density = 1;
        leftWheelShapeFixtureDef.friction = 1;

        leftWheel.createFixture(leftWheelShapeFixtureDef);

        PolygonShape rightWheelShapeDef = new PolygonShape();
        rightWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        FixtureDef rightWheelShapeFixtureDef = new FixtureDef();
        rightWheelShapeFixtureDef.shape = rightWheelShapeDef;
        rightWheelShapeFixtureDef.density = 1;
        rightWheelShapeFixtureDef.friction = 1;

        rightWheel.createFixture(rightWheelShapeFixtureDef);

        PolygonShape leftRearWheelShapeDef = new PolygonShape();
        leftRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        FixtureDef leftRearWheelShapeFixtureDef = new FixtureDef();
        leftRearWheelShapeFixtureDef.shape = leftRearWheelShapeDef;
        leftRearWheelShapeFixtureDef.density = 1;
        leftRearWheelShapeFixtureDef.friction = 1;
        // Fixtures that share a negative group index never collide with each other, so the rear
        // wheels pass through the trailer, its wheels and the camera body that are also in group
        // -1.
        leftRearWheelShapeFixtureDef.filter.groupIndex = -1;

        leftRearWheel.createFixture(leftRearWheelShapeFixtureDef);

        PolygonShape rightRearWheelShapeDef = new PolygonShape();
        rightRearWheelShapeDef.setAsBox(wheelSizeX, wheelSizeY);

        FixtureDef rightRearWheelShapeFixtureDef = new FixtureDef();
        rightRearWheelShapeFixtureDef.shape = rightRearWheelShapeDef;
        rightRearWheelShapeFixtureDef.density = 1;
        rightRearWheelShapeFixtureDef.friction = 1;
        rightRearWheelShapeFixtureDef.filter.groupIndex = -1;

        rightRearWheel.createFixture(rightRearWheelShapeFixtureDef);

        // Each front wheel hinges on the chassis at its own centre. collideConnected false stops
        // the wheel from colliding with the chassis it overlaps, and the enabled motor is what
        // tick() drives for steering.
        RevoluteJointDef leftJointDef = new RevoluteJointDef();
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected = false;
        leftJointDef.enableMotor = true;
        leftJointDef.upperAngle = CC_DEGREES_TO_RADIANS(-45);
        leftJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(45);
        // The motor torque is capped at 100, so steering toward steeringAngle is limited by this
        // torque, not snapped instantly.
        leftJointDef.maxMotorTorque = 100;

        RevoluteJointDef rightJointDef = new RevoluteJointDef();
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
        rightJointDef.collideConnected = false;
        rightJointDef.enableMotor = true;
        rightJointDef.upperAngle = CC_DEGREES_TO_RADIANS(-45);
        rightJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(45);
        rightJointDef.maxMotorTorque = 100;

        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

        // A prismatic joint whose translation range is zero to zero allows neither sliding nor
        // rotation, which welds the rear wheel to the chassis; killOrthogonalVelocity() then gives
        // the rear axle its grip.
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

        _world.createJoint(leftRearJointDef);
        _world.createJoint(rightRearJointDef);

        // User data links each body to the sprite that tick() will move onto it; the rear wheels
        // carry the reverse and brake light sprites.
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);

        // Opting out of sleeping keeps these bodies simulated even after they come to rest.
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);
        // Box2D copies a shape into each fixture, so the shapes can be released as soon as the
        // fixtures exist.
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
    }

    /**
     * Builds the trailer, its two locked wheels, the hitch to the truck and a small camera body
     * whose sprite the layer follows. The trailer starts as a static body, and tick() makes it
     * dynamic once 60 ticks have passed.
     */
    private void addTrailer() {
        // The start point works out to (-15.46875, -8.75) units, 3.125 units behind the truck's
        // centre.
        Vector2 TRAILER_STARTING_POS = new Vector2(-24.75f * 0.625f, -14 * 0.625f);

        // Both trailer wheels sit near the rear of the trailer, 2.96875 units behind its centre
        // and 0.53125 units to each side.
        Vector2 leftTrailerWheelPosition = new Vector2(-0.53125f, -2.96875f);
        Vector2 rightTrailerWheelPosition = new Vector2(0.53125f, -2.96875f);
        Vector2 jointTrailerPosition = new Vector2(0f, 2.5f);

        CCSprite _trailer = CCSprite.sprite("trailer2.png");
        _trailer.setPosition(CGPoint.make(0, 0));
        addChild(_trailer);

        _trailerBrakeLight = CCSprite.sprite("trailerStop.png");
        _trailerBrakeLight.setPosition(CGPoint.make(0, 0));
        addChild(_trailerBrakeLight);

        _trailerReverseLight = CCSprite.sprite("trailerBack.png");
        _trailerReverseLight.setPosition(CGPoint.make(0, 0));
        addChild(_trailerReverseLight);

        BodyDef trailerBodyDef = new BodyDef();
        // A static body does not move under the truck's pull, so the rig stays put until tick()
        // switches it to DynamicBody.
        trailerBodyDef.type = BodyType.StaticBody;
        trailerBodyDef.linearDamping = 1.0f;
        trailerBodyDef.angularDamping = 1.0f;
        trailerBodyDef.position.set(TRAILER_STARTING_POS);

        trailerBody = _world.createBody(trailerBodyDef);

        PolygonShape trailerBoxDef = new PolygonShape();
        // Trailer box of 1.25 × 6.71875 units, reused for the parked trailers in addEnviroment().
        trailerBoxDef.setAsBox(0.625f, 3.359375f);

        FixtureDef trailerFixtureDef = new FixtureDef();
        trailerFixtureDef.shape = trailerBoxDef;
        trailerFixtureDef.density = 1.0f;
        // Putting the trailer in group -1 keeps it from colliding with the truck's rear wheels and
        // with its own wheels.
        trailerFixtureDef.filter.groupIndex = -1;

        trailerBody.createFixture(trailerFixtureDef);

        BodyDef rightTrailerWheelDef = new BodyDef();
        rightTrailerWheelDef.position.set(TRAILER_STARTING_POS);
        rightTrailerWheelDef.type = BodyType.DynamicBody;
        rightTrailerWheelDef.position.add(rightTrailerWheelPosition);
        rightTrailerWheel = _world.createBody(rightTrailerWheelDef);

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

        // Zero-range prismatic joints weld the trailer wheels in place, as with the truck's rear
        // wheels.
        PrismaticJointDef leftTralerJointDef = new PrismaticJointDef();
        leftTralerJointDef.initialize(trailerBody, leftTrailerWheel, leftTrailerWheel.getWorldCenter(), new Vector2(1, 0));
        leftTralerJointDef.enableLimit = true;
        leftTralerJointDef.upperTranslation = 0.0f;
        leftTralerJointDef.lowerTranslation = 0.0f;

        PrismaticJointDef rightTralerJointDef = new PrismaticJointDef();
        rightTralerJointDef.initialize(trailerBody, rightTrailerWheel, rightTrailerWheel.getWorldCenter(), new Vector2(1, 0));
        rightTralerJointDef.enableLimit = true;
        rightTralerJointDef.upperTranslation = 0.0f;
        rightTralerJointDef.lowerTranslation = 0.0f;

        _world.createJoint(leftTralerJointDef);
        _world.createJoint(rightTralerJointDef);

        // The hitch anchor is the trailer centre plus (0, 2.5), which is (-15.46875, -6.25) in
        // world units. That point lies inside the truck box, which spans y -7.296875 to -3.953125
        // at its start.
        RevoluteJointDef trailerJointDef = new RevoluteJointDef();
        trailerJointDef.initialize(truckBody, trailerBody, trailerBody.getWorldCenter().add(jointTrailerPosition));
        trailerJointDef.collideConnected = false;
        trailerJointDef.enableMotor = false;
        // With the limit enabled, the trailer can swing at most 110 degrees either way relative to
        // the truck.
        trailerJointDef.upperAngle = CC_DEGREES_TO_RADIANS(110);
        trailerJointDef.lowerAngle = CC_DEGREES_TO_RADIANS(-110);
        trailerJointDef.enableLimit = true;

        _world.createJoint(trailerJointDef);

        // The camera body sits 0.6875 units ahead of the trailer centre and is welded to the
        // trailer, so its sprite moves with the trailer.
        CCSprite _camera = CCSprite.sprite("camera.png");
        _camera.setPosition(0, 0);
        addChild(_camera);

        BodyDef cameraBodyDef = new BodyDef();
        cameraBodyDef.type = BodyType.DynamicBody;
        cameraBodyDef.position.set(TRAILER_STARTING_POS);
        cameraBodyDef.position.add(0, 0.6875f);

        Body cameraBody = _world.createBody(cameraBodyDef);

        PolygonShape cameraBoxDef = new PolygonShape();
        cameraBoxDef.setAsBox(0.03125f, 0.03125f);

        FixtureDef cameraFixtureDef = new FixtureDef();
        cameraFixtureDef.shape = cameraBoxDef;
        cameraFixtureDef.density = 0.1f;
        cameraFixtureDef.filter.groupIndex = -1;

        cameraBody.createFixture(cameraFixtureDef);

        cameraBody.setUserData(_camera);

        PrismaticJointDef cameraJointDef = new PrismaticJointDef();
        cameraJointDef.initialize(trailerBody, cameraBody, cameraBody.getWorldCenter(), new Vector2(1, 0));
        cameraJointDef.enableLimit = true;
        cameraJointDef.upperTranslation = 0.0f;
        cameraJointDef.lowerTranslation = 0.0f;

        _world.createJoint(cameraJointDef);
        // CCFollow keeps moving this layer so the camera sprite stays at the screen centre, which
        // makes the view track the trailer.
        runAction(CCFollow.action(_camera));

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
     * Places the static scenery. Sprites are made at the origin, static bodies are created at the
     * origin and then moved with setTransform, and bodies that carry a sprite have it repositioned
     * by tick(). Bodies with no user data have no sprite and serve only as obstacles.
     */
    private void addEnviroment() {

        // Array sizes match the number of sprites filled in below; index i of each array later
        // pairs with body i.
        CCSprite[] _cars = new CCSprite[6];
        CCSprite[] _treesTwo = new CCSprite[10];
        CCSprite[] _trash = new CCSprite[2];
        CCSprite[] _trucks = new CCSprite[3];
        CCSprite[] _trailers = new CCSprite[3];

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
        _cars[5] = CCSprite.sprite("bus1.png");
        _cars[5].setPosition(CGPoint.make(0, 0));
        addChild(_cars[5]);
        _trucks[0] = CCSprite.sprite("scania.png");
        _trucks[0].setPosition(CGPoint.make(0, 0));
        addChild(_trucks[0]);
        _trucks[1] = CCSprite.sprite("merc.png");
        _trucks[1].setPosition(CGPoint.make(0, 0));
        addChild(_trucks[1]);
        _trucks[2] = CCSprite.sprite("volvo2.png");
        _trucks[2].setPosition(CGPoint.make(0, 0));
        addChild(_trucks[2]);
        _trailers[0] = CCSprite.sprite("trailer1.png");
        _trailers[0].setPosition(CGPoint.make(0, 0));
        addChild(_trailers[0]);
        _trailers[1] = CCSprite.sprite("trailer3.png");
        _trailers[1].setPosition(CGPoint.make(0, 0));
        addChild(_trailers[1]);
        _trailers[2] = CCSprite.sprite("trailer4.png");
        _trailers[2].setPosition(CGPoint.make(0, 0));
        addChild(_trailers[2]);

        // Single larger tree, paired with the 0.3125 half-size body created below.
        CCSprite _treesOne = CCSprite.sprite("tree2.png");
        _treesOne.setPosition(CGPoint.make(0, 0));
        addChild(_treesOne);

        for (int i = 0; i < 10; i++) {
            _treesTwo[i] = CCSprite.sprite("tree3.png");
            _treesTwo[i].setPosition(CGPoint.make(0, 0));
            addChild(_treesTwo[i]);
        }

        // The roof shadow and gas roof are placed directly in pixels and have no body, so tick()
        // never moves them; only checkPosition() changes the roof's opacity.
        CCSprite _roofShadow = CCSprite.sprite("roofShadow.png");
        _roofShadow.setPosition(CGPoint.make(150, 95));
        addChild(_roofShadow);

        _gasRoof = CCSprite.sprite("gasRoof.jpg");
        _gasRoof.setPosition(CGPoint.make(180, 140));
        addChild(_gasRoof);

        // The price sign sprite is positioned through gasPriceBody's user data.
        CCSprite _gasPrice = CCSprite.sprite("gasPrice.png");
        _gasPrice.setPosition(CGPoint.make(0, 0));
        addChild(_gasPrice);

        _trash[0] = CCSprite.sprite("trashClose.png");
        _trash[0].setPosition(CGPoint.make(0, 0));
        addChild(_trash[0]);
        _trash[1] = CCSprite.sprite("trashClose.png");
        _trash[1].setPosition(CGPoint.make(0, 0));
        addChild(_trash[1]);

        //Dodanie elementów otoczenia
        BodyDef staticBodyDef = new BodyDef();
        // One body definition is reused for every static body, and each body is moved into place
        // afterward with setTransform.
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyType.StaticBody;

        // This one shape is resized for each kind of obstacle; reusing it is possible only because
        // each createFixture call copies the shape at that moment.
        PolygonShape box = new PolygonShape();
        box.setAsBox(0.3125f, 0.3125f);
        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = box;
        boxFixture.restitution = 0f;

        Body treesBodyOne = _world.createBody(staticBodyDef);
        treesBodyOne.createFixture(boxFixture);
        treesBodyOne.setUserData(_treesOne);
        // setTransform takes its position in world units and keeps the body's current angle, which
        // is 0 at creation.
        treesBodyOne.setTransform(-10.15625f, 11.5625f, treesBodyOne.getAngle());

        Body[] treesBodyTwo = new Body[10];
        box.setAsBox(0.15625f, 0.15625f);
        boxFixture.shape = box;

        // Ten small tree bodies share the 0.15625 half-size box, and index i is given sprite i.
        for (int i = 0; i < 10; i++) {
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

        // Three hedge bodies with different box sizes and no sprites.
        Body[] hedgeBodies = new Body[3];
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

        // A tall thin wall on the right side of the map, 1.125 × 23 units.
        box.setAsBox(0.5625f, 11.5f);
        boxFixture.shape = box;
        Body buildingBody = _world.createBody(staticBodyDef);
        buildingBody.createFixture(boxFixture);
        buildingBody.setTransform(19.40625f, 1f, buildingBody.getAngle());

        // The first two flower beds share a narrow box; the third swaps the fixture shape to a
        // circle with a 1.5625-unit radius.
        box.setAsBox(0.40625f, 3.828125f);
        boxFixture.shape = box;
        Body[] flowerBodies = new Body[3];
        flowerBodies[0] = _world.createBody(staticBodyDef);
        flowerBodies[0].createFixture(boxFixture);
        flowerBodies[0].setTransform(18.875f, -6.625f, flowerBodies[0].getAngle());
        flowerBodies[1] = _world.createBody(staticBodyDef);
        flowerBodies[1].createFixture(boxFixture);
        flowerBodies[1].setTransform(18.875f, 4.96875f, flowerBodies[1].getAngle());
        CircleShape circleBox = new CircleShape();
        circleBox.setRadius(1.5625f);
        boxFixture.shape = circleBox;
        flowerBodies[2] = _world.createBody(staticBodyDef);
        flowerBodies[2].createFixture(boxFixture);
        flowerBodies[2].setTransform(5.625f, -6.03125f, flowerBodies[2].getAngle());

        // A bus stop block 5 × 0.65625 units, with no sprite.
        box.setAsBox(2.5f, 0.328125f);
        boxFixture.shape = box;
        Body busStopBody = _world.createBody(staticBodyDef);
        busStopBody.createFixture(boxFixture);
        busStopBody.setTransform(-4.90625f, -5.90625f, busStopBody.getAngle());

        // Four distributor blocks share one box size.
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

        // The circle is reused with a 0.390625-unit radius for the four roof pillars.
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

        // Six vertices in counter-clockwise order make a convex hexagon 3.125 units wide and
        // 0.9375 units tall for the price sign.
        Vector2[] gasPriceVector = new Vector2[6];
        gasPriceVector[0] = new Vector2(-1.5625f, -0.25f);
        gasPriceVector[1] = new Vector2(0, -0.46875f);
        gasPriceVector[2] = new Vector2(1.5625f, -0.25f);
        gasPriceVector[3] = new Vector2(1.5625f, 0.25f);
        gasPriceVector[4] = new Vector2(0, 0.46875f);
        gasPriceVector[5] = new Vector2(-1.5625f, 0.25f);
        box.set(gasPriceVector);
        boxFixture.shape = box;
        Body gasPriceBody = _world.createBody(staticBodyDef);
        gasPriceBody.createFixture(boxFixture);
        gasPriceBody.setUserData(_gasPrice);
        gasPriceBody.setTransform(-9.21875f, 7.1875f, gasPriceBody.getAngle());

        // The first five cars share one box; the sixth, larger vehicle gets its own box further
        // down. Angles are given in degrees and converted to radians for setTransform.
        Body[] carsBodies = new Body[6];
        box.setAsBox(0.421875f, 1.1875f);
        boxFixture.shape = box;
        for (int i = 0; i < 5; i++) {
            carsBodies[i] = _world.createBody(staticBodyDef);
            carsBodies[i].createFixture(boxFixture);
            carsBodies[i].setUserData(_cars[i]);
        }
        carsBodies[0].setTransform(15.3125f, -0.3125f, CC_DEGREES_TO_RADIANS(-125));
        carsBodies[1].setTransform(15.3125f, -4.375f, CC_DEGREES_TO_RADIANS(50));
        carsBodies[2].setTransform(15.3125f, -6.40625f, CC_DEGREES_TO_RADIANS(-125));
        carsBodies[3].setTransform(15.3125f, -8.59375f, CC_DEGREES_TO_RADIANS(-125));
        carsBodies[4].setTransform(-1.5625f, -1.40625f, CC_DEGREES_TO_RADIANS(-90));
        box.setAsBox(0.640625f, 2.796875f);
        boxFixture.shape = box;
        carsBodies[5] = _world.createBody(staticBodyDef);
        carsBodies[5].createFixture(boxFixture);
        carsBodies[5].setUserData(_cars[5]);
        carsBodies[5].setTransform(-5.15625f, -8.28125f, CC_DEGREES_TO_RADIANS(90));

        // Both bins share a box and are turned -90 degrees.
        box.setAsBox(0.734375f, 0.421875f);
        boxFixture.shape = box;
        Body[] trashBodies = new Body[2];
        trashBodies[0] = _world.createBody(staticBodyDef);
        trashBodies[0].createFixture(boxFixture);
        trashBodies[0].setUserData(_trash[0]);
        trashBodies[1] = _world.createBody(staticBodyDef);
        trashBodies[1].createFixture(boxFixture);
        trashBodies[1].setUserData(_trash[1]);
        trashBodies[0].setTransform(-7.5f, 8.59375f, CC_DEGREES_TO_RADIANS(-90));
        trashBodies[1].setTransform(-7.5f, 11.09375f, CC_DEGREES_TO_RADIANS(-90));

        // The parked trucks use the same box size as the player's chassis.
        box.setAsBox(0.640625f, 1.671875f);
        boxFixture.shape = box;
        Body[] truckBodies = new Body[3];
        truckBodies[0] = _world.createBody(staticBodyDef);
        truckBodies[0].createFixture(boxFixture);
        truckBodies[0].setUserData(_trucks[0]);
        truckBodies[1] = _world.createBody(staticBodyDef);
        truckBodies[1].createFixture(boxFixture);
        truckBodies[1].setUserData(_trucks[1]);
        truckBodies[2] = _world.createBody(staticBodyDef);
        truckBodies[2].createFixture(boxFixture);
        truckBodies[2].setUserData(_trucks[2]);
        truckBodies[0].setTransform(8.4375f, -1.40625f, CC_DEGREES_TO_RADIANS(-90));
        truckBodies[1].setTransform(10.46875f, 5f, CC_DEGREES_TO_RADIANS(-90));
        truckBodies[2].setTransform(0.625f, 5.3125f, CC_DEGREES_TO_RADIANS(-90));

        // The parked trailers use the same box size as the player's trailer.
        box.setAsBox(0.625f, 3.359375f);
        boxFixture.shape = box;
        Body[] trailerBodies = new Body[3];
        trailerBodies[0] = _world.createBody(staticBodyDef);
        trailerBodies[0].createFixture(boxFixture);
        trailerBodies[0].setUserData(_trailers[0]);
        trailerBodies[1] = _world.createBody(staticBodyDef);
        trailerBodies[1].createFixture(boxFixture);
        trailerBodies[1].setUserData(_trailers[1]);
        trailerBodies[2] = _world.createBody(staticBodyDef);
        trailerBodies[2].createFixture(boxFixture);
        trailerBodies[2].setUserData(_trailers[2]);
        trailerBodies[0].setTransform(5.3125f, -1.40625f, CC_DEGREES_TO_RADIANS(-90));
        trailerBodies[1].setTransform(7.34375f, 5f, CC_DEGREES_TO_RADIANS(-90));
        trailerBodies[2].setTransform(-2.5f, 4.375f, CC_DEGREES_TO_RADIANS(-70));

        // Both shapes are released after the last fixture that copies them has been made.
        box.dispose();
        circleBox.dispose();
    }

    /**
     * Fences the level with four thin static walls. Their inner faces lie at x ±20 and y ±12.5, so
     * the truck is confined to 40 × 25 units, which is 1280 × 800 pixels.
     */
    private void setScreenEdges() {
        BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0, 0);
        staticBodyDef.type = BodyType.StaticBody;

        Body[] edgesBody = new Body[4];

        PolygonShape longBox = new PolygonShape();
        // Half height 0.15625 placed at y ±12.65625 puts the inner face of each wall at exactly
        // ±12.5.
        longBox.setAsBox(20f, 0.15625f);
        PolygonShape shortBox = new PolygonShape();
        shortBox.setAsBox(0.15625f, 12.5f);

        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = longBox;
        boxFixture.restitution = 0f;

        edgesBody[0] = _world.createBody(staticBodyDef);
        edgesBody[0].createFixture(boxFixture);
        edgesBody[0].setTransform(0, -12.65625f, edgesBody[0].getAngle());
        edgesBody[1] = _world.createBody(staticBodyDef);
        edgesBody[1].createFixture(boxFixture);
        edgesBody[1].setTransform(0, 12.65625f, edgesBody[1].getAngle());
        boxFixture.shape = shortBox;
        edgesBody[2] = _world.createBody(staticBodyDef);
        edgesBody[2].createFixture(boxFixture);
        edgesBody[2].setTransform(-20.15625f, 0, edgesBody[2].getAngle());
        edgesBody[3] = _world.createBody(staticBodyDef);
        edgesBody[3].createFixture(boxFixture);
        edgesBody[3].setTransform(20.15625f, 0, edgesBody[3].getAngle());
        longBox.dispose();
        shortBox.dispose();
    }

    /**
     * Adds the guide arrows and the blinking parking sign in pixels, and defines the two test
     * rectangles in world units.
     */
    private void addParkingPlace() {
        CCSprite[] _arrows = new CCSprite[3];

        // The arrows are only decoration with no bodies; the second one is rotated 90 degrees.
        _arrows[0] = CCSprite.sprite("arrowright.png");
        _arrows[0].setPosition(CGPoint.make(-495, -100));
        addChild(_arrows[0]);

        _arrows[1] = CCSprite.sprite("arrow.png");
        _arrows[1].setPosition(CGPoint.make(-85, 70));
        addChild(_arrows[1]);
        _arrows[1].setRotation(90);

        _arrows[2] = CCSprite.sprite("arrow.png");
        _arrows[2].setPosition(CGPoint.make(435, 215));
        addChild(_arrows[2]);

        // The sign is kept in a field so tick() can toggle its visibility on each clock cycle.
        _parking = CCSprite.sprite("parkhere.png");
        _parking.setPosition(CGPoint.make(455, 355));
        addChild(_parking);

        // The parking rectangle spans x 8.59375 to 17.34375 and y 10 to 12.1875 in world units.
        CGPoint _parkPosOne = new CGPoint();
        _parkPosOne = _parkPosOne.make(8.59375f, 10.0f);
        CGSize _parkSizeOne = CGSize.make(8.75f, 2.1875f);
        parkOne = new CGRect(_parkPosOne, _parkSizeOne);

        // The roof rectangle spans x -2.875 to 13.0625 and y -2 to 10.5 in world units.
        CGPoint _roofPos = new CGPoint();
        _roofPos = _roofPos.make(-2.875f, -2.0f);
        CGSize _roofSize = CGSize.make(15.9375f, 12.5f);
        roofRect = new CGRect(_roofPos, _roofSize);
    }

    /**
     * Fades the gas roof while any wheel is under it and reports whether the rig is parked. The
     * result is true only when all six wheel centres, four on the truck and two on the trailer,
     * lie inside parkOne; the chassis corners are not tested. The index argument is not read.
     */
    private boolean checkPosition(int index) {
        boolean isOnPos = false;

        // Wheel positions are copied into CGPoints because CGRect.containsPoint takes that type;
        // no pixel scaling is applied, which matches the world-unit rectangles.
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

        boolean leftOneRoof = CGRect.containsPoint(roofRect, posLeft);
        boolean rightOneRoof = CGRect.containsPoint(roofRect, posRight);
        boolean leftRearOneRoof = CGRect.containsPoint(roofRect, posLeftRear);
        boolean rightRearOneRoof = CGRect.containsPoint(roofRect, posRightRear);
        boolean leftRearTrailerRoof = CGRect.containsPoint(roofRect, posLeftTrailer);
        boolean rightRearTrailerRoof = CGRect.containsPoint(roofRect, posRightTrailer);

        // A single wheel under the roof is enough to drop its opacity from 255 to 100, so the
        // truck shows through.
        if (leftOneRoof || rightOneRoof || leftRearOneRoof || rightRearOneRoof || leftRearTrailerRoof || rightRearTrailerRoof)
            _gasRoof.setOpacity(100);
        else
            _gasRoof.setOpacity(255);

        // Unlike the roof test, parking needs every one of the six checks to pass.
        boolean leftOne = CGRect.containsPoint(parkOne, posLeft);
        boolean rightOne = CGRect.containsPoint(parkOne, posRight);
        boolean leftRearOne = CGRect.containsPoint(parkOne, posLeftRear);
        boolean rightRearOne = CGRect.containsPoint(parkOne, posRightRear);
        boolean leftRearTrailerOne = CGRect.containsPoint(parkOne, posLeftTrailer);
        boolean rightRearTrailerOne = CGRect.containsPoint(parkOne, posRightTrailer);

        if (leftOne && rightOne && leftRearOne && rightRearOne && leftRearTrailerOne && rightRearTrailerOne)
            isOnPos = true;

        return isOnPos;
    }

    /**
     * Gives a wheel tyre grip by cancelling, in one step, its velocity along the wheel's own x
     * axis, so the wheel can only roll along its length. For a 0.15625-mass wheel moving 2 units/s
     * sideways, the impulse is -0.3125 along that axis, and 0.3125 / 0.15625 = 2 units/s removed.
     * It also removes a tenth of the body's spin.
     */
    private void killOrthogonalVelocity(Body targetBody) {
        // getWorldVector turns the wheel's local x axis into world space, giving its sideways
        // direction at the current angle.
        Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1, 0));

        // The dot product is the signed sideways speed, for example (1, 0) · (2, 3) = 2.
        float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
        currentRightNormal.x *= value;
        currentRightNormal.y *= value;

        // Sideways speed times mass gives the impulse needed to stop that motion; it is negated
        // below so it opposes the motion.
        currentRightNormal.x *= targetBody.getMass();
        currentRightNormal.y *= targetBody.getMass();

        currentRightNormal.x = -currentRightNormal.x;
        currentRightNormal.y = -currentRightNormal.y;
        Vector2 impulse = currentRightNormal;

        targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
        // An angular impulse of 0.1 × inertia × -ω reduces the angular velocity by 10% each call.
        targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
    }

    /**
     * Plain 2D dot product, x·x + y·y, used for the sideways speed.
     */
    private float b2Dot(Vector2 a, Vector2 b) {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * The static accessors let other classes read and reset the shared collision count, win flag
     * and clock.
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
     * Returns true, so touch-end events reach this layer and produce no action here.
     */
    public boolean ccTouchesEnded(MotionEvent event) {
        return true;
    }

    /**
     * Per-frame update. It steps physics, applies input, handles the clock and activation,
     * braking, collisions and the win check, then moves sprites onto their bodies. It runs until a
     * new collision or a win unschedules it.
     */
    synchronized public void tick(float delta) {

        // The step uses the frame delta directly, with 8 velocity iterations and 1 position
        // iteration.
        synchronized (_world) {
            _world.step(delta, 8, 1);
        }

        // Control x maps to a steering angle with the sign flipped, and control y maps to drive
        // force: full joystick gives 20, while pedals and steering wheel give 10. A negative y
        // means reversing and lights both reverse lamps.
        if (ster == 1) {
            steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Joy.getYpaddle() * HORSEPOWERS;
            if (Joy.getYpaddle() < 0) {
                _reverseLight.setVisible(true);
                _trailerReverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
                _trailerReverseLight.setVisible(false);
            }
        } else if (ster == 2) {
            steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Pedals.getYpaddle() * HORSEPOWERS / 2;
            if (Pedals.getYpaddle() < 0) {
                _reverseLight.setVisible(true);
                _trailerReverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
                _trailerReverseLight.setVisible(false);
            }
        } else {
            steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Wheel.getYpaddle() * HORSEPOWERS / 2;
            if (Wheel.getYpaddle() < 0) {
                _reverseLight.setVisible(true);
                _trailerReverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
                _trailerReverseLight.setVisible(false);
            }
        }

        // Sideways slip is removed from all six wheels before the new drive force is applied.
        killOrthogonalVelocity(leftWheel);
        killOrthogonalVelocity(rightWheel);
        killOrthogonalVelocity(leftRearWheel);
        killOrthogonalVelocity(rightRearWheel);
        killOrthogonalVelocity(rightTrailerWheel);
        killOrthogonalVelocity(leftTrailerWheel);

        // (-sin a, cos a) is the wheel's local forward axis rotated by its angle a, so the force
        // points where the wheel faces. At a = 0 with engineSpeed 20 the force is (0, 20); a
        // negative engineSpeed pushes backward.
        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
        ldirection.x *= -engineSpeed;
        ldirection.y *= engineSpeed;
        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x *= -engineSpeed;
        rdirection.y *= engineSpeed;

        // Only the two front wheels are driven, so the truck is front-wheel drive; the rest of the
        // rig follows through the joints.
        leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

        // Proportional steering: the motor speed is 3 × (target - current). For example, a target
        // of 0.5 rad with the joint at 0.2 rad gives 0.9 rad/s, which slows as the wheel nears the
        // target.
        float mspeed = steeringAngle - leftJoint.getJointAngle();
        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
        mspeed = steeringAngle - rightJoint.getJointAngle();
        rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

        // timer is incremented before both checks below, so they see the post-increment value.
        timer++;

        // timer must reach 61 to pass, then resets to 0, so one clock cycle is 61 ticks. Each
        // cycle shows the current time, then increments it and flips the sign's visibility.
        if (timer > 60) {
            Hud.setTime(Integer.toString(time));
            time += 1;
            timer = 0;
            if (toogleParking) {
                _parking.setVisible(false);
                toogleParking = false;
            } else {
                _parking.setVisible(true);
                toogleParking = true;
            }
        }
        // The >60 check above runs first, so timer == 60 is seen once per cycle, and prepare
        // limits the activation to the first cycle. At that point both bodies become dynamic, the
        // counters are cleared and contact reporting begins.
        if (timer == 60 && prepare) {

            prepare = false;
            truckBody.setType(BodyType.DynamicBody);
            trailerBody.setType(BodyType.DynamicBody);
            isWin = false;
            contacts = 0;
            _world.setContactListener(_contactListener);
        }

        // Braking replaces the chassis velocity with -1/100 of itself, so (3, -1) becomes (-0.03,
        // 0.01): nearly a stop with a slight push back. Only the chassis is set here; the joints
        // carry the effect to the wheels and trailer.
        if (Hud.getBreaking()) {
            Vector2 velocity = truckBody.getLinearVelocity();
            truckBody.setLinearVelocity(-velocity.x / 100, -velocity.y / 100);
            _brakeLight.setVisible(true);
            _trailerBrakeLight.setVisible(true);
        } else {
            _brakeLight.setVisible(false);
            _trailerBrakeLight.setVisible(false);
        }

        // The loop leaves actPos as the snapped point of the last contact in the list. A point
        // different from the last one counted adds one contact and stops the tick, which halts the
        // level.
        if (!_contactListener.mContacts.isEmpty()) {
            // contact points are snapped to a half-unit grid so the same collision is counted once
            Vector2 actPos = new Vector2();
            for (Iterator<MyContactListener.MyContact> contactI = _contactListener.mContacts.iterator(); contactI.hasNext();) {
                MyContactListener.MyContact contact = contactI.next();
                actPos = new Vector2((float) (Math.round(contact.contactPoint.x * 2) * 0.5), (float) (Math.round(contact.contactPoint.y * 2) * 0.5));
            }
            if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
                tempPos = actPos;
                contacts++;
                unschedule(tickCallback);
            }
        } else {
            // With no contacts reported, the remembered point is cleared, so touching the same
            // spot again after separating counts as a new contact.
            tempPos = new Vector2(0, 0);
        }

        // A successful parking check sets the win flag and stops the tick.
        if (checkPosition(1)) {

            isWin = true;
            // Takes back the increment made after the clock was last shown: if the HUD shows 5,
            // time is already 6, and the win leaves it at 5.
            time -= 1;
            unschedule(tickCallback);
        }
        // Every body with a sprite in its user data drives that sprite, so scenery, wheels, lamps
        // and the camera are all updated by this one loop.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        for (Iterator<Body> i = bodyArray.iterator(); i.hasNext();) {
            Body b = i.next();
            Object userData = b.getUserData();
            if (userData != null && userData instanceof CCSprite) {
                CCSprite sprite = (CCSprite) userData;

                // World units are multiplied by 32 to give pixels. The rotation is negated because
                // Box2D angles run counter-clockwise while cocos2d rotation runs clockwise.
                sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
                sprite.setRotation(-1 * CC_RADIANS_TO_DEGREES(b.getAngle()));
            }
        }
    }

    /**
     * Removes the control and HUD nodes chosen by ster along with the stored sprites, destroys
     * every body and its sprite, then disposes the world and clears all remaining children.
     */
    public void onExit() {
        super.onExit();
        if (ster == 1)
            removeChild(Joy, true);
        else if (ster == 2)
            removeChild(Pedals, true);
        else
            removeChild(Wheel, true);
        removeChild(Hud, true);
        removeChild(_parking, true);
        removeChild(_gasRoof, true);
        removeChild(_reverseLight, true);
        removeChild(_brakeLight, true);
        removeChild(_trailerBrakeLight, true);
        removeChild(_trailerReverseLight, true);
        // The body list is copied into an Array before destroying, so the loop does not walk the
        // world's own list while removing bodies from it. The cast holds because every setUserData
        // call in this class passes a CCSprite.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        for (Iterator<Body> i = bodyArray.iterator(); i.hasNext();) {
            Body b = i.next();
            Object userData = b.getUserData();
            if (userData != null) {
                CCSprite sprite = (CCSprite) userData;
                removeChild(sprite, true);
            }
            _world.destroyBody(b);
        }
        // After dispose the world and its bodies must not be used again; a later tick would need a
        // freshly built level.
        _world.dispose();
        removeAllChildren(true);
        // Only asks the JVM to collect garbage after the large teardown; the JVM may ignore the
        // request.
        System.gc();
    }
}
