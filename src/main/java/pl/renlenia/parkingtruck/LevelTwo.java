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

public class LevelTwo extends CCLayer {

	/**
	 * 32 pixels per Box2D meter. Literal sizes and positions are written as pixels / PTM_RATIO.
	 */
	protected static final float PTM_RATIO = 32f;

	private final float MAX_STEER_ANGLE = 0.8975979f;
	private final float STEER_SPEED = 3f;
	private final float HORSEPOWERS = 7f;

	private float wheelSizeX = 0.125f;
	private float wheelSizeY = 0.3125f;

	protected final World _world;

	private Body rightWheel, leftWheel, leftRearWheel, rightRearWheel, truckBody;

	private RevoluteJoint leftJoint, rightJoint;

	private float engineSpeed = 0f;

	private float steeringAngle = 0f;

	private static Joystick Joy;

	private static SteeringWheel Wheel;

	private static Pedals Pedals;

	private CCSprite _parking, _arrow, _wheelThree, _wheelFour;

	private CGRect parkOne, parkTwo;

	private static Hud Hud;

	private static boolean isWin = false;

	private static int contacts = 0;

	private static int time = 0;

	private static int ster;

	private int timer = 0;

	private boolean firstParking = false, prepare = true, toogleParking = true;

	private MyContactListener _contactListener = new MyContactListener();

	private UpdateCallback tickCallback = new UpdateCallback() {
		public void update(float d) {
			tick(d);
		}
	};

	private Vector2 tempPos;

	protected LevelTwo() {
		setIsAccelerometerEnabled(false);

		// Zero gravity: nothing moves unless a force or impulse is applied.
		Vector2 gravity = new Vector2(0f, 0f);
		boolean doSleep = true;

		_world = new World(gravity, doSleep);

		// Background
		CCSprite _backOne = CCSprite.sprite("mapOneOne.jpg");
		_backOne.setPosition(CGPoint.make(-320f, 200f));
		addChild(_backOne);
		CCSprite _backTwo = CCSprite.sprite("mapOneTwo.jpg");
		_backTwo.setPosition(CGPoint.make(320f, 200f));
		addChild(_backTwo);
		CCSprite _backThree = CCSprite.sprite("mapOneThree.jpg");
		_backThree.setPosition(CGPoint.make(-320f, -200f));
		addChild(_backThree);
		CCSprite _backFour = CCSprite.sprite("mapOneFour.jpg");
		_backFour.setPosition(CGPoint.make(320f, -200f));
		addChild(_backFour);
		tempPos = new Vector2(0f, 0f);

		addParkingPlace();
		addTruck();
		addEnviroment();
		setScreenEdges();

		schedule(tickCallback);
	}

	// SCENE
	public static CCScene scene(int _ster) {
		CCScene cs = CCScene.node();
		CCLayer cl = new LevelTwo();
		cs.addChild(cl);

		ster = _ster;
		if (ster == 1) {
			Joy = new Joystick(true);
			cs.addChild(Joy);
		} else if (ster == 2) {
			Pedals = new Pedals();
			cs.addChild(Pedals);
		} else {
			Wheel = new SteeringWheel();
			cs.addChild(Wheel);
		}

		Hud = new Hud();
		cs.addChild(Hud);

		contacts = 0;
		isWin = false;
		time = 0;

		return cs;
	}

	// CLASS METHODS

