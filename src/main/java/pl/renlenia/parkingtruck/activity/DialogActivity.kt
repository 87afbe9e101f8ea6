/*
 * show() starts the result screen for a result, passing the DialogType's name and, for wins, the
 * formatted time and best. onCreate picks the message, hides or fills the time lines, and shows
 * the next button only for a plain win. Any button ends the screen with RESULT_OK, and the caller
 * reads the action in onActivityResult under REQUEST_CODE.
 */
package pl.renlenia.parkingtruck.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import pl.renlenia.parkingtruck.R

/**
 * Shows a round's result and returns the chosen action in EXTRA_ACTION_CODE: 0 leave, 1 next
 * level, 2 replay. Back returns RESULT_CANCELED.
 */
class DialogActivity : Activity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_dialog)

    // The extra holds an enum name, so valueOf turns it back into the type. Both show() overloads
    // set it.
    val type = DialogType.valueOf(intent.getStringExtra(EXTRA_TYPE)!!)
    val message = findViewById(R.id.dialog_message) as TextView
    message.setText(when (type) {
      DialogType.WIN -> R.string.dialog_win
      DialogType.WIN_LAST -> R.string.dialog_win_last
      DialogType.FAIL -> R.string.dialog_fail
    })

    val timeView = findViewById(R.id.dialog_time) as TextView
    val bestView = findViewById(R.id.dialog_best) as TextView
    // A fail hides both time lines, so the two-argument show(), which passes no times, is enough
    // for FAIL.
    if (type == DialogType.FAIL) {
      timeView.visibility = View.GONE
      bestView.visibility = View.GONE
    } else {
      timeView.text = getString(R.string.dialog_time, intent.getStringExtra(EXTRA_TIME))
      bestView.text = getString(R.string.dialog_best, intent.getStringExtra(EXTRA_BEST))
    }

    // Only a plain win leads on to a next level.
    findViewById<View>(R.id.dialog_next).visibility = if (type == DialogType.WIN) View.VISIBLE else View.GONE

    // Next stays wired for every type, but a view set to GONE gets no taps.
    findViewById<View>(R.id.dialog_leave).setOnClickListener { finishWith(0) }
    findViewById<View>(R.id.dialog_next).setOnClickListener { finishWith(1) }
    findViewById<View>(R.id.dialog_replay).setOnClickListener { finishWith(2) }
  }

  private fun finishWith(actionCode: Int) {
    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ACTION_CODE, actionCode))
    finish()
  }

  companion object {
    /**
     * The caller compares this in onActivityResult to tell that a result came from this screen.
     */
    const val REQUEST_CODE = 5576348
    const val EXTRA_ACTION_CODE = "extra_dialog_action_code"
    private const val EXTRA_TYPE = "extra_dialog_type"
    private const val EXTRA_TIME = "extra_dialog_time"
    private const val EXTRA_BEST = "extra_dialog_best"

    fun show(activity: Activity, type: DialogType, time: String, best: String) {
      val intent = Intent(activity, DialogActivity::class.java)
      intent.putExtra(EXTRA_TYPE, type.name)
      intent.putExtra(EXTRA_TIME, time)
      intent.putExtra(EXTRA_BEST, best)
      activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun show(activity: Activity, type: DialogType) {
      val intent = Intent(activity, DialogActivity::class.java)
      intent.putExtra(EXTRA_TYPE, type.name)
      activity.startActivityForResult(intent, REQUEST_CODE)
    }
  }
}
