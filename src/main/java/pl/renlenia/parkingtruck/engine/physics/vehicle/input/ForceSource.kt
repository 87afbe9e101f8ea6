/*
 * One pedal's current push, read by GameController on every physics tick.
 */
package pl.renlenia.parkingtruck.engine.physics.vehicle.input

/**
 * A pedal's push on the vehicle: 1 forward, -1 backward, 0 released.
 */
interface ForceSource {

    val force: Float
}
