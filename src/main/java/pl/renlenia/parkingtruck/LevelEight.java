/*
 * Builds and runs one top-down truck parking level on a cocos2d layer, with a zero-gravity Box2D
 * world doing the physics. The constructor lays out background tiles, the target parking
 * rectangle, the truck, the static obstacles and the boundary walls, then schedules tick() every
 * frame. Each tick steps the world, turns the chosen control's input into steering motor speed and
 * front-wheel force, cancels the wheels' sideways slide, counts collisions from the contact
 * listener, checks whether all four wheels are inside the rectangle, and moves every sprite
 * attached to a body to that body's pose. A collision or a successful park unschedules tick(),
 * which freezes the level; the static time, contacts and isWin values carry the result out through
 * the static accessors.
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

public class LevelEight extends CCLayer {

    /**
     * Only the control matching ster is created by scene(). The other two keep whatever an earlier
     * scene left in them.
     */
    private static Joystick Joy;
    private static SteeringWheel Wheel;
    private static Pedals Pedals;
    private static Hud Hud;
    /**
     * Static, so they are shared across instances and reset by scene(): the elapsed counter shown
     * on the HUD, the number of counted collisions, and the win flag.
     */
    private static int time = 0;
    private static int contacts = 0;
    private static boolean isWin = false;

    // pixels per meter
    protected static final float PTM_RATIO = 32.0f;
    /**
     * Physics world measured in meters. Bodies convert to sprite pixels with PTM_RATIO only in the
     * sync loop at the end of tick().
     */
    protected final World _world;
    private Body truckBody;
    private Body leftWheel;
    private Body rightWheel;
    private Body leftRearWheel;
    private Body rightRearWheel;
    /**
     * Front steering joints. tick() drives their motors toward steeringAngle. The rear wheels use
     * prismatic joints that are not kept in fields.
     */
    private RevoluteJoint leftJoint;
    private RevoluteJoint rightJoint;

    /**
     * Largest front-wheel angle in radians. A full sideways input of 1 asks the joints for about
     * 0.9 rad.
     */
    private final float MAX_STEER_ANGLE = 0.8975979f;
    private final float STEER_SPEED = 3.0f;
    /**
     * Scales the control's y input into the force pushed through each front wheel. A y input of
     * 0.5 gives a force of 5.
     */
    private final float HORSEPOWERS = 10.0f;
    /**
     * Half-extents of every wheel box: 0.25 m by 0.625 m in full, or 8 by 20 pixels at 32 pixels
     * per meter.
     */
    private float wheelSizeX = 0.125f;
    private float wheelSizeY = 0.3125f;
    private float engineSpeed = 0.0f;
    private float steeringAngle = 0.0f;

    /**
     * Frames counted since the last one-second update. It wraps to 0 after passing 60.
     */
    private int timer = 0;
    /**
     * True until the first time timer reaches 60. That is when the contact listener is installed.
     */
    private boolean prepare = true;
    /**
     * Target rectangle in world meters, tested against the raw wheel body positions in
     * checkPosition().
     */
    private CGRect parkOne;
    /**
     * Remembers the current visibility of the blinking parking sprite, flipped once per counter
     * update.
     */
    private boolean toogleParking = true;

    /**
     * Control scheme set by scene(): 1 is the joystick, 2 is the pedals, and any other value is
     * the steering wheel.
     */
    private static int ster;
    private CCSprite _parking;
    private CCSprite _reverseLight;
    private CCSprite _brakeLight;

    /**
     * Last collision point that was counted, rounded to half meters. It stops the same contact
     * spot from being counted twice in a row.
     */
    private Vector2 tempPos;

    /**
     * Not attached to the world until the prepare step in tick(). Before that, no contacts are
     * collected.
     */
    private MyContactListener _contactListener = new MyContactListener();

    /**
     * Adapter that lets schedule() and unschedule() start and stop tick() as a unit.
     */
    private UpdateCallback tickCallback = new UpdateCallback() {
        @Override
        public void update(float d) {
            tick(d);
        }
    };

    /**
     * Creates the world first because every add* method builds bodies in it. The physics needs to
     * be in place before tick() is scheduled.
     */
    protected LevelEight() {
        this.setIsAccelerometerEnabled(false);
        // Gravity is zero because the map is viewed from above. Motion comes only from the forces
        // applied in tick().
        Vector2 gravity = new Vector2(0.0f, 0.0f);
        boolean doSleep = true;
        _world = new World(gravity, doSleep);

        CCSprite _backgroundOne = CCSprite.sprite("mapTwoOne.jpg");
        // The four tiles sit at plus or minus 320 by plus or minus 200 pixels around the origin.
        // Each one fills one quadrant of the map.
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

        tempPos = new Vector2 (0, 0);

        // The parking place is added before the truck, and the truck before the obstacles. This
        // fixes their draw order, so later sprites appear above earlier ones.
        this.addParkingPlace();
        this.addTruck();
        this.addEnviroment();
        this.setScreenEdges();

        // From here on tick() runs every frame until a collision or a win unschedules it.
        schedule(tickCallback);
    }

    /**
     * Builds the scene with the level layer first, then the control layer and the HUD on top. The
     * static counters are reset last.
     */
    public static CCScene scene(int steering) {
        CCScene scene = CCScene.node();
        CCLayer layer = new LevelEight();
        scene.addChild(layer);

        // ster is assigned after the layer is built. This is fine because the constructor only
        // schedules tick(), and tick() is the first code to read ster.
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

        Hud = new Hud();
        scene.addChild(Hud);

        // These statics survive from any previous level, so they are cleared for a fresh start.
        contacts = 0;
        isWin = false;
        time = 0;

        return scene;
    }

    /**
     * Builds the truck as a body box plus four wheel bodies. The front wheels are joined by
     * motorised revolute joints for steering, and the rear wheels by locked prismatic joints. It
     * also attaches the sprites that the sync loop in tick() moves.
     */
    private void addTruck() {
        // In meters. At 32 pixels per meter the truck starts at 480 by -340 pixels. The wheel
        // offsets of 0.46875 and 1.25 m work out to 15 and 40 pixels from its centre.
        Vector2 CAR_STARTING_POS = new Vector2(15.0f, -10.625f);
        Vector2 leftFrontWheelPosition = new Vector2(-0.46875f, 1.25f);
        Vector2 rightFrontWheelPosition = new Vector2(0.46875f, 1.25f);
        Vector2 leftRearWheelPosition = new Vector2(-0.46875f, -1.25f);
        Vector2 rightRearWheelPosition = new Vector2(0.46875f, -1.25f);

        // Every sprite starts at the origin. The first sync in tick() places it on its body.
        CCSprite _wheelOne = CCSprite.sprite("tyre.jpg");
        _wheelOne.setPosition(CGPoint.make(0, 0));
        this.addChild(_wheelOne);

        CCSprite _wheelTwo = CCSprite.sprite("tyre.jpg");
        _wheelTwo.setPosition(CGPoint.make(0, 0));
        this.addChild(_wheelTwo);

        CCSprite _truck = CCSprite.sprite("scania.png");
        _truck.setPosition(CGPoint.make(0, 0));
        this.addChild(_truck);

        _reverseLight = CCSprite.sprite("truckBack.png");
        _reverseLight.setPosition(CGPoint.make(0, 0));
        this.addChild(_reverseLight);

        _brakeLight = CCSprite.sprite("truckStop.png");
        _brakeLight.setPosition(CGPoint.make(0, 0));
        this.addChild(_brakeLight);

        BodyDef truckBodyDef = new BodyDef();
        // The damping makes the truck coast to a stop once engine force stops, even with no
        // gravity.
        truckBodyDef.type = BodyType.DynamicBody;
        truckBodyDef.linearDamping = 0.5f;
        truckBodyDef.angularDamping = 0.1f;
        truckBodyDef.position.set(CAR_STARTING_POS);
        truckBody = _world.createBody(truckBodyDef);

        // Each wheel body starts at the truck's position plus its own offset, so the joint anchors
        // below land on the wheel centres.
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

        PolygonShape truckBoxDef = new PolygonShape();
        // Half-extents, giving a body box of about 1.28 by 3.34 m, or 41 by 107 pixels.
        truckBoxDef.setAsBox(0.640625f, 1.671875f);
        FixtureDef truckBodyFixtureDef = new FixtureDef();
        truckBodyFixtureDef.shape = truckBoxDef;
        truckBodyFixtureDef.density = 1;
        truckBodyFixtureDef.restitution = 0;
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
        // Fixtures with the same negative group index never collide with each other. Here only the
        // two rear wheels share group -1.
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

        // Anchoring at the wheel centre makes each front wheel turn about its own middle. The
        // joint angle tick() reads is then the wheel's turn relative to the truck.
        RevoluteJointDef leftJointDef = new RevoluteJointDef();
        leftJointDef.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
        leftJointDef.collideConnected = false;
        leftJointDef.enableMotor = true;
        leftJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
        leftJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
        // Torque cap on the steering motor. It bounds how fast tick()'s proportional motor speed
        // can actually turn a wheel against resistance.
        leftJointDef.maxMotorTorque = 100.0f;

        RevoluteJointDef rightJointDef = new RevoluteJointDef();
        rightJointDef.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
        rightJointDef.collideConnected = false;
        rightJointDef.enableMotor = true;
        rightJointDef.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45.0f);
        rightJointDef.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45.0f);
        rightJointDef.maxMotorTorque = 100.0f;

        leftJoint = (RevoluteJoint) _world.createJoint(leftJointDef);
        rightJoint = (RevoluteJoint) _world.createJoint(rightJointDef);

        // A prismatic joint already blocks relative rotation, and the zero translation limits also
        // stop sliding along its axis. Together they hold each rear wheel rigidly in place on the
        // truck.
        PrismaticJointDef leftRearJointDef = new PrismaticJointDef();
        leftRearJointDef.initialize(truckBody, leftRearWheel,
                leftRearWheel.getWorldCenter(), new Vector2(1, 0));
        leftRearJointDef.enableLimit = true;
        leftRearJointDef.upperTranslation = 0;
        leftRearJointDef.lowerTranslation = 0;
        leftRearJointDef.collideConnected = false;

        PrismaticJointDef rightRearJointDef = new PrismaticJointDef();
        rightRearJointDef.initialize(truckBody, rightRearWheel,
                rightRearWheel.getWorldCenter(), new Vector2(1, 0));
        rightRearJointDef.enableLimit = true;
        rightRearJointDef.upperTranslation = 0;
        rightRearJointDef.lowerTranslation = 0;
        rightRearJointDef.collideConnected = false;

        _world.createJoint(leftRearJointDef);
        _world.createJoint(rightRearJointDef);

        // The sync loop at the end of tick() moves only bodies whose user data is a sprite.
        // _reverseLight and _brakeLight ride on the rear wheels and are shown for reversing and
        // braking.
        rightWheel.setUserData(_wheelOne);
        leftWheel.setUserData(_wheelTwo);
        rightRearWheel.setUserData(_reverseLight);
        leftRearWheel.setUserData(_brakeLight);
        truckBody.setUserData(_truck);

        // Keeps all five truck bodies awake, so they always respond to the forces and impulses
        // applied each tick.
        truckBody.setSleepingAllowed(false);
        rightWheel.setSleepingAllowed(false);
        leftWheel.setSleepingAllowed(false);
        rightRearWheel.setSleepingAllowed(false);
        leftRearWheel.setSleepingAllowed(false);

        // The layer scrolls so the truck sprite stays in view as the sync loop moves it.
        runAction(CCFollow.action(_truck));

        // The fixtures already hold their own copies of these shapes, so the native shape objects
        // can be released here.
        truckBoxDef.dispose();
        leftWheelShapeDef.dispose();
        rightWheelShapeDef.dispose();
        leftRearWheelShapeDef.dispose();
        rightRearWheelShapeDef.dispose();
    }

    /**
     * Adds the sprites and static collision boxes for the obstacles. Only trees, lamps and parked
     * cars get a sprite as user data. The hedges, buildings, flower bed and bus stop are bare
     * boxes that the sync loop leaves alone.
     */
    private void addEnviroment() {
        CCSprite[] _cars = new CCSprite[5];
        CCSprite[] _treesOne = new CCSprite[4];
        CCSprite[] _treesTwo = new CCSprite[3];
        CCSprite[] _treesThree = new CCSprite[10];
        CCSprite[] _lampOne = new CCSprite[3];
        CCSprite[] _lampTwo = new CCSprite[3];
        int i;

        _cars[0] = CCSprite.sprite("car4.png");
        _cars[0].setPosition(CGPoint.make(0, 0));
        this.addChild(_cars[0]);

        _cars[1] = CCSprite.sprite("car6.png");
        _cars[1].setPosition(CGPoint.make(0, 0));
        this.addChild(_cars[1]);

        _cars[2] = CCSprite.sprite("car7.png");
        _cars[2].setPosition(CGPoint.make(0, 0));
        this.addChild(_cars[2]);

        _cars[3] = CCSprite.sprite("car8.png");
        _cars[3].setPosition(CGPoint.make(0, 0));
        this.addChild(_cars[3]);

        _cars[4] = CCSprite.sprite("car9.png");
        _cars[4].setPosition(CGPoint.make(0, 0));
        this.addChild(_cars[4]);

        for(i=0;i<4;i++) {
            _treesOne[i] = CCSprite.sprite("tree1.png");
            _treesOne[i].setPosition(CGPoint.make(0, 0));
            this.addChild(_treesOne[i]);
        }

        for(i=0;i<3;i++) {
            _treesTwo[i] = CCSprite.sprite("tree2.png");
            _treesTwo[i].setPosition(CGPoint.make(0, 0));
            this.addChild(_treesTwo[i]);
        }

        for(i=0;i<10;i++) {
            _treesThree[i] = CCSprite.sprite("tree3.png");
            _treesThree[i].setPosition(CGPoint.make(0, 0));
            this.addChild(_treesThree[i]);
        }

        for(i=0;i<3;i++) {
            _lampOne[i] = CCSprite.sprite("lamp1.png");
            _lampOne[i].setPosition(CGPoint.make(0, 0));
            this.addChild(_lampOne[i]);
        }

        for(i=0;i<3;i++) {
            _lampTwo[i] = CCSprite.sprite("lamp2.png");
            _lampTwo[i].setPosition(CGPoint.make(0, 0));
            this.addChild(_lampTwo[i]);
        }

        // One body definition at the origin is reused for every static body. Each body is created
        // there and then moved with setTransform.
        BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0.0f, 0.0f);
        staticBodyDef.type = BodyType.StaticBody;

        Body[] treesBodyOne = new Body[4];
        // This single shape is resized with setAsBox before each group. Each createFixture call
        // captures the size set at that moment.
        PolygonShape box = new PolygonShape();
        box.setAsBox(0.3125f, 0.3125f);
        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = box;
        boxFixture.restitution = 0;
        for(i=0;i<4;i++) {
            treesBodyOne[i] = _world.createBody(staticBodyDef);
            treesBodyOne[i].createFixture(boxFixture);
            treesBodyOne[i].setUserData(_treesOne[i]);
        }
        treesBodyOne[0].setTransform(18.125f, 10.3125f, treesBodyOne[0].getAngle());
        treesBodyOne[1].setTransform(18.125f, 3.90625f, treesBodyOne[1].getAngle());
        treesBodyOne[2].setTransform(18.125f, -7.34375f, treesBodyOne[2].getAngle());
        treesBodyOne[3].setTransform(-14.21875f, 6.5625f, treesBodyOne[2].getAngle());

        Body[] treesBodyTwo = new Body[3];
        box.setAsBox(0.21875f, 0.21875f);
        boxFixture.shape = box;
        for(i=0;i<3;i++) {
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
        for(i=0;i<10;i++) {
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
        for(i=0;i<3;i++) {
            lampBodyOne[i] = _world.createBody(staticBodyDef);
            lampBodyOne[i].createFixture(boxFixture);
            lampBodyOne[i].setUserData(_lampOne[i]);
        }
        lampBodyOne[0].setTransform(-1.5625f, 4.21875f, lampBodyOne[0].getAngle());
        lampBodyOne[1].setTransform(-1.5625f, -0.78125f, lampBodyOne[1].getAngle());
        lampBodyOne[2].setTransform(-9.21875f, -8.125f, lampBodyOne[2].getAngle());

        // No setAsBox before this loop, so these lamps reuse the 0.125 by 0.0625 m half-extents
        // set for lampBodyOne.
        Body[] lampBodyTwo = new Body[3];
        for(i=0;i<3;i++) {
            lampBodyTwo[i] = _world.createBody(staticBodyDef);
            lampBodyTwo[i].createFixture(boxFixture);
            lampBodyTwo[i].setUserData(_lampTwo[i]);
        }
        lampBodyTwo[0].setTransform(18.4375f, 7.03125f, lampBodyTwo[0].getAngle());
        lampBodyTwo[1].setTransform(18.4375f, 0.78125f, lampBodyTwo[1].getAngle());
        lampBodyTwo[2].setTransform(18.4375f, -10.78125f, lampBodyTwo[2].getAngle());

        // No sprite user data is attached to these boxes.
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

        Body flowerBody;
        box.setAsBox(0.40625f, 3.828125f);
        boxFixture.shape = box;
        flowerBody = _world.createBody(staticBodyDef);
        flowerBody.createFixture(boxFixture);
        flowerBody.setTransform(-12.1875f, 2.09375f, flowerBody.getAngle());

        Body busStopBody;
        box.setAsBox(0.328125f, 2.5f);
        boxFixture.shape = box;
        busStopBody = _world.createBody(staticBodyDef);
        busStopBody.createFixture(boxFixture);
        busStopBody.setTransform(-19.6875f, -0.46875f, busStopBody.getAngle());

        Body[] carsBodies = new Body[5];
        box.setAsBox(0.546875f, 1.390625f);
        boxFixture.shape = box;
        carsBodies[0] = _world.createBody(staticBodyDef);
        carsBodies[0].createFixture(boxFixture);
        carsBodies[0].setUserData(_cars[0]);
        // The angle is in radians. Since the sync loop negates it for cocos2d, the sprite is drawn
        // rotated -90 degrees.
        carsBodies[0].setTransform(-3.8125f, 4.84375f, ccMacros.CC_DEGREES_TO_RADIANS(90));
        box.setAsBox(0.453125f, 1.21875f);
        boxFixture.shape = box;
        carsBodies[1] = _world.createBody(staticBodyDef);
        carsBodies[1].createFixture(boxFixture);
        carsBodies[1].setUserData(_cars[1]);
        carsBodies[1].setTransform(-3.75f, -0.9375f, ccMacros.CC_DEGREES_TO_RADIANS(-90));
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

        // Released only after the last fixture is created, because every group above reads this
        // same shape.
        box.dispose();
    }

    /**
     * Encloses the map in four thin static walls. The long boxes centred at y ±12.65625 with
     * half-height 0.15625 have inner faces at ±12.5 m. The short boxes at x ±20.15625 stop the
     * truck at ±20 m. That gives a 40 by 25 m area, or 1280 by 800 pixels.
     */
    private void setScreenEdges() {
        BodyDef staticBodyDef = new BodyDef();
        staticBodyDef.position.set(0.0f, 0.0f);
        staticBodyDef.type = BodyType.StaticBody;
        Body[] edgesBody = new Body[4];

        PolygonShape longBox = new PolygonShape();
        // The long walls have 0.15625 m half-thickness, which is 5 pixels at 32 pixels per meter.
        // This is why their centres are offset 0.15625 past the edge.
        longBox.setAsBox(20.0f, 0.15625f);
        PolygonShape shortBox = new PolygonShape();
        shortBox.setAsBox(0.15625f, 12.5f);

        FixtureDef boxFixture = new FixtureDef();
        boxFixture.shape = longBox;
        boxFixture.restitution = 0;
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
        longBox.dispose();
        shortBox.dispose();
    }

    /**
     * Sets up the blinking parking sign in pixels and the win rectangle in meters. The rectangle's
     * origin is at -5.40625 by 1.9375 and its size is 3.125 by 1.875.
     */
    private void addParkingPlace() {
        _parking = CCSprite.sprite("parkhere.png");
        // -122 by 92 pixels is about -3.81 by 2.88 m, close to the centre of parkOne when
        // parkOne's origin is its lower-left corner.
        _parking.setPosition(CGPoint.make(-122, 92));
        this.addChild(_parking);

        CGPoint point = new CGPoint();
        point = CGPoint.make(-5.40625f, 1.9375f);
        CGSize size = CGSize.make(3.125f, 1.875f);
        parkOne = new CGRect(point, size);
    }

    /**
     * Returns true only when the centres of all four wheels lie inside parkOne. The position
     * argument is not read.
     */
    private boolean checkPosition(int position) {
        boolean isOnPos = false;

        // Each Box2D position is copied into a CGPoint because CGRect.containsPoint takes cocos2d
        // points. The coordinates stay in meters, matching parkOne.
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

        // If any single wheel is outside the rectangle, the truck does not count as parked.
        if (leftOne&&rightOne&&leftRearOne&&rightRearOne)
            isOnPos = true;

        return isOnPos;
    }

    /**
     * Removes a wheel's sideways slide. It projects the velocity onto the wheel's local x axis,
     * then applies the opposite momentum as an impulse at the centre of mass. It also removes a
     * tenth of the wheel's spin each call.
     */
    private void killOrthogonalVelocity(Body targetBody) {
        // The wheel box is long along its local y, so local x is its sideways direction in world
        // space.
        Vector2 currentRightNormal = targetBody.getWorldVector(new Vector2(1,0));
        float value = b2Dot(currentRightNormal, targetBody.getLinearVelocity());
        currentRightNormal.x *= value;
        currentRightNormal.y *= value;
        // Lateral speed times mass is the momentum that must be cancelled. With mass 0.5 and
        // sideways speed 2 m/s, the impulse is 1 opposite the slide.
        currentRightNormal.x *= targetBody.getMass();
        currentRightNormal.y *= targetBody.getMass();
        currentRightNormal.x = -currentRightNormal.x;
        currentRightNormal.y = -currentRightNormal.y;
        Vector2 impulse = currentRightNormal;
        targetBody.applyLinearImpulse(impulse,targetBody.getWorldCenter(), true);
        // Only 10% of the angular momentum is removed per tick, so rotation fades gradually rather
        // than stopping at once.
        targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
    }

    /**
     * Plain 2D dot product. killOrthogonalVelocity uses it to get the signed sideways speed.
     */
    private float b2Dot(Vector2 a, Vector2 b) {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * Static accessors, so the current level's counters can be read and set without a reference to
     * the layer.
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
        return true;
    }

    /**
     * Runs one frame of the game. The physics step comes first. Input, forces and motor speeds are
     * then set for the next step, timing and the end conditions follow, and sprites are synced
     * last so they show the newest body poses.
     */
    public synchronized void tick(float delta) {
        synchronized(_world) {
            int velocityIterations = 8;
            int positionIterations = 1;
            // The lock on _world keeps the step from overlapping other code that also synchronises
            // on the world object.
            _world.step(delta, velocityIterations, positionIterations);
        }

        // The x input is negated so that a positive x asks for a negative, clockwise joint angle.
        // The y input sets the engine force directly, and negative values drive backwards.
        if(ster == 1) {
            steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Joy.getYpaddle() * HORSEPOWERS;

            // The reverse light is shown exactly while the y input is negative, whichever control
            // is in use.
            if(Joy.getYpaddle() < 0){
                _reverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
            }
        }
        else if(ster == 2) {
            steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Pedals.getYpaddle() * HORSEPOWERS;

            if(Pedals.getYpaddle() < 0){
                _reverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
            }
        }
        else {
            steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
            engineSpeed = Wheel.getYpaddle() * HORSEPOWERS;

            if(Wheel.getYpaddle() < 0){
                _reverseLight.setVisible(true);
            } else {
                _reverseLight.setVisible(false);
            }
        }

        // Sideways velocity is cancelled before the drive force is added. Each wheel then moves
        // mainly along its own heading, which is what makes the truck steer like a car.
        killOrthogonalVelocity(leftWheel);
        killOrthogonalVelocity(rightWheel);
        killOrthogonalVelocity(leftRearWheel);
        killOrthogonalVelocity(rightRearWheel);

        // (-sin a, cos a) is the wheel's local +y axis in world space. At angle 0 it is (0, 1), so
        // the force is (0, engineSpeed), straight up the map.
        Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
        ldirection.x = -ldirection.x * engineSpeed;
        ldirection.y = ldirection.y * engineSpeed;

        Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
        rdirection.x = -rdirection.x * engineSpeed;
        rdirection.y = rdirection.y * engineSpeed;

        // Drive force is applied only to the front wheels, which makes the truck front-wheel
        // driven.
        leftWheel.applyForce(ldirection,leftWheel.getPosition(), true);
        rightWheel.applyForce(rdirection,rightWheel.getPosition(), true);

        // Proportional steering: the motor speed is 3 times the remaining angle error. With a
        // target of 0.9 rad and a current angle of 0.3, it turns at 1.8 rad/s and slows as the
        // error closes.
        float mspeed = steeringAngle - leftJoint.getJointAngle();
        leftJoint.setMotorSpeed(STEER_SPEED * mspeed);

        mspeed = steeringAngle - rightJoint.getJointAngle();
        rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

        // The counter advances once every 61 ticks. timer must exceed 60 and then restarts from 0,
        // so it runs at about one step per second at 60 frames per second.
        timer++;
        if(timer > 60){
            Hud.setTime(Integer.toString(time));
            time++;
            timer = 0;

            // Flipping visibility on each counter step makes the parking sign blink with a
            // two-step period.
            if(toogleParking) {
                _parking.setVisible(false);
                toogleParking = false;
            }
            else {
                _parking.setVisible(true);
                toogleParking = true;
            }
        }

        // Runs once, 60 ticks after start, so contacts that exist where bodies spawn are not
        // collected. Statics cleared here are counted afresh from this point.
        if(timer == 60 && prepare) {
            prepare = false;
            truckBody.setType(BodyType.DynamicBody);
            isWin = false;
            contacts = 0;
            _world.setContactListener(_contactListener);
        }

        // While braking, the truck's velocity is replaced by one hundredth of itself pointed the
        // opposite way. The brake light is shown only during this.
        if(Hud.getBreaking()){
            Vector2 velocity = truckBody.getLinearVelocity();
            truckBody.setLinearVelocity(-velocity.x/100.0f,-velocity.y/100.0f);
            _brakeLight.setVisible(true);
        } else {
            _brakeLight.setVisible(false);
        }

        // Only the last contact in the list decides actPos, rounded to the nearest half meter. A
        // new rounded point counts as one more collision and freezes the level. Any tick with no
        // contacts resets tempPos.
        if(!_contactListener.mContacts.isEmpty()){
            Vector2 actPos = new Vector2();
            Iterator<MyContactListener.MyContact> it = _contactListener.mContacts
                    .iterator();
            while(it.hasNext()) {
                MyContactListener.MyContact contact = it.next();
                // Rounding to half meters: x 3.26 becomes round(6.52) = 7, times 0.5 = 3.5. y -1.7
                // becomes round(-3.4) = -3, times 0.5 = -1.5.
                actPos = new Vector2 ((float) (Math.round(contact.contactPoint.x*2) *0.5), (float) (Math.round(contact.contactPoint.y*2) *0.5));
            }
            // A contact that stays at the same rounded spot across ticks is counted only once.
            if(actPos.x != tempPos.x || actPos.y != tempPos.y) {
                tempPos = actPos;
                contacts ++;
                // The rest of this tick still runs, but no later tick will, so the scene stays
                // frozen after a collision.
                unschedule(tickCallback);
            }
        } else {
            // Reset to (0, 0), so the next contact counts even if it falls on the same spot as the
            // previous one.
            tempPos = new Vector2 (0, 0);
        }

        // A win also stops ticking. time is decreased by one before the stop.
        if(checkPosition(1)) {
            isWin = true;
            time--;
            unschedule(tickCallback);
        }

        // The world is asked for a fresh array of bodies each frame. Bodies without sprite user
        // data are skipped.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();
        while(it.hasNext()) {
            Body b = it.next();
            Object userData = b.getUserData();
            // move each attached sprite to its physics body
            if(null != userData && userData instanceof CCSprite) {
                CCSprite sprite = (CCSprite)userData;
                // Meters to pixels: a body at 15 by -10.625 m puts its sprite at 480 by -340. The
                // angle is negated because cocos2d rotation runs clockwise in degrees.
                sprite.setPosition(b.getPosition().x * PTM_RATIO, b.getPosition().y * PTM_RATIO);
                sprite.setRotation(-1 * ccMacros.CC_RADIANS_TO_DEGREES(b.getAngle()));
            }
        }
    }

    @Override
    public void onExit() {
        super.onExit();

        // Only the control matching ster is removed, the same choice scene() used when creating
        // it.
        if(ster == 1) this.removeChild(Joy, true);
        else if(ster == 2) this.removeChild(Pedals, true);
        else this.removeChild(Wheel, true);

        this.removeChild(Hud, true);
        this.removeChild(_parking, true);

        this.removeChild(_reverseLight, true);
        this.removeChild(_brakeLight, true);

        // getBodies fills a separate array, so bodies can be destroyed while iterating it without
        // changing the list being walked.
        Array<Body> bodyArray = new Array<Body>();
        _world.getBodies(bodyArray);
        Iterator<Body> it = bodyArray.iterator();

        while(it.hasNext())
        {
            Body b = it.next();
            Object userData = b.getUserData();

            if(null != userData)
            {
                // Every user data set in this class is a CCSprite, which is what makes this
                // unchecked cast hold for these bodies.
                CCSprite sprite = (CCSprite)userData;
                this.removeChild(sprite, true);
            }

            // Destroying a body in Box2D also destroys the joints and fixtures attached to it, so
            // the truck's joints need no separate cleanup.
            _world.destroyBody(b);
        }

        // Frees the native world. No body or joint from it may be used after this call.
        _world.dispose();
        this.removeAllChildren(true);
        System.gc();
    }

}
