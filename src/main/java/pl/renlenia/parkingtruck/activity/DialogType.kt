/*
 * The three outcomes DialogActivity shows; WIN_LAST is a win that offers no next level.
 */
package pl.renlenia.parkingtruck.activity

/**
 * The round results that DialogActivity shows.
 */
enum class DialogType {
  WIN,
  WIN_LAST,
  FAIL
}
