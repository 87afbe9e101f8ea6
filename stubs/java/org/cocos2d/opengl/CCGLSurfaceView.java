// Stand-in for the cocos2d engine's CCGLSurfaceView: a plain Android view (nothing is drawn) that
// hands its touches to the touch-enabled layers of the running scene.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	/** Down → ccTouchesBegan, move → ccTouchesMoved, up or cancel → ccTouchesEnded. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene == null)
			return false;
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		collectTouchLayers(scene, layers);
		// Every layer gets the event whatever the others return; in cocos2d, touches pass through
		// CCTouchDispatcher, which orders handlers by priority.
		for (CCLayer layer : layers) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					layer.ccTouchesBegan(event);
					break;
				case MotionEvent.ACTION_MOVE:
					layer.ccTouchesMoved(event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					layer.ccTouchesEnded(event);
					break;
			}
		}
		return true;
	}

	private static void collectTouchLayers(CCNode node, ArrayList<CCLayer> layers) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled() && node.isRunning())
			layers.add((CCLayer) node);
		for (CCNode child : node.getChildren())
			collectTouchLayers(child, layers);
	}
}