	private void addTruck() {
		// Values are pixels divided by 32 to get meters. The truck starts at (3.125, -0.9375) m,
		// with wheels 15 px to each side and 40 px ahead of or behind its center.
		Vector2 CAR_STARTING_POS = new Vector2(100f / PTM_RATIO, -30f / PTM_RATIO);

		Vector2 leftFrontWheelPosition = new Vector2(-15f / PTM_RATIO, 40f / PTM_RATIO);
		Vector2 rightFrontWheelPosition = new Vector2(15f / PTM_RATIO, 40f / PTM_RATIO);
		Vector2 leftRearWheelPosition = new Vector2(-15f / PTM_RATIO, -40f / PTM_RATIO);
		Vector2 rightRearWheelPosition = new Vector2(15f / PTM_RATIO, -40f / PTM_RATIO);

		// Wheels
		CCSprite _cW1 = CCSprite.sprite("tyre.jpg");
		_cW1.setPosition(CGPoint.make(0f, 0f));
		addChild(_cW1);
		CCSprite _cW2 = CCSprite.sprite("tyre.jpg");
		_cW2.setPosition(CGPoint.make(0f, 0f));
		addChild(_cW2);

		CCSprite _truck = CCSprite.sprite("volvo.png");
		_truck.setPosition(CGPoint.make(0f, 0f));
		addChild(_truck);
		_wheelThree = CCSprite.sprite("truckBack.png");
		_wheelThree.setPosition(CGPoint.make(0f, 0f));
		addChild(_wheelThree);
		_wheelFour = CCSprite.sprite("truckStop.png");
		_wheelFour.setPosition(CGPoint.make(0f, 0f));
		addChild(_wheelFour);

		runAction(CCFollow.action(_truck));

		// The chassis starts static, so it stays put until tick makes it dynamic after 60 ticks.
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		bd.linearDamping = 0.50f;
		bd.angularDamping = 0.1f;
		bd.position.set(CAR_STARTING_POS);
		truckBody = _world.createBody(bd);

		BodyDef leftWheelDef = new BodyDef();
		leftWheelDef.position.set(CAR_STARTING_POS);
		leftWheelDef.type = BodyDef.BodyType.DynamicBody;
		leftWheelDef.position.add(leftFrontWheelPosition);
		leftWheel = _world.createBody(leftWheelDef);

		BodyDef rwd = new BodyDef();
		rwd.position.set(CAR_STARTING_POS);
		rwd.type = BodyDef.BodyType.DynamicBody;
		rwd.position.add(rightFrontWheelPosition);
		rightWheel = _world.createBody(rwd);

		BodyDef llwd = new BodyDef();
		llwd.position.set(CAR_STARTING_POS);
		llwd.type = BodyDef.BodyType.DynamicBody;
		llwd.position.add(leftRearWheelPosition);
		leftRearWheel = _world.createBody(llwd);

		BodyDef lrwd = new BodyDef();
		lrwd.position.set(CAR_STARTING_POS);
		lrwd.type = BodyDef.BodyType.DynamicBody;
		lrwd.position.add(rightRearWheelPosition);
		rightRearWheel = _world.createBody(lrwd);

		// polygon shape
		PolygonShape dynamicBox = new PolygonShape();

		dynamicBox.setAsBox(20.5f / PTM_RATIO, 53.5f / PTM_RATIO);
		FixtureDef fd = new FixtureDef();
		fd.shape = dynamicBox;
		fd.density = 1.0f;
		fd.restitution = 0.0f;
		truckBody.createFixture(fd);

		float angularImpulse = 0f;

		PolygonShape wh1Shape = new PolygonShape();
		wh1Shape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef wh1FixtureDef = new FixtureDef();
		wh1FixtureDef.shape = wh1Shape;
		wh1FixtureDef.density = 1.0f;
		wh1FixtureDef.friction = 1f;
		leftWheel.createFixture(wh1FixtureDef);

		PolygonShape wh2Shape = new PolygonShape();
		wh2Shape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef wh2FixtureDef = new FixtureDef();
		wh2FixtureDef.shape = wh2Shape;
		wh2FixtureDef.density = 1.0f;
		wh2FixtureDef.friction = 1f;
		rightWheel.createFixture(wh2FixtureDef);

		PolygonShape wh3Shape = new PolygonShape();
		wh3Shape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef wh3FixtureDef = new FixtureDef();
		wh3FixtureDef.shape = wh3Shape;
		wh3FixtureDef.density = 1.0f;
		wh3FixtureDef.friction = 1f;

		// Both rear wheels use group -1. Fixtures sharing a negative group never collide with each
		// other.
		wh3FixtureDef.filter.groupIndex = -1;
		leftRearWheel.createFixture(wh3FixtureDef);

		PolygonShape wh4Shape = new PolygonShape();
		wh4Shape.setAsBox(wheelSizeX, wheelSizeY);
		FixtureDef wh4FixtureDef = new FixtureDef();
		wh4FixtureDef.shape = wh4Shape;
		wh4FixtureDef.density = 1.0f;
		wh4FixtureDef.friction = 1f;

		wh4FixtureDef.filter.groupIndex = -1;
		rightRearWheel.createFixture(wh4FixtureDef);

		RevoluteJointDef leftRJ = new RevoluteJointDef();
		// Each front wheel hangs on a revolute joint at its own center with a motor. tick sets the
		// motor speed to turn the wheel toward steeringAngle, with torque capped at 100.
		leftRJ.initialize(truckBody, leftWheel, leftWheel.getWorldCenter());
		leftRJ.collideConnected = false;

		leftRJ.enableMotor = true;

		leftRJ.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45f);
		leftRJ.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45f);

		leftRJ.maxMotorTorque = 100f;

		RevoluteJointDef rightRJ = new RevoluteJointDef();
		rightRJ.initialize(truckBody, rightWheel, rightWheel.getWorldCenter());
		rightRJ.collideConnected = false;

		rightRJ.enableMotor = true;

		rightRJ.upperAngle = ccMacros.CC_DEGREES_TO_RADIANS(-45f);
		rightRJ.lowerAngle = ccMacros.CC_DEGREES_TO_RADIANS(45f);

		rightRJ.maxMotorTorque = 100f;

		leftJoint = (RevoluteJoint) _world.createJoint(leftRJ);
		rightJoint = (RevoluteJoint) _world.createJoint(rightRJ);

		// Prismatic joints with zero translation hold the rear wheels in place
		PrismaticJointDef leftRearPJ = new PrismaticJointDef();
		leftRearPJ.initialize(truckBody, leftRearWheel,
				leftRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		leftRearPJ.enableLimit = true;
		leftRearPJ.upperTranslation = angularImpulse;
		leftRearPJ.lowerTranslation = angularImpulse;
		leftRearPJ.collideConnected = false;

		PrismaticJointDef rightRearPJ = new PrismaticJointDef();
		rightRearPJ.initialize(truckBody, rightRearWheel,
				rightRearWheel.getWorldCenter(), new Vector2(1f, 0f));
		rightRearPJ.enableLimit = true;
		rightRearPJ.upperTranslation = angularImpulse;
		rightRearPJ.lowerTranslation = angularImpulse;
		rightRearPJ.collideConnected = false;

		_world.createJoint(leftRearPJ);
		_world.createJoint(rightRearPJ);

		rightWheel.setUserData(_cW1);
		leftWheel.setUserData(_cW2);
		rightRearWheel.setUserData(_wheelThree);
		leftRearWheel.setUserData(_wheelFour);
		truckBody.setUserData(_truck);

		// All five bodies stay awake, so they are simulated every tick.
		truckBody.setSleepingAllowed(false);
		rightWheel.setSleepingAllowed(false);
		leftWheel.setSleepingAllowed(false);
		rightRearWheel.setSleepingAllowed(false);
		leftRearWheel.setSleepingAllowed(false);

		// Rotates the chassis a quarter turn after the joints exist. The joint anchors move with
		// it, and the solver pulls the wheels after them during the first steps.
		truckBody.setTransform(CAR_STARTING_POS,
				ccMacros.CC_DEGREES_TO_RADIANS(-90f));

		dynamicBox.dispose();
		wh1Shape.dispose();
		wh2Shape.dispose();
		wh3Shape.dispose();
		wh4Shape.dispose();
	}

	/**
	 * Sprites start at (0, 0). tick moves each one onto the body that holds it as user data.
	 */
	private void addEnviroment() {
		CCSprite _tree[] = new CCSprite[3];
		CCSprite _bol[] = new CCSprite[10];
		for (int i = 0; i < 3; i++) {
			_tree[i] = CCSprite.sprite("tree1.png");
			_tree[i].setPosition(CGPoint.make(0f, 0f));
			addChild(_tree[i]);
		}
		for (int i = 0; i < 10; i++) {
			_bol[i] = CCSprite.sprite("bollard.png");
			_bol[i].setPosition(CGPoint.make(0f, 0f));
			addChild(_bol[i]);
		}
		CCSprite _car5 = CCSprite.sprite("car5.png");
		_car5.setPosition(CGPoint.make(0f, 0f));
		addChild(_car5);
		CCSprite _car8 = CCSprite.sprite("car8.png");
		_car8.setPosition(CGPoint.make(0f, 0f));
		addChild(_car8);

		BodyDef staticob = new BodyDef();
		staticob.position.set(0f, 0f);
		staticob.type = BodyDef.BodyType.StaticBody;
		Body ob[] = new Body[3];

		// Box2D copies the shape into each fixture, so later setAsBox calls on staticShape affect
		// only bodies created afterwards. The same BodyDef serves every static body.
		PolygonShape staticShape = new PolygonShape();
		staticShape.setAsBox(10f / PTM_RATIO, 10f / PTM_RATIO);
		FixtureDef sFixtureDef = new FixtureDef();
		sFixtureDef.shape = staticShape;
		sFixtureDef.restitution = 0f;

		for (int i = 0; i < 3; i++) {
			ob[i] = _world.createBody(staticob);
			ob[i].createFixture(sFixtureDef);
			ob[i].setUserData(_tree[i]);
		}
		ob[0].setTransform(-190f / PTM_RATIO, -60f / PTM_RATIO, ob[0].getAngle());
		ob[1].setTransform(-260f / PTM_RATIO, 140f / PTM_RATIO, ob[1].getAngle());
		ob[2].setTransform(0f, -160f / PTM_RATIO, ob[2].getAngle());

		CCSprite _house = CCSprite.sprite("house1.png");
		_house.setPosition(CGPoint.make(0f, 0f));
		addChild(_house);

		Body ho = _world.createBody(staticob);
		staticShape.setAsBox(77f / PTM_RATIO, 38f / PTM_RATIO);
		sFixtureDef.shape = staticShape;
		ho.createFixture(sFixtureDef);
		ho.setUserData(_house);
		ho.setTransform(255f / PTM_RATIO, -150f / PTM_RATIO, ho.getAngle());

		Body bo[] = new Body[10];
		staticShape.setAsBox(7f / PTM_RATIO, 7f / PTM_RATIO);
		sFixtureDef.shape = staticShape;
		for (int i = 0; i < 10; i++) {
			bo[i] = _world.createBody(staticob);
			bo[i].createFixture(sFixtureDef);
			bo[i].setUserData(_bol[i]);
		}
		bo[0].setTransform(240f / PTM_RATIO, 20f / PTM_RATIO, bo[0].getAngle());
		bo[1].setTransform(145f / PTM_RATIO, 20f / PTM_RATIO, bo[1].getAngle());
		bo[2].setTransform(50f / PTM_RATIO, 20f / PTM_RATIO, bo[2].getAngle());
		bo[3].setTransform(-45f / PTM_RATIO, 20f / PTM_RATIO, bo[3].getAngle());
		bo[4].setTransform(240f / PTM_RATIO, -75f / PTM_RATIO, bo[4].getAngle());
		bo[5].setTransform(145f / PTM_RATIO, -75f / PTM_RATIO, bo[5].getAngle());
		bo[6].setTransform(50f / PTM_RATIO, -75f / PTM_RATIO, bo[6].getAngle());
		bo[7].setTransform(-45f / PTM_RATIO, -75f / PTM_RATIO, bo[7].getAngle());
		bo[8].setTransform(560f / PTM_RATIO, 105f / PTM_RATIO, bo[8].getAngle());
		bo[9].setTransform(560f / PTM_RATIO, 265f / PTM_RATIO, bo[9].getAngle());

		Body car[] = new Body[2];
		staticShape.setAsBox(14f / PTM_RATIO, 36f / PTM_RATIO);
		sFixtureDef.shape = staticShape;
		car[0] = _world.createBody(staticob);
		car[0].createFixture(sFixtureDef);
		car[0].setUserData(_car5);

		// car 2
		staticShape.setAsBox(13.5f / PTM_RATIO, 38f / PTM_RATIO);
		sFixtureDef.shape = staticShape;
		car[1] = _world.createBody(staticob);
		car[1].createFixture(sFixtureDef);
		car[1].setUserData(_car8);

		car[0].setTransform(590f / PTM_RATIO, 310f / PTM_RATIO, car[0].getAngle());
		car[1].setTransform(590f / PTM_RATIO, 60f / PTM_RATIO, car[1].getAngle());

		staticShape.dispose();
	}

	/**
	 * Four thin static walls. Their inner faces sit at ±400 px vertically (405 - 5) and ±640 px
	 * horizontally (645 - 5). Together they enclose 1280 by 800 px around the origin, matching the
	 * four background tiles centered at (±320, ±200).
	 */
	private void setScreenEdges() {
		BodyDef staticob = new BodyDef();
		staticob.position.set(0f, 0f);
		staticob.type = BodyDef.BodyType.StaticBody;
		Body edge[] = new Body[4];
		PolygonShape staticShape = new PolygonShape();
		staticShape.setAsBox(640f / PTM_RATIO, 5f / PTM_RATIO);
		PolygonShape sShape = new PolygonShape();
		sShape.setAsBox(5f / PTM_RATIO, 400f / PTM_RATIO);

		FixtureDef sFixtureDef = new FixtureDef();
		sFixtureDef.shape = staticShape;
		sFixtureDef.restitution = 0f;

		edge[0] = _world.createBody(staticob);
		edge[0].createFixture(sFixtureDef);
		edge[0].setTransform(0f, -405f / PTM_RATIO, edge[0].getAngle());

		edge[1] = _world.createBody(staticob);
		edge[1].createFixture(sFixtureDef);
		edge[1].setTransform(0f, 405f / PTM_RATIO, edge[1].getAngle());

		sFixtureDef.shape = sShape;

		edge[2] = _world.createBody(staticob);
		edge[2].createFixture(sFixtureDef);
		edge[2].setTransform(-645f / PTM_RATIO, 0f, edge[2].getAngle());

		edge[3] = _world.createBody(staticob);
		edge[3].createFixture(sFixtureDef);
		edge[3].setTransform(645f / PTM_RATIO, 0f, edge[3].getAngle());
		staticShape.dispose();
		sShape.dispose();
	}

	private void addParkingPlace() {
		_arrow = CCSprite.sprite("arrow.png");
		_arrow.setPosition(CGPoint.make(300f, -30f));
		_arrow.setRotation(90f);
		addChild(_arrow);
		_parking = CCSprite.sprite("parkhere.png");
		_parking.setPosition(CGPoint.make(590f, 180f));
		addChild(_parking);
		_parking.setRotation(90f);

		// parkOne in meters has origin (17.34375, 3.75) and size (2.34375, 4.0625). That is 555 to
		// 630 px by 120 to 250 px, around the sign at (590, 180).
		CGPoint one = new CGPoint();
		one = CGPoint.make(20f - 2.65625f, 5f - 1.25f);
		CGSize two = CGSize.make(3.34375f - 1f, 5.0625f - 1f);
		parkOne = new CGRect(one, two);

		// parkTwo spans x -1.5625 to 7.5 m and y -2.1875 to 0.3125 m. That is -50 to 240 px by -70
		// to 10 px, around the sign's second spot at (80, -30).
		CGPoint three = new CGPoint();
		three = CGPoint.make(-3.125f + 1.5625f, -3.1875f + 1f);
		CGSize four = CGSize.make(11.0625f - 2f, 3.5f - 1f);
		parkTwo = new CGRect(three, four);
	}

	/**
	 * True only when all four wheel centers lie inside the chosen rectangle; any place other than
	 * 1 or 2 gives false. For place 1, a hit also moves the arrow and the sign to the second
	 * place, each time it holds.
	 */
	private boolean checkPosition(int place) {
		boolean isOnPos = false;
		Vector2 lw = leftWheel.getPosition();
		CGPoint lww = new CGPoint();
		lww.x = lw.x;
		lww.y = lw.y;
		Vector2 rw = rightWheel.getPosition();
		CGPoint rww = new CGPoint();
		rww.x = rw.x;
		rww.y = rw.y;
		Vector2 lrw = leftRearWheel.getPosition();
		CGPoint lrww = new CGPoint();
		lrww.x = lrw.x;
		lrww.y = lrw.y;
		Vector2 rrw = rightRearWheel.getPosition();
		CGPoint rrww = new CGPoint();
		rrww.x = rrw.x;
		rrww.y = rrw.y;
		switch (place) {
		case 1:
			boolean left = CGRect.containsPoint(parkOne, lww);
			boolean right = CGRect.containsPoint(parkOne, rww);
			boolean rleft = CGRect.containsPoint(parkOne, lrww);
			boolean rright = CGRect.containsPoint(parkOne, rrww);
			if (left && right && rleft && rright) {
				_arrow.setPosition(CGPoint.make(505f, 190f));
				_arrow.setRotation(-90f);
				_parking.setPosition(CGPoint.make(80f, -30f));
				_parking.setRotation(0f);
				isOnPos = true;
			}
			break;
		case 2:
			boolean left2 = CGRect.containsPoint(parkTwo, lww);
			boolean right2 = CGRect.containsPoint(parkTwo, rww);
			boolean rleft2 = CGRect.containsPoint(parkTwo, lrww);
			boolean rright2 = CGRect.containsPoint(parkTwo, rrww);
			if (left2 && right2 && rleft2 && rright2) {
				isOnPos = true;
			}
			break;
		}
		return isOnPos;
	}

	/**
	 * Removes a wheel's sideways sliding. The wheel box is longer along local y, so local x is its
	 * side axis. The impulse -m * (v·side) * side cancels the velocity along that axis in one
	 * call. For example, mass 0.5 and a side speed of 2 give an impulse of 1 against the slide.
	 * Angular velocity is also cut by a tenth on each call.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		Vector2 velocity = targetBody.getWorldVector(new Vector2(1.0f, 0.0f));
		float value = b2Dot(velocity, targetBody.getLinearVelocity());
		velocity.x = velocity.x * value;
		velocity.y = velocity.y * value;
		velocity.x = velocity.x * targetBody.getMass();
		velocity.y = velocity.y * targetBody.getMass();
		velocity.x = -velocity.x;
		velocity.y = -velocity.y;
		Vector2 impulse = velocity;
		targetBody.applyLinearImpulse(impulse, targetBody.getWorldCenter(), true);
		float angularImpulse = 0.1f * targetBody.getInertia()
				* -targetBody.getAngularVelocity();
		targetBody.applyAngularImpulse(angularImpulse, true);
	}

	private float b2Dot(Vector2 a, Vector2 b) {
		return a.x * b.x + a.y * b.y;
	}

	public static int getContacts() {
		return contacts;
	}

	public static void setContacts(int _contacts) {
		contacts = _contacts;
	}

	public static boolean getWin() {
		return isWin;
	}

	public static void setWin(boolean _win) {
		isWin = _win;
	}

	public static int getTime() {
		return time;
	}

	public static void setTime(int _time) {
		time = _time;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return true;
	}

	// TICK
	public synchronized void tick(float delta) {

		// One world step per tick, with 8 velocity and 1 position iteration, holding the _world
		// lock.
		synchronized (_world) {
			_world.step(delta, 8, 1);
		}

		// ster picks the controller the same way scene() created it: 1 is joystick, 2 is pedals,
		// anything else is the steering wheel. A paddle x of 0.5 gives steeringAngle -0.449 rad. A
		// negative y drives backwards and shows _wheelThree.
		if (ster == 1) {
			steeringAngle = -Joy.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = HORSEPOWERS * Joy.getYpaddle();
			if (Joy.getYpaddle() < 0f) {
				_wheelThree.setVisible(true);
			} else {
				_wheelThree.setVisible(false);
			}
		} else if (ster == 2) {
			steeringAngle = -Pedals.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = HORSEPOWERS * Pedals.getYpaddle();
			if (Pedals.getYpaddle() < 0f) {
				_wheelThree.setVisible(true);
			} else {
				_wheelThree.setVisible(false);
			}
		} else {
			steeringAngle = -Wheel.getXpaddle() * MAX_STEER_ANGLE;
			engineSpeed = HORSEPOWERS * Wheel.getYpaddle();
			if (Wheel.getYpaddle() < 0f) {
				_wheelThree.setVisible(true);
			} else {
				_wheelThree.setVisible(false);
			}
		}
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// Drive force goes only to the front wheels. The rear wheels follow through their locked
		// joints.
		Vector2 ldirection = new Vector2((float) Math.sin(leftWheel.getAngle()), (float) Math.cos(leftWheel.getAngle()));
		ldirection.x = -ldirection.x * engineSpeed;
		ldirection.y *= engineSpeed;

		Vector2 rdirection = new Vector2((float) Math.sin(rightWheel.getAngle()), (float) Math.cos(rightWheel.getAngle()));
		rdirection.x = -rdirection.x * engineSpeed;
		rdirection.y *= engineSpeed;

		leftWheel.applyForce(ldirection, leftWheel.getPosition(), true);
		rightWheel.applyForce(rdirection, rightWheel.getPosition(), true);

		// Proportional steering: motor speed is STEER_SPEED times the angle error. A target of 0.4
		// rad with the joint at 0.1 rad gives 0.9 rad/s, and the speed falls to zero as the wheel
		// lines up.
		float mspeed = steeringAngle - leftJoint.getJointAngle();
		leftJoint.setMotorSpeed(STEER_SPEED * mspeed);
		mspeed = steeringAngle - rightJoint.getJointAngle();
		rightJoint.setMotorSpeed(STEER_SPEED * mspeed);

		// timer counts ticks. Once it passes 60, the HUD shows the count before time is
		// incremented, and the parking sign toggles visibility so that it blinks.
		timer++;
		if (timer > 60) {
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
		// Runs once, on the first tick where timer reaches 60. The truck becomes dynamic and the
		// contact listener is attached only now, so nothing touched before this counts. The win
		// and contact statics are cleared again here.
		if (timer == 60 && prepare) {
			prepare = false;
			truckBody.setType(BodyDef.BodyType.DynamicBody);
			isWin = false;
			contacts = 0;
			_world.setContactListener(_contactListener);
		}

		// While braking, the truck's velocity is replaced by one hundredth of itself, reversed:
		// (3, -1) becomes (-0.03, 0.01). _wheelFour is visible only during this.
		if (Hud.getBreaking()) {
			Vector2 breaks = truckBody.getLinearVelocity();
			truckBody.setLinearVelocity(-breaks.x / 100, -breaks.y / 100);
			_wheelFour.setVisible(true);
		} else {
			_wheelFour.setVisible(false);
		}

		if (!_contactListener.mContacts.isEmpty()) {
			Vector2 actPos = new Vector2();
			for (Iterator<MyContactListener.MyContact> iterator = _contactListener.mContacts.iterator(); iterator
					.hasNext();) {
				MyContactListener.MyContact _point = iterator.next();
				// Contact points are snapped to a 0.5 m grid by round(x * 2) * 0.5, so 3.26
				// becomes 3.5. Only the last contact in the list survives the loop.
				actPos = new Vector2(
						(float) (Math.round((_point.contactPoint.x * 2f) / 1f) * .5),
						(float) (Math.round((_point.contactPoint.y * 2f) / 1f) * .5));
			}
			// A snapped point that differs from the previous one counts as one more contact and
			// stops the tick callback, which freezes the level. An empty list resets tempPos.
			if (actPos.x != tempPos.x || actPos.y != tempPos.y) {
				tempPos = actPos;
				contacts++;
				unschedule(tickCallback);
			}
		} else {
			tempPos = new Vector2(0f, 0f);
		}

		// firstParking latches, so the second place can only win after all four wheels have once
		// been inside the first. A win also stops the tick.
		if (checkPosition(1)) {
			firstParking = true;
		}
		if (firstParking) {
			if (checkPosition(2)) {
				isWin = true;
				time--;
				unschedule(tickCallback);
			}
		}

		// Copies every body's pose onto its sprite: meters times PTM_RATIO give pixels. The angle
		// is negated because Box2D angles run counterclockwise in radians, while cocos2d rotation
		// is in clockwise degrees.
		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> bodies = bodyArray.iterator();
		Object bodyData;

		while (bodies.hasNext()) {
			Body node = bodies.next();
			bodyData = node.getUserData();
			if (bodyData != null && bodyData instanceof CCSprite) {
				CCSprite sprite = (CCSprite) bodyData;
				sprite.setPosition(node.getPosition().x * PTM_RATIO,
						node.getPosition().y * PTM_RATIO);
				sprite.setRotation(-1
						* ccMacros.CC_RADIANS_TO_DEGREES(node.getAngle()));
			}
		}
	}

	/**
	 * Removes the controllers, HUD and body sprites, then destroys every body. The cast relies on
	 * all body user data here being a CCSprite.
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
		removeChild(_arrow, true);
		removeChild(_wheelThree, true);
		removeChild(_wheelFour, true);

		Array<Body> bodyArray = new Array<Body>();
		_world.getBodies(bodyArray);
		Iterator<Body> bodies = bodyArray.iterator();
		Object bData;

		while (bodies.hasNext()) {
			Body node = bodies.next();
			bData = node.getUserData();
			if (bData != null) {
				CCSprite asset = (CCSprite) bData;
				removeChild(asset, true);
			}
			_world.destroyBody(node);
		}
		_world.dispose();
		removeAllChildren(true);

		System.gc();
	}
}
