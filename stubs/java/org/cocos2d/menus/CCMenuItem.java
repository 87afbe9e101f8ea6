// Stand-in for the cocos2d engine's CCMenuItem: a node that calls its selector on its target.
package org.cocos2d.menus;

import java.lang.reflect.InvocationTargetException;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;
	private final CGSize size;

	protected CCMenuItem(Object target, String selector, CGSize size) {
		this.target = target;
		this.selector = selector;
		this.size = size;
	}

	/** True when the point, in the menu's space, lies on the item (its position is its centre). */
	boolean contains(float x, float y) {
		CGPoint pos = getPosition();
		return Math.abs(x - pos.x) <= size.width / 2 && Math.abs(y - pos.y) <= size.height / 2;
	}

	/** Calls the target's method named by the selector, which takes one Object: this item. */
	void activate() {
		try {
			target.getClass().getMethod(selector, Object.class).invoke(target, this);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}
}
