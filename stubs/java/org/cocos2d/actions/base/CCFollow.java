// Stand-in for the cocos2d engine's CCFollow action: keeps a followed node at the view's centre by
// moving the node that runs the action.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCFollow {
	private final CCNode followed;
	private CCNode target;

	private CCFollow(CCNode followed) {
		this.followed = followed;
	}

	public static CCFollow action(CCNode followed) {
		return new CCFollow(followed);
	}

	/** Called by CCNode.runAction with the node that runs this action. */
	public void startWithTarget(CCNode node) {
		target = node;
	}

	/** Called each frame: the followed node's position, in the target's space, goes to the centre. */
	public void step(float dt) {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		CGPoint pos = followed.getPosition();
		target.setPosition(winSize.width / 2 - pos.x, winSize.height / 2 - pos.y);
	}
}
