// Stand-in for the cocos2d engine's CCTouchDispatcher: it only registers targeted delegates; the
// touches themselves reach touch-enabled layers through CCGLSurfaceView.
package org.cocos2d.events;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
	private static final CCTouchDispatcher shared = new CCTouchDispatcher();
	private final ArrayList<CCLayer> targetedDelegates = new ArrayList<CCLayer>();

	public static CCTouchDispatcher sharedDispatcher() {
		return shared;
	}

	/**
	 * Ignores priority and swallowsTouches, which cocos2d uses to order delegates and claim
	 * touches.
	 */
	public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
		if (!targetedDelegates.contains(delegate))
			targetedDelegates.add(delegate);
	}
}
