/*
 * The value that GameController passes on as the truck's steering.
 */
package pl.renlenia.parkingtruck.game.world.truck.control

/**
 * What a steering widget gives: from -1 (full left) to 1 (full right), 0 straight ahead.
 */
interface Steering {

    val steering: Float
}
