/*
 * A steering control whose steering value follows the finger's horizontal position while touched.
 * It goes back to 0 on release or on any enable change.
 */
package pl.renlenia.parkingtruck.widget

import android.content.Context
import android.view.MotionEvent
import android.widget.ImageView
import pl.renlenia.parkingtruck.R
import pl.renlenia.parkingtruck.game.world.truck.control.Steering

/**
 * A horizontal slider: the touch's offset from the view's centre over half its width.
 */
class WheelSliderWidget(context: Context) : ImageView(context), Steering {

    override var steering = 0.0f
        private set

    init {
        setImageResource(R.drawable.widget_wheel_slider)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val half = width / 2f
                // For example, with width 200, x 150 gives 0.5, and x 250 gives 1.5, clamped to 1.
                steering = ((event.x - half) / half).coerceIn(-1.0f, 1.0f)
                alpha = 0.9f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                steering = 0.0f
                alpha = 0.7f
            }
        }

        // Claiming every event keeps the gesture's moves and release coming to this view; a
        // disabled view returns false above.
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        steering = 0.0f
        alpha = if (enabled) 0.7f else 0.4f
    }
}
