// Stand-in for the cocos2d engine's CCDirector: attached to a CCGLSurfaceView, it runs one scene
// and, on the main looper, gives that scene's nodes a frame at each animation interval.
package org.cocos2d.nodes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static CCDirector shared;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private CCGLSurfaceView view;
	private CCScene runningScene;
	private boolean paused;
	private int deviceOrientation;
	private boolean displayFPS;
	private long frameMillis = 17;
	private long lastFrame;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, frameMillis);
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastFrame) / 1000f;
			lastFrame = now;
			if (!paused)
				((CCNode) runningScene).frame(dt);
		}
	};

	public static CCDirector sharedDirector() {
		if (shared == null)
			shared = new CCDirector();
		return shared;
	}

	public void attachInView(CCGLSurfaceView view) {
		this.view = view;
	}

	/** The context of the attached view, whose assets the sprites read. */
	Context context() {
		return view.getContext();
	}

	/** Nothing is drawn, so the orientation is only kept. */
	public void setDeviceOrientation(int orientation) {
		deviceOrientation = orientation;
	}

	/** Nothing is drawn, so the choice is only kept. */
	public void setDisplayFPS(boolean display) {
		displayFPS = display;
	}

	public void setAnimationInterval(double interval) {
		frameMillis = Math.max(1, Math.round(interval * 1000));
	}

	/**
	 * The attached view's size. Before the view is laid out (while the activity is still being
	 * created) it is the display's size, which the full-screen view then takes.
	 */
	public CGSize winSize() {
		// Width and height are never swapped for the kept orientation, unlike cocos2d, whose
		// winSize swaps them in landscape orientations.
		if (view.getWidth() > 0 && view.getHeight() > 0)
			return CGSize.make(view.getWidth(), view.getHeight());
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		return CGSize.make(metrics.widthPixels, metrics.heightPixels);
	}

	/** Turns a view point (origin top-left) into a GL point (origin bottom-left). */
	public CGPoint convertToGL(float x, float y, CGPoint out) {
		out.x = x;
		// The kept device orientation is ignored, whereas cocos2d's convertToGL also turns the
		// point for landscape orientations.
		out.y = winSize().height - y;
		return out;
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
		handler.removeCallbacks(frame);
		lastFrame = SystemClock.uptimeMillis();
		handler.postDelayed(frame, frameMillis);
	}

	/** The old scene's nodes get onExit, then the new scene's nodes get onEnter. */
	public void replaceScene(CCScene scene) {
		// The swap happens at once, while cocos2d's director keeps the new scene as the next one
		// and swaps it in on the following frame.
		if (runningScene != null)
			runningScene.onExit();
		runningScene = scene;
		scene.onEnter();
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		// The time spent paused is not given to the next frame.
		lastFrame = SystemClock.uptimeMillis();
	}

	/** Ends the running scene and stops the frames. */
	public void end() {
		handler.removeCallbacks(frame);
		if (runningScene != null)
			runningScene.onExit();
		runningScene = null;
		view = null;
	}
}
