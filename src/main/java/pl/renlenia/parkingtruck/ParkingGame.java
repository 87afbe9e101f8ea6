/*
 * Simulates and draws one parking level. create() reads every level line from the assets into
 * levels, and startLevel() builds a new Box2D world from one of them: obstacles, four walls, the
 * bay and a five-body truck. While a listener is set and the round is not frozen, each render()
 * feeds the controller's input into the truck and steps the world once. It then checks for a
 * contact (fail) or the chassis lying wholly in the bay (win), and freezes. Drawing happens on
 * every frame, either as filled shapes or through Box2D's debug renderer.
 */
package pl.renlenia.parkingtruck;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import pl.renlenia.parkingtruck.controller.GameController;

/**
 * One level of the later version: a Box2D lot without gravity, walled around, with obstacles, a
 * parking bay and a truck driven by the GameController. The truck is driven as LevelOne drives
 * its truck. Every call comes on the libGDX thread.
 */
public class ParkingGame implements ApplicationListener {

	/**
	 * One level a line in src/main/assets; see its header for the format.
	 */
	private static final String LEVELS_FILE = "levels.txt";
	/**
	 * Seconds of world time that each render steps.
	 */
	private static final float TIME_STEP = 1 / 60f;
	/**
	 * The lot inside the walls, in metres, centred on 0,0: LevelOne's 1280 by 800 px at 32 px a
	 * metre.
	 */
	private static final float LOT_WIDTH = 40f;
	private static final float LOT_HEIGHT = 25f;
	/**
	 * Half a wall's thickness in metres. Every wall box is 2 * WALL = 0.3125 m thick, with its
	 * inner face on the lot's edge.
	 */
	private static final float WALL = 5f / 32f;
	/**
	 * The largest wheel angle in radians, reached at steering -1 or 1. The steering motors chase
	 * steering times this value.
	 */
	private final float MAX_STEER_ANGLE = 0.8975979f;
	private final float STEER_SPEED = 3f;
	/**
	 * Force on each front wheel for each unit of controller force, so full accelerate pushes each
	 * front wheel with 7.
	 */
	private final float HORSEPOWERS = 7;
	private final float truckSizeX = 41f / 64f, truckSizeY = 107f / 64f;
	private final float wheelSizeX = 0.125f, wheelSizeY = 0.3125f;

	private final GameController controller;
	private final boolean debug;
	private int level;
	private GameListener listener;
	/**
	 * Every level line split on '|' and keyed by its leading number. A later line with the same
	 * number replaces an earlier one.
	 */
	private final IntMap<String[]> levels = new IntMap<String[]>();

	/**
	 * Replaced by each startLevel(). Every body and joint below belongs to the current world and
	 * is freed with it.
	 */
	private World world;
	private Body truckBody;
	private Body leftWheel;
	private Body rightWheel;
	private Body leftRearWheel;
	private Body rightRearWheel;
	private RevoluteJoint leftJoint;
	private RevoluteJoint rightJoint;
	private final Rectangle bay = new Rectangle();
	private final Array<Rectangle> obstacles = new Array<Rectangle>();
	private MyContactListener contactListener;
	/**
	 * Set by the first win or fail; the world stays still until a level is built again.
	 */
	private boolean frozen;

	private OrthographicCamera camera;
	private ShapeRenderer shapes;
	private Box2DDebugRenderer debugRenderer;

	public ParkingGame(int level, GameController controller, boolean debug) {
		this.level = level;
		this.controller = controller;
		this.debug = debug;
	}

	@Override
	public void create() {
		// Level lines: number | truck x y heading | bay x y width height | obstacle x y width height | ...
		for (String line : Gdx.files.internal(LEVELS_FILE).readString().split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			levels.put(Integer.parseInt(parts[0].trim()), parts);
		}
		// The camera gets its viewport only in resize(), which libGDX calls after create().
		camera = new OrthographicCamera();
		if (debug) {
			debugRenderer = new Box2DDebugRenderer();
		} else {
			shapes = new ShapeRenderer();
		}
		startLevel(level);
	}

