/*
 * Sends synthetic touches to WheelWidget and WheelSliderWidget laid out at 200 by 200 and reads
 * getSteering. The wheel's value is the dragged angle over 540 degrees, and the slider's is the
 * offset from centre over half the width. Both are clamped to -1..1, and both return to 0 on
 * release or when disabled.
 */
package pl.renlenia.parkingtruck.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SteeringWidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static <V extends View> V laidOut(V view) {
		// Laying the view out by hand gives it a size, so its centre is (100, 100) and half its
		// width is 100 for the expected values.
		view.layout(0, 0, 200, 200);
		return view;
	}

	private static boolean touch(View view, int action, float x, float y) {
		// Returns dispatchTouchEvent's result, which the disabled checks use: false means the view
		// did not take the touch.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void wheelGivesDragAngleOver540WithinOneAndRecentres() {
		WheelWidget wheel = laidOut(new WheelWidget(context));
		// Clockwise quarter turns around the centre (100, 100), from the top: 90 degrees, then 630.
		float[][] clockwise = {{100, 200}, {0, 100}, {100, 0}, {200, 100}, {100, 200}, {0, 100}};
		touch(wheel, MotionEvent.ACTION_DOWN, 100, 0);
		// Going from the top (100, 0) to the right (200, 100) is a clockwise quarter turn of +90
		// degrees, so steering is 90 / 540.
		touch(wheel, MotionEvent.ACTION_MOVE, 200, 100);
		assertEquals(90 / 540f, wheel.getSteering(), 1e-4);
		for (float[] p : clockwise) {
			touch(wheel, MotionEvent.ACTION_MOVE, p[0], p[1]);
		}
		// The six moves reach 630 degrees, but the angle stops at 540, so steering is exactly 1.
		assertEquals(1f, wheel.getSteering(), 1e-4);
		// Held at 540 degrees: a quarter turn back leaves 450.
		touch(wheel, MotionEvent.ACTION_MOVE, 100, 200);
		assertEquals(450 / 540f, wheel.getSteering(), 1e-4);
		touch(wheel, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(0f, wheel.getSteering(), 0);

		touch(wheel, MotionEvent.ACTION_DOWN, 100, 0);
		touch(wheel, MotionEvent.ACTION_MOVE, 0, 100);
		// Counterclockwise from the top to the left gives -90 degrees, so steering is negative.
		assertEquals(-90 / 540f, wheel.getSteering(), 1e-4);
	}

	@Test
	public void sliderGivesOffsetOverHalfWidthWithinOneAndRecentres() {
		WheelSliderWidget slider = laidOut(new WheelSliderWidget(context));
		touch(slider, MotionEvent.ACTION_DOWN, 150, 100);
		// (150 - 100) / 100 = 0.5 and (50 - 100) / 100 = -0.5; -80 and 260 lie past the edges and
		// clamp to -1 and 1.
		assertEquals(0.5f, slider.getSteering(), 1e-4);
		touch(slider, MotionEvent.ACTION_MOVE, 50, 100);
		assertEquals(-0.5f, slider.getSteering(), 1e-4);
		touch(slider, MotionEvent.ACTION_MOVE, -80, 100);
		assertEquals(-1f, slider.getSteering(), 0);
		touch(slider, MotionEvent.ACTION_MOVE, 260, 100);
		assertEquals(1f, slider.getSteering(), 0);
		touch(slider, MotionEvent.ACTION_UP, 260, 100);
		assertEquals(0f, slider.getSteering(), 0);
	}

	@Test
	public void disablingRecentresAndIgnoresTouches() {
		WheelWidget wheel = laidOut(new WheelWidget(context));
		WheelSliderWidget slider = laidOut(new WheelSliderWidget(context));
		touch(wheel, MotionEvent.ACTION_DOWN, 100, 0);
		touch(wheel, MotionEvent.ACTION_MOVE, 200, 100);
		touch(slider, MotionEvent.ACTION_DOWN, 200, 100);

		wheel.setEnabled(false);
		slider.setEnabled(false);
		assertEquals(0f, wheel.getSteering(), 0);
		assertEquals(0f, slider.getSteering(), 0);
		assertEquals(0.4f, wheel.getAlpha(), 0);

		// Disabled widgets return false and keep steering at 0, even though each was mid-drag
		// before being disabled.
		assertFalse(touch(wheel, MotionEvent.ACTION_MOVE, 100, 200));
		assertFalse(touch(slider, MotionEvent.ACTION_DOWN, 200, 100));
		assertEquals(0f, wheel.getSteering(), 0);
		assertEquals(0f, slider.getSteering(), 0);
	}
}
