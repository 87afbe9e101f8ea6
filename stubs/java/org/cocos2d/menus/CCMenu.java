// Stand-in for the cocos2d engine's CCMenu: a touch-enabled layer that activates the item a touch
// ends on.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenu extends CCLayer {
	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		menu.setIsTouchEnabled(true);
		for (CCMenuItem item : items)
			menu.addChild(item);
		return menu;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint pt = new CGPoint();
		CCDirector.sharedDirector().convertToGL(event.getX(), event.getY(), pt);
		// Into the menu's own space: take off the positions of the menu and its parents.
		for (CCNode node = this; node != null; node = node.getParent()) {
			pt.x -= node.getPosition().x;
			pt.y -= node.getPosition().y;
		}
		for (CCNode child : getChildren()) {
			CCMenuItem item = (CCMenuItem) child;
			// Hidden items are hit too, unlike cocos2d, whose menu skips items that are not
			// visible or not enabled.
			if (item.contains(pt.x, pt.y)) {
				item.activate();
				return true;
			}
		}
		return false;
	}
}
