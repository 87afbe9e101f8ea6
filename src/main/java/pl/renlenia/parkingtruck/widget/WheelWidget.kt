/*
 * A steering control whose value is the wheel's total turn, built from how far each move rotates
 * around the view's centre. Letting go or any enable change puts it back to centre.
 */
package pl.renlenia.parkingtruck.widget

import android.content.Context
import android.view.MotionEvent
import android.widget.ImageView
import pl.renlenia.parkingtruck.R
import pl.renlenia.parkingtruck.game.world.truck.control.Steering

/**
 * A steering wheel turned by a circular drag around the view's centre, up to 540 degrees each way.
 */
class WheelWidget(context: Context) : ImageView(context), Steering {

    override var steering = 0.0f
        private set

    private var angle = 0.0f
    private var lastX = 0.0f
    private var lastY = 0.0f

    init {
        setImageResource(R.drawable.widget_wheel)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The starting point anchors the step of the first move.
                lastX = event.x
                lastY = event.y
                alpha = 0.9f
            }
            MotionEvent.ACTION_MOVE -> {
                // Bearings from the centre, clockwise from straight up (the y axis points down on
                // screen), so a clockwise drag gives a positive step.
                var step = (bearing(event.x, event.y) - bearing(lastX, lastY)).toFloat()
                // Keeps the step in [-180, 180] so crossing the atan2 seam doesn't jump a full
                // turn.
                if (step > 180) step -= 360 else if (step < -180) step += 360
                // For example, a drag from bearing 170 to -170 first gives -340, which is
                // corrected to +20. More than one and a half turns either way is clamped to -540
                // or 540.
                angle = (angle + step).coerceIn(-540.0f, 540.0f)
                // So 270 degrees of turn gives steering 0.5.
                steering = angle / 540.0f
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                angle = 0.0f
                steering = 0.0f
                alpha = 0.7f
            }
        }

        return true
    }

    private fun bearing(x: Float, y: Float): Double {
        // atan2(dx, -dy) is 0 straight above the centre and 90 to its right, so a touch at the
        // middle of the right edge gives 90.
        return Math.toDegrees(Math.atan2((x - width / 2f).toDouble(), (height / 2f - y).toDouble()))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Any enable change lets the wheel go, so it never stays turned across it.
        angle = 0.0f
        steering = 0.0f
        alpha = if (enabled) 0.7f else 0.4f
    }
}