	public void startLevel(int level) {
		this.level = level;
		if (world != null) {
			world.dispose();
		}
		world = new World(new Vector2(0.0f, 0.0f), true);
		frozen = false;

		String[] data = levels.get(level);
		float[] bayData = numbers(data[2]);
		// setSize must come first, because setCenter places the corner from the current size. For
		// example, "0 10 3 5" gives a 3 by 5 bay whose lower-left corner is at -1.5, 7.5.
		bay.setSize(bayData[2], bayData[3]).setCenter(bayData[0], bayData[1]);
		obstacles.clear();
		for (int i = 3; i < data.length; i++) {
			float[] o = numbers(data[i]);
			Rectangle obstacle = new Rectangle().setSize(o[2], o[3]).setCenter(o[0], o[1]);
			obstacles.add(obstacle);
			addStaticBox(o[0], o[1], o[2] / 2, o[3] / 2);
		}
		// The top and bottom walls reach 2 * WALL past each side so they cover the corners. The
		// side walls span only the lot's height.
		addStaticBox(0, -(LOT_HEIGHT / 2 + WALL), LOT_WIDTH / 2 + 2 * WALL, WALL);
		addStaticBox(0, LOT_HEIGHT / 2 + WALL, LOT_WIDTH / 2 + 2 * WALL, WALL);
		addStaticBox(-(LOT_WIDTH / 2 + WALL), 0, WALL, LOT_HEIGHT / 2);
		addStaticBox(LOT_WIDTH / 2 + WALL, 0, WALL, LOT_HEIGHT / 2);

		float[] truck = numbers(data[1]);
		addTruck(new Vector2(truck[0], truck[1]), truck[2] * MathUtils.degreesToRadians);

		contactListener = new MyContactListener();
		world.setContactListener(contactListener);
	}

	public void restart() {
		startLevel(level);
	}

	/**
	 * Null while the screen is paused: the round then waits.
	 */
	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	/**
	 * Splits on runs of whitespace after trimming, so " 1  2 3" gives 1, 2, 3. A part that is not
	 * a number throws NumberFormatException.
	 */
	private float[] numbers(String part) {
		String[] items = part.trim().split("\\s+");
		float[] values = new float[items.length];
		for (int i = 0; i < items.length; i++) {
			values[i] = Float.parseFloat(items[i]);
		}
		return values;
	}

	private void addStaticBox(float x, float y, float halfWidth, float halfHeight) {
		BodyDef staticBodyDef = new BodyDef();
		staticBodyDef.type = BodyType.StaticBody;
		staticBodyDef.position.set(x, y);
		PolygonShape box = new PolygonShape();
		box.setAsBox(halfWidth, halfHeight);
		world.createBody(staticBodyDef).createFixture(box, 0.0f);
		box.dispose();
	}

	/**
	 * The chassis and four wheels of LevelOne's truck, placed at start and turned by angle
	 * (0 faces up the lot).
	 */
	private void addTruck(Vector2 start, float angle) {
		truckBody = addTruckPart(start, angle, 0, 0, truckSizeX, truckSizeY);
		truckBody.setLinearDamping(0.5f);
		truckBody.setAngularDamping(0.1f);
		leftWheel = addTruckPart(start, angle, -15 / 32f, 40 / 32f, wheelSizeX, wheelSizeY);
		rightWheel = addTruckPart(start, angle, 15 / 32f, 40 / 32f, wheelSizeX, wheelSizeY);
		leftRearWheel = addTruckPart(start, angle, -15 / 32f, -40 / 32f, wheelSizeX, wheelSizeY);
		rightRearWheel = addTruckPart(start, angle, 15 / 32f, -40 / 32f, wheelSizeX, wheelSizeY);

		leftJoint = addSteeringJoint(leftWheel);
		rightJoint = addSteeringJoint(rightWheel);
		addRigidJoint(leftRearWheel);
		addRigidJoint(rightRearWheel);
	}

	/**
	 * Puts the part at start plus its chassis offset turned by angle, so the truck keeps its shape
	 * at any heading. At angle pi/2, offset (-15/32, 40/32) lands at (-1.25, -0.46875) from start,
	 * so the front faces -x.
	 */
	private Body addTruckPart(Vector2 start, float angle, float offsetX, float offsetY, float halfWidth, float halfHeight) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.DynamicBody;
		bodyDef.position.set(new Vector2(offsetX, offsetY).rotateRad(angle).add(start));
		bodyDef.angle = angle;
		Body body = world.createBody(bodyDef);

