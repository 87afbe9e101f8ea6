// Stand-in for the cocos2d engine's CCMenuItemImage: a menu item as large as its normal image.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
	private CCMenuItemImage(CCSprite normal, Object target, String selector) {
		super(target, selector, normal.getContentSize());
	}

	/**
	 * The selected sprite is ignored, while cocos2d shows it during a press.
	 */
	public static CCMenuItemImage item(CCSprite normal, CCSprite selected, Object target, String selector) {
		return new CCMenuItemImage(normal, target, selector);
	}
}
