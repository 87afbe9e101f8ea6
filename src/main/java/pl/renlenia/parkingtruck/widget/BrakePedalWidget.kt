/*
 * Works as a brake pedal, exposing force -1.0 through ForceSource while a touch is held and 0.0
 * after release or cancel. The negative sign is what sets it apart from the accelerator's 1.0.
 * Alpha follows the same 0.9, 0.7 and 0.4 steps.
 */
package pl.renlenia.parkingtruck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import pl.renlenia.parkingtruck.engine.physics.vehicle.input.ForceSource

class BrakePedalWidget : ImageView, ForceSource {

    override var force = 0.0f
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                force = -1.0f
                alpha = 0.9f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                force = 0.0f
                alpha = 0.7f
            }
        }

        // Returning true claims the gesture, so the later UP or CANCEL events reach this view.
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        force = 0.0f
        alpha = if (enabled) 0.7f else 0.4f
    }
}
