// Stand-in for the cocos2d engine's UpdateCallback: what a node schedules to be called each frame.
package org.cocos2d.actions;

public interface UpdateCallback {
	/** Called once a frame with the seconds since the previous frame. */
	void update(float d);
}