		PolygonShape box = new PolygonShape();
		box.setAsBox(halfWidth, halfHeight);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = box;
		fixtureDef.density = 1.0f;
		fixtureDef.friction = 1.0f;
		fixtureDef.restitution = 0.0f;
		// The truck's parts never collide with one another, so every contact is with the lot.
		fixtureDef.filter.groupIndex = -1;
		body.createFixture(fixtureDef);
		box.dispose();
		body.setSleepingAllowed(false);
		return body;
	}

	private RevoluteJoint addSteeringJoint(Body wheel) {
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(truckBody, wheel, wheel.getWorldCenter());
		jointDef.enableMotor = true;
		jointDef.maxMotorTorque = 100.0f;
		return (RevoluteJoint) world.createJoint(jointDef);
	}

	/**
	 * A prismatic joint already blocks relative rotation, and limits of 0 at both ends stop
	 * sliding along its axis, so each rear wheel is fixed to the chassis.
	 */
	private void addRigidJoint(Body wheel) {
		PrismaticJointDef jointDef = new PrismaticJointDef();
		jointDef.initialize(truckBody, wheel, wheel.getWorldCenter(), truckBody.getWorldVector(new Vector2(1.0f, 0.0f)));
		jointDef.enableLimit = true;
		jointDef.upperTranslation = 0.0f;
		jointDef.lowerTranslation = 0.0f;
		world.createJoint(jointDef);
	}

	@Override
	public void resize(int width, int height) {
		// The walled lot fits the screen whole.
		float metresPerPixel = Math.max((LOT_WIDTH + 4 * WALL) / width, (LOT_HEIGHT + 4 * WALL) / height);
		// The larger ratio wins so that both dimensions fit. On a 1280 by 800 screen the width
		// needs 40.625/1280 ≈ 0.0317 m per px and the height 25.625/800 ≈ 0.0320, so the view is
		// 41 by 25.625 m and the spare width falls left and right.
		camera.setToOrtho(false, width * metresPerPixel, height * metresPerPixel);
		camera.position.set(0, 0, 0);
		camera.update();
	}

	@Override
	public void render() {
		if (!frozen && listener != null) {
			tick();
			// A non-empty mContacts after the step counts as a fail, and it is checked before the
			// win, so a truck in the bay that is touching something still fails. Static bodies
			// never collide with each other and the truck's parts ignore each other, so every
			// contact in this world involves the truck.
			if (!contactListener.mContacts.isEmpty()) {
				frozen = true;
				listener.onFail();
			} else if (isInBay()) {
				frozen = true;
				listener.onWin();
			}
		}
		draw();
	}

	private void tick() {
		// Negated, so steering right (positive) turns the wheels clockwise.
		float steeringAngle = -controller.getSteering() * MAX_STEER_ANGLE;
		float engineSpeed = controller.getForce() * HORSEPOWERS;

		// Sideways sliding is removed before the forces and the step, so the wheels move only
		// along their length and drag the chassis with them.
		killOrthogonalVelocity(leftWheel);
		killOrthogonalVelocity(rightWheel);
		killOrthogonalVelocity(leftRearWheel);
		killOrthogonalVelocity(rightRearWheel);

		// Only the front wheels are driven, each along its own forward (local +y) axis.
		leftWheel.applyForce(leftWheel.getWorldVector(new Vector2(0, engineSpeed)), leftWheel.getPosition(), true);
		rightWheel.applyForce(rightWheel.getWorldVector(new Vector2(0, engineSpeed)), rightWheel.getPosition(), true);

		// Motor speed is proportional to the gap from the target angle. At steering 1 the target
		// is -0.8976 rad, so a straight wheel turns at 3 * -0.8976 ≈ -2.69 rad/s, slowing to 0 as
		// it arrives.
		leftJoint.setMotorSpeed(STEER_SPEED * (steeringAngle - leftJoint.getJointAngle()));
		rightJoint.setMotorSpeed(STEER_SPEED * (steeringAngle - rightJoint.getJointAngle()));

		// One fixed 1/60 s step per frame, with 8 velocity and 3 position iterations, whatever the
		// frame's real length.
		world.step(TIME_STEP, 8, 3);
	}

	/**
	 * LevelOne's: cancels the velocity along the body's local x axis and 10% of its spin.
	 */
	private void killOrthogonalVelocity(Body targetBody) {
		// An impulse equals mass times the change in velocity, so minus the sideways speed times
		// the mass cancels sideways motion in one go. For example, 2 m/s sideways on mass m needs
		// an impulse of 2m against it.
		Vector2 sideways = targetBody.getWorldVector(new Vector2(1, 0));
		sideways.scl(-sideways.dot(targetBody.getLinearVelocity()) * targetBody.getMass());
		targetBody.applyLinearImpulse(sideways, targetBody.getWorldCenter(), true);
		targetBody.applyAngularImpulse(0.1f * targetBody.getInertia() * -targetBody.getAngularVelocity(), true);
	}

	/**
	 * True when all four corners of the chassis, which covers the wheels, lie inside the bay.
	 */
	private boolean isInBay() {
		for (int i = 0; i < 4; i++) {
			// In chassis space, i = 0 to 3 give the half-extent corners (-x,-y), (-x,+y), (+x,-y)
			// and (+x,+y). getWorldPoint applies the chassis position and angle, and
			// Rectangle.contains counts a corner on the bay's edge as inside.
			Vector2 corner = truckBody.getWorldPoint(new Vector2(i < 2 ? -truckSizeX : truckSizeX, i % 2 == 0 ? -truckSizeY : truckSizeY));
			if (!bay.contains(corner)) {
				return false;
			}
		}
		return true;
	}

	private void draw() {
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (debug) {
			debugRenderer.render(world, camera.combined);
			return;
		}
		shapes.setProjectionMatrix(camera.combined);
		shapes.begin(ShapeType.Filled);
		shapes.setColor(0.25f, 0.25f, 0.25f, 1);
		shapes.rect(-LOT_WIDTH / 2 - 2 * WALL, -LOT_HEIGHT / 2 - 2 * WALL, LOT_WIDTH + 4 * WALL, LOT_HEIGHT + 4 * WALL);
		shapes.setColor(0.55f, 0.55f, 0.55f, 1);
		shapes.rect(-LOT_WIDTH / 2, -LOT_HEIGHT / 2, LOT_WIDTH, LOT_HEIGHT);
		shapes.setColor(0.95f, 0.85f, 0.2f, 1);
		shapes.rect(bay.x, bay.y, bay.width, bay.height);
		shapes.setColor(0.8f, 0.15f, 0.15f, 1);
		for (Rectangle obstacle : obstacles) {
			shapes.rect(obstacle.x, obstacle.y, obstacle.width, obstacle.height);
		}
		shapes.setColor(0.15f, 0.35f, 0.85f, 1);
		drawBox(truckBody, truckSizeX, truckSizeY);
		// The wheels lie within the chassis, so they go over it.
		shapes.setColor(0.05f, 0.05f, 0.05f, 1);
		drawBox(leftWheel, wheelSizeX, wheelSizeY);
		drawBox(rightWheel, wheelSizeX, wheelSizeY);
		drawBox(leftRearWheel, wheelSizeX, wheelSizeY);
		drawBox(rightRearWheel, wheelSizeX, wheelSizeY);
		shapes.end();
	}

	private void drawBox(Body body, float halfWidth, float halfHeight) {
		Vector2 position = body.getPosition();
		// The origin arguments are offsets from the corner, so halfWidth and halfHeight rotate the
		// box about its centre, which is the body's position. Box2D's radians become the degrees
		// that ShapeRenderer takes.
		shapes.rect(position.x - halfWidth, position.y - halfHeight, halfWidth, halfHeight, 2 * halfWidth, 2 * halfHeight, 1, 1,
				body.getAngle() * MathUtils.radiansToDegrees);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		world.dispose();
		if (shapes != null) {
			shapes.dispose();
		}
		if (debugRenderer != null) {
			debugRenderer.dispose();
		}
	}
}
