/*
 * Holds the three inputs that ParkingGame reads on every tick. Steering passes straight through,
 * and the two pedals' forces are added together.
 */
package pl.renlenia.parkingtruck.controller;

import pl.renlenia.parkingtruck.engine.physics.vehicle.input.ForceSource;
import pl.renlenia.parkingtruck.game.world.truck.control.Steering;

/**
 * Reads the player's controls for ParkingGame: the steering value and the pedals' summed force.
 */
public class GameController {

	private final Steering steering;
	private final ForceSource accelerate;
	private final ForceSource brake;

	public GameController(Steering steering, ForceSource accelerate, ForceSource brake) {
		this.steering = steering;
		this.accelerate = accelerate;
		this.brake = brake;
	}

	/**
	 * -1 full left to 1 full right.
	 */
	public float getSteering() {
		return steering.getSteering();
	}

	/**
	 * The accelerate pedal gives 1 and the brake pedal -1, so holding the brake alone drives
	 * backward and holding both cancels out.
	 */
	public float getForce() {
		// The sum is not clamped, so its range is whatever the two sources give.
		return accelerate.getForce() + brake.getForce();
	}
}
