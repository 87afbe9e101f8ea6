/*
 * Works as an accelerator pedal, exposing force 1.0 through ForceSource while a touch is held and
 * 0.0 after release or cancel. Alpha mirrors the state: 0.9 pressed, 0.7 idle, 0.4 disabled.
 */
package pl.renlenia.parkingtruck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import pl.renlenia.parkingtruck.engine.physics.vehicle.input.ForceSource

class AcceleratePedalWidget : ImageView, ForceSource {

    override var force = 0.0f
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                force = 1.0f
                alpha = 0.9f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                force = 0.0f
                alpha = 0.7f
            }
        }

        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled pedal ignores the later ACTION_UP, so force must be cleared here or it would
        // stay at 1.0.
        force = 0.0f
        alpha = if (enabled) 0.7f else 0.4f
    }
}
