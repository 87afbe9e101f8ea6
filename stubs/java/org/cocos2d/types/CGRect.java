// Stand-in for the cocos2d engine's CGRect: a rectangle given by its bottom-left corner and size.
package org.cocos2d.types;

public class CGRect {
	public final CGPoint origin;
	public final CGSize size;

	public CGRect(CGPoint origin, CGSize size) {
		this.origin = CGPoint.make(origin.x, origin.y);
		this.size = CGSize.make(size.width, size.height);
	}

	public static CGRect make(CGPoint origin, CGSize size) {
		return new CGRect(origin, size);
	}

	/** Points on the edges count as inside. */
	public boolean contains(float x, float y) {
		return x >= origin.x && x <= origin.x + size.width && y >= origin.y && y <= origin.y + size.height;
	}

	public static boolean containsPoint(CGRect rect, CGPoint point) {
		return rect.contains(point.x, point.y);
	}
}
